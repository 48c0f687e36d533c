/*
 * Builds an alert dialog's window from a fixed layout resource and wires up its title, message,
 * custom view, list and up to three buttons. A caller fills an AlertParams, whose apply() pushes
 * the values into an AlertDialogController through setters and direct field writes; createListView
 * also builds the list view and its adapter there. setupDialog must run after apply(): it sizes
 * and configures the window, sets the content layout, and then setupViews fills the scroll area,
 * buttons, title, custom panel, padding and list. Button clicks go through buttonClickListener,
 * which sends a copy of the stored click Message and then a dismiss message (what 1), both handled
 * by ButtonHandler. Some setters also update live views when called after setup.
 */
package com.special.widgets.dialog.controller;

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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.special.widgets.R;
import com.special.widgets.utils.DimensionUtils;
import com.special.widgets.utils.ScreenUtils;

import java.lang.ref.WeakReference;

/**
 * Holds both the settings gathered before setup and the views found during setup, so most setters
 * only store values that setupViews reads later.
 */
public class AlertDialogController {
    private final Context context;
    private final DialogInterface dialog;
    private final Window window;
    private CharSequence title;
    private CharSequence subTitle;
    private CharSequence message;
    private ListView listView;
    private View customView;
    private View customTitleView;
    private boolean hasTitle;
    /**
     * True only after setCustomViewWithSpacing; setCustomView resets it so spacing from an earlier
     * call is not reused.
     */
    private boolean viewSpacingSpecified = false;
    private boolean noCustomPadding;
    private boolean paddingEnabled;
    private boolean centerPanelEnabled;
    private boolean positiveButtonWarning;
    private int viewSpacingLeft;
    private int viewSpacingTop;
    private int viewSpacingRight;
    private int viewSpacingBottom;

    private Button positiveButton;
    private CharSequence positiveButtonText;
    private Message positiveButtonMessage;
    private boolean positiveDismisses = true;

    private Button negativeButton;
    private CharSequence negativeButtonText;
    private Message negativeButtonMessage;
    private boolean negativeDismisses = true;

    private Button neutralButton;
    private CharSequence neutralButtonText;
    private Message neutralButtonMessage;
    private boolean neutralDismisses = true;

    private ScrollView scrollView;
    private HorizontalScrollView horizontalScrollView;
    /**
     * A value of -1 means no item is pre-checked; setupViews checks and scrolls to the item only
     * when the index is greater than -1.
     */
    private int checkedItemIndex = -1;
    private int checkedItem;
    private ListAdapter adapter;
    private View logo1;
    private View logo2;
    private TextView messageView;
    private TextView titleView;
    private TextView subTitleView;
    private boolean singleLine;
    private LinearLayout topPanel;
    private boolean parentBackgroundTransparent = false;
    private boolean useAltLayout = false;
    /**
     * Gates resizeWindowForScreen; apply() copies it from AlertParams.
     */
    public boolean shouldResizeWindow = false;

    /** Handler that dispatches button clicks and dismissals for the dialog. */
    private Handler handler;

    /**
     * Keeps the dialog through a WeakReference, so messages still queued on this handler do not by
     * themselves keep the dialog reachable.
     */
    private static final class ButtonHandler extends Handler {
        private WeakReference<DialogInterface> dialogRef;

        public ButtonHandler(DialogInterface dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            // Click messages carry the OnClickListener in obj and the dismiss message carries the
            // dialog, so a message without obj has nothing to act on.
            if (msg == null) {
                return;
            }
            if (msg.obj == null) {
                return;
            }

            // The click cases reuse the DialogInterface button constants, which are negative, so
            // they cannot collide with the dismiss code 1.
            switch (msg.what) {
                // Dialog click events.
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    // If the dialog has already been collected, the click is dropped and the
                    // listener is not called.
                    if (dialogRef != null) {
                        DialogInterface dialog = dialogRef.get();
                        if (dialog != null) {
                            ((DialogInterface.OnClickListener) msg.obj).onClick(dialog, msg.what);
                        }
                    }
                    break;
                // Sent by buttonClickListener with the dialog as obj; any Throwable from dismiss
                // is printed rather than thrown out of handleMessage.
                case 1:// dismiss dialog.
                    try {
                        ((DialogInterface) msg.obj).dismiss();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The no-argument Handler constructor binds to the current thread's Looper, so the controller
     * has to be built on a thread that has one, such as the UI thread.
     */
    public AlertDialogController(Context context, DialogInterface di, Window window) {
        this.context = context;
        this.dialog = di;
        this.window = window;
        handler = new ButtonHandler(di);
    }

    /**
     * Depth-first search that returns true at the first view reporting onCheckIsTextEditor.
     * Children are visited from last to first: for a group holding a TextView and then an
     * EditText, --i checks index 1, the EditText, first and returns true.
     */
    static boolean containsTextEditor(View v) {
        if (v.onCheckIsTextEditor()) {
            return true;
        }
        if (!(v instanceof ViewGroup)) {
            return false;
        }
        ViewGroup vg = (ViewGroup) v;
        int i = vg.getChildCount();
        while (i > 0) {
            if (containsTextEditor(vg.getChildAt(--i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Has no behaviour of its own; resizeWindowForScreen subclasses it anonymously to do the
     * height check.
     */
    private static class WindowSizeHandler extends Handler {
    }

    /**
     * Stays 0 until setGravity is called. apply() calls setGravity only when no custom title view
     * is set, so with a custom title the window gets gravity 0.
     */
    private int gravity;

    /**
     * Call after AlertParams.apply(): the custom view, texts and flags are read here and in
     * setupViews. Android requires requestFeature before setContentView, which is why the two
     * calls come in this order.
     */
    public void setupDialog() {
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            decorView = window.getDecorView();

            // Without a text editor in the custom view, the window does not need to
            // interact with the input method.
            if (customView == null || !containsTextEditor(customView)) {
                window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
            window.setContentView(R.layout.widgets_layout_my_alert_dialog);

            // On a screen larger than 240 by 320 pixels the window is 315dp wide, for example
            // 630px at density 2.0. Smaller screens get the full screen width.
            DisplayMetrics dm = new DisplayMetrics();
            window.getWindowManager().getDefaultDisplay().getMetrics(dm);
            float density = dm.density;
            final int screenWidth = dm.widthPixels;
            final int screenHeight = dm.heightPixels;

            WindowManager.LayoutParams params = window.getAttributes();
            if (screenWidth > 240 && screenHeight > 320) {
                params.width = (int) (density * 315);
            } else {
                params.width = screenWidth;
            }
            params.gravity = gravity;
            // Wraps content; resizeWindowForScreen can later cap the height when
            // shouldResizeWindow is set.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            window.setBackgroundDrawableResource(R.drawable.widgets_drawable_trans_piece);
        } else {
            decorView.setBackgroundResource(R.drawable.widgets_drawable_my_alert_dialog_bg);
        }

        // setupViews looks everything up through decorView, which is assigned above.
        setupViews();
    }

    /**
     * Only read in setupDialog, so a call after setup does not move the window.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * Before setup titleView is null and the text is only stored for setupTitle. Afterwards the
     * view is updated directly, but only if a non-empty title made setupTitle look it up.
     */
    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Like setTitle: stored for setupTitle, or applied at once when the title view exists.
     */
    public void setTitleSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
        if (titleView != null) {
            titleView.setSingleLine(singleLine);
        }
    }

    /**
     * Read only in setupTitle, where it takes priority over the title text and replaces the title
     * template.
     */
    public void setCustomTitle(View customTitleView) {
        this.customTitleView = customTitleView;
    }

    /**
     * @param message The message to display in the dialog.
     */
    public void setMessage(CharSequence message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public TextView getMessageView() {
        return messageView;
    }

    /**
     * Besides setting the text, this forces the subtitle visible, even when setHasTitle(true) had
     * hidden it.
     */
    public void setSubTitle(CharSequence subTitle) {
        this.subTitle = subTitle;
        if (subTitleView != null) {
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(subTitle);
        }
    }

    /**
     * True switches the header to logo mode: the title background is set, the title and subtitle
     * text are hidden, and both logos are shown. False reverses each step. setupTitle calls this
     * with the stored flag once the logos have been found.
     */
    public void setHasTitle(boolean hasTitle) {
        this.hasTitle = hasTitle;
        if (hasTitle) {
            if (topPanel != null) {
                topPanel.setBackgroundResource(R.drawable.widgets_drawable_my_alert_dialog_title_bg);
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
     * Set the view to display in that dialog.
     */
    public void setCustomView(View view) {
        // Clearing the flag means padding from an earlier setCustomViewWithSpacing call is not
        // applied to this view.
        customView = view;
        viewSpacingSpecified = false;
    }

    /**
     * When true, setupViews zeroes the custom container's padding, unless spacing was specified,
     * which is applied afterwards and wins.
     */
    public void setNoCustomPadding(boolean noPadding) {
        noCustomPadding = noPadding;
    }

    /**
     * Read in setupViews, where the padding values are converted from dp and applied to both the
     * custom and the content containers.
     */
    public void setPaddingEnabled(boolean enabled) {
        paddingEnabled = enabled;
    }

    /**
     * Only matters when padding is enabled: it adds top padding and shows the dotted split line.
     */
    public void setCenterPanelEnabled(boolean enabled) {
        centerPanelEnabled = enabled;
    }

    private boolean negativeButtonTextEnabled;

    /**
     * Applied to the button now if it exists; setupButtons applies the same choice of colour
     * during setup.
     */
    public void setNegativeButtonTextEnabled(boolean enabled) {
        negativeButtonTextEnabled = enabled;
        if (negativeButton != null) {
            if (negativeButtonTextEnabled) {
                negativeButton.setTextColor(context.getResources().getColor(R.color.widgets_color_dialog_text));
            } else {
                negativeButton.setTextColor(context.getResources().getColor(R.color.widgets_color_dialog_text_disable));
            }
        }
    }

    /**
     * Chooses between the warning and normal right-button backgrounds; setupButtons and
     * setupSingleButton read the flag again during setup.
     */
    public void setPositiveButtonWarning(boolean warning) {
        positiveButtonWarning = warning;
        if (positiveButton != null) {
            if (positiveButtonWarning) {
                positiveButton.setBackgroundResource(R.drawable.widgets_drawable_my_alert_dialog_right_button_bg_warning);
            } else {
                positiveButton.setBackgroundResource(R.drawable.widgets_drawable_my_alert_dialog_right_button_bg);
            }
        }
    }

    /**
     * Set the view to display in that dialog, specifying the spacing to appear around that view.
     */
    public void setCustomViewWithSpacing(View view, int viewSpacingLeft, int viewSpacingTop, int viewSpacingRight,
                                         int viewSpacingBottom) {
        customView = view;
        viewSpacingSpecified = true;
        this.viewSpacingLeft = viewSpacingLeft;
        this.viewSpacingTop = viewSpacingTop;
        this.viewSpacingRight = viewSpacingRight;
        this.viewSpacingBottom = viewSpacingBottom;
    }


    /**
     * Values are in dp. With the defaults of 18 and 16 at density 2.0, setupViews applies 36px at
     * the sides and 32px at the bottom.
     */
    public int horizontalPadding = 18;
    public int verticalPadding = 16;

    public void setPaddingDp(int horizontalPadding, int verticalPadding) {
        this.horizontalPadding = horizontalPadding;
        this.verticalPadding = verticalPadding;
    }

    /**
     * Sets a click listener or a message to be sent when the button is clicked.
     * You only need to pass one of {@code listener} or {@code msg}.
     *
     * @param whichButton Which button, can be one of
     *                    {@link DialogInterface#BUTTON_POSITIVE},
     *                    {@link DialogInterface#BUTTON_NEGATIVE}, or
     *                    {@link DialogInterface#BUTTON_NEUTRAL}
     * @param text        The text to display in the button.
     * @param listener    The {@link DialogInterface.OnClickListener} to use.
     * @param msg         The {@link Message} to be sent when clicked.
     */
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener, Message msg) {
        // A listener is wrapped in a Message on this controller's handler, with what set to the
        // button constant and obj set to the listener, which ButtonHandler casts back. A supplied
        // msg is used as given and the listener is ignored. If both are null, the button still
        // dismisses when clicked.
        if ((msg == null) && (listener != null)) {
            msg = handler.obtainMessage(whichButton, listener);
        }
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                positiveButtonText = text;
                positiveButtonMessage = msg;
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                negativeButtonText = text;
                negativeButtonMessage = msg;
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                neutralButtonText = text;
                neutralButtonMessage = msg;
                break;
            default:
                // Only the three DialogInterface button constants are accepted; any other value
                // throws.
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    /**
     * Each click copies the stored Message with Message.obtain, because a Message can be sent only
     * once; the stored one stays reusable for the next click. Example: a positive button with
     * positiveDismisses false sends only the listener message and the dialog stays open.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message m = null;
            // Defaults to true, so a button with no message still closes the dialog when clicked.
            boolean dismiss = true;
            if ((v == positiveButton) && (positiveButtonMessage != null)) {
                m = Message.obtain(positiveButtonMessage);
                dismiss = positiveDismisses;
            } else if ((v == negativeButton) && (negativeButtonMessage != null)) {
                m = Message.obtain(negativeButtonMessage);
                dismiss = negativeDismisses;
            } else if ((v == neutralButton) && (neutralButtonMessage != null)) {
                m = Message.obtain(neutralButtonMessage);
                dismiss = neutralDismisses;
            }
            if (m != null) {
                m.sendToTarget();
            }

            if (dismiss) {
                // When the click message targets this same handler, it is queued first, so the
                // listener runs before the dismiss.
                handler.obtainMessage(1, dialog).sendToTarget();
            }
        }
    };

    /**
     * Limits the dialog window height to 60% of the screen height.
     */
    public void resizeWindowForScreen() {

        // Does nothing unless the flag is set and the context is an Activity, because the screen
        // height comes from the Activity's WindowManager.
        if (!shouldResizeWindow) {
            return;
        }

        if (!(context instanceof Activity)) {
            return;
        }

        WindowManager wm = ((Activity) context).getWindowManager();
        int screenHeight = 0;

        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            if (display != null) {
                screenHeight = display.getHeight();
            }
        }

        if (screenHeight <= 0 || dialog == null || !(dialog instanceof Dialog)) {
            return;
        }

        Window window = ((Dialog) dialog).getWindow();

        // The cap is 60% of the screen height, for example 1200px on a 2000px screen.
        int maxDesireHeight = screenHeight * 6 / 10;
        // Posting through a handler defers the check until this message is processed, after work
        // already queued on the looper.
        Handler sizeHandler = new WindowSizeHandler() {
            @Override
            public void handleMessage(Message msg) {
                int desireHeight = msg.arg1;
                int actualHeight;

                Dialog alertDialog = (Dialog) AlertDialogController.this.dialog;

                // Skips the resize when the dialog is no longer showing or its Activity is
                // finishing.
                if (alertDialog != null && alertDialog.isShowing() && msg.obj != null) {
                    if (((Activity) AlertDialogController.this.context).isFinishing()) {
                        return;
                    }

                    Window window = (Window) msg.obj;
                    View parentPanel = window.findViewById(R.id.parentPanel);
                    if (parentPanel != null) {
                        actualHeight = parentPanel.getHeight();
                        // A panel taller than the cap is clipped to the cap, for example 1500px
                        // becomes 1200px; otherwise the window takes the panel's measured height.
                        // The width follows the panel's current width in both cases.
                        if (actualHeight > desireHeight) {
                            window.setLayout(parentPanel.getWidth(), desireHeight);
                        } else {
                            window.setLayout(parentPanel.getWidth(), parentPanel.getMeasuredHeight());
                        }
                    }
                }
            }
        };
        // arg1 carries the height cap and obj carries the window the handler resizes.
        sizeHandler.sendMessage(sizeHandler.obtainMessage(0, maxDesireHeight, 0, window));
    }

    /**
     * Forwards the key event to whichever message scroll view setupScrollView chose; returns false
     * before setup.
     */
    public boolean scrollByKeyDown(int keyCode, KeyEvent event) {
        if (scrollView != null) {
            return scrollView.executeKeyEvent(event);
        }
        return false;
    }

    public boolean scrollByKeyUp(int keyCode, KeyEvent event) {
        if (scrollView != null) {
            return scrollView.executeKeyEvent(event);
        }
        return false;
    }

    private View decorView;

    /**
     * Order matters: setupScrollView assigns messageView and may put the list in place, setupTitle
     * then adjusts messageView's layout, and the custom panel and padding steps rely on visibility
     * that the earlier steps set.
     */
    private void setupViews() {

        LinearLayout contentPanel = (LinearLayout) decorView.findViewById(R.id.contentPanel);
        setupScrollView(contentPanel);

        setupButtons();

        boolean hasTitle = setupTitle();

        // With a custom view, the dotted split line under the title is shown only when setupTitle
        // reported a title.
        if (customView != null) {
            FrameLayout custom = (FrameLayout) decorView.findViewById(R.id.customPanel);
            custom.setVisibility(View.VISIBLE);
            if (hasTitle) {
                decorView.findViewById(R.id.centerPanel_dotted_split_line_color).setVisibility(View.VISIBLE);
            } else {
                decorView.findViewById(R.id.centerPanel_dotted_split_line_color).setVisibility(View.GONE);
            }

            if (parentBackgroundTransparent) {
                decorView.findViewById(R.id.parentPanel)
                        .setBackgroundColor(decorView.getContext().getResources().getColor(android.R.color.transparent));
            }

            LinearLayout customContainer = (LinearLayout) decorView.findViewById(R.id.custom_view);

            if (noCustomPadding) {
                customContainer.setPadding(0, 0, 0, 0);
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;

            // Removing the view first lets setup run again with the same custom view; addView
            // throws if the child already has a parent.
            if (customView.getParent() == customContainer) {
                customContainer.removeView(customView);
            }

            customContainer.addView(customView, lp);

            // Applied after the noCustomPadding reset, so explicit spacing overrides the zero
            // padding.
            if (viewSpacingSpecified) {
                customContainer.setPadding(viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom);
            }
            // With both a list and a custom view, the custom panel's weight drops to 0, so the
            // list's content panel, given weight 1 in setupScrollView, takes the remaining height.
            if (listView != null) {
                ((LinearLayout.LayoutParams) custom.getLayoutParams()).weight = 0;
            }
        } else {
            // With no custom view, the split line is hidden only if the content panel is also
            // gone.
            decorView.findViewById(R.id.customPanel).setVisibility(View.GONE);
            //set dotted_split_line
            if (decorView.findViewById(R.id.contentPanel).getVisibility() == View.GONE) {
                decorView.findViewById(R.id.centerPanel_dotted_split_line_color).setVisibility(View.GONE);
            }
        }

        // contentPanel's top and bottom padding set here can be replaced again when
        // adjustMessagePadding's pre-draw listener runs, which keeps only the left and right
        // values.
        if (paddingEnabled) {
            int padding = DimensionUtils.dipToPx(context, horizontalPadding);
            int paddingbottom = DimensionUtils.dipToPx(context, verticalPadding);
            decorView.findViewById(R.id.custom_view).setPadding(padding, 0, padding, paddingbottom);
            decorView.findViewById(R.id.contentPanel).setPadding(padding, 0, padding, paddingbottom);

            // centerPanelEnabled adds the vertical padding at the top as well, and shows the split
            // line inset by the horizontal padding.
            if (centerPanelEnabled) {
                decorView.findViewById(R.id.custom_view).setPadding(padding, paddingbottom, padding, paddingbottom);
                decorView.findViewById(R.id.contentPanel).setPadding(padding, paddingbottom, padding, paddingbottom);
                decorView.findViewById(R.id.centerPanel_dotted_split_line_color).setPadding(padding, 0, padding, 0);
                decorView.findViewById(R.id.centerPanel_dotted_split_line_color).setVisibility(View.VISIBLE);
            } else {
                decorView.findViewById(R.id.custom_view).setPadding(padding, 0, padding, paddingbottom);
                decorView.findViewById(R.id.contentPanel).setPadding(padding, 0, padding, paddingbottom);
                decorView.findViewById(R.id.centerPanel_dotted_split_line_color).setVisibility(View.GONE);
            }
        }

        // The adapter is bound here, after any OnPrepareListViewListener ran in createListView.
        if (listView != null && adapter != null) {
            listView.setAdapter(adapter);
            if (checkedItemIndex > -1) {
                listView.setItemChecked(checkedItemIndex, true);
                listView.setSelection(checkedItemIndex);
            }
        }
    }

    /**
     * Returns whether a title area is shown. A custom title view replaces the template. A
     * non-empty title fills the template, and an empty one hides the whole top panel and returns
     * early, so the logos are never looked up.
     */
    private boolean setupTitle() {
        //Title

        topPanel = (LinearLayout) decorView.findViewById(R.id.topPanel);
        boolean hasTitle = false;
        if (customTitleView != null) {
            hasTitle = true;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            topPanel.addView(customTitleView, lp);
            decorView.findViewById(R.id.title_template).setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(title)) {
                hasTitle = true;
                titleView = (TextView) decorView.findViewById(R.id.alertTitle);
                titleView.setText(title);
                titleView.setSingleLine(singleLine);

                if (!TextUtils.isEmpty(subTitle)) {

                    subTitleView = (TextView) decorView.findViewById(R.id.alertTitle2);
                    subTitleView.setVisibility(View.VISIBLE);
                    subTitleView.setText(subTitle);
                }
            } else {
                decorView.findViewById(R.id.title_template).setVisibility(View.GONE);
                topPanel.setVisibility(View.GONE);
                //set dotted_split_line
                decorView.findViewById(R.id.centerPanel_dotted_split_line_color).setVisibility(View.GONE);

                if (messageView != null) {
                    // Assumes the message view sits in a FrameLayout; with no title the message is
                    // centred horizontally.
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) messageView.getLayoutParams();
                    lp.gravity = Gravity.CENTER_HORIZONTAL;
                    messageView.setLayoutParams(lp);
                }
                return hasTitle;
            }

            logo1 = decorView.findViewById(R.id.logo1);
            logo2 = decorView.findViewById(R.id.logo2);
            // Passes the stored logo-mode flag from setHasTitle, not the local result of this
            // method.
            setHasTitle(this.hasTitle);
        }
        return hasTitle;
    }

    /**
     * useAltLayout selects scrollView2 and message2, which sits inside a horizontal scroll view,
     * instead of scrollView and message. The unused one of each pair is hidden.
     */
    private void setupScrollView(LinearLayout contentPanel) {
        if (useAltLayout) {
            decorView.findViewById(R.id.scrollView).setVisibility(View.GONE);
            decorView.findViewById(R.id.scrollView2).setVisibility(View.VISIBLE);
        } else {
            decorView.findViewById(R.id.scrollView2).setVisibility(View.GONE);
            decorView.findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
        }
        scrollView = (ScrollView) decorView.findViewById(R.id.scrollView2);
        if (!useAltLayout) {
            scrollView = (ScrollView) decorView.findViewById(R.id.scrollView);
        }

        // Not focusable, so the scroll container itself does not take focus; key scrolling goes
        // through scrollByKeyDown and scrollByKeyUp.
        scrollView.setFocusable(false);
        scrollView.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Runs after every layout pass. The cap is 60% of the screen
                                // height minus 140dp: on a 2000px screen at density 2.0 that is
                                // 1200 - 280 = 920px, so a 1000px child gives 920px and a 500px
                                // child keeps 500px.
                                View childView = scrollView.getChildAt(0);
                                // Cap the scroll view at 60% of the screen height minus 140dp
                                if (childView != null) {
                                    int sh = childView.getHeight();
                                    int max = DimensionUtils.dipToPx(context, 140f);
                                    int h = (int) (ScreenUtils.getScreenHeight(context) * 0.6f - max);
                                    int targetHeight = sh;
                                    if (targetHeight > h) {
                                        targetHeight = h;
                                    }

                                    ViewGroup.LayoutParams params = scrollView.getLayoutParams();
                                    // A new height only: setting the params asks for another layout pass.
                                    if (params.height != targetHeight) {
                                        params.height = targetHeight;
                                        scrollView.setLayoutParams(params);
                                    }
                                }
                            }
                        });

        // Looked up in both modes, because the alt branch below removes it from the scroll view.
        horizontalScrollView = (HorizontalScrollView) decorView.findViewById(R.id.horizontalScrollView);
        horizontalScrollView.setFocusable(false);

        messageView = (TextView) decorView.findViewById(R.id.message2);
        if (!useAltLayout) {
            messageView = (TextView) decorView.findViewById(R.id.message);
        }
        if (messageView == null) {
            return;
        }

        // The final vertical padding depends on the message's line count, which is known only
        // after layout, so it is set from a pre-draw listener.
        adjustMessagePadding(contentPanel);

        // With a message, the background of the chosen scroll container is cleared.
        if (message != null) {
            messageView.setText(message);
            if (useAltLayout) {
                decorView.findViewById(R.id.horizontalScrollView).setBackgroundDrawable(null);
            } else {
                decorView.findViewById(R.id.scrollView).setBackgroundDrawable(null);
            }
        } else {
            // 隐藏messageView
            messageView.setVisibility(View.GONE);
            // With no message, the text is detached. In alt mode the horizontal scroll view is
            // detached too, leaving the vertical scroll view empty.
            if (useAltLayout) {
                horizontalScrollView.removeView(messageView);
                scrollView.removeView(horizontalScrollView);
            } else {
                scrollView.removeView(messageView);
            }

            // With a list and no message, the list takes the scroll container's background and
            // replaces it in contentPanel. contentPanel then gets height 0 and weight 1 so it
            // fills the space left over. A list created while a message is set is never added
            // here.
            if (listView != null) {
                if (useAltLayout) {
                    listView.setBackgroundDrawable(horizontalScrollView.getBackground());
                } else {
                    listView.setBackgroundDrawable(scrollView.getBackground());
                }
                contentPanel.removeView(decorView.findViewById(useAltLayout ? R.id.scrollView2 : R.id.scrollView));

                contentPanel.addView(listView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                contentPanel.setLayoutParams(
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
            } else {
                // With neither message nor list, the content panel is hidden. customPanel is set
                // later in setupViews, so this check sees its visibility from the layout resource.
                contentPanel.setVisibility(View.GONE);
                //dotted_split_line
                if (decorView.findViewById(R.id.customPanel).getVisibility() == View.GONE) {
                    decorView.findViewById(R.id.centerPanel_dotted_split_line_color).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Builds a bit mask of the visible buttons: 1 positive, 2 negative, 4 neutral. Example:
     * positive plus neutral gives 5, which matches no single bit, so both keep their normal
     * layout. The result is true when any button is shown.
     */
    private boolean setupButtons() {
        positiveButton = (Button) decorView.findViewById(R.id.button1);
        positiveButton.setOnClickListener(buttonClickListener);

        int BIT_BUTTON_POSITIVE = 1;
        int BIT_BUTTON_NEGATIVE = 2;
        int BIT_BUTTON_NEUTRAL = 4;
        int whichButtons = 0;
        // TextUtils.isEmpty treats null and "" alike, so a button registered with empty text stays
        // hidden.
        if (TextUtils.isEmpty(positiveButtonText)) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setText(positiveButtonText);
            positiveButton.setVisibility(View.VISIBLE);

            if (positiveButtonWarning) {
                positiveButton.setBackgroundResource(R.drawable.widgets_drawable_my_alert_dialog_right_button_bg_warning);
            } else {
                positiveButton.setBackgroundResource(R.drawable.widgets_drawable_my_alert_dialog_right_button_bg);
            }

            whichButtons = whichButtons | BIT_BUTTON_POSITIVE;
        }

        negativeButton = (Button) decorView.findViewById(R.id.button2);
        negativeButton.setOnClickListener(buttonClickListener);
        if (TextUtils.isEmpty(negativeButtonText)) {
            negativeButton.setVisibility(View.GONE);
            // The split line tied to a button is hidden with it.
            decorView.findViewById(R.id.btn2_solid_split_line).setVisibility(View.GONE);
        } else {
            negativeButton.setText(negativeButtonText);
            negativeButton.setVisibility(View.VISIBLE);

            if (negativeButtonTextEnabled) {
                negativeButton.setTextColor(context.getResources().getColor(R.color.widgets_color_dialog_text));
            } else {
                negativeButton.setTextColor(context.getResources().getColor(R.color.widgets_color_dialog_text_disable));
            }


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
        // Exactly one visible button, a mask of 1, 2 or 4, is stretched to the full width by
        // setupSingleButton.
        if (whichButtons == BIT_BUTTON_POSITIVE) {
            setupSingleButton(positiveButton);
        } else if (whichButtons == BIT_BUTTON_NEGATIVE) {
            setupSingleButton(negativeButton);
        } else if (whichButtons == BIT_BUTTON_NEUTRAL) {
            setupSingleButton(neutralButton);
        }
        View buttonPanel = decorView.findViewById(R.id.buttonPanel);
        // With no buttons, the whole button panel and the line above it are hidden.
        if (whichButtons == 0) {
            buttonPanel.setVisibility(View.GONE);
            decorView.findViewById(R.id.bottom_solid_split_line).setVisibility(View.GONE);
        }
        return whichButtons != 0;
    }

    /**
     * The parameter can be any of the three buttons. The button is stretched across its
     * RelativeLayout parent. The positive button keeps its warning or normal right background, the
     * negative button gets the left background, and the neutral button keeps the one from the
     * layout. Both split lines are hidden.
     */
    private void setupSingleButton(Button positiveButton) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) positiveButton.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        positiveButton.setLayoutParams(lp);
        if (positiveButton == this.positiveButton) {
            if (positiveButtonWarning) {
                positiveButton.setBackgroundResource(R.drawable.widgets_drawable_my_alert_dialog_right_button_bg_warning);
            } else {
                positiveButton.setBackgroundResource(R.drawable.widgets_drawable_my_alert_dialog_right_button_bg);
            }
        } else if (positiveButton == this.negativeButton) {
            positiveButton.setBackgroundResource(R.drawable.widgets_drawable_my_alert_dialog_left_button_bg);
        }
        decorView.findViewById(R.id.btn2_solid_split_line).setVisibility(View.GONE);
        decorView.findViewById(R.id.btn3_solid_split_line).setVisibility(View.GONE);
    }

    private void adjustMessagePadding(final LinearLayout contentPanel) {
        // One-shot: the listener removes itself after the first pre-draw and returns true so that
        // frame is still drawn.
        messageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int lineCount = messageView.getLineCount();
                // One line gets 18.5dp of padding at top and bottom.
                if (lineCount <= 1) {
                    contentPanel
                            .setPadding(contentPanel.getPaddingLeft(),
                                    DimensionUtils.dipToPx(context, 18.5f),
                                    contentPanel.getPaddingRight(),
                                    DimensionUtils.dipToPx(context, 18.5f));
                } else if (lineCount <= 2) {
                    // Two lines are centred inside 82dp: at density 2.0 that is 164px, so a
                    // 100px-tall message gets (164 - 100) / 2 = 32px above and below.
                    int tempHeight = DimensionUtils.dipToPx(context, 82f);
                    int yPadding = (tempHeight - messageView.getHeight()) / 2;
                    contentPanel
                            .setPadding(contentPanel.getPaddingLeft(), yPadding,
                                    contentPanel.getPaddingRight(), yPadding);
                } else {
                    // Three or more lines get 15dp at top and bottom.
                    contentPanel
                            .setPadding(contentPanel.getPaddingLeft(),
                                    DimensionUtils.dipToPx(context, 15f),
                                    contentPanel.getPaddingRight(),
                                    DimensionUtils.dipToPx(context, 15f));
                }
                messageView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    public void setInverseBackgroundForced(boolean forceInverseBackground) {
    }

    /**
     * Mutable holder that a caller fills before calling apply(); its defaults match the
     * controller's, such as the three dismiss flags set to true and checkedItemIndex -1.
     */
    public static class AlertParams {

        public interface OnPrepareListViewListener {

            /**
             * Called before the ListView is bound to an adapter.
             *
             * @param listView The ListView that will be shown in the dialog.
             */
            void onPrepareListView(ListView listView);
        }

        public final Context context;
        public final LayoutInflater inflater;
        public int gravity = Gravity.CENTER;
        public int iconId = 0;
        public CharSequence title;
        public CharSequence subTitle;
        public boolean titleSingleLine = false;
        public CharSequence message;
        public CharSequence positiveButtonText;
        public DialogInterface.OnClickListener positiveButtonListener;
        public boolean positiveDismisses = true;
        public CharSequence negativeButtonText;
        public DialogInterface.OnClickListener negativeButtonListener;
        public boolean negativeDismisses = true;
        public CharSequence neutralButtonText;
        public DialogInterface.OnClickListener neutralButtonListener;
        public boolean neutralDismisses = true;
        public boolean[] checkedItems;
        public boolean isMultiChoice;
        public boolean paddingEnabled;
        public boolean centerPanelEnabled;
        public int horizontalPadding = 18;
        public int verticalPadding = 16;
        public boolean positiveButtonWarning;
        public boolean inverseBackgroundForced;
        public CharSequence[] items;
        public ListAdapter adapter;
        public DialogInterface.OnClickListener itemClickListener;
        public int checkedItemIndex = -1;
        public boolean isSingleChoice;
        public boolean recycleOnMeasure = true;
        public DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
        public int checkedItem;
        public View customView;
        public View customTitleView;
        public boolean hasTitle;
        public boolean noCustomPadding;
        public int viewSpacingLeft;
        public int viewSpacingTop;
        public int viewSpacingRight;
        public int viewSpacingBottom;
        public boolean viewSpacingSpecified = false;
        public Cursor cursor;
        public String labelColumn;
        public boolean cancelable = true;
        public DialogInterface.OnCancelListener onCancelListener;
        public String isCheckedColumn;
        public DialogInterface.OnKeyListener onKeyListener;
        public OnPrepareListViewListener prepareListViewListener;
        public boolean recycleOnLayout = true;
        public AdapterView.OnItemSelectedListener onItemSelectedListener;
        public boolean parentBackgroundTransparent = false;
        public boolean negativeButtonTextEnabled = true;
        public boolean positiveButtonTextEnabled = true;

        public boolean useAltLayout = false;
        public boolean shouldResizeWindow = false;

        /**
         * The params to use when creating an AlertDialog.
         *
         * @param context The parent context.
         */
        public AlertParams(Context context) {
            this.context = context;
            isInitialized = true;
            // The inflater is used by createListView to inflate the list and its row layouts.
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public boolean isInitialized;

        /**
         * Apply the parameters to a Controller.
         *
         * @param dialog The Controller to set parameters on.
         */
        public void apply(AlertDialogController dialog) {

            if (customTitleView != null) {
                dialog.setCustomTitle(customTitleView);
            } else {
                dialog.setGravity(gravity);
                if (title != null) {
                    dialog.setTitle(title);
                }
                dialog.setTitleSingleLine(titleSingleLine);
                if (subTitle != null) {
                    dialog.setSubTitle(subTitle);
                }
                dialog.setHasTitle(hasTitle);
            }
            dialog.setPaddingEnabled(paddingEnabled);
            dialog.setCenterPanelEnabled(centerPanelEnabled);
            dialog.setPaddingDp(horizontalPadding, verticalPadding);
            dialog.setNegativeButtonTextEnabled(negativeButtonTextEnabled);
            dialog.setPositiveButtonWarning(positiveButtonWarning);

            if (message != null) {
                dialog.setMessage(message);

            }
            // A non-null but empty text still registers the listener, yet setupButtons hides that
            // button.
            if (positiveButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonText, positiveButtonListener, null);
                dialog.positiveDismisses = positiveDismisses;
            }
            if (negativeButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonText, negativeButtonListener, null);
                dialog.negativeDismisses = negativeDismisses;
            }
            if (neutralButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralButtonText, neutralButtonListener, null);
                dialog.neutralDismisses = neutralDismisses;
            }
            if (inverseBackgroundForced) {
                dialog.setInverseBackgroundForced(true);
            }
            // For a list, the client can either supply an array of items or an
            // adapter or a cursor
            if ((items != null) || (cursor != null) || (adapter != null)) {
                createListView(dialog);
            }
            if (customView != null) {
                if (viewSpacingSpecified) {
                    dialog.setCustomViewWithSpacing(customView, viewSpacingLeft, viewSpacingTop, viewSpacingRight,
                            viewSpacingBottom);
                } else {
                    dialog.setCustomView(customView);
                }
                dialog.setNoCustomPadding(noCustomPadding);
            }
            dialog.parentBackgroundTransparent = parentBackgroundTransparent;
            dialog.useAltLayout = useAltLayout;
            dialog.shouldResizeWindow = shouldResizeWindow;
            // checkedItemIndex is not copied here; createListView copies it, so without a list it
            // stays -1.
            dialog.checkedItem = checkedItem;
        }

        /**
         * The inflated layout must have a RecycleListView at its root. Multi-choice builds its
         * adapter from the cursor or the items and ignores a supplied adapter. Otherwise a cursor
         * wins over a supplied adapter, and a supplied adapter wins over the items.
         */
        private void createListView(final AlertDialogController dialog) {
            final RecycleListView listView = (RecycleListView) inflater.inflate(R.layout.widgets_layout_my_alert_dialog_select_dialog, null);
            final ListAdapter adapter;

            if (isMultiChoice) {
                if (cursor == null) {
                    adapter = new ArrayAdapter<CharSequence>(context,
                            R.layout.widgets_layout_my_alert_dialog_select_dialog_multi_choice, R.id.text1, items) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // Checks are applied as rows are fetched. checkedItems is indexed by
                            // position, so it needs an entry for every item.
                            View view = super.getView(position, convertView, parent);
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
                            // Column indices are resolved once, when the adapter is built;
                            // getColumnIndexOrThrow throws IllegalArgumentException if either
                            // column is missing.
                            final Cursor cursor = getCursor();
                            labelColumnIndex = cursor.getColumnIndexOrThrow(labelColumn);
                            isCheckedColumnIndex = cursor.getColumnIndexOrThrow(isCheckedColumn);
                        }

                        @Override
                        public void bindView(View view, Context context, Cursor cursor) {
                            final CheckedTextView text = (CheckedTextView) view.findViewById(R.id.text1);
                            text.setText(cursor.getString(labelColumnIndex));
                            // Only a stored value of exactly 1 counts as checked; 0 or 2 leave the
                            // row unchecked.
                            listView.setItemChecked(cursor.getPosition(), cursor.getInt(isCheckedColumnIndex) == 1);
                        }

                        @Override
                        public View newView(Context context, Cursor cursor, ViewGroup parent) {
                            return inflater.inflate(R.layout.widgets_layout_my_alert_dialog_select_dialog_multi_choice, parent, false);
                        }
                    };
                }
            } else {
                // Single-choice rows use the single-choice layout; every other non-multi list uses
                // the plain item layout.
                int layout = isSingleChoice ? R.layout.widgets_layout_my_alert_dialog_select_dialog_single_choice
                        : R.layout.widgets_layout_my_alert_dialog_select_item;
                if (cursor == null) {
                    adapter = this.adapter != null ? this.adapter
                            : new ArrayAdapter<CharSequence>(context, layout, R.id.text1, items);
                } else {
                    adapter = new SimpleCursorAdapter(context, layout, cursor, new String[]{labelColumn}, new int[]{R.id.text1});
                }
            }

            // Runs before the adapter is bound, which happens later in setupViews.
            if (prepareListViewListener != null) {
                prepareListViewListener.onPrepareListView(listView);
            }

            dialog.adapter = adapter;
            dialog.checkedItemIndex = checkedItemIndex;

            // An item listener takes priority over a multi-choice listener. Outside single-choice
            // mode a tap also dismisses the dialog directly, without going through the handler; in
            // single-choice mode it stays open.
            if (itemClickListener != null) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        itemClickListener.onClick(dialog.dialog, position);
                        if (!isSingleChoice) {
                            dialog.dialog.dismiss();
                        }
                    }
                });
            } else if (multiChoiceListener != null) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // AbsListView toggles the row's check state before calling this listener,
                        // so the array and the listener get the new state.
                        if (checkedItems != null) {
                            checkedItems[position] = listView.isItemChecked(position);
                        }
                        multiChoiceListener.onClick(dialog.dialog, position, listView.isItemChecked(position));
                    }
                });
            }

            if (onItemSelectedListener != null) {
                listView.setOnItemSelectedListener(onItemSelectedListener);
            }

            // Without either choice flag the list keeps ListView's default choice mode.
            if (isSingleChoice) {
                listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            } else if (isMultiChoice) {
                listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            }
            listView.recycleOnMeasure = recycleOnMeasure;
            // Stored for setupScrollView and setupViews, which add the list to the layout and bind
            // the adapter during setup.
            dialog.listView = listView;
        }
    }

    /**
     * ListView subclass carrying the recycleOnMeasure flag. The three standard constructors let it
     * be inflated from the select-dialog layout.
     */
    public static class RecycleListView extends ListView {
        /**
         * Defaults to true; createListView overwrites it with AlertParams.recycleOnMeasure.
         */
        boolean recycleOnMeasure = true;

        public RecycleListView(Context context) {
            super(context);
        }

        public RecycleListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public RecycleListView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }
    }
}
