/*
 * Runs a feedback form that collects a description, a contact string and up to three images, then
 * hands them to FeedbackSender and reacts to its reply. The int stored by the static factories
 * becomes feedbackType, which picks the editor layout or the feedback layout in onCreateView and
 * presets the question item through FeedbackDialog. Picked images pass through onActivityResult
 * into per-slot JPEG files in the cache directory, which doSubmit later gathers as paths and which
 * onCreate and onDestroy delete. A submit posts a 39-second timeout message, and submitCallback
 * cancels it, then finishes the activity on a code 0 reply or runs the failure path.
 */
package com.special.setting.feedback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.special.base.application.BaseApplication;
import com.special.common.constants.LocaleInfo;
import com.special.common.version.AppStorage;
import com.special.connector.app.IAppCfgProvider;
import com.special.setting.R;
import com.special.setting.feedback.stat.FeedbackStat;
import com.special.setting.feedback.widget.FeedbackAddView;
import com.special.setting.feedbackconfig.FeedbackConfig;
import com.special.utils.BitmapUtils;
import com.special.utils.LayoutUtils;
import com.special.utils.ProcessUtils;
import com.special.utils.ScreenUtils;
import com.special.utils.SystemUtils;
import com.special.widgets.dialog.AlertDialog2;
import com.special.widgets.view.AppIconImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View fields stay null until onCreateView runs, and the editor layout sets only descEdit and
 * connectEdit, so feedback-only views such as quesTypeText, imageSlot0 and gameBoostLayout remain
 * null in editor mode.
 */
public class FeedbackFragment extends Fragment {
    /**
     * Send-type strings given to FeedbackSender; TYPE_PICK is chosen only where feedbackType
     * equals MODE_EDITOR, every other case sends TYPE_FEEDBACK.
     */
    public static String TYPE_FEEDBACK = "feedback";
    public static String TYPE_PICK = "pick";
    /**
     * Argument keys; the factories write under these exact strings and onCreate and onCreateView
     * read them back, so renaming one side alone loses the value.
     */
    public static String KEY_TYPE = "pciks_editor";
    public static String KEY_NAME = "pciks_name";
    public static String KEY_URL = "pciks_url";
    /**
     * Separator placed around the saved game list that doSubmit appends for type 3.
     */
    public static String LINE_BREAK = "\n\n";
    public static String KEY_TAG = "extra_tag";
    /**
     * Read only when feedbackType is 5, by loadPathsFromBundle.
     */
    public static String KEY_PATH1 = ":path1";
    public static String KEY_PATH2 = ":path2";
    /**
     * A feedbackType of 1 selects the editor layout, skips the item checks in validateAndSubmit
     * and lets an empty contact pass.
     */
    public static int MODE_EDITOR = 1;

    private String appName;
    private String appIconUrl;
    /**
     * Defaults to 0 when no arguments or no KEY_TYPE entry are given; almost every branch in view
     * setup and submit keys off this value.
     */
    private int feedbackType;
    /**
     * Used only for type 10, where doSubmit prefixes the content with "#" + tag + "#"; with the
     * default "" the prefix is "##".
     */
    private String tag;
    /**
     * Created in onCreate with the activity; it supplies the preset question items and opens the
     * picker lists whose selection comes back through setListener.
     */
    private FeedbackDialog configManager;

    private Button commitButton;
    private EditText descEdit;
    private EditText connectEdit;
    private RelativeLayout deleteTypeLayout;

    private LinearLayout contentLayout;
    private LinearLayout imageLayout;
    private TextView otherFeedbackText;

    /**
     * False from the constructor; when true the first image slot is hidden, the description is
     * prefilled and doSubmit uses plain sendFeedback without images.
     */
    private boolean uninstallMode;
    private ProgressBar progressBar;

    private RelativeLayout delReasonLayout;
    private TextView imageHintText;
    private FeedbackAddView imageSlot0;
    private FeedbackAddView imageSlot1;
    private FeedbackAddView imageSlot2;
    private RelativeLayout questionLayout;
    private TextView quesTypeText;
    private RelativeLayout gameBoostLayout;
    /**
     * Formatted into the prefilled description in uninstall mode.
     */
    private String packageName = "";

    /**
     * Starts as an empty bean so validation finds isChecked false until an item is applied;
     * replaced by applyItem, the type presets and picker selections.
     */
    private FeedbackDataBean currentItem;
    /**
     * Paths from the arguments for type 5; doSubmit sends them in place of the cached image files.
     */
    private String path1;
    private String path2;
    /**
     * Set only by hideConnectTypeLayout (type 8); while null, isContactTypeMissing always returns
     * false.
     */
    private View connectTypeLayout;
    private TextView contactTypeText;
    /**
     * -1 means no contact type has been chosen; doSubmit saves it through setConnectType only when
     * it differs from -1.
     */
    private int selectedIndex;

    /**
     * Written by the thread started in checkProcessStatus and read in doSubmit, which appends
     * processInfo once and clears the flag.
     */
    boolean needProcessInfo;
    String processInfo;
    /**
     * One listener shared by all three image slots; the slot argument is the view id that
     * setupFeedbackView assigns (0, 1 or 2).
     */
    FeedbackAddView.FeedbackOperListener imageOperListener;
    View.OnClickListener commitClickListener;
    /**
     * Message what 0 is the submit timeout; doSubmit posts it and every reply path removes it
     * first.
     */
    private Handler timeoutHandler;
    private FeedbackSender.SendCallback submitCallback;

    public FeedbackFragment() {
        // Default state before arguments are read: no item chosen, no tag, no paths and no contact
        // type selected.
        this.uninstallMode = false;
        this.currentItem = new FeedbackDataBean();
        this.feedbackType = 0;
        this.tag = "";
        this.path1 = "";
        this.path2 = "";
        this.selectedIndex = -1;
        this.imageOperListener = new FeedbackAddView.FeedbackOperListener() {
            @Override
            public void onImageDeleted(final int slot) {
                // Removes cm_feedback_tmp_<slot>.jpg so getTempImagePaths no longer returns a path
                // for that slot.
                FeedbackFragment.deleteTempImage(FeedbackFragment.this.getActivity(), slot);
            }

            @Override
            public void onAddClick(final int slot) {
                // The slot number doubles as the request code, so onActivityResult knows which
                // cache file and view to fill; only 0 to 2 are accepted there.
                final Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction("android.intent.action.GET_CONTENT");
                try {
                    FeedbackFragment.this.startActivityForResult(intent, slot);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onImageSet() {
                // reveal the next empty slot after one that now holds an image
                for (int i = 0; i < 3; ++i) {
                    // getImageView(3) returns null, so the last pass does nothing. Example: slot 0
                    // just got an image and slot 1 is hidden, so slot 1 is shown as the next add
                    // target.
                    final FeedbackAddView slotView = FeedbackFragment.this.getImageView(i);
                    final FeedbackAddView nextSlotView = FeedbackFragment.this.getImageView(i + 1);
                    if (slotView != null && !slotView.isDeleteHidden() && nextSlotView != null && nextSlotView.isHidden()) {
                        nextSlotView.show();
                    }
                }
                // Once any image is set, the "add image" hint is no
                // longer needed.
                LayoutUtils.setVisibilityIfChanged(FeedbackFragment.this.imageHintText, View.GONE);
            }

            @Override
            public void onAfterDelete() {
                // A slot whose delete control is hidden is treated in this code as holding no
                // image; if slot 2 still shows its delete, all three slots are in use and nothing
                // collapses.
                if (!FeedbackFragment.this.getImageView(2).isDeleteHidden()) {
                    return;
                }
                // collapse trailing empty slots
                for (int i = 2; i > 0; --i) {
                    // Hides slot i when both it and slot i-1 are empty. Example: image only in
                    // slot 0, so the pass for slot 2 hides it because slot 1 is empty, and slot 1
                    // stays visible as the add target.
                    final FeedbackAddView slotView = FeedbackFragment.this.getImageView(i);
                    final FeedbackAddView previousSlotView = FeedbackFragment.this.getImageView(i - 1);
                    if (slotView != null && slotView.isDeleteHidden() && previousSlotView != null && previousSlotView.isDeleteHidden()) {
                        slotView.hide();
                    }
                }
                // The hint returns only when no image is left: slot 0 empty and slot 1 already
                // hidden.
                if (FeedbackFragment.this.imageSlot0.isDeleteHidden() && FeedbackFragment.this.imageSlot1.isHidden()) {
                    LayoutUtils.setVisibilityIfChanged(FeedbackFragment.this.imageHintText, View.VISIBLE);
                }
            }
        };
        // Shared by the feedback and editor commit buttons; any other view id is ignored.
        this.commitClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (view.getId() == R.id.btn_commit || view.getId() == R.id.editor_btn_commit) {
                    FeedbackFragment.this.validateAndSubmit();
                }
            }
        };
        // fires when the submit request has not answered in time
        this.timeoutHandler = new Handler() {
            @Override
            public void handleMessage(final Message message) {
                // Reached only if no reply arrived in time; the UI update is skipped when the
                // fragment is detached, but the failed submit is reported either way.
                if (message.what == 0) {
                    if (!FeedbackFragment.this.isDetached() && FeedbackFragment.this.isAdded()) {
                        // The commit button is not re-enabled on this path, unlike
                        // showSubmitFailure.
                        FeedbackFragment.this.progressBar.setVisibility(View.GONE);
                        Toast.makeText(FeedbackFragment.this.getActivity(), FeedbackFragment.this.getString(R.string.set_feedback_tag_feedback_fail), Toast.LENGTH_SHORT).show();
                    }
                    FeedbackFragment.this.setSubmitState(false);
                }
            }
        };
        // onResult may be called off the main thread, so all view work is posted with
        // runOnUiThread.
        this.submitCallback = new FeedbackSender.SendCallback() {
            @Override
            public void onResult(final String result, final long startTime) {
                final Activity activity = FeedbackFragment.this.getActivity();
                // Without an activity there is nothing to show; cancelling the timeout stops a
                // late failure toast.
                if (activity == null) {
                    FeedbackFragment.this.timeoutHandler.removeMessages(0);
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (FeedbackFragment.this.timeoutHandler != null) {
                            // Cancelled before anything else so the timeout toast cannot also
                            // appear after a reply.
                            FeedbackFragment.this.timeoutHandler.removeMessages(0);
                        }
                        // The fragment may have been removed while the request ran; views must not
                        // be touched then.
                        if (!FeedbackFragment.this.isAdded() || FeedbackFragment.this.getActivity() == null) {
                            return;
                        }
                        FeedbackFragment.this.progressBar.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                // A "code" of 0 is the only success. Any other code shows the
                                // failure toast, reports false and re-enables the button. A reply
                                // that is not valid JSON or has no code is handled the same way.
                                if (new JSONObject(result).getInt("code") == 0) {
                                    if (FeedbackFragment.this.uninstallMode) {
                                        Toast.makeText(FeedbackFragment.this.getActivity(), FeedbackFragment.this.getString(R.string.set_feedback_tag_uninst_feedback_success), Toast.LENGTH_SHORT).show();
                                    }
                                    else {
                                        Toast.makeText(FeedbackFragment.this.getActivity(), FeedbackFragment.this.getString(R.string.set_feedback_tag_feedback_success), Toast.LENGTH_SHORT).show();
                                    }
                                    ((FeedBackActivity)FeedbackFragment.this.getActivity()).hideKeyboard();
                                    // Reports success before finishing; the host activity must be
                                    // a FeedBackActivity or the cast above throws.
                                    FeedbackFragment.this.setSubmitState(true);
                                    FeedbackFragment.this.getActivity().finish();
                                }
                                else {
                                    FeedbackFragment.this.showSubmitFailure();
                                }
                            }
                            catch (JSONException ex) {
                                ex.printStackTrace();
                                FeedbackFragment.this.showSubmitFailure();
                            }
                        }
                        else {
                            FeedbackFragment.this.showSubmitFailure();
                        }
                    }
                });
            }
        };
    }

    /**
     * Replaces any existing arguments on the given fragment with the name, icon URL and type that
     * setupEditorView reads.
     */
    public static FeedbackFragment bindEditorArgs(final FeedbackFragment feedbackFragment, final String name, final String iconUrl, final int type) {
        final Bundle arguments = new Bundle();
        arguments.putInt(FeedbackFragment.KEY_TYPE, type);
        arguments.putString(FeedbackFragment.KEY_URL, iconUrl);
        arguments.putString(FeedbackFragment.KEY_NAME, name);
        feedbackFragment.setArguments(arguments);
        return feedbackFragment;
    }

    /**
     * No arguments, so feedbackType stays 0 and the generic feedback layout with the default
     * submit branch is used.
     */
    public static FeedbackFragment newDefaultFragment() {
        return new FeedbackFragment();
    }

    public static FeedbackFragment newFragmentForType(final int type) {
        final FeedbackFragment feedbackFragment = new FeedbackFragment();
        final Bundle arguments = new Bundle();
        arguments.putInt(FeedbackFragment.KEY_TYPE, type);
        feedbackFragment.setArguments(arguments);
        return feedbackFragment;
    }

    /**
     * The tag takes effect only when type is 10.
     */
    public static FeedbackFragment newFragmentWithContent(final int type, final String tag) {
        final FeedbackFragment feedbackFragment = new FeedbackFragment();
        final Bundle arguments = new Bundle();
        arguments.putInt(FeedbackFragment.KEY_TYPE, type);
        arguments.putString(FeedbackFragment.KEY_TAG, tag);
        feedbackFragment.setArguments(arguments);
        return feedbackFragment;
    }

    /**
     * The paths are read only when type is 5; other types ignore them.
     */
    public static FeedbackFragment newFragmentWithPaths(final int type, final String path1, final String path2) {
        final FeedbackFragment feedbackFragment = new FeedbackFragment();
        final Bundle arguments = new Bundle();
        arguments.putInt(FeedbackFragment.KEY_TYPE, type);
        arguments.putString(FeedbackFragment.KEY_PATH1, path1);
        arguments.putString(FeedbackFragment.KEY_PATH2, path2);
        feedbackFragment.setArguments(arguments);
        return feedbackFragment;
    }

    public static FeedbackFragment newEditorInstance(final String name, final String iconUrl, final int type) {
        return bindEditorArgs(new FeedbackFragment(), name, iconUrl, type);
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Arguments are optional; without them the constructor defaults stay. The tag is
        // overwritten only when its key exists, keeping "" otherwise.
        final Bundle arguments = this.getArguments();
        if (arguments != null) {
            this.appName = arguments.getString(FeedbackFragment.KEY_NAME);
            this.appIconUrl = arguments.getString(FeedbackFragment.KEY_URL);
            this.feedbackType = arguments.getInt(FeedbackFragment.KEY_TYPE, 0);
            if (arguments.containsKey(FeedbackFragment.KEY_TAG)) {
                this.tag = arguments.getString(FeedbackFragment.KEY_TAG);
            }
        }
        // Must exist before onCreateView, since the preset helpers there call findByType and
        // findByCode on it.
        this.configManager = new FeedbackDialog(this.getActivity());
        // Starts from empty slots so images left by an earlier instance are not sent with this
        // one.
        clearTempImages(this.getActivity());
    }

    private void loadPathsFromBundle(final Bundle bundle) {
        // Presets the item found by type 52 and loads up to two images from the argument paths;
        // with no such item the paths are not read at all.
        final FeedbackDataBean bean = this.configManager.findByType(52);
        if (bean == null) {
            return;
        }
        this.applyItem(bean);
        this.currentItem.isChecked = true;
        this.path1 = bundle.getString(FeedbackFragment.KEY_PATH1);
        this.path2 = bundle.getString(FeedbackFragment.KEY_PATH2);
        // Empty or null paths are skipped; path1 fills slot 0 first, path2 then goes to slot 1.
        if (!TextUtils.isEmpty(this.path1)) {
            this.addImageFromPath(this.path1);
        }
        if (!TextUtils.isEmpty(this.path2)) {
            this.addImageFromPath(this.path2);
        }
    }

    private void loadDefaultItem() {
        // Preset for types 12, 13 and 14: selects the item of type 51 and marks it chosen so
        // validation passes the question check.
        final FeedbackDataBean bean = this.configManager.findByType(51);
        if (bean == null) {
            return;
        }
        this.applyItem(bean);
        this.currentItem.isChecked = true;
    }

    public void addImageFromPath(final String path) {
        // The value 200 is passed to BitmapUtils.decodeFile; an unreadable file returns null and
        // nothing changes.
        final Bitmap bitmap = BitmapUtils.decodeFile(new File(path), 200);
        if (bitmap == null) {
            return;
        }
        // Fills slot 0 when it is free, otherwise shows slot 1 and puts the image there, so a
        // third call would replace the slot 1 image.
        if (this.imageSlot0.isDeleteHidden()) {
            this.imageSlot0.setImage(bitmap);
        }
        else {
            this.imageSlot1.show();
            this.imageSlot1.setImage(bitmap);
        }
    }

    /**
     * Deletes the cache files for slots 0, 1 and 2; used at creation and destruction so files
     * never outlive the fragment.
     */
    public static void clearTempImages(final Context context) {
        for (int i = 0; i < 3; ++i) {
            deleteTempImage(context, i);
        }
    }

    public static void deleteTempImage(final Context context, final int slot) {
        final File file = new File(context.getCacheDir(), tempImageName(slot));
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Example: slot 2 gives "cm_feedback_tmp_2.jpg" in the cache directory.
     */
    public static String tempImageName(final int slot) {
        return "cm_feedback_tmp_" + slot + ".jpg";
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        // The progress bar is shared by both layouts and must be set before any submit.
        final View rootView = layoutInflater.inflate(R.layout.set_feedback_tag_fragment_feedback, viewGroup, false);
        this.progressBar = (ProgressBar)rootView.findViewById(R.id.progress);
        // The layout must be set up before the presets below, because applyItem writes to
        // quesTypeText and descEdit.
        if (this.feedbackType == FeedbackFragment.MODE_EDITOR) {
            this.setupEditorView(rootView);
        }
        else {
            this.setupFeedbackView(rootView);
        }
        // Type 1 (editor) matches none of these checks, so the presets never reach views the
        // editor layout leaves null.
        if (this.feedbackType == 5) {
            this.loadPathsFromBundle(this.getArguments());
        }
        if (12 == this.feedbackType || 13 == this.feedbackType || 14 == this.feedbackType) {
            this.loadDefaultItem();
        }
        this.loadTypeItem(this.feedbackType);
        // Type 8 shows the contact-type row, clears the contact hint and hides the common layout,
        // then hideConnectTypeLayout hides the row again and stores it in connectTypeLayout.
        if (this.feedbackType == 8) {
            rootView.findViewById(R.id.edit_connect_type_layout).setVisibility(View.VISIBLE);
            ((TextView)rootView.findViewById(R.id.edit_connect)).setHint("");
            rootView.findViewById(R.id.feedback_common_layoutid).setVisibility(View.GONE);
            this.hideConnectTypeLayout(rootView);
        }
        return rootView;
    }

    private void loadTypeItem(final int type) {
        // Guards the case where onCreate has not built the FeedbackDialog.
        if (this.configManager == null) {
            return;
        }
        FeedbackDataBean item = null;
        // Type 6 presets the item with code 176 and type 9 the one with code 263; other types, or
        // a missing item, leave currentItem as it was.
        if (type == 6) {
            item = this.configManager.findByCode(176);
        }
        else if (type == 9) {
            item = this.configManager.findByCode(263);
        }
        if (item == null) {
            return;
        }
        this.applyItem(item);
        this.currentItem.isChecked = true;
    }

    private void setupEditorView(final View view) {
        // The editor layout replaces the scroll view; only descEdit and connectEdit are kept as
        // fields for validation and submit.
        view.findViewById(R.id.editor_layout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.scroll_view).setVisibility(View.GONE);
        final AppIconImageView appIconImageView = (AppIconImageView)view.findViewById(R.id.editor_icon);
        appIconImageView.setDefaultImageResId(R.drawable.set_market_dialog_editor_default);
        // The default drawable is set first so it shows while the icon URL loads or if it fails.
        appIconImageView.loadImage(this.appIconUrl, 0, false);
        final TextView textView = (TextView)view.findViewById(R.id.editor_desc);
        textView.setMaxLines(3);
        // The description is limited to three lines, with the app name prefix in bold.
        textView.setText(this.buildEditorDescription(this.appName, this.getResources().getString(R.string.set_feedback_tag_market_editor_leave_comments)));
        view.findViewById(R.id.editor_email).setVisibility(View.GONE);
        final Button button = (Button)view.findViewById(R.id.editor_btn_commit);
        // The button label formats appName into the "send to" string.
        button.setText(this.getResources().getString(R.string.set_feedback_tag_market_send_to, new Object[] { this.appName }));
        button.setOnClickListener(this.commitClickListener);
        this.descEdit = (EditText)view.findViewById(R.id.editor_edit_des);
        this.connectEdit = (EditText)view.findViewById(R.id.editor_edit_connect);
    }

    private SpannableString buildEditorDescription(final String name, final String description) {
        final StringBuilder sb = new StringBuilder();
        final String prefix = name + ": ";
        final SpannableString spannableString = new SpannableString(prefix + description);
        // Style 1 is Typeface.BOLD and flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE; only the prefix is
        // bold. Example: name "Foo" bolds the first five characters "Foo: ".
        spannableString.setSpan(new StyleSpan(1), 0, prefix.length(), 33);
        sb.append(spannableString);
        return spannableString;
    }

    @SuppressLint({ "ResourceType" })
    private void setupFeedbackView(final View view) {
        this.commitButton = (Button)view.findViewById(R.id.btn_commit);
        this.descEdit = (EditText)view.findViewById(R.id.edit_des);
        this.questionLayout = (RelativeLayout)view.findViewById(R.id.feedback_common_question_layoutid);
        this.quesTypeText = (TextView)view.findViewById(R.id.feedback_quetypeid);
        this.delReasonLayout = (RelativeLayout)view.findViewById(R.id.file_delreason_layoutid);
        this.deleteTypeLayout = (RelativeLayout)view.findViewById(R.id.file_deltype_layoutid);
        this.gameBoostLayout = (RelativeLayout)view.findViewById(R.id.feedback_gameboost_layoutid);
        this.contentLayout = (LinearLayout)view.findViewById(R.id.content_layout);
        this.imageLayout = (LinearLayout)view.findViewById(R.id.image_layout);
        this.otherFeedbackText = (TextView)view.findViewById(R.id.text_other_feedback);
        final String providerAppName = this.getProviderAppName();
        // The commit description is filled with the app name from the "/app/cfg" provider, or
        // "" when no provider is found.
        final String format = String.format(this.getString(R.string.set_feedback_tag_feedback_commit_description), new Object[] { providerAppName });
        this.otherFeedbackText.setText(format);
        // Types 3, 4, 10, 11, 17, 18 and 19 preset the question item and show its text and hint;
        // types 2 and 3 also get distinct send calls in doSubmit.
        if (this.feedbackType == 2) {
            this.descEdit.setHint(R.string.set_feedback_tag_feedback_question_hint_cpu);
        }
        else if (this.feedbackType == 3) {
            // Types 3 and 4 take an item without marking it chosen, so validation still asks for a
            // question type unless the item comes already checked.
            this.currentItem = this.configManager.selectDefaultItem();
            this.quesTypeText.setText(this.getStringRes(this.currentItem.contentId));
            this.descEdit.setHint(this.getStringRes(this.currentItem.contentHintId));
        }
        else if (this.feedbackType == 4) {
            this.currentItem = this.configManager.selectPreferredItem();
            this.quesTypeText.setText(this.getStringRes(this.currentItem.contentId));
            this.descEdit.setHint(this.getStringRes(this.currentItem.contentHintId));
        }
        else if (this.feedbackType == 10) {
            (this.currentItem = this.configManager.findByType(168)).isChecked = true;
            this.quesTypeText.setText(this.getStringRes(this.currentItem.contentId));
            this.descEdit.setHint(this.getStringRes(this.currentItem.contentHintId));
        }
        else if (this.feedbackType == 11) {
            (this.currentItem = this.configManager.selectLongItem()).isChecked = true;
            this.quesTypeText.setText(this.getStringRes(this.currentItem.contentId));
            this.descEdit.setHint(this.getStringRes(this.currentItem.contentHintId));
        }
        else if (this.feedbackType == 17) {
            this.currentItem = this.configManager.selectAlternateItem();
            if (this.currentItem != null) {
                this.currentItem.isChecked = true;
                this.quesTypeText.setText(this.getStringRes(this.currentItem.contentId));
                this.descEdit.setHint(this.getStringRes(this.currentItem.contentHintId));
            }
        }
        else if (this.feedbackType == 18) {
            this.currentItem = this.configManager.findByType(455);
            if (this.currentItem != null) {
                this.currentItem.isChecked = true;
                this.quesTypeText.setText(this.getStringRes(this.currentItem.contentId));
                this.descEdit.setHint(this.getStringRes(this.currentItem.contentHintId));
            }
        }
        else if (this.feedbackType == 19) {
            this.currentItem = this.configManager.findByType(493);
            if (this.currentItem != null) {
                this.currentItem.isChecked = true;
                this.quesTypeText.setText(this.getStringRes(this.currentItem.contentId));
                this.descEdit.setHint(this.getStringRes(this.currentItem.contentHintId));
            }
        }
        final LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.relative_layout);
        final RelativeLayout relativeLayout = (RelativeLayout)view.findViewById(R.id.empty_view);
        this.connectEdit = (EditText)view.findViewById(R.id.edit_connect);
        this.commitButton.setOnClickListener(this.commitClickListener);
        // Each slot's id becomes 0, 1 or 2, and the shared listener receives that id as the slot
        // number.
        this.imageHintText = (TextView)view.findViewById(R.id.add_text2);
        (this.imageSlot0 = (FeedbackAddView)view.findViewById(R.id.feed_add_0)).setId(0);
        (this.imageSlot1 = (FeedbackAddView)view.findViewById(R.id.feed_add_1)).setId(1);
        (this.imageSlot2 = (FeedbackAddView)view.findViewById(R.id.feed_add_2)).setId(2);
        this.imageSlot0.setOnFeedbackOperListener(this.imageOperListener);
        this.imageSlot1.setOnFeedbackOperListener(this.imageOperListener);
        this.imageSlot2.setOnFeedbackOperListener(this.imageOperListener);
        // Button sizes in dp: 200 by 35 in uninstall mode, full width by 50 with 15 side margins
        // for type 14, otherwise 130 by 35.
        if (this.uninstallMode) {
            this.imageSlot0.hide();
            view.findViewById(R.id.add_text2).setVisibility(View.GONE);
            this.descEdit.setText(this.getString(R.string.set_feedback_tag_feedback_apps_frequence_r1, new Object[] { this.packageName }));
            this.commitButton.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.dpToPx(this.getActivity(), 200.0f), ScreenUtils.dpToPx(this.getActivity(), 35.0f)));
        }
        else if (this.feedbackType == 14) {
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, ScreenUtils.dpToPx(this.getActivity(), 50.0f));
            layoutParams.setMargins(ScreenUtils.dipToPx(this.getActivity(), 15.0f), 0, ScreenUtils.dipToPx(this.getActivity(), 15.0f), 0);
            this.commitButton.setLayoutParams(layoutParams);
        }
        else {
            this.commitButton.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.dpToPx(this.getActivity(), 130.0f), ScreenUtils.dpToPx(this.getActivity(), 35.0f)));
        }
        // prefill the contact field with the value saved for the current locale
        final LocaleInfo localeInfo = FeedbackConfig.getInstance().getLocaleInfo(this.getActivity());
        // Only language zh with country CN uses the stored CN contact; every other locale uses the
        // stored email contact, and an empty stored value leaves the field blank.
        if (localeInfo.getLanguage().equals(LocaleInfo.localeZH) && localeInfo.getCountry().equals(LocaleInfo.localeCN)) {
            if (!TextUtils.isEmpty(FeedbackConfig.getInstance().getContactForCn())) {
                this.connectEdit.setText(FeedbackConfig.getInstance().getContactForCn());
            }
        }
        else if (!TextUtils.isEmpty(FeedbackConfig.getInstance().getContactForEmail())) {
            this.connectEdit.setText(FeedbackConfig.getInstance().getContactForEmail());
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            }
        });
        // The presets for 17, 18 and 19 can leave currentItem null; an empty bean keeps
        // updateLayoutVisibility and validation from reading null.
        if (this.currentItem == null) {
            this.currentItem = new FeedbackDataBean();
        }
        this.updateLayoutVisibility(this.currentItem);
        // Each picker opens its list and then registers the callback that handles the chosen
        // entry.
        this.questionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                FeedbackFragment.this.configManager.showListDialog(FeedbackDialog.ListType.NORMAL);
                FeedbackFragment.this.configManager.setListener(new FeedbackDialog.OnOptionSelectedListener() {
                    @Override
                    public void onSelected(final FeedbackDataBean feedbackDataBean) {
                        // A general question choice replaces currentItem with the chosen bean.
                        FeedbackFragment.this.applyItem(feedbackDataBean);
                    }
                });
            }
        });
        this.delReasonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                FeedbackFragment.this.configManager.showListDialog(FeedbackDialog.ListType.MisFileReason);
                FeedbackFragment.this.configManager.setListener(new FeedbackDialog.OnOptionSelectedListener() {
                    @Override
                    public void onSelected(final FeedbackDataBean feedbackDataBean) {
                        // A mis-file reason is stored as the resolved string on the current item
                        // and is checked by validateAndSubmit when isMisFile is set.
                        FeedbackFragment.this.currentItem.misFileReason = FeedbackFragment.this.getStringRes(feedbackDataBean.contentId);
                        ((TextView)FeedbackFragment.this.delReasonLayout.findViewById(R.id.feedback_delreason_tvid)).setText(FeedbackFragment.this.currentItem.misFileReason);
                        FeedbackFragment.this.updateLayoutVisibility(FeedbackFragment.this.currentItem);
                    }
                });
            }
        });
        this.deleteTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                FeedbackFragment.this.configManager.showListDialog(FeedbackDialog.ListType.MisFileType);
                FeedbackFragment.this.configManager.setListener(new FeedbackDialog.OnOptionSelectedListener() {
                    @Override
                    public void onSelected(final FeedbackDataBean feedbackDataBean) {
                        // The mis-file type is stored the same way and is required alongside the
                        // reason.
                        FeedbackFragment.this.currentItem.misFileType = FeedbackFragment.this.getStringRes(feedbackDataBean.contentId);
                        ((TextView)FeedbackFragment.this.deleteTypeLayout.findViewById(R.id.feedback_deltype_tvid)).setText(FeedbackFragment.this.getStringRes(feedbackDataBean.contentId));
                        FeedbackFragment.this.updateLayoutVisibility(FeedbackFragment.this.currentItem);
                    }
                });
            }
        });
        this.gameBoostLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                FeedbackFragment.this.configManager.showListDialog(FeedbackDialog.ListType.GameBoost);
                FeedbackFragment.this.configManager.setListener(new FeedbackDialog.OnOptionSelectedListener() {
                    @Override
                    public void onSelected(final FeedbackDataBean feedbackDataBean) {
                        FeedbackFragment.this.currentItem.gameBoostQue = FeedbackFragment.this.getStringRes(feedbackDataBean.contentId);
                        ((TextView)FeedbackFragment.this.gameBoostLayout.findViewById(R.id.feedback_gameque_tvid)).setText(FeedbackFragment.this.currentItem.gameBoostQue);
                        // The game boost choice also swaps the description hint to the chosen
                        // entry's hint.
                        FeedbackFragment.this.descEdit.setHint(FeedbackFragment.this.getStringRes(feedbackDataBean.contentHintId));
                        FeedbackFragment.this.updateLayoutVisibility(FeedbackFragment.this.currentItem);
                    }
                });
            }
        });
    }

    private String getProviderAppName() {
        // Looks up the provider by the route "/app/cfg"; when none is registered the name is "".
        final IAppCfgProvider iAppCfgProvider = (IAppCfgProvider)ARouter.getInstance().build("/app/cfg").navigation();
        if (iAppCfgProvider != null) {
            return iAppCfgProvider.getAppName(this.getContext());
        }
        return "";
    }

    /**
     * Hides the contact-type row and keeps a reference to it so isContactTypeMissing can test its
     * visibility.
     */
    private void hideConnectTypeLayout(final View view) {
        (this.connectTypeLayout = view.findViewById(R.id.edit_connect_type_layout)).setVisibility(View.GONE);
    }

    private void applyItem(final FeedbackDataBean currentItem) {
        // Null lookups from the presets end here with nothing changed.
        if (currentItem == null) {
            return;
        }
        this.currentItem = currentItem;
        this.quesTypeText.setText(this.getStringRes(this.currentItem.contentId));
        // The hint is replaced only while the description is empty, which is the only time a hint
        // is seen.
        if (TextUtils.isEmpty(this.descEdit.getText().toString())) {
            this.descEdit.setHint(this.getStringRes(this.currentItem.contentHintId));
        }
        this.updateLayoutVisibility(this.currentItem);
    }

    @Override
    public void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);
        // Runs after the activity exists so the result is ready before the user can submit.
        this.checkProcessStatus();
    }

    private void checkProcessStatus() {
        new Thread() {
            @Override
            public void run() {
                // Checks the app's ":worker" process and the service status on a background
                // thread, since both calls run outside the UI thread here.
                final boolean processRunning = ProcessUtils.isProcessRunning(BaseApplication.getAppContext(), AppStorage.getPackageName3() + ":worker");
                final boolean serviceRunning = SystemUtils.isServiceRunning(BaseApplication.getAppContext(), null);
                if (!processRunning || !serviceRunning) {
                    // Records status only when one check fails; floatWindowEnable is always
                    // written as true. Example: "\tisProcess=false isSerivice=true
                    // floatWindowEnable=true".
                    FeedbackFragment.this.processInfo = String.format("\tisProcess=%s isSerivice=%s floatWindowEnable=%s", processRunning, serviceRunning, true);
                    FeedbackFragment.this.needProcessInfo = true;
                }
            }
        }.start();
    }

    private FeedbackAddView getImageView(final int slot) {
        // Any slot outside 0 to 2 returns null, which the slot loops rely on at their ends.
        switch (slot) {
            default: {
                return null;
            }
            case 0: {
                return this.imageSlot0;
            }
            case 1: {
                return this.imageSlot1;
            }
            case 2: {
                return this.imageSlot2;
            }
        }
    }

    private void validateAndSubmit() {
        boolean valid = true;
        // Checks run in a fixed order and stop at the first failure: description, contact type,
        // contact text, then item choice and mis-file details.
        if (TextUtils.isEmpty(this.descEdit.getEditableText().toString())) {
            valid = false;
            this.showErrorDialog(this.getString(R.string.set_feedback_tag_feedback_no_content));
        }
        else if (this.isContactTypeMissing()) {
            valid = false;
            this.showErrorDialog(this.getString(R.string.set_feedback_tag_feedback_select_contact_type));
        }
        else if (!TextUtils.isEmpty(this.connectEdit.getEditableText().toString()) || this.feedbackType == FeedbackFragment.MODE_EDITOR) {
            // Without the feedback layout (gameBoostLayout null) or an item, the submit ends here
            // with no message.
            if (this.feedbackType != FeedbackFragment.MODE_EDITOR && (this.currentItem == null || this.gameBoostLayout == null)) {
                return;
            }
            if (this.feedbackType != FeedbackFragment.MODE_EDITOR) {
                // isChecked is set by the presets and applyItem callers; the empty default bean
                // fails here.
                if (!this.currentItem.isChecked) {
                    valid = false;
                    this.showErrorDialog(this.getString(R.string.set_feedback_tag_feedback_nochoose_quetype));
                }
                else if (this.currentItem.isMisFile) {
                    if (TextUtils.isEmpty(this.currentItem.misFileReason)) {
                        valid = false;
                        this.showErrorDialog(this.getString(R.string.set_feedback_tag_feedback_nochoose_delreason));
                    }
                    else if (TextUtils.isEmpty(this.currentItem.misFileType)) {
                        valid = false;
                        this.showErrorDialog(this.getString(R.string.set_feedback_tag_feedback_nochoose_deltype));
                    }
                }
            }
        }
        else {
            valid = false;
            this.showNoContactError();
        }
        if (valid) {
            this.doSubmit();
        }
    }

    /**
     * True only while the contact-type row and its label are both visible and no type has been
     * chosen.
     */
    private boolean isContactTypeMissing() {
        return this.connectTypeLayout != null && this.connectTypeLayout.getVisibility() == View.VISIBLE && this.contactTypeText != null && this.contactTypeText.getVisibility() == View.VISIBLE && this.selectedIndex == -1;
    }

    private void showErrorDialog(final String message) {
        // A single OK button that just closes the dialog, as the positive listener is null.
        new AlertDialog2.Builder(this.getActivity()).setTitle(this.getString(R.string.set_feedback_tag_feedback_title)).setMessage(message).setPositiveButton(this.getString(R.string.set_alert_dialog_ok), null).show3();
    }

    private void showNoContactError() {
        // Focus moves to the empty contact field before the toast appears.
        this.connectEdit.requestFocus();
        Toast.makeText(this.getActivity(), this.getActivity().getString(R.string.set_feedback_tag_feedback_no_contact), Toast.LENGTH_SHORT).show();
    }

    private void doSubmit() {
        // Any earlier timeout is removed so only one 39-second timer runs per submit.
        this.timeoutHandler.removeMessages(0);
        this.timeoutHandler.sendEmptyMessageDelayed(0, 39000L);
        this.progressBar.setVisibility(View.VISIBLE);
        String content = this.descEdit.getText().toString();
        // Example for type 3: "text" and a saved list "L" give "text\n\nL\n\n".
        if (this.feedbackType == 3) {
            final String lastPlayGameList = FeedbackConfig.getInstance().getLastPlayGameList();
            final String contentWithBreak = content + FeedbackFragment.LINE_BREAK;
            content = contentWithBreak + lastPlayGameList + FeedbackFragment.LINE_BREAK;
        }
        // Example for type 10 with tag "x": "text" becomes "#x#text".
        if (this.feedbackType == 10) {
            content = "#" + this.tag + "#" + content;
        }
        // Process status goes at the end, after any type-specific additions, and only once per
        // fragment.
        if (this.needProcessInfo) {
            content += this.processInfo;
            this.needProcessInfo = false;
        }
        final String contactInput = this.connectEdit.getText().toString();
        String text = null;
        // With a visible contact-type label "T" and input "123", the contact sent is "T:123";
        // without a label it is the input alone.
        if (this.contactTypeText != null && this.contactTypeText.getVisibility() == View.VISIBLE) {
            text = this.contactTypeText.getText().toString();
        }
        String contact;
        if (!TextUtils.isEmpty(text)) {
            contact = text + ":" + contactInput;
        }
        else {
            contact = contactInput;
        }
        final LocaleInfo localeInfo = FeedbackConfig.getInstance().getLocaleInfo(this.getActivity());
        // The sent contact is compared with the saved value, but the saved value is the raw input
        // text without the type prefix.
        if (localeInfo.getLanguage().equals(LocaleInfo.localeZH) && localeInfo.getCountry().equals(LocaleInfo.localeCN)) {
            if (!contact.equals(FeedbackConfig.getInstance().getContactForCn())) {
                FeedbackConfig.getInstance().setContactForCn(this.connectEdit.getText().toString());
            }
        }
        else if (!contact.equals(FeedbackConfig.getInstance().getContactForEmail())) {
            FeedbackConfig.getInstance().setContactForEmail(this.connectEdit.getText().toString());
        }
        final int feedbackType = this.feedbackType;
        // Uninstall mode comes first and sends without images, whatever the type.
        if (this.uninstallMode) {
            String sendType;
            if (this.feedbackType == FeedbackFragment.MODE_EDITOR) {
                sendType = FeedbackFragment.TYPE_PICK;
            }
            else {
                sendType = FeedbackFragment.TYPE_FEEDBACK;
            }
            FeedbackSender.getInstance().sendFeedback(this.submitCallback, content, contact, sendType);
        }
        else if (feedbackType == 2) {
            FeedbackSender.getInstance().sendFeedbackWithTransfer(this.submitCallback, content, contact, getTempImagePaths(this.getActivity()), FeedbackFragment.TYPE_FEEDBACK, this.currentItem);
        }
        else if (feedbackType == 3) {
            FeedbackSender.getInstance().sendFeedbackTypeA(this.submitCallback, content, contact, getTempImagePaths(this.getActivity()), FeedbackFragment.TYPE_FEEDBACK, this.currentItem);
        }
        else if (feedbackType == 4) {
            FeedbackSender.getInstance().sendFeedbackTypeB(this.submitCallback, content, contact, getTempImagePaths(this.getActivity()), FeedbackFragment.TYPE_FEEDBACK, this.currentItem);
        }
        else if (feedbackType == 5) {
            // Type 5 sends the two argument paths instead of cached images; the third entry stays
            // null.
            final String[] buildPathArray = buildPathArray(this.path1, this.path2);
            String sendType;
            if (this.feedbackType == FeedbackFragment.MODE_EDITOR) {
                sendType = FeedbackFragment.TYPE_PICK;
            }
            else {
                sendType = FeedbackFragment.TYPE_FEEDBACK;
            }
            FeedbackSender.getInstance().sendFeedbackWithLogs(this.submitCallback, content, contact, buildPathArray, sendType, this.currentItem);
        }
        else {
            // All other types, including the editor, send the cached image paths with their slot
            // positions kept.
            final String[] tempImagePaths = getTempImagePaths(this.getActivity());
            String sendType;
            if (this.feedbackType == FeedbackFragment.MODE_EDITOR) {
                sendType = FeedbackFragment.TYPE_PICK;
            }
            else {
                sendType = FeedbackFragment.TYPE_FEEDBACK;
            }
            FeedbackSender.getInstance().sendFeedbackWithLogs(this.submitCallback, content, contact, tempImagePaths, sendType, this.currentItem);
        }
        // Disabled until showSubmitFailure re-enables it or the activity finishes on success.
        if (this.commitButton != null) {
            this.commitButton.setEnabled(false);
        }
        if (this.selectedIndex != -1) {
            FeedbackConfig.getInstance().setConnectType(this.selectedIndex);
        }
    }

    /**
     * Returns three entries with null for slots with no file or an empty file. Example: files only
     * for slots 0 and 2 give {path0, null, path2}.
     */
    public static String[] getTempImagePaths(final Context context) {
        final String[] array = new String[3];
        for (int i = 0; i < 3; ++i) {
            final File file = new File(context.getCacheDir(), tempImageName(i));
            if (file.exists() && file.length() > 0L) {
                array[i] = file.getAbsolutePath();
            }
        }
        return array;
    }

    /**
     * Example: ("a", "b") gives {"a", "b", null}, matching the three-slot shape of
     * getTempImagePaths.
     */
    public static String[] buildPathArray(final String path1, final String path2) {
        final String[] array = new String[3];
        array[0] = path1;
        array[1] = path2;
        return array;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // A cancelled or empty pick brings no Uri and is ignored with no toast.
        if (intent != null && intent.getData() != null) {
            final Uri data = intent.getData();
            final ContentResolver contentResolver = this.getActivity().getContentResolver();
            // The request code is the slot from onAddClick; any other code falls through to the
            // failure toast.
            if (requestCode >= 0 && requestCode < 3) {
                try {
                    // The picked image is first re-encoded into the slot's cache file, then the
                    // preview is decoded back from that file with the value 200.
                    if (this.saveImageToCache(contentResolver.openInputStream(data), requestCode)) {
                        final Bitmap bitmap = BitmapUtils.decodeStream(new FileInputStream(new File(this.getActivity().getCacheDir(), tempImageName(requestCode))), 200);
                        if (bitmap == null) {
                            // A saved file that cannot be decoded for the preview ends silently,
                            // leaving the file in place.
                            return;
                        }
                        final FeedbackAddView imageView = this.getImageView(requestCode);
                        if (imageView != null) {
                            imageView.setImage(bitmap);
                        }
                        return;
                    }
                }
                catch (FileNotFoundException ex) {
                    ex.printStackTrace();
                    Toast.makeText(this.getActivity(), this.getActivity().getString(R.string.set_feedback_tag_feedback_load_image_fail), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Reached when the code is out of range or saving the image returned false.
            Toast.makeText(this.getActivity(), this.getActivity().getString(R.string.set_feedback_tag_feedback_load_image_fail), Toast.LENGTH_SHORT).show();
        }
    }

    // re-encodes the picked image as a JPEG into the cache slot for the given index
    private boolean saveImageToCache(final InputStream inputStream, final int slot) {
        // The value 600 is passed to BitmapUtils.decodeStream; a stream that cannot be decoded
        // returns false before any file is touched.
        final Bitmap bitmap = BitmapUtils.decodeStream(inputStream, 600);
        if (bitmap == null) {
            return false;
        }
        // The old file for this slot is removed first so a failed write cannot leave an earlier
        // image in the slot.
        deleteTempImage(this.getActivity(), slot);
        FileOutputStream outputStream = null;
        try {
            final File file = new File(this.getActivity().getCacheDir(), tempImageName(slot));
            file.createNewFile();
            outputStream = new FileOutputStream(file);
            // JPEG at quality 90; the bitmap is recycled and the stream closed in finally whether
            // or not the write fails.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
        finally {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                }
                catch (IOException ex2) {
                    ex2.printStackTrace();
                }
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Removes this fragment's cache images so they are not picked up later.
        clearTempImages(this.getActivity());
        super.onDestroy();
    }

    private void setSubmitState(final boolean success) {
        // Sends one FeedbackStat report marking the submit outcome: true on a code 0 reply, false
        // on failure or timeout.
        new FeedbackStat().setTrack(success).report();
    }

    /**
     * A reply that is empty, not JSON or has a non-zero code: the failure toast, a false report and
     * the button enabled again.
     */
    private void showSubmitFailure() {
        Toast.makeText(this.getActivity(), this.getString(R.string.set_feedback_tag_feedback_fail), Toast.LENGTH_SHORT).show();
        this.setSubmitState(false);
        if (this.commitButton != null) {
            this.commitButton.setEnabled(true);
        }
    }

    /**
     * Only mis-file items show the reason and type pickers; the game boost row is hidden in all
     * three branches, and the description and image row stay visible.
     */
    private void updateLayoutVisibility(final FeedbackDataBean feedbackDataBean) {
        if (feedbackDataBean.isGameBoost) {
            this.delReasonLayout.setVisibility(View.GONE);
            this.deleteTypeLayout.setVisibility(View.GONE);
            this.gameBoostLayout.setVisibility(View.GONE);
            this.descEdit.setVisibility(View.VISIBLE);
            this.imageLayout.setVisibility(View.VISIBLE);
        }
        else if (feedbackDataBean.isMisFile) {
            this.delReasonLayout.setVisibility(View.VISIBLE);
            this.deleteTypeLayout.setVisibility(View.VISIBLE);
            this.gameBoostLayout.setVisibility(View.GONE);
            this.descEdit.setVisibility(View.VISIBLE);
            this.imageLayout.setVisibility(View.VISIBLE);
        }
        else {
            this.delReasonLayout.setVisibility(View.GONE);
            this.deleteTypeLayout.setVisibility(View.GONE);
            this.gameBoostLayout.setVisibility(View.GONE);
            this.descEdit.setVisibility(View.VISIBLE);
            this.imageLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any lookup failure, such as a resource id of 0 from an item, yields "" instead of throwing.
     */
    private String getStringRes(final int resId) {
        String string = "";
        try {
            string = this.getResources().getString(resId);
        }
        catch (Exception ex) {}
        return string;
    }
}
