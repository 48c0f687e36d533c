/*
 * Builds and lays out a custom alert dialog inside a supplied Window. AlertParams collects the
 * title, message, buttons, list and custom-view settings, and its apply() pushes them into a
 * MyAlertController. setupWindow() then sizes the window, sets my_alert_dialog as its content and
 * binds each panel through setupView. Several setters store their value and, once setupWindow has
 * bound the views, also update the live view, so they work before or after setup. Button clicks
 * become Messages sent to a ButtonHandler, which calls the listener and then dismisses the dialog;
 * adjustWindowSize can later cap the window at 60% of the display height.
 */
package com.special.permission.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.special.permission.entrance.R;
import com.special.utils.ScreenUtils;

import java.lang.ref.WeakReference;

/**
 * Controller state for one dialog. dialogInterface is the object passed to every click listener
 * and the one dismissed after clicks; window is the one that setupWindow configures. Most fields
 * are filled by AlertParams.apply before setupWindow runs, and the view fields stay null until
 * setupView binds them.
 */
public class MyAlertController {
    private final Context context;
    private final DialogInterface dialogInterface;
    private final Window window;

    private CharSequence title;
    private CharSequence subTitleText;
    private CharSequence messageText;
    private boolean singleLineTitle;
    private CharSequence positiveButtonText;
    private Message positiveMessage;
    private CharSequence negativeButtonText;
    private Message negativeMessage;
    private CharSequence neutralButtonText;
    private Message neutralMessage;
    private ScrollView scrollView;
    private HorizontalScrollView horizontalScrollView;

    private ListView listView;
    private View customView;
    private boolean hasCustomView;
    private int customPaddingLeft;
    private int customPaddingTop;
    private int customPaddingRight;
    private int customPaddingBottom;
    private boolean noCustomPadding;
    private boolean applyPadding;
    private boolean applyDoublePadding;

    private int iconId;
    private Handler handler;
    private TextView titleView;
    private TextView subTitleView;
    private View logo1;
    private View logo2;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;
    /**
     * -1 means no preselected row; setupView checks and scrolls to the row only when the value is
     * greater than -1.
     */
    private int checkedItemPosition = -1;
    private ListAdapter listAdapter;
    private boolean parentTransparent = false;
    private boolean useScrollView2 = false;
    /**
     * Read only by adjustWindowSize, which returns at once while this is false.
     */
    public boolean autoSizeWindow = false;
    private int gravity;
    private boolean negativeButtonEnabled;
    private boolean showTitleBar;
    private boolean positiveIsWarning;
    /**
     * Per-button flags that decide whether a click also posts a dismiss message; all default to
     * true, so a click closes the dialog unless AlertParams turns it off.
     */
    private boolean positiveDismiss = true;
    private boolean neutralDismiss = true;
    private boolean negativeDismiss = true;

    /**
     * Root view for every findViewById in setupView and its helpers, so none of them can run
     * before setupWindow assigns it.
     */
    private View decorView;
    private LinearLayout topPanel;
    private View customTitleView;

    /**
     * The ButtonHandler is created with Handler's no-argument constructor, so it binds to the
     * Looper of the thread that builds the controller, and all click and dismiss messages run on
     * that thread.
     */
    public MyAlertController(Context context, DialogInterface dislogInterface, Window window) {
        this.context = context;
        this.dialogInterface = dislogInterface;
        this.window = window;
        this.handler = new ButtonHandler(dislogInterface);
    }

    /**
     * Depth-first search that returns true as soon as the view, or any descendant, reports
     * onCheckIsTextEditor. Children are visited from last to first, and a non-ViewGroup ends its
     * branch.
     */
    static boolean containsTextEditor(View view) {
        if (view.onCheckIsTextEditor()) {
            return true;
        }
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        ViewGroup vg = (ViewGroup) view;
        int i = vg.getChildCount();
        while (i > 0) {
            i--;
            if (containsTextEditor(vg.getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 初始化window，其中包含的流程比较多，主要是进行布局等初始化计算操作
     */
    public void setupWindow() {
        if (window != null) {
            //设置window的attributes，width,style,视图内容,背景等
            window.requestFeature(Window.FEATURE_NO_TITLE);
            this.decorView = window.getDecorView();
            // The alt-focusable input-method flag is set only when there is no custom view or the
            // custom view holds no editable field; a custom view with an editor leaves the
            // window's input-method flags unchanged.
            if (customView == null || !containsTextEditor(customView)) {//自定义视图为空或者不包含编辑框
                window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);//设置window可选择以及编辑状态
            }
            // The content view must be set before setupView runs, since every panel lookup finds
            // its ids in this layout.
            window.setContentView(R.layout.my_alert_dialog);//设置window的contentView为R.layout.my_alert_dialog这个布局
            DisplayMetrics dm = new DisplayMetrics();
            window.getWindowManager().getDefaultDisplay().getMetrics(dm);
            float density = dm.density;
            int screenWidthInPix = dm.widthPixels;
            int screenHeightInPix = dm.heightPixels;
            WindowManager.LayoutParams params = window.getAttributes();
            // On screens larger than 240 by 320 pixels, the width is fixed at 315 dp in pixels;
            // with density 3.0 that gives 945 px. On smaller screens the dialog takes the full
            // pixel width.
            if (screenWidthInPix > 240 && screenHeightInPix > 320) {
                params.width = (int) (density * 315);
            } else {
                params.width = screenWidthInPix;
            }
            //设置window的位置和高度
            params.gravity = gravity;
            // Height wraps the content; adjustWindowSize may later replace it with a fixed cap.
            params.height = LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            // Sets the window background from the trans_piece drawable; the visible panel
            // backgrounds come from the inflated layout.
            window.setBackgroundDrawableResource(R.drawable.trans_piece);
        } else {
            // Without a window, decorView must already hold a view, because only the window branch
            // assigns it.
            decorView.setBackgroundResource(R.drawable.float_my_alert_bg);
        }
        // Runs after the content view and window attributes are set, so the panel lookups find the
        // inflated layout.
        setupView();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * Stores the title for setupTitle and, if the title view is already bound, updates it at once.
     */
    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setSingleLineTitle(boolean enabled) {
        this.singleLineTitle = enabled;
        if (titleView != null) {
            titleView.setSingleLine(enabled);
        }
    }

    /**
     * Only stored here; setupTitle adds this view to topPanel and hides the standard title, so it
     * must be set before setupWindow.
     */
    public void setCustomTitle(View customTitleView) {
        this.customTitleView = customTitleView;
    }

    public void setMessage(CharSequence message) {
        this.messageText = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    /**
     * When the subtitle view is already bound, this also makes it visible, even when setupTitleBar
     * has hidden it.
     */
    public void setSubTitle(CharSequence subTitle) {
        this.subTitleText = subTitle;
        if (subTitleView != null) {
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(subTitle);
        }
    }

    /**
     * Switches between two header styles: with showTitleBar, the top panel gets the title-bar
     * background, the title texts are hidden and both logos are shown; without it, the background
     * is cleared, the texts are shown and the logos are hidden. Null checks let it run before
     * setupTitle binds these views, in which case setupTitle calls it again.
     */
    public void setupTitleBar(boolean showTitleBar) {
        this.showTitleBar = showTitleBar;
        if (showTitleBar) {
            if (topPanel != null) {
                topPanel.setBackgroundResource(R.drawable.dialog_title_bg);
            }
            if (titleView != null) {
                titleView.setVisibility(View.GONE);
            }
            if (subTitleView != null) {
                subTitleView.setVisibility(View.GONE);
            }
            if (logo1 != null) {
                logo1.setVisibility(View.VISIBLE);
            }
            if (logo2 != null) {
                logo2.setVisibility(View.VISIBLE);
            }
        } else {
            if (topPanel != null) {
                topPanel.setBackgroundDrawable(null);
            }
            if (titleView != null) {
                titleView.setVisibility(View.VISIBLE);
            }
            if (subTitleView != null) {
                subTitleView.setVisibility(View.VISIBLE);
            }
            if (logo1 != null) {
                logo1.setVisibility(View.GONE);
            }
            if (logo2 != null) {
                logo2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears hasCustomView so setupView does not apply the stored custom padding to this view.
     */
    public void setCustomView(View view) {
        customView = view;
        hasCustomView = false;
    }

    public void setCustomViewNoPadding(boolean noPadding) {
        noCustomPadding = noPadding;
    }

    public void setApplyPadding(boolean applyPadding) {
        this.applyPadding = applyPadding;
    }

    public void setApplyDoublePadding(boolean applyDoublePadding) {
        this.applyDoublePadding = applyDoublePadding;
    }

    public void setNegativeEnabled(boolean enabled) {
        this.negativeButtonEnabled = enabled;
        if (negativeButton != null) {
            int colorId = negativeButtonEnabled ? R.color.dialog_text_color : R.color.dialog_text_disable;
            negativeButton.setTextColor(context.getResources().getColor(colorId));
        }
    }

    public void setPositiveWarning(boolean warning) {
        this.positiveIsWarning = warning;
        if (positiveButton != null) {
            int bgId = positiveIsWarning ? R.drawable.dialog_right_button_warning_bg :
                    R.drawable.dialog_right_button_bg;
            positiveButton.setBackgroundResource(bgId);
        }
    }

    public void setCustomTitleFlag(boolean flag) {
    }

    /**
     * Sets hasCustomView so setupView applies these four pixel paddings to the custom_view panel
     * after adding the view.
     */
    public void setCustomViewWithPadding(View view, int viewSpacingLeft,
                                         int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom) {
        customView = view;
        hasCustomView = true;
        customPaddingLeft = viewSpacingLeft;
        customPaddingTop = viewSpacingTop;
        customPaddingRight = viewSpacingRight;
        customPaddingBottom = viewSpacingBottom;
    }

    /**
     * Padding in dp used only when applyPadding is set; setupView converts these values with
     * ScreenUtils.dipToPx.
     */
    public int horizontalPaddingDp = 18;
    public int verticalPaddingDp = 16;

    public void setDialogPaddingDp(int horizontalPadding, int verticalPadding) {
        horizontalPaddingDp = horizontalPadding;
        verticalPaddingDp = verticalPadding;
    }

    /**
     * Stores the label and the Message that a click will send. When no Message is given but a
     * listener is, the Message is built on the ButtonHandler with the button constant as what and
     * the listener as obj, which is the shape ButtonHandler.handleMessage expects.
     */
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener, Message msg) {
        if (msg == null && listener != null) {
            msg = handler.obtainMessage(whichButton, listener);
        }
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                positiveButtonText = text;
                positiveMessage = msg;
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                negativeButtonText = text;
                negativeMessage = msg;
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                neutralButtonText = text;
                neutralMessage = msg;
                break;
            default:
                // Only the three DialogInterface button constants are accepted; any other value
                // throws.
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    /**
     * Forwards the key to the message scroll view, which can scroll on arrow keys; the return
     * value tells the caller whether the key was consumed. Before setupView binds the scroll view
     * it returns false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (scrollView != null) {
            return scrollView.executeKeyEvent(event);
        }
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (scrollView != null) {
            return scrollView.executeKeyEvent(event);
        }
        return false;
    }

    /**
     * Caps the dialog window height at 60% of the display height. It returns early unless
     * autoSizeWindow is set, the context is an Activity, the display height is positive and the
     * dialog interface is a Dialog. The resize is posted as a message, so it runs after the
     * current work on this thread's Looper, when the layout has had a chance to measure.
     */
    public void adjustWindowSize() {
        if (!autoSizeWindow) {
            return;
        }
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        int height = 0;
        WindowManager wm = activity.getWindowManager();
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            if (display != null) {
                height = display.getHeight();
            }
        }
        if (height <= 0) {
            return;
        }
        if (dialogInterface == null) {
            return;
        }
        if (!(dialogInterface instanceof Dialog)) {
            return;
        }
        Dialog dialog = (Dialog) dialogInterface;
        Window dialogWindow = dialog.getWindow();
        // Integer arithmetic: a 2000 px display gives 2000 * 6 / 10 = 1200 px as the cap.
        int adjustHeight = height * 6 / 10;
        // Created with the no-argument Handler constructor, so the calling thread needs a Looper,
        // and the message is handled on that thread.
        WindowSizeHandler handler = new WindowSizeHandler(){
            @Override
            public void handleMessage(Message msg) {
                Dialog dialog = (Dialog)dialogInterface;
                // Skips the resize if the dialog was dismissed or the activity started finishing
                // before the message arrived.
                if (dialog != null && dialog.isShowing()){
                    if(msg.obj == null){
                        return;
                    }
                    Activity activity = (Activity) context;
                    if(activity.isFinishing()){
                        return;
                    }
                    Window window = (Window) msg.obj;
                    View parentPanel = window.findViewById(R.id.parentPanel);
                    if(parentPanel == null){
                        return;
                    }
                    // If the panel is taller than the cap in arg1, the window becomes panel width
                    // by cap; otherwise it is set to the panel's measured height. For example, a
                    // 1400 px panel with a 1200 px cap gives a height of 1200.
                    if(parentPanel.getHeight() > msg.arg1){
                        window.setLayout(parentPanel.getWidth(), msg.arg1);
                    }else{
                        window.setLayout(parentPanel.getWidth(), parentPanel.getMeasuredHeight());
                    }
                }
            }
        };
        // arg1 carries the height cap and obj carries the dialog window; handleMessage reads both
        // back.
        Message msg = handler.obtainMessage(0, adjustHeight, 0, dialogWindow);
        handler.sendMessage(msg);
    }

    /**
     * An empty Handler subclass; adjustWindowSize subclasses it anonymously to supply
     * handleMessage.
     */
    private static class WindowSizeHandler extends Handler{

    }

    /**
     * Binds all panels in a fixed order. setupScrollView runs first because it binds messageView,
     * which setupTitle then adjusts when there is no title, and it may replace the scroll view
     * with the list. The custom panel is shown or hidden next, optional padding is applied, and
     * the list adapter and checked row are set last.
     */
    private void setupView() {
        LinearLayout contentPanel = (LinearLayout)decorView.findViewById(R.id.contentPanel);
        setupScrollView(contentPanel);
        setupButtons();
        boolean hasTitle = setupTitle();
        FrameLayout customPanel = null;
        if (customView != null) {
            customPanel = (FrameLayout)decorView.findViewById(R.id.customPanel);
            customPanel.setVisibility(View.VISIBLE);
            // The split line below the header shows only when setupTitle reported a title or
            // custom title.
            if(hasTitle) {
                decorView.findViewById(R.id.centerPanel_dotted_split_line_color).setVisibility(View.VISIBLE);
            }else {
                decorView.findViewById(R.id.centerPanel_dotted_split_line_color).setVisibility(View.GONE);
            }
            // Makes the parent panel background transparent so only the custom view's own drawing
            // shows.
            if(parentTransparent){
                final View parentPanel = decorView.findViewById(R.id.parentPanel);
                Context decorViewCtx = decorView.getContext();
                int transparent = decorViewCtx.getResources().getColor(android.R.color.transparent);
                parentPanel.setBackgroundColor(transparent);
            }
            LinearLayout viewPanel = (LinearLayout)decorView.findViewById(R.id.custom_view);
            if (noCustomPadding) {
                viewPanel.setPadding(0, 0, 0, 0);
            }
            LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            viewParams.gravity = Gravity.CENTER;
            // addView fails on a view that already has a parent, so a view left in this panel by
            // an earlier setup is detached first.
            if (customView.getParent() == viewPanel) {
                viewPanel.removeView(customView);
            }
            viewPanel.addView(customView, viewParams);
            // Custom spacing is applied after the noCustomPadding reset, so it wins when both are
            // set.
            if (hasCustomView) {
                viewPanel.setPadding(customPaddingLeft, customPaddingTop,
                        customPaddingRight, customPaddingBottom);
            }
            // With both a list and a custom view, the custom panel's weight drops to 0, so the
            // list, which setupScrollView gave weight 1, takes the remaining height.
            if (listView != null) {
                LayoutParams customParams =
                        (LayoutParams) customPanel.getLayoutParams();
                customParams.weight = 0;
            }
        } else {
            decorView.findViewById(R.id.customPanel).setVisibility(View.GONE);
            if(decorView.findViewById(R.id.contentPanel).getVisibility() == View.GONE){
                decorView.findViewById(R.id.centerPanel_dotted_split_line_color).setVisibility(View.GONE);
            }
        }
        // Converts the dp paddings and applies them to the custom view and content panels. With
        // the defaults of 18 and 16 dp at a density where dipToPx gives 54 and 48 px, the sides
        // get 54 px and the bottom gets 48 px; the double variant also pads the top by 48 px.
        if (applyPadding) {
            int phoneSideSpacePix = ScreenUtils.dipToPx(context, horizontalPaddingDp);
            int bottomSpacePix = ScreenUtils.dipToPx(context, verticalPaddingDp);
            decorView.findViewById(R.id.custom_view)
                    .setPadding(phoneSideSpacePix, 0, phoneSideSpacePix, bottomSpacePix);
            decorView.findViewById(R.id.contentPanel)
                    .setPadding(phoneSideSpacePix, 0, phoneSideSpacePix, bottomSpacePix);
            //applyDoublePadding also pads the top of custom_view and contentPanel
            //and shows the split line
            if (applyDoublePadding) {
                decorView.findViewById(R.id.custom_view)
                        .setPadding(phoneSideSpacePix, bottomSpacePix, phoneSideSpacePix,
                                bottomSpacePix);
                decorView.findViewById(R.id.contentPanel)
                        .setPadding(phoneSideSpacePix, bottomSpacePix, phoneSideSpacePix,
                                bottomSpacePix);
                decorView.findViewById(R.id.centerPanel_dotted_split_line_color)
                        .setPadding(phoneSideSpacePix, 0, phoneSideSpacePix,
                                0);
                decorView.findViewById(R.id.centerPanel_dotted_split_line_color).setVisibility(View.VISIBLE);
            } else {
                decorView.findViewById(R.id.custom_view).setPadding(
                        phoneSideSpacePix, 0, phoneSideSpacePix, bottomSpacePix);
                decorView.findViewById(R.id.contentPanel)
                        .setPadding(phoneSideSpacePix, 0, phoneSideSpacePix, bottomSpacePix);
                decorView.findViewById(R.id.centerPanel_dotted_split_line_color).setVisibility(View.GONE);
            }
        }
        // The adapter is attached only here, after setupScrollView may have moved the list into
        // the content panel; the checked row is both marked and scrolled into view.
        if (listView != null) {
            if (listAdapter != null) {
                listView.setAdapter(listAdapter);
                if (checkedItemPosition > -1) {
                    listView.setItemChecked(checkedItemPosition, true);
                    listView.setSelection(checkedItemPosition);
                }
            }
        }
    }

    /**
     * Binds the header and returns whether the dialog has any title. A custom title view replaces
     * the standard template. An empty title hides the whole top panel and split line and centres
     * the message horizontally. Otherwise the title, optional subtitle and logos are bound, and
     * setupTitleBar applies the header style.
     */
    private boolean setupTitle() {
        boolean hasTitle = true;
        topPanel = (LinearLayout)decorView.findViewById(R.id.topPanel);
        if (customTitleView != null) {
            // Add the custom title view directly to the topPanel layout
            LayoutParams lp = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            topPanel.addView(customTitleView, lp);
            decorView.findViewById(R.id.title_template).setVisibility(View.GONE);
        } else {
            // TextUtils.isEmpty treats null and a zero-length title the same, so both hide the
            // header.
            if(TextUtils.isEmpty(title)){
                hasTitle = false;
                decorView.findViewById(R.id.title_template).setVisibility(View.GONE);
                topPanel.setVisibility(View.GONE);
                decorView.findViewById(R.id.centerPanel_dotted_split_line_color).setVisibility(View.GONE);
                // The message's layout params are cast to FrameLayout params, so the message
                // view's parent in the layout must be a FrameLayout.
                if(messageView != null){
                    FrameLayout.LayoutParams lpm = (FrameLayout.LayoutParams)messageView.getLayoutParams();
                    lpm.gravity = Gravity.CENTER_HORIZONTAL;
                    messageView.setLayoutParams(lpm);
                }
            }else{
                // titleView is bound only in this branch, so later setTitle calls update the view
                // only when a title was present at setup.
                titleView = (TextView)decorView.findViewById(R.id.alertTitle);
                titleView.setText(title);
                titleView.setSingleLine(singleLineTitle);
                if(!TextUtils.isEmpty(subTitleText)){
                    subTitleView = (TextView)decorView.findViewById(R.id.alertTitle2);
                    subTitleView.setVisibility(View.VISIBLE);
                    subTitleView.setText(subTitleText);
                }
                logo1 = decorView.findViewById(R.id.logo1);
                logo2 = decorView.findViewById(R.id.logo2);
                // Re-applied here because any earlier setupTitleBar call found these views still
                // null.
                setupTitleBar(showTitleBar);
            }
        }
        return hasTitle;
    }

    /**
     * Updates width and/or height in the view's existing layout params; a null view or a view
     * without layout params is left unchanged.
     */
    public static void setViewSize(View view, int width, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        // -3 keeps the current dimension
        if (width != -3) {
            params.width = width;
        }
        if (height != -3) {
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    /**
     * Chooses one of two scroll-view variants: scrollView holds message directly, while
     * scrollView2 holds message2 inside the horizontal scroll view. When there is no message text,
     * the message is removed. If there is a list, the whole scroll view is replaced by the list in
     * the content panel; otherwise the content panel is hidden.
     */
    private void setupScrollView(LinearLayout contentPanel) {
        if(useScrollView2) {
            decorView.findViewById(R.id.scrollView).setVisibility(View.GONE);
            decorView.findViewById(R.id.scrollView2).setVisibility(View.VISIBLE);
        }else {
            decorView.findViewById(R.id.scrollView2).setVisibility(View.GONE);
            decorView.findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
        }
        // The other variant was hidden above, so only the chosen one is kept in scrollView for key
        // handling and size capping.
        scrollView = (ScrollView)decorView.findViewById(useScrollView2 ? R.id.scrollView2 : R.id.scrollView);
        scrollView.setFocusable(false);
        // Runs on every layout pass and caps the scroll view's height while leaving its width
        // unchanged.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                View content = scrollView.getChildAt(0);
                if (null != content) {
                    // 当空间够的时候内容不需要设置，当空间不够的时候，才需要显示到0.6的显示。
                    int targetHeight = content.getHeight();
                    // Cap is 60% of the screen height minus 140 dp in pixels. For a 2000 px screen
                    // where dipToPx gives 420 for 140 dp, the cap is 1200 - 420 = 780 px, so 1000
                    // px of content is shown in 780 px and 500 px keeps 500.
                    int doubleHeight = (int)(ScreenUtils.getScreenHeightPixels(context) * 0.6f - ScreenUtils.dipToPx(context, 140.0f));
                    targetHeight = targetHeight > doubleHeight ? doubleHeight : targetHeight;
                    MyAlertController.setViewSize(scrollView, -3, targetHeight);
                }
            }
        });
        horizontalScrollView = (HorizontalScrollView) decorView.findViewById(R.id.horizontalScrollView);
        horizontalScrollView.setFocusable(false);
        // The message view matches the chosen variant. If it is missing, the method returns here
        // and skips both the padding hook and the list replacement.
        messageView = (TextView) decorView.findViewById(useScrollView2 ? R.id.message2 : R.id.message);
        if (messageView == null) {
            return;
        }
        setupMessagePadding(contentPanel);
        // With a message present, the scroll container's background is cleared.
        if (messageText != null) {
            messageView.setText(messageText);
            if(useScrollView2){
                decorView.findViewById(R.id.horizontalScrollView).setBackgroundDrawable(null);
            }else{
                decorView.findViewById(R.id.scrollView).setBackgroundDrawable(null);
            }
        } else {
            // The message view is detached from its scroll container, and for the second variant
            // the horizontal scroll view is detached too.
            messageView.setVisibility(View.GONE);
            if(useScrollView2) {
                horizontalScrollView.removeView(messageView);
                scrollView.removeView(horizontalScrollView);
            }else {
                scrollView.removeView(messageView);
            }
            // The list takes over the cleared container's background before the container is
            // removed.
            if (listView != null) {
                if(useScrollView2) {
                    listView.setBackgroundDrawable(horizontalScrollView.getBackground());
                }else {
                    listView.setBackgroundDrawable(scrollView.getBackground());
                }
                contentPanel.removeView(decorView.findViewById(useScrollView2 ? R.id.scrollView2 : R.id.scrollView));
                contentPanel.addView(listView, new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                // Weight 1 with zero height makes the content panel fill the space left over by
                // the other panels.
                contentPanel.setLayoutParams(new LayoutParams(
                        LayoutParams.MATCH_PARENT, 0, 1.0f));
            } else {
                // With neither a message nor a list, the content panel is hidden; the split line
                // is hidden too only if the custom panel is already gone.
                contentPanel.setVisibility(View.GONE);
                if(decorView.findViewById(R.id.customPanel).getVisibility() == View.GONE){
                    decorView.findViewById(R.id.centerPanel_dotted_split_line_color).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows a button only when its label is non-empty and records it in a bit mask: positive 1,
     * negative 2, neutral 4. A mask equal to a single bit, such as 1 for positive only, stretches
     * that button across the panel; a mask of 0 hides the whole button panel and its split line.
     * It returns whether any button is shown.
     */
    private boolean setupButtons() {
        int BIT_BUTTON_POSITIVE = 1;
        int BIT_BUTTON_NEGATIVE = 2;
        int BIT_BUTTON_NEUTRAL = 4;
        int whichButtons = 0;
        positiveButton = (Button)decorView.findViewById(R.id.button1);
        // The click listener is attached even when the button ends up hidden.
        positiveButton.setOnClickListener(buttonClickListener);
        if (TextUtils.isEmpty(positiveButtonText)) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setText(positiveButtonText);
            positiveButton.setVisibility(View.VISIBLE);
            // The positive button takes the warning background when positiveIsWarning is set,
            // matching setPositiveWarning.
            int bgResId = positiveIsWarning ? R.drawable.dialog_right_button_warning_bg
                    : R.drawable.dialog_right_button_bg;
            positiveButton.setBackgroundResource(bgResId);
            whichButtons = whichButtons | BIT_BUTTON_POSITIVE;
        }
        negativeButton = (Button)decorView.findViewById(R.id.button2);
        negativeButton.setOnClickListener(buttonClickListener);
        if (TextUtils.isEmpty(negativeButtonText)) {
            negativeButton.setVisibility(View.GONE);
            // Each hidden negative or neutral button takes its split line with it.
            decorView.findViewById(R.id.btn2_solid_split_line).setVisibility(View.GONE);
        } else {
            negativeButton.setText(negativeButtonText);
            negativeButton.setVisibility(View.VISIBLE);
            int negativeTextColor = negativeButtonEnabled ? R.color.dialog_text_color
                    : R.color.dialog_text_disable;
            negativeButton.setTextColor(context.getResources().getColor(negativeTextColor));
            whichButtons = whichButtons | BIT_BUTTON_NEGATIVE;
        }
        neutralButton = (Button) decorView.findViewById(R.id.button3);
        neutralButton.setOnClickListener(buttonClickListener);
        if (TextUtils.isEmpty(neutralButtonText)) {
            neutralButton.setVisibility(View.GONE);
            decorView.findViewById(R.id.btn3_solid_split_line).setVisibility(View.GONE);
        } else {
            neutralButton.setText(neutralButtonText);
            neutralButton.setVisibility(View.VISIBLE);
            whichButtons = whichButtons | BIT_BUTTON_NEUTRAL;
        }
        // Combined masks such as 3 for positive plus negative match none of these, and the buttons
        // keep their layout widths.
        if (whichButtons == BIT_BUTTON_POSITIVE) {
            setupSingleButton(positiveButton);
        } else if (whichButtons == BIT_BUTTON_NEGATIVE) {
            setupSingleButton(negativeButton);
        } else if (whichButtons == BIT_BUTTON_NEUTRAL) {
            setupSingleButton(neutralButton);
        }
        View buttonPanel = decorView.findViewById(R.id.buttonPanel);
        if (whichButtons == 0) {
            buttonPanel.setVisibility(View.GONE);
            decorView.findViewById(R.id.bottom_solid_split_line).setVisibility(View.GONE);
        }
        return whichButtons != 0;
    }

    /**
     * Widens the only visible button to the panel width, so its layout params must be
     * RelativeLayout params. Positive keeps its normal or warning background, negative gets the
     * left-button background, and both button split lines are hidden.
     */
    private void setupSingleButton(Button singleButton) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) singleButton.getLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        singleButton.setLayoutParams(params);
        if (singleButton == positiveButton) {
            int positiveButtonId = positiveIsWarning ? R.drawable.dialog_right_button_warning_bg :
                    R.drawable.dialog_right_button_bg;
            singleButton.setBackgroundResource(positiveButtonId);
        } else if (singleButton == negativeButton) {
            singleButton.setBackgroundResource(R.drawable.dialog_left_button_bg);
        }
        decorView.findViewById(R.id.btn2_solid_split_line).setVisibility(View.GONE);
        decorView.findViewById(R.id.btn3_solid_split_line).setVisibility(View.GONE);
    }

    /**
     * Sets the content panel's vertical padding from the message's line count just before the
     * first draw, once the text has been laid out; the listener removes itself afterwards, so the
     * padding is set once.
     */
    private void setupMessagePadding(final LinearLayout contentPanel) {
        messageView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Zero or one line gives the dipToPx value of 18.5 dp top and bottom;
                        // three or more lines give the value for 15 dp.
                        int lineCount = messageView.getLineCount();
                        if (lineCount <= 1) {
                            // one line
                            contentPanel.setPadding(contentPanel.getPaddingLeft(),
                                    ScreenUtils.dipToPx(context, 18.5f),
                                    contentPanel.getPaddingRight(),
                                    ScreenUtils.dipToPx(context, 18.5f));
                        } else if (lineCount <= 2) {
                            // two line
                            int paddingV = (ScreenUtils.dipToPx(context, 82.0f) -
                                    messageView.getHeight()) / 2;
                            // Two lines centre the text in an 82 dp band. If dipToPx gives 164 px
                            // for 82 dp and the message is 100 px tall, the padding is (164 - 100)
                            // / 2 = 32 px on each side.
                            contentPanel.setPadding(contentPanel.getPaddingLeft(), paddingV,
                                    contentPanel.getPaddingRight(), paddingV);
                        } else {
                            // 3(+) line
                            contentPanel.setPadding(contentPanel.getPaddingLeft(),
                                    ScreenUtils.dipToPx(context, 15.0f),
                                    contentPanel.getPaddingRight(),
                                    ScreenUtils.dipToPx(context, 15.0f));
                        }
                        // Returning true lets the draw go on with the new padding.
                        messageView.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                }
        );
    }

    /**
     * Shared by all three buttons and matched by view identity. The stored Message is copied with
     * Message.obtain, so the original can be sent again on later clicks. The click message is
     * queued before the dismiss message on the same handler, so the listener runs before the
     * dialog closes.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            Message m = null;
            boolean dismiss = true;
            // A button with no Message keeps dismiss as true, so clicking it still closes the
            // dialog.
            if (v == positiveButton && positiveMessage != null) {
                m = Message.obtain(positiveMessage);
                dismiss = positiveDismiss;
            } else if (v == negativeButton && negativeMessage != null) {
                m = Message.obtain(negativeMessage);
                dismiss = negativeDismiss;
            } else if (v == neutralButton && neutralMessage != null) {
                m = Message.obtain(neutralMessage);
                dismiss = neutralDismiss;
            }
            if (m != null) {
                m.sendToTarget();
            }
            // The dismiss message carries the dialog as obj, because handleMessage ignores any
            // message whose obj is null.
            if (dismiss) {
                handler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, dialogInterface)
                        .sendToTarget();
            }
        }
    };

    /**
     * Runs button listeners and dismissals on the Looper it was created on. It holds the dialog
     * weakly, so queued messages do not keep a released dialog alive.
     */
    private static final class ButtonHandler extends Handler {
        // Button clicks have Message.what as the BUTTON{1,2,3} constant
        private static final int MSG_DISMISS_DIALOG = 1;

        /**
         * Button listeners receive the dialog from this reference; if it has been collected, the
         * click is dropped.
         */
        private WeakReference<DialogInterface> dialogRef;

        public ButtonHandler(DialogInterface dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages without obj are ignored, which covers buttons built from a null listener.
            if (msg == null) {
                return;
            }
            if(msg.obj == null) {
                return;
            }
            // The DialogInterface button constants are -1, -2 and -3, so they never collide with
            // MSG_DISMISS_DIALOG, which is 1.
            switch (msg.what) {

                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    if (dialogRef != null) {
                        DialogInterface dialog = dialogRef.get();
                        if(dialog != null){
                            ((DialogInterface.OnClickListener) msg.obj).onClick(dialog, msg.what);
                        }
                    }
                    break;
                // The dialog to dismiss comes from obj rather than the weak reference; any error
                // during dismiss is printed and swallowed.
                case MSG_DISMISS_DIALOG:
                    try {
                        ((DialogInterface) msg.obj).dismiss();
                    }catch (Throwable e){
                         e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Public settings collected before a dialog exists; apply copies them into a
     * MyAlertController, which must happen before that controller's setupWindow.
     */
    public static class AlertParams {
        public final Context context;
        public final LayoutInflater inflater;

        public int iconId = 0;

        public CharSequence title;
        public CharSequence subTitle;
        public CharSequence messageText;
        public boolean singleLineTitle = false;
        public boolean showTitleBar;

        public CharSequence[] items;
        public ListAdapter adapter;

        public View customView;
        public boolean useCustomPadding = false;
        public int customPaddingLeft;
        public int customPaddingTop;
        public int customPaddingRight;
        public int customPaddingBottom;
        public boolean noCustomPadding;
        public boolean applyPadding;
        public boolean applyDoublePadding;
        public boolean positiveDismiss = true;
        public boolean negativeDismiss = true;
        public boolean neutralDismiss = true;

        public int horizontalPaddingDp = 18;
        public int verticalPaddingDp = 16;
        public int verticalPaddingDpDefault = 0;

        public int gravity = 17;

        public DialogInterface.OnCancelListener cancelListener;
        public DialogInterface.OnKeyListener keyListener;

        public CharSequence positiveButtonText;
        public DialogInterface.OnClickListener positiveButtonListener;
        public CharSequence negativeButtonText;
        public DialogInterface.OnClickListener negativeButtonListener;
        public boolean negativeButtonEnabled = true;
        public boolean positiveIsWarning;
        public CharSequence neutralButtonText;
        public DialogInterface.OnClickListener neutralButtonListener;
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;
        public OnPrepareListViewListener onPrepareListViewListener;

        // used for selection dialog
        public boolean[] checkedItems;
        public boolean isMultiChoice;
        public boolean isSingleChoice;
        /**
         * Index of the row preselected in a list dialog; -1 selects none.
         */
        public int checkedItem = -1;
        public DialogInterface.OnClickListener itemClickListener;
        public Cursor cursor;
        public String labelColumn;
        public String isCheckedColumn;
        public DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
        /**
         * Copied onto the RecycleListView built by createListView.
         */
        public boolean recycleOnMeasure = true;

        public AdapterView.OnItemSelectedListener itemSelectedListener;

        public boolean titleVisible;

        public boolean useDefaultCancel;

        public boolean parentTransparent = false;
        public boolean useScrollView2 = false;
        public boolean autoSizeWindow = false;
        public View customTitleView;

        /**
         * Takes the LayoutInflater from the context's system service; createListView uses it to
         * inflate the list and the multi-choice rows.
         */
        public AlertParams(Context context) {
            this.context = context;
            useDefaultCancel = true;
            inflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Apply the arguments to the dialog
         */
        public void apply(MyAlertController dialog) {
            // A custom title takes priority: gravity, title, subtitle and title-bar settings are
            // skipped, so the controller's gravity keeps its current value, 0 unless set.
            if (customTitleView != null) {
                // title greater priority
                dialog.setCustomTitle(customTitleView);
            } else {
                dialog.setGravity(gravity);
                if (title != null) {
                    dialog.setTitle(title);
                }
                dialog.setSingleLineTitle(singleLineTitle);
                if (subTitle != null) {
                    dialog.setSubTitle(subTitle);
                }
                dialog.setupTitleBar(showTitleBar);
            }
            dialog.setApplyPadding(applyPadding);
            dialog.setApplyDoublePadding(applyDoublePadding);
            dialog.setDialogPaddingDp(horizontalPaddingDp, verticalPaddingDp);
            dialog.setNegativeEnabled(negativeButtonEnabled);
            dialog.setPositiveWarning(positiveIsWarning);
            if (messageText != null) {
                dialog.setMessage(messageText);
            }
            // A button and its dismiss flag are passed on only when its label is non-null, so a
            // null label leaves the controller's default of dismissing on click.
            if (positiveButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonText,
                        positiveButtonListener, null);
                dialog.positiveDismiss = positiveDismiss;
            }
            if (negativeButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonText,
                        negativeButtonListener, null);
                dialog.negativeDismiss = negativeDismiss;
            }
            if (neutralButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralButtonText,
                        neutralButtonListener, null);
                dialog.neutralDismiss = neutralDismiss;
            }
            if (titleVisible) {
                dialog.setCustomTitleFlag(true);
            }
            // A list is built when items, a cursor or an adapter is given.
            if (items != null || cursor != null || adapter != null) {
                createListView(dialog);
            }
            // useCustomPadding selects the padded variant, which makes setupView apply the four
            // pixel paddings; the no-padding flag is passed either way.
            if (customView != null) {
                if (useCustomPadding) {
                    dialog.setCustomViewWithPadding(customView, customPaddingLeft, customPaddingTop,
                            customPaddingRight, customPaddingBottom);
                } else {
                    dialog.setCustomView(customView);
                }
                dialog.setCustomViewNoPadding(noCustomPadding);
            }
            // These flags are written directly because the controller has no setters for them.
            dialog.parentTransparent = parentTransparent;
            dialog.useScrollView2 = useScrollView2;
            dialog.autoSizeWindow = autoSizeWindow;
            dialog.iconId = iconId;
        }

        /**
         * Inflates the list and picks an adapter. Multi-choice uses an ArrayAdapter over items or
         * a CursorAdapter over the label and checked columns; otherwise it uses a supplied
         * adapter, an ArrayAdapter or a SimpleCursorAdapter, with single-choice or plain rows. The
         * adapter and checked row go to the controller, which attaches them in setupView.
         */
        private void createListView(final MyAlertController dialog) {
            // The select_dialog layout's root must be a RecycleListView, or this cast fails.
            final RecycleListView listView = (RecycleListView) inflater.inflate(R.layout.select_dialog, null);
            ListAdapter adapter;

            // In multi-choice mode a supplied adapter is not used; rows always come from items or
            // the cursor.
            if (isMultiChoice) {
                if (cursor == null) {
                    adapter = new ArrayAdapter<CharSequence>(context,
                            R.layout.select_dialog_multichoice, R.id.text1, items) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);

                            // Checked rows are marked as they are rendered; a checkedItems array
                            // shorter than the item list would fail at the first position past its
                            // end.
                            if (checkedItems != null) {
                                boolean isItemChecked = checkedItems[position];
                                if (isItemChecked) {
                                    listView.setItemChecked(position, true);
                                }
                            }
                            return view;
                        }
                    };
                } else {
                    adapter = new CursorAdapter(context, cursor, false) {
                        private final int labelColumnIndex;
                        private final int isCheckedColumnIndex;
                        {
                            // Column indexes are resolved once when the adapter is built;
                            // getColumnIndexOrThrow throws if either column name is absent from
                            // the cursor.
                            final Cursor cursor = getCursor();
                            labelColumnIndex = cursor.getColumnIndexOrThrow(labelColumn);
                            isCheckedColumnIndex = cursor.getColumnIndexOrThrow(isCheckedColumn);
                        }

                        @Override
                        public void bindView(View view, Context context, Cursor cursor) {
                            CheckedTextView text = (CheckedTextView) view.findViewById(android.R.id.text1);
                            text.setText(cursor.getString(labelColumnIndex));
                            // A row counts as checked only when the checked column holds exactly
                            // 1.
                            listView.setItemChecked(cursor.getPosition(),
                                    cursor.getInt(isCheckedColumnIndex) == 1);
                        }

                        @Override
                        public View newView(Context context, Cursor cursor, ViewGroup parent) {
                            return inflater.inflate(R.layout.select_dialog_multichoice, parent, false);
                        }
                    };
                }
            } else {
                // Single-choice rows use the single-choice layout; all other non-multi lists use
                // plain item rows.
                int layout = isSingleChoice
                            ? R.layout.select_dialog_singlechoice
                            : R.layout.select_dialog_item;
                if (cursor == null) {
                    // Without a cursor, a supplied adapter wins over items.
                    adapter = (this.adapter != null) ? this.adapter : new ArrayAdapter<>(context, layout, R.id.text1, items);
                } else {
                    adapter = new SimpleCursorAdapter(context, layout, cursor, new String[] {labelColumn}, new int[] {android.R.id.text1});
                }
            }

            // Called before the adapter is attached, which happens later in setupView.
            if (onPrepareListViewListener != null) {
                onPrepareListViewListener.onPrepareListView(listView);
            }
            // The controller stores the adapter and the preselected row; setupView attaches them
            // after the list is placed in its panel.
            dialog.listAdapter = adapter;
            dialog.checkedItemPosition = checkedItem;

            // An item click listener takes precedence over a multi-choice listener; only one of
            // the two is installed.
            if (itemClickListener != null) {
                listView.setOnItemClickListener(
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                itemClickListener.onClick(dialog.dialogInterface, position);
                                // Plain-list clicks close the dialog, while single-choice clicks
                                // leave it open so the choice can change.
                                if (!isSingleChoice) {
                                    dialog.dialogInterface.dismiss();
                                }
                            }
                        }
                );
            } else if (multiChoiceListener != null) {
                // Multi-choice clicks write the new checked state back into the caller's
                // checkedItems array before notifying the listener.
                listView.setOnItemClickListener(
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                if (checkedItems != null) {
                                    checkedItems[position] = listView.isItemChecked(position);
                                }
                                multiChoiceListener.onClick(
                                        dialog.dialogInterface, position, listView.isItemChecked(position));
                            }
                        }
                );
            }

            if (itemSelectedListener != null) {
                listView.setOnItemSelectedListener(itemSelectedListener);
            }

            // Choice mode follows the flags; single-choice wins if both are set, and a plain list
            // keeps the ListView default.
            if (isSingleChoice) {
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            } else if (isMultiChoice) {
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            }

            // The flag is copied last, and the finished list becomes the controller's listView,
            // which setupScrollView and setupView read.
            listView.recycleOnMeasure = recycleOnMeasure;
            dialog.listView = listView;
        }

        /**
         * A interface used to handle listView-related events
         */
        public interface OnPrepareListViewListener {
            /**
             * Called before the ListView is bound to an adapter.
             *
             * @param listView The ListView that will be shown in the dialog.
             */
            void onPrepareListView(ListView listView);
        }
    }

    /**
     * ListView that carries the {@link #recycleOnMeasure} flag
     * @see AlertParams#recycleOnMeasure
     */
    public static class RecycleListView extends ListView {
        /**
         * Set from AlertParams.recycleOnMeasure when createListView builds the list.
         */
        boolean recycleOnMeasure = true;
        public RecycleListView(Context context) {
            super(context);
        }

        public RecycleListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public RecycleListView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }
    }

}
