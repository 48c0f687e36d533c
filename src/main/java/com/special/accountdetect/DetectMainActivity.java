/*
 * Runs the account-check page: the user types an account, runDetect checks it on the main thread
 * and then in a background task, and one of two callbacks acts on it. The detect button opens the
 * detail page for that account, and the schedule button queries it through PwnApi and records the
 * run. refreshHistory rebuilds the history section from DetectUtils and DetectPrefs on creation,
 * on resume, after a scheduled query and whenever the history adapter reports a change. While a
 * check runs, both buttons are disabled and one shared progress dialog is shown; isActive, set in
 * onCreate and cleared in onDestroy, lets a late query error skip its UI work.
 */
package com.special.accountdetect;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.special.accountdetect.bean.DetectRecord;
import com.special.accountdetect.detectlist.HistoryAdapter;
import com.special.accountdetect.detectlist.NewsAdapter;
import com.special.accountdetect.schedule.DetectPrefs;
import com.special.accountdetect.util.BackgroundHandlerThread;
import com.special.accountdetect.util.DetectUtils;
import com.special.accountdetect.util.PwnApi;
import com.special.accountdetect.util.PwnModel;
import com.special.accountdetect.util.PwnParentModel;
import com.special.accountdetect.widget.DividerDecoration;
import com.special.base.report.PageReporter;
import com.special.common.dialog.PopupManager;
import com.special.utils.ScreenUtils;
import com.special.utils.StatusBarTint;
import com.special.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@Route(path = "/accountdetect/DetectMainActivity")
public class DetectMainActivity extends Activity implements View.OnClickListener {

    /**
     * Callback the history adapter receives through setListener; the page answers each onChanged
     * by calling refreshHistory, so the list and last-update label are rebuilt from stored data.
     */
    public interface HistoryChangeListener {
        void onChanged();
    }
    private ProgressDialog progressDialog;
    /**
     * True from onCreate until onDestroy; the schedule query's error path checks it before
     * touching prefs or views.
     */
    private boolean isActive;
    private RecyclerView historyList;
    private LinearLayout historyLayout;
    private RecyclerView fraudNewsList;
    private LinearLayout fraudNewsLayout;
    private LinearLayout containerLayout;
    private Timer timer;
    /**
     * Source code read from the "from" extra, 0 when absent; it is passed to both adapters and to
     * the detail page.
     */
    private int fromSource;
    /**
     * Starts true so that restoring the last query into the input, which fires inputWatcher, does
     * not start the timer; restoreSavedInput sets it to false afterwards.
     */
    private boolean inputRestored = true;
    /**
     * Written on the background thread in runDetect; true only when DetectUtils.isValidAccount
     * accepted the last input, not when it passed only as a phone number.
     */
    private boolean lastCheckPassed = false;
    private EditText inputEdit;
    private TextView detectButton;
    private Button scheduleButton;
    private LinearLayout backLayout;
    private TextView lastUpdateText;
    private TextView editAutoText;
    private HistoryAdapter historyAdapter;
    private TextWatcher inputWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Every edit cancels the pending timer, so at most one delayed task is ever outstanding.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (timer != null) {
                timer.cancel();
            }
        }

        public void afterTextChanged(Editable s) {
            // Skips scheduling while the saved query is being restored and when the field has been
            // cleared.
            if (inputRestored || s.length() <= 0) {
                return;
            }
            // A fresh Timer is needed each time because a cancelled Timer cannot schedule again;
            // the task fires one second after the last edit.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                }
            }, 1000L);
        }
    };
    private DetectCallback detectCallback = new DetectCallback() {
        public void onDetect(String account) {
            // Saving the query here is what lets restoreSavedInput refill the field next time the
            // page is created.
            DetectUtils.saveLastQuery(account);
            // News clicks stay off while the detail page is open; onResume turns them back on.
            setFraudNewsEditable(false);
            DetectDetailActivity.startDetail(DetectMainActivity.this, account, fromSource, 1);
        }
    };
    private DetectCallback scheduleCallback = new DetectCallback() {
        public void onDetect(String account) {
            PwnApi pwnApi = new PwnApi();
            // Both the success and error paths call hideProgress and refreshHistory, so the
            // history section reflects the query either way.
            pwnApi.queryAccount(DetectMainActivity.this, account, true, true, new PwnApi.Callback() {
                public void onSuccess(PwnParentModel model) {
                    hideProgress();
                    List<PwnModel> pwnModels = null;

                    if (model != null) {
                        pwnModels = model.pwnModels;
                    }
                    // A successful query records a run, while the error path below only saves the
                    // last time; getLastUpdateText reads that time for the label.
                    DetectPrefs.getInstance().recordRun();
                    refreshHistory();
                }

                public void onError(int errCode, Exception ex) {
                    hideProgress();
                    // Once the page is destroyed, an error leaves prefs and views alone.
                    if (!isActive) {
                        return;
                    }
                    DetectPrefs.getInstance().saveLastTime();
                    refreshHistory();
                }
            });
        }
    };

    private void loadFromIntent() {
        Intent intent = getIntent();
        fromSource = intent.getIntExtra("from", 0);
    }

    private interface DetectCallback {
        void onDetect(String str);
    }

    private void onSetupComplete() {
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.isActive = true;
        setContentView(R.layout.activity_detect_main);
        StatusBarTint.setStatusBarColor(this, (ViewGroup) findViewById(R.id.root_view), Color.parseColor("#2F6BD6"));
        // Runs before initViews, so the adapters built there pass on the page's source.
        loadFromIntent();
        initViews();
        PopupManager.markShown(9);
        PageReporter.getInstance().report(13, 0);
    }

    protected void onResume() {
        super.onResume();
        refreshHistory();
        setFraudNewsEditable(true);
    }

    private void initViews() {
        this.inputEdit = (EditText) findViewById(R.id.edit_input);
        this.inputEdit.addTextChangedListener(this.inputWatcher);
        // Called after the watcher is attached, so the guard on inputRestored is what keeps the
        // restored text from scheduling the timer.
        restoreSavedInput();
        this.detectButton = (TextView) findViewById(R.id.btn_detect);
        this.historyList = (RecyclerView) findViewById(R.id.list_detect_history);
        this.historyLayout = (LinearLayout) findViewById(R.id.ll_detect_history);
        this.fraudNewsList = (RecyclerView) findViewById(R.id.list_fraud_news);
        this.fraudNewsLayout = (LinearLayout) findViewById(R.id.ll_fraud_news);
        this.containerLayout = (LinearLayout) findViewById(R.id.ll_container);
        this.backLayout = (LinearLayout) findViewById(R.id.back_linearLayout);
        this.backLayout.setOnClickListener(this);
        this.lastUpdateText = (TextView) findViewById(R.id.tv_last_detect_update_time);
        this.scheduleButton = (Button) findViewById(R.id.btn_detect_schedule);
        this.scheduleButton.setOnClickListener(this);
        this.editAutoText = (TextView) findViewById(R.id.tv_edit_auto_detect_account);
        this.editAutoText.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
                false);
        layoutManager.setSmoothScrollbarEnabled(true);
        this.historyList.setLayoutManager(layoutManager);
        this.historyList.setHasFixedSize(true);
        this.historyList.setNestedScrollingEnabled(false);
        this.historyList.addItemDecoration(new DividerDecoration(ScreenUtils.dipToPx(this,
                20.0F), Color.parseColor("#1A0E0E0E")));
        // The history list is filled here before the news list is set up; refreshHistory returns
        // early if its views were not found.
        refreshHistory();
        this.fraudNewsLayout.setVisibility(View.VISIBLE);
        LinearLayoutManager newsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
                false);
        newsLayoutManager.setSmoothScrollbarEnabled(true);
        this.fraudNewsList.setLayoutManager(newsLayoutManager);
        this.fraudNewsList.setHasFixedSize(true);
        this.fraudNewsList.setNestedScrollingEnabled(false);
        this.fraudNewsList.addItemDecoration(new DividerDecoration(
                0, Color.parseColor("#1A0E0E0E")));
        // The news list gets its adapter once; setFraudNewsEditable later reaches it through
        // getAdapter.
        this.fraudNewsList.setAdapter(new NewsAdapter(this, DetectUtils.getNewsList(), this.fromSource));
        this.detectButton.setOnClickListener(this);
        setInputHint();
        onSetupComplete();
    }

    private void restoreSavedInput() {
        if (this.inputEdit == null) {
            return;
        }
        String lastQuery = DetectUtils.getLastQuery();
        if (!TextUtils.isEmpty(lastQuery)) {
            this.inputEdit.setText(lastQuery);
        }
        this.inputRestored = false;
    }

    private void refreshHistory() {
        if (historyList == null || historyLayout == null) {
            return;
        }
        // A null result leaves the current list and label untouched; an empty list hides the whole
        // history section.
        List<DetectRecord> records = DetectUtils.buildResultList(this);
        if (records == null) {
            return;
        }
        int visibility = records.isEmpty() ? View.GONE : View.VISIBLE;
        // The adapter is built once and its listener points back here, so later calls only swap in
        // new records.
        if (this.historyAdapter == null) {
            this.historyAdapter = new HistoryAdapter(this, records, this.fromSource);
            this.historyAdapter.setListener(new HistoryChangeListener() {
                public void onChanged() {
                    refreshHistory();
                }
            });
        } else {
            this.historyAdapter.setRecords(records);
        }
        this.historyList.setAdapter(this.historyAdapter);
        this.lastUpdateText.setText(getLastUpdateText());
        this.historyLayout.setVisibility(visibility);
    }

    private String getLastUpdateText() {
        long lastTime = DetectPrefs.getInstance().getLastTime();
        // Zero means no time has been saved yet, so the label is left blank.
        if (lastTime == 0) {
            return "";
        }
        return getString(R.string.auto_detect_account_last_time,
                new Object[]{formatTime(lastTime)});
    }

    public static String formatTime(long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // DateFormat.format accepts a Number as milliseconds since the epoch; for example 0
        // formats as "1970-01-01 00:00:00" when the default time zone is UTC. A new formatter is
        // built per call in the default locale and zone.
        return format.format(Long.valueOf(timestamp));
    }

    private void setInputHint() {
        SpannableString hint = new SpannableString(getString(R.string.detect_main_input_tip));
        hint.setSpan(new AbsoluteSizeSpan(14, true), 0,
                hint.length(), 18);
        this.inputEdit.setHint(hint);
        this.inputEdit.setHintTextColor(Color.parseColor("#99FFFFFF"));
    }

    public void onClick(View v) {
        if (R.id.btn_detect == v.getId()) {
            runDetect(this.detectCallback);
        } else if (R.id.back_linearLayout == v.getId()) {
            // Simulates a BACK key press off the main thread, then closes the page
            BackgroundHandlerThread.post(new Runnable() {
                public void run() {
                    try {
                        new Instrumentation().sendKeyDownUpSync(4);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        finish();
                    }
                }
            });
        } else if (R.id.btn_detect_schedule == v.getId()) {
            startScheduleDetect();
        } else if (R.id.tv_edit_auto_detect_account == v.getId()) {
            toggleEditMode();
        }
    }

    private void toggleEditMode() {
        if (isEditing()) {
            exitEditMode();
        } else {
            enterEditMode();
        }
    }

    /**
     * Edit mode is read from the label text: when the view exists and shows anything other than
     * the "edit" string, including null text, editing is on; with no view it returns false.
     */
    private boolean isEditing() {
        if (this.editAutoText != null) {
            CharSequence text = this.editAutoText.getText();
            if (text == null || !text.equals(getString(R.string.auto_detect_account_edit_btn))) {
                return true;
            }
        }
        return false;
    }

    private void enterEditMode() {
        if (this.editAutoText != null) {
            this.editAutoText.setText(getString(R.string.auto_detect_account_edit_complete));
        }
        if (this.historyAdapter != null) {
            this.historyAdapter.setAutoMode(true);
        }
    }

    private void exitEditMode() {
        if (this.editAutoText != null) {
            this.editAutoText.setText(getString(R.string.auto_detect_account_edit_btn));
        }
        if (this.historyAdapter != null) {
            this.historyAdapter.setAutoMode(false);
        }
    }

    private void startScheduleDetect() {
        // Adding a scheduled account is refused once the history list holds five or more child
        // views.
        if (getHistoryCount() >= 5) {
            ToastUtils.showToast(this, "账号监测数量已满");
            return;
        }
        runDetect(this.scheduleCallback);
    }

    private int getHistoryCount() {
        // Counts the child views currently attached to the RecyclerView, 0 if the list was not
        // found.
        return historyList != null ? historyList.getChildCount() : 0;
    }

    private void runDetect(final DetectCallback callback) {
        // Checks run in order on the trimmed text: empty, then any inner space, then longer than
        // 93 characters; the first failure shows its toast and stops. For example, "a b" is
        // rejected by the space check before the length check is reached.
        final String inputText = this.inputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(inputText)) {
            ToastUtils.showToast(this, getString(R.string.detect_main_input_not_empty_tip));
        } else if (inputText.contains(" ")) {
            ToastUtils.showToast(this, getString(R.string.detect_main_input_email_tip));
        } else if (inputText.length() > 93) {
            ToastUtils.showToast(this, getString(R.string.detect_main_input_no_support_format));
        } else {
            // Buttons stay disabled until onPostExecute, so a second check cannot start while one
            // is running.
            disableButtons();
            showProgress();
            new AsyncTask<String, Void, Boolean>() {
                protected Boolean doInBackground(String... params) {
                    String account = params[0];
                    lastCheckPassed = DetectUtils.isValidAccount(account);
                    // An input passes if it is a valid account or a phone number; an invalid
                    // account that is a phone number still passes with lastCheckPassed false.
                    return lastCheckPassed || DetectUtils.isPhoneNumber(account);
                }

                // Runs on the main thread: it re-enables the buttons and hides the dialog before
                // the callback runs.
                protected void onPostExecute(Boolean valid) {
                    enableButtons();
                    hideProgress();
                    if (!valid.booleanValue()) {
                        ToastUtils.showToast(DetectMainActivity.this,
                                getString(R.string.detect_main_input_email_tip));
                    } else if (callback != null) {
                        // The callback receives the trimmed text, not the raw field contents.
                        callback.onDetect(inputText);
                    }
                }
            }.execute(inputText);
        }
    }

    private void setFraudNewsEditable(boolean editable) {
        if (this.fraudNewsList == null) {
            return;
        }
        RecyclerView.Adapter adapter = this.fraudNewsList.getAdapter();
        // Does nothing until the news adapter has been set in initViews.
        if (!(adapter instanceof NewsAdapter)) {
            return;
        }
        ((NewsAdapter) adapter).setClickEnabled(editable);
    }

    private void disableButtons() {
        if (detectButton != null) {
            detectButton.setEnabled(false);
        }
        if (scheduleButton != null) {
            scheduleButton.setEnabled(false);
        }
    }

    private void enableButtons() {
        if (detectButton != null) {
            detectButton.setEnabled(true);
        }
        if (scheduleButton != null) {
            scheduleButton.setEnabled(true);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Cleared before dismissing the dialog, so the schedule query's error callback sees the
        // page as gone.
        this.isActive = false;
        hideProgress();
    }

    private void showProgress() {
        // One dialog is created lazily and reused; its message is set only on creation.
        if (progressDialog != null) {
            progressDialog.show();
        } else {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在添加...");
            progressDialog.show();
        }
    }

    private void hideProgress() {
        // Safe to call repeatedly: it dismisses only while the dialog is showing, which matters
        // because a scheduled check calls it both in onPostExecute and in the query callback.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
