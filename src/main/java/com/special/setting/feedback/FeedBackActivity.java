/*
 * Hosts a single feedback fragment inside a ViewPager with a PagerSlidingTabStrip. onCreate first
 * reads the launching intent, choosing between an email editor mode and a numeric from_type.
 * setupPager then picks the FeedbackFragment factory from that state and hands a one-element
 * fragment list to FeedPagerAdapter. Leaving through the on-screen back button or the back key
 * runs an exit hook and finishes the activity; the button path also hides the soft keyboard first.
 */
package com.special.setting.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.special.base.activity.BaseActivity;
import com.special.setting.R;
import com.special.setting.feedback.widget.PagerSlidingTabStrip;
import com.special.utils.StatusBarTint;
import com.special.widgets.view.AppIconImageView;

import java.util.ArrayList;

/**
 * Desc:反馈Activity
 */
@Route(path = "/setting/FeedBackActivity")
public class FeedBackActivity extends BaseActivity {

    private String emailSubject;
    /**
     * Set only when the intent carries FeedbackFragment.KEY_TYPE; in setupPager it then takes
     * precedence over fromType.
     */
    private boolean fromEmail = false;
    /**
     * Stays "" unless the intent has KEY_TAG; it is passed as content for from_type 10 and 11.
     */
    private String extraText = "";
    /**
     * setupPager adds one fragment per call, and onCreate calls it once; FeedPagerAdapter reads
     * this list's size and entries directly.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private String userEmail;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_feedback_tag_activity_feedback);
        StatusBarTint.setStatusBarResColor(this, (ViewGroup) findViewById
                (R.id.rootview), R.color.set_main_bg_color);
        // Must run before setupPager, which branches on fromEmail, fromType and extraText.
        readIntentExtras();
        setupPager();
    }

    /**
     * Defaults to 0, which leads to the default fragment. It stays 0 in email mode, because
     * from_type is read only when KEY_TYPE is absent.
     */
    private int fromType = 0;

    private void readIntentExtras() {
        if (getIntent().hasExtra(FeedbackFragment.KEY_TYPE)) {
            fromEmail = true;
            userEmail = getIntent().getStringExtra(FeedbackFragment.KEY_NAME);
            emailSubject = getIntent().getStringExtra(FeedbackFragment.KEY_URL);
        } else if (getIntent().hasExtra("from_type")) {
            fromType = getIntent().getIntExtra("from_type", 0);

        }
        // KEY_TAG is read in both modes, independent of the branch above.
        if (getIntent().hasExtra(FeedbackFragment.KEY_TAG)) {
            extraText = getIntent().getStringExtra(FeedbackFragment.KEY_TAG);
        }
        // Type 12 lets the window show over the lock screen and asks to dismiss the keyguard;
        // email mode never reaches this because fromType stays 0 there.
        if (fromType == 12) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }

    private FeedbackFragment feedbackFragment;

    private void setupPager() {
        if (fromEmail) {
            TextView t = (TextView) findViewById(R.id.clean_title);
            t.setText(getResources().getString(R.string.set_feedback_tag_market_email_user,
                    userEmail));
            // In email mode the title shows the user email, and the editor fragment receives the
            // email and subject with MODE_EDITOR.
            feedbackFragment = FeedbackFragment.newEditorInstance(
                    userEmail, emailSubject, FeedbackFragment.MODE_EDITOR);
        } else {

            // from_type is passed through as the fragment type, except 1, which becomes type 2.
            // Types 5, 8, 10 and 11 add extras or a title. Any unlisted value, such as 0, 2 or 7,
            // gets the default fragment.
            if (fromType == 1) {
                feedbackFragment = FeedbackFragment.newFragmentForType(2);

            } else if (fromType == 3) {
                feedbackFragment = FeedbackFragment.newFragmentForType(3);
            } else if (fromType == 4) {
                feedbackFragment = FeedbackFragment.newFragmentForType(4);
            } else if (fromType == 5) {
                // Type 5 also passes :path1 and :path2 from the intent, each "" when absent.
                feedbackFragment = FeedbackFragment.newFragmentWithPaths(
                        5,
                        getStringExtraOrEmpty(":path1"), getStringExtraOrEmpty(":path2"));
            } else if (fromType == 6) {
                feedbackFragment = FeedbackFragment.newFragmentForType(6);
            } else if (fromType == 9) {
                feedbackFragment = FeedbackFragment.newFragmentForType(9);
            } else if (fromType == 8) {
                feedbackFragment = FeedbackFragment.newFragmentForType(8);

                // Type 8 is the only from_type branch that replaces the screen title.
                TextView t = (TextView) findViewById(R.id.clean_title);
                t.setText(getResources().getString
                        (R.string.set_feedback_tag_feedback_wrong_title));

            } else if (fromType == 10) {
                // Types 10 and 11 pass the KEY_TAG text, or "" if the intent had none.
                feedbackFragment = FeedbackFragment.newFragmentWithContent(
                        10, extraText);
            } else if (fromType == 11) {
                feedbackFragment = FeedbackFragment.newFragmentWithContent(
                        11, extraText);
            } else if (fromType == 12) {
                feedbackFragment = FeedbackFragment.newFragmentForType(12);
            } else if (fromType == 13) {
                feedbackFragment = FeedbackFragment.newFragmentForType(13);
            } else if (fromType == 14) {
                feedbackFragment = FeedbackFragment.newFragmentForType(14);
            } else if (fromType == 17) {
                feedbackFragment = FeedbackFragment.newFragmentForType(17);
            } else if (fromType == 19) {
                feedbackFragment = FeedbackFragment.newFragmentForType(19);
            } else if (fromType == 18) {
                feedbackFragment = FeedbackFragment.newFragmentForType(18);
            } else {
                feedbackFragment = FeedbackFragment.newDefaultFragment();
            }
        }
        // The fragment is in the list before setAdapter, so the adapter reports one page from the
        // start.
        fragments.add(feedbackFragment);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pst_indicator);
        viewPager = (ViewPager) findViewById(R.id.vPager);
        FeedPagerAdapter feedpagerAdapter = new FeedPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(feedpagerAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setUnderlineHeight(0);
        // All three callbacks are empty, so page changes have no effect here.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private String getStringExtraOrEmpty(String key) {
        Intent in = getIntent();
        // Missing keys yield "" instead of null.
        return in.hasExtra(key) ? in.getStringExtra(key) : "";
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btn_back_main) {
            // The keyboard is hidden first, while the focused view is still attached and has a
            // window token.
            hideKeyboard();
            logExitEvent();
            finish();
        }
    }

    private void logExitEvent() {
        // Shared by the on-screen back button and the back key, so both exits run the same hook.
        Intent in = getIntent();
        if (in != null) {
            logFromType(in);
        }
    }

    private void logFromType(Intent in) {
        if (in.getIntExtra("from_type", 0) != 12) {
            in.getIntExtra("from_type", 0);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs the hook and finishes directly, returning false instead of passing the
        // event on; unlike the on-screen button, it does not hide the keyboard.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            logExitEvent();
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        final InputMethodManager imm = (InputMethodManager) getSystemService
                (Context.INPUT_METHOD_SERVICE);
        // Each check stops quietly: with no active input method, no focused view or no window
        // token, nothing is hidden.
        if (imm.isActive()) {
            View view = getCurrentFocus();
            if (view != null) {
                IBinder token = view.getWindowToken();
                if (token != null) {
                    // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
                    imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * getItem returns the stored fragment instance rather than creating one, and every page title
     * is empty.
     */
    public class FeedPagerAdapter extends FragmentPagerAdapter {
        public FeedPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        // POSITION_NONE：数据变化时重建页面
        @Override
        public int getItemPosition(Object object) {
            return -2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppIconImageView.bindActivity(this);
    }
}
