/*
 * Builds and runs a custom alert dialog inside a supplied Window. Callers fill an AlertParams with
 * texts, buttons, list data and flags, and apply() copies them onto a controller. installContent()
 * then sets the fixed dialog layout, sizes the window, and builds the message or list, title,
 * custom view and buttons from those stored fields. Button taps become Messages handled by a
 * ButtonHandler, which calls the listener and then dismisses the dialog unless that button's
 * dismiss flag is off. Several setters also update views that already exist, but before
 * installContent() they only store values.
 */
package com.cmcm.ad.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.DialogInterface.OnMultiChoiceClickListener;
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
import android.view.WindowManager.LayoutParams;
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
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.cmcm.ad.R;
import com.special.utils.ScreenUtils;

import java.lang.ref.WeakReference;

public class DownloadAlertController {
    /**
     * Message 'what' used for the dismiss request. The platform button ids are negative (-1, -2,
     * -3), so ButtonHandler can tell this value apart from a click.
     */
    private static final int BUTTON_DISMISS = 1;

    /**
     * When true, installViews zeroes the custom view container's padding and the parent panel's
     * left and right margins.
     */
    private boolean noPaddingCustom;
    /**
     * Selects the second set of views (scrollView2, message2 and the horizontal scroll view) in
     * place of scrollView and message.
     */
    private boolean alternateLayout;
    private final Context context;
    /**
     * Passed to every button and list listener, and dismissed after taps.
     */
    private final DialogInterface dialogInterface;
    /**
     * Every view lookup goes through this window, so views can only be found once installContent()
     * has set the content view.
     */
    private final Window window;

    private CharSequence title;
    private CharSequence subTitle;
    private CharSequence messageText;
    private View customTitleView;
    private CharSequence positiveText;

    private View logo1View;
    private View logo2View;

    /**
     * Only picks the negative button's text color in setupButtons. Taps on the button are still
     * delivered.
     */
    private boolean negativeButtonEnabled;
    private boolean positiveWarning;
    private CharSequence negativeText;
    private CharSequence neutralText;
    private View customView;
    /**
     * The four padding values below are applied only while this flag is true. setView() clears it,
     * and setCustomViewWithPadding() sets it.
     */
    private boolean hasCustomPadding = false;
    private int customPaddingLeft;
    private int customPaddingTop;
    private int customPaddingRight;
    private int customPaddingBottom;
    /**
     * Read by buttonListener to decide whether a tap on that button also dismisses the dialog.
     */
    private boolean positiveDismiss = true;
    private boolean negativeDismiss = true;
    private boolean neutralDismiss = true;
    /**
     * True shows the logos and the title background and hides the title texts. False does the
     * reverse.
     */
    private boolean hasTitle;

    private ListView listView;
    /**
     * Position checked when the adapter is attached. -1 means none, because installViews only acts
     * on values above -1.
     */
    private int checkedItem = -1;
    private ListAdapter listAdapter;
    private boolean showListItems = true;
    /**
     * When true and a custom view is present, the parent panel's background becomes transparent.
     */
    private boolean transparentPanel = false;
    /**
     * When false, the custom view is added with wrap_content width instead of filling its
     * container.
     */
    private boolean matchParentWidth = true;

    /**
     * The ButtonHandler built in the constructor. It creates the stored click Messages and
     * receives the dismiss requests.
     */
    private Handler handler;

    /**
     * Template messages for each button, built by setButton. buttonListener sends a copy on every
     * tap, so a template can be used again.
     */
    private Message positiveMessage;
    private Message negativeMessage;
    private Message neutralMessage;

    /**
     * Found in setupButtons, so they stay null until installContent() has run.
     */
    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;
    /**
     * The scroll view that is actually shown. Key events are forwarded to it and its height is
     * capped on layout.
     */
    private ScrollView scrollView;
    private HorizontalScrollView horizontalScrollView;
    private TextView messageView;
    private TextView titleView;
    private TextView subTitleView;
    private LinearLayout topPanel;

    private boolean iconVisible;
    private boolean useDefaultPadding;

    /**
     * Mutable holder a caller fills in before a controller exists. apply() pushes its values onto
     * the controller and builds the list view when list data is present.
     */
    public static class AlertParams {
        public final Context context;
        public final LayoutInflater inflater;
        /**
         * In the shown code this is only copied to RecycleListView.recycleEnabled.
         */
        public boolean canceledOnTouchOutside = true;
        public boolean cancelable;
        public boolean alternateLayout;
        /**
         * Receives the inflated list after its adapter is chosen, but before click listeners and
         * choice mode are set and before installViews attaches the adapter.
         */
        public OnPrepareListViewListener prepareListViewListener;

        public CharSequence title;
        /**
         * Applied only when no customTitle is set.
         */
        public boolean hasTitle;
        public CharSequence subTitle;
        public CharSequence message;
        public CharSequence positiveText;
        public OnClickListener positiveListener;
        public CharSequence negativeText;
        public OnClickListener negativeListener;
        public CharSequence neutralText;
        public OnClickListener neutralListener;
        public boolean positiveDismiss = true;
        public boolean negativeDismiss = true;
        public boolean neutralDismiss = true;
        public View customTitle;
        public View customView;
        public OnCancelListener cancelListener;
        public OnKeyListener keyListener;
        /**
         * Makes apply() use setCustomViewWithPadding with the four values below instead of
         * setView.
         */
        public boolean useCustomPadding;
        public int paddingLeft;
        public int paddingTop;
        public int paddingRight;
        public int paddingBottom;
        public boolean noPaddingCustom;
        /**
         * If any of items, cursor or adapter is non-null, apply() builds a list view.
         */
        public CharSequence[] items;
        public int iconId;
        public Cursor cursor;
        public boolean negativeButtonEnabled = true;
        public boolean positiveWarning;
        public boolean iconVisible;
        public boolean useDefaultPadding;
        /**
         * Column names read from the cursor. getColumnIndexOrThrow throws IllegalArgumentException
         * if the cursor lacks a named column.
         */
        public String labelColumn;
        public String isCheckedColumn;
        /**
         * Indexed by row position for multi-choice lists, so it must be at least as long as items.
         * Click handling writes the row's new state back into it.
         */
        public boolean[] checkedItems;
        public boolean multiChoice;
        public ListAdapter adapter;
        public OnClickListener itemClickListener;
        public boolean singleChoice;
        public int checkedItem = -1;
        public boolean showListItems = true;
        public boolean transparentPanel;
        public boolean matchParentWidth = true;
        public boolean resizeEnabled;
        public AdapterView.OnItemSelectedListener itemSelectedListener;

        public interface OnPrepareListViewListener{
            void onPrepareListView(ListView listView);
        }

        public OnMultiChoiceClickListener multiChoiceListener;
        /**
         * cancelable defaults to true, and the inflater comes from the given context.
         */
        public AlertParams(Context context){
            this.context=context;
            this.cancelable=true;
            this.inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * A custom title takes priority, so title, subtitle and hasTitle are skipped when one is
         * set. A button is configured only when its text is non-null, and its dismiss flag is
         * copied only then, so other buttons keep the controller's default of true. The last four
         * flags are copied unconditionally.
         */
        public void apply(DownloadAlertController dialog){
            if(this.customTitle!=null){
                dialog.setCustomTitle(this.customTitle);
            }else{
                if(this.title!=null){
                    dialog.setTitle(title);
                }
                if(this.subTitle!=null){
                    dialog.setSubtitle(subTitle);
                }
                dialog.setHasTitle(hasTitle);
            }
            dialog.setUseDefaultPadding(useDefaultPadding);
            dialog.setNegativeButtonEnabled(negativeButtonEnabled);
            dialog.setPositiveWarning(positiveWarning);
            if(this.message!=null){
                dialog.setMessage(this.message);
            }
            if(this.positiveText!=null){
                // Passing a null Message makes setButton wrap the listener in a handler message.
                // With a null listener no message is made, and a tap only dismisses.
                dialog.setButton(Dialog.BUTTON_POSITIVE,this.positiveText, this.positiveListener, null);
                dialog.positiveDismiss = this.positiveDismiss;
            }
            if(this.negativeText!=null){
                dialog.setButton(Dialog.BUTTON_NEGATIVE,this.negativeText, this.negativeListener, null);
                dialog.negativeDismiss = this.negativeDismiss;
            }
            if(this.neutralText!=null){
                dialog.setButton(Dialog.BUTTON_NEUTRAL,this.neutralText, this.neutralListener, null);
                dialog.neutralDismiss = this.neutralDismiss;
            }

            if (iconVisible) {
                dialog.setIconVisible(true);
            }
            if (this.items != null || this.cursor != null || this.adapter != null) {
                createListView(dialog);
            }
            if(this.customView!=null){
                if(this.useCustomPadding){
                    dialog.setCustomViewWithPadding(this.customView,paddingLeft,paddingTop,paddingRight,paddingBottom);
                }else{
                    dialog.setView(this.customView);
                }
                dialog.setNoPaddingCustom(noPaddingCustom);
            }
            if(!this.showListItems){
                dialog.showListItems=false;
            }
            dialog.transparentPanel=this.transparentPanel;
            dialog.matchParentWidth=this.matchParentWidth;
            dialog.alternateLayout=this.alternateLayout;
            dialog.resizeEnabled=this.resizeEnabled;
        }

        /**
         * Chooses the adapter. Multi-choice uses an ArrayAdapter over items, or a CursorAdapter
         * when a cursor is set. Otherwise a cursor gives a SimpleCursorAdapter, a supplied adapter
         * is used next, and items come last. The adapter is stored on the controller and attached
         * later by installViews.
         */
        private void createListView(final DownloadAlertController dialog){
            // The multi-choice adapters and the click handlers below all use this same list
            // instance.
            final RecycleListView listView= (RecycleListView) this.inflater.inflate(R.layout.adsdk_accessibility_super_select_dialog, null);
            final ListAdapter adapter;
            if(this.multiChoice) {
                if(cursor==null){
                    adapter=new ArrayAdapter<CharSequence>(context, R.layout.adsdk_accessibility_super_select_dialog_multichoice,R.id.text1, items){
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view=super.getView(position,convertView,parent);
                            // Only marks rows whose entry is true. A row whose entry is false
                            // keeps whatever checked state the list already holds.
                            if (checkedItems != null) {
                                boolean isItemChecked = checkedItems[position];
                                if (isItemChecked) {
                                    listView.setItemChecked(position, true);
                                }
                            }
                            return view;
                        }
                    };
                }else{
                    // The instance initializer runs after the CursorAdapter constructor, so
                    // getCursor() already returns the cursor. Both column indexes are then
                    // resolved once rather than on every bind.
                    adapter=new CursorAdapter(this.context, cursor, false){
                        private final int labelColumnIndex;
                        private final int isCheckedColumnIndex;
                        {
                            final Cursor cursor=getCursor();
                            this.labelColumnIndex=cursor.getColumnIndexOrThrow(labelColumn);
                            this.isCheckedColumnIndex=cursor.getColumnIndexOrThrow(isCheckedColumn);
                        }

                        @Override
                        public void bindView(View view, Context context, Cursor cursor) {
                            ((CheckedTextView)view.findViewById(android.R.id.text1)).setText(cursor.getString(this.labelColumnIndex));
                            // A row is checked only when the column holds exactly 1. For example,
                            // 0 or 2 both leave it unchecked.
                            listView.setItemChecked(cursor.getPosition(),cursor.getInt(this.isCheckedColumnIndex)==1);
                        }

                        @Override
                        public View newView(Context context, Cursor cursor, ViewGroup parent) {
                            return inflater.inflate(R.layout.adsdk_accessibility_super_select_dialog_multichoice, parent,false);
                        }
                    };
                }
            }else{
                final int layoutId = this.singleChoice
                        ? R.layout.adsdk_accessibility_super_select_dialog_singlechoice : R.layout.adsdk_accessibility_super_select_dialog_item;
                // Checked in order: cursor, then a supplied adapter, then items. For example, with
                // no cursor and an adapter set, that adapter is used and layoutId is ignored.
                adapter=(cursor==null)
                        ?(this.adapter!=null) ? this.adapter:
                        new ArrayAdapter<CharSequence>(this.context, layoutId, R.id.text1, this.items)
                        :new SimpleCursorAdapter(this.context, layoutId, cursor, new String[]{this.labelColumn}, new int[]{android.R.id.text1});
            }
            if(prepareListViewListener!=null){
                prepareListViewListener.onPrepareListView(listView);
            }
            dialog.listAdapter=adapter;
            dialog.checkedItem=this.checkedItem;
            // A plain click listener takes priority over the multi-choice one. After calling it,
            // the dialog is dismissed unless the list is single-choice, so a single-choice pick
            // leaves the dialog open for a button to confirm.
            if(this.itemClickListener!=null){
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView parent, View v, int position, long id) {
                        itemClickListener.onClick(dialog.dialogInterface,position);
                        if(!singleChoice){
                            dialog.dialogInterface.dismiss();
                        }
                    }
                });
            }else if(this.multiChoiceListener!=null){
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                    @Override
                    public void onItemClick(AdapterView<?> parent,View view,int position,long id){
                        if(checkedItems!=null){
                            // The ListView has already toggled the row's checked state before
                            // calling this listener, so isItemChecked gives the new value stored
                            // back into checkedItems.
                            checkedItems[position]=listView.isItemChecked(position);
                        }
                        multiChoiceListener.onClick(dialog.dialogInterface,position,listView.isItemChecked(position));
                    }
                });
            }
            if(this.itemSelectedListener!=null){
                listView.setOnItemSelectedListener(this.itemSelectedListener);
            }
            // If both singleChoice and multiChoice are set, single-choice wins.
            if(this.singleChoice){
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            }else if(this.multiChoice){
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            }
            listView.recycleEnabled = this.canceledOnTouchOutside;
            dialog.listView=listView;
        }
    }

    /**
     * The handler is built here so setButton can create messages before installContent() runs.
     */
    public DownloadAlertController(Context context,DialogInterface dialogInterface,Window window){
        this.context=context;
        this.dialogInterface=dialogInterface;
        this.window=window;
        this.handler=new ButtonHandler(dialogInterface);
    }

    /**
     * Depth-first search that returns true as soon as the view or any descendant reports that it
     * accepts text input.
     */
    static boolean hasTextEditor(final View v){
        if(v.onCheckIsTextEditor()){
            return true;
        }
        if(!(v instanceof ViewGroup)){
            return false;
        }
        final ViewGroup vg=((ViewGroup)v);
        // The index is decremented inside the call, so children are visited from childCount-1 down
        // to 0.
        for(int i=vg.getChildCount();i>0;){
            if(hasTextEditor(vg.getChildAt(--i))){
                return true;
            }
        }
        return false;
    }
    /**
     * Must run after apply() and the setters, because every view is built from the stored fields.
     * requestFeature has to come before setContentView, or the platform throws.
     */
    public void installContent(){
        this.window.requestFeature(1);
        // With no text field in the custom view, this flag keeps the window from interacting with
        // the soft keyboard.
        if(customView==null||!hasTextEditor(customView)){
            window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        this.window.setWindowAnimations(R.style.DialogAnimation);
        this.window.setContentView(R.layout.adsdk_accessibility_super_my_alert_dialog);
        DisplayMetrics metrics = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        LayoutParams params = window.getAttributes();
        // Screens larger than 240x320 px get a fixed width of 315 dp. For example, density 2.0
        // gives 630 px. Smaller screens use the full display width.
        if ((width > 240) && (height > 320)) {
            params.width = (int) (315.0f * density);
        } else {
            params.width = width;
        }
        params.gravity = Gravity.CENTER;
        params.height = LayoutParams.WRAP_CONTENT;

        // If setAttributes throws, the window keeps its previous attributes and setup continues.
        try {
            this.window.setAttributes(params);
        }
        catch (Exception e) {
        }
        this.window.setBackgroundDrawableResource(R.drawable.adsdk_accessibility_super_trans_piece);

        // An exception here is only printed, leaving whatever views were wired before the failure.
        try {
            installViews();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Before installContent() only the field is set, and setupTitle reads it later.
     */
    public void setTitle(CharSequence title){
        this.title=title;
        if(this.titleView!=null){
            this.titleView.setText(title);
        }
    }

    /**
     * Takes effect only when set before installContent(), because setupTitle is what adds the view
     * to the top panel.
     */
    public void setCustomTitle(View customTitleView){
        this.customTitleView=customTitleView;
    }

    public void setMessage(CharSequence message){
        this.messageText=message;
        if(this.messageView!=null){
            this.messageView.setText(message);
        }
    }

    /**
     * If the subtitle view exists, it is made visible even when hasTitle had hidden it.
     */
    public void setSubtitle(CharSequence subtitle) {
        this.subTitle = subtitle;
        if (this.subTitleView != null) {
            this.subTitleView.setVisibility(View.VISIBLE);
            this.subTitleView.setText(subtitle);
        }
    }

    /**
     * Before installContent() all views are null, so only the flag is stored. setupTitle calls
     * this again once the views exist.
     */
    public void setHasTitle(boolean hasTitle){
        this.hasTitle=hasTitle;
        if(hasTitle){
            if(this.topPanel!=null){
                this.topPanel.setBackgroundResource(R.drawable.adsdk_accessibility_super_dialog_title_bg);
            }
            if(this.titleView!=null){
                this.titleView.setVisibility(View.GONE);
            }
            if(this.subTitleView!=null){
                this.subTitleView.setVisibility(View.GONE);
            }
            if(this.logo1View!=null){
                this.logo1View.setVisibility(View.VISIBLE);
            }
            if(this.logo2View!=null){
                this.logo2View.setVisibility(View.VISIBLE);
            }
        }else{
            if(this.topPanel!=null){
                this.topPanel.setBackgroundDrawable(null);
            }
            if(this.titleView!=null){
                this.titleView.setVisibility(View.VISIBLE);
            }
            if(this.subTitleView!=null){
                this.subTitleView.setVisibility(View.VISIBLE);
            }
            if(this.logo1View!=null){
                this.logo1View.setVisibility(View.GONE);
            }
            if(this.logo2View!=null){
                this.logo2View.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Drops any earlier custom padding. For example, setCustomViewWithPadding followed by setView
     * leaves the container's own padding.
     */
    public void setView(View view){
        this.customView=view;
        this.hasCustomPadding=false;
    }

    public void setNoPaddingCustom(boolean noPaddingCustom){
        this.noPaddingCustom=noPaddingCustom;
    }
    public void setUseDefaultPadding(boolean useDefaultPadding){
        this.useDefaultPadding=useDefaultPadding;
    }

    /**
     * Read only in setupButtons, so a change after installContent() does not recolor the button.
     */
    public void setNegativeButtonEnabled(boolean negativeButtonEnabled) {
        this.negativeButtonEnabled = negativeButtonEnabled;
    }
    /**
     * When the button already exists, its background is switched at once.
     */
    public void setPositiveWarning(boolean positiveWarning) {
        this.positiveWarning = positiveWarning;
        if(positiveButton != null){
            int backgroundResId = this.positiveWarning ? R.drawable.adsdk_accessibility_super_dialog_right_button_warning_bg : R.drawable.adsdk_accessibility_super_dialog_right_button_bg;
            positiveButton.setBackgroundResource(backgroundResId);
        }
    }

    public void setCustomViewWithPadding(View customView, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.customView = customView;
        this.hasCustomPadding = true;
        this.customPaddingLeft = paddingLeft;
        this.customPaddingTop = paddingTop;
        this.customPaddingRight = paddingRight;
        this.customPaddingBottom = paddingBottom;
    }

    /**
     * A listener is wrapped into a handler message with what set to the button id and obj set to
     * the listener. An explicit Message takes priority over the listener. Any id other than the
     * three platform button ids throws IllegalArgumentException.
     */
    public void setButton(final int whichButton,CharSequence text,OnClickListener listener,Message msg){
        if((msg==null)&&(listener!=null)){
            msg=this.handler.obtainMessage(whichButton, listener);
        }

        switch(whichButton){
            case DialogInterface.BUTTON_POSITIVE:{
                this.positiveText=text;
                this.positiveMessage=msg;
                break;
            }
            case DialogInterface.BUTTON_NEGATIVE:{
                this.negativeText=text;
                this.negativeMessage=msg;
                break;
            }
            case DialogInterface.BUTTON_NEUTRAL:{
                this.neutralText=text;
                this.neutralMessage=msg;
                break;
            }
            default:{
                throw new IllegalArgumentException("Button does not exist");
            }
        }
    }

    public void setIconVisible(boolean iconVisible) {
        this.iconVisible=iconVisible;
    }

    /**
     * Returns null before installContent() or for an unknown id.
     */
    public Button getButton(final int whichButton) {
        switch(whichButton){
            case DialogInterface.BUTTON_POSITIVE:{
                return this.positiveButton;
            }
            case DialogInterface.BUTTON_NEGATIVE:{
                return this.negativeButton;
            }
            case DialogInterface.BUTTON_NEUTRAL:{
                return this.neutralButton;
            }
            default:
                break;
        }
        return null;
    }

    /**
     * Returns true only when the message scroll view consumed the key. This lets the caller fall
     * back to default key handling.
     */
    public boolean onKeyDown(final int keyCode,KeyEvent event){
        return (this.scrollView!=null)&&(this.scrollView.executeKeyEvent(event));
    }

    public boolean onKeyUp(final int keyCode, KeyEvent event) {
        return (this.scrollView != null) && (this.scrollView.executeKeyEvent(event));
    }
    /**
     * Set from AlertParams.resizeEnabled. When false, adjustWindowHeight does nothing.
     */
    public boolean resizeEnabled=false;
    /**
     * Caps the dialog window at 60% of the display height. For example, a 1920 px display gives
     * 1152 px. The work is posted to a handler on the current thread's looper, so it runs after
     * messages already queued.
     */
    public void adjustWindowHeight(){
        if(!this.resizeEnabled)
            return;

        // 必须是Activity的Window才去调整窗口大小
        Context context = this.context;
        if(!(context instanceof Activity)){
            return;
        }

        // A missing window manager or display gives height 0, which skips the resize.
        Display display=((Activity)context).getWindowManager()!=null?((Activity)this.context).getWindowManager().getDefaultDisplay():null;
        int height=display!=null?display.getHeight():0;

        if(height>0&&this.dialogInterface!=null&&this.dialogInterface instanceof Dialog){
            Window window=((Dialog)this.dialogInterface).getWindow();
            // 最多显示6/10的高度
            int showHeight=height*6/10;

            Handler handler=new ResizeHandler(){
                @Override
                public void handleMessage(Message msg){
                    if(msg.obj!=null){
                        Window window=(Window)msg.obj;
                        View parent=window.findViewById(R.id.parentPanel);
                        if(parent!=null){
                            // A panel taller than the cap (arg1) gets the cap. Otherwise the
                            // window takes the panel's measured height, both at the panel's
                            // current width.
                            if(parent.getHeight()>msg.arg1){
                                window.setLayout(parent.getWidth(), msg.arg1);
                            }else{
                                window.setLayout(parent.getWidth(),parent.getMeasuredHeight());
                            }
                        }
                    }
                }
            };
            // arg1 carries the height cap and obj carries the dialog's window.
            handler.sendMessage(handler.obtainMessage(0,showHeight,0,window));
        }
    }

    /**
     * 安装视图
     */
    private void installViews(){
        // Order matters. setupMessage may move the list view into the content panel, the custom
        // view is added after title and buttons, and the default padding and adapter are applied
        // last.
        final LinearLayout contentPanel=(LinearLayout)this.window.findViewById(R.id.contentPanel);
        this.setupMessage(contentPanel);
        this.setupButtons();
        this.setupTitle();
        if(this.customView!=null){
            final FrameLayout customPanel=(FrameLayout)this.window.findViewById(R.id.customPanel);
            customPanel.setVisibility(View.VISIBLE);
            if(this.transparentPanel){
                window.findViewById(R.id.parentPanel).setBackgroundColor(window.getContext().getResources().getColor(android.R.color.transparent));
            }
            LinearLayout customViewContainer=(LinearLayout)window.findViewById(R.id.custom_view);
            LinearLayout parentPanel=(LinearLayout)window.findViewById(R.id.parentPanel);
            // The parent panel's layout params must be FrameLayout params, or the cast throws.
            android.widget.FrameLayout.LayoutParams fp=(android.widget.FrameLayout.LayoutParams)parentPanel.getLayoutParams();
            if(this.noPaddingCustom){
                customViewContainer.setPadding(0,0,0,0);
                fp.leftMargin=0;
                fp.rightMargin=0;
                parentPanel.setLayoutParams(fp);
            }
            final LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
            if(!this.matchParentWidth){
                lp.width= LayoutParams.WRAP_CONTENT;
            }
            lp.gravity= Gravity.CENTER;
            customViewContainer.addView(this.customView,lp);
            // Applied after the zero padding above, so explicit custom padding overrides
            // noPaddingCustom.
            if(this.hasCustomPadding){
                customViewContainer.setPadding(this.customPaddingLeft,this.customPaddingTop,this.customPaddingRight,this.customPaddingBottom);
            }
            // With a list also shown, weight 0 keeps the custom panel from competing for extra
            // height with the list's content panel.
            if(this.listView!=null){
                ((LinearLayout.LayoutParams)customPanel.getLayoutParams()).weight = 0;
            }
        }else{
            this.window.findViewById(R.id.customPanel).setVisibility(View.GONE);
        }
        // 18 dp on the sides and 16 dp at the bottom. Because this runs after the custom padding,
        // it replaces that padding on custom_view.
        if(this.useDefaultPadding){ // 统一dialog内容的padding
            int paddingSide = ScreenUtils.dipToPx(context, 18);
            int paddingBottom = ScreenUtils.dipToPx(context, 16);
            window.findViewById(R.id.custom_view).setPadding(paddingSide, 0, paddingSide, paddingBottom);
            window.findViewById(R.id.contentPanel).setPadding(paddingSide, 0, paddingSide, paddingBottom);
        }
        if (this.listView != null) {
            if (this.listAdapter != null) {
                this.listView.setAdapter(this.listAdapter);
                // The checked item is set only after the adapter is attached, so the position
                // exists in the list.
                if (this.checkedItem > -1) {
                    this.listView.setItemChecked(this.checkedItem, true);
                    this.listView.setSelection(this.checkedItem);
                }
            }
        }
    }

    /**
     * Returns false only when there is no custom title and the text title is empty, in which case
     * the whole top panel is hidden.
     */
    private boolean setupTitle(){
        topPanel = (LinearLayout) window.findViewById(R.id.topPanel);
        if (customTitleView !=  null) {
            // Add the custom title view directly to the topPanel layout
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
            topPanel.addView(customTitleView, lp);
            // Hide the title template
            View titleTemplate = window.findViewById(R.id.title_template);
            titleTemplate.setVisibility(View.GONE);
        } else {
            // TextUtils.isEmpty treats null and "" alike, so either one hides the title area.
            final boolean hasTextTitle=!TextUtils.isEmpty(this.title);
            if(!hasTextTitle){
                window.findViewById(R.id.title_template).setVisibility(View.GONE);
                topPanel.setVisibility(View.GONE);
                return false;

            }else{
                titleView = (TextView) window.findViewById(R.id.alertTitle);
                titleView.setText(title);
                if (!TextUtils.isEmpty(subTitle)) {
                    subTitleView = (TextView) window.findViewById(R.id.alertTitle2);
                    subTitleView.setVisibility(View.VISIBLE);
                    subTitleView.setText(subTitle);
                }
                logo1View = window.findViewById(R.id.logo1);
                logo2View = window.findViewById(R.id.logo2);
                // Reapplies hasTitle now that the views exist. With true, the title texts just set
                // are hidden and the logos shown.
                setHasTitle(hasTitle);
                return true;
            }
        }
        return true;
    }

    /**
     * Shows one of the two scroll views and caps its height. It then either shows the message, or
     * removes the message and puts the list view in the scroll view's place, or hides the content
     * panel when there is neither.
     */
    private void setupMessage(LinearLayout contentPanel){
        // 切换显示的ScrollView，显示形式有变化
        if(alternateLayout){
            window.findViewById(R.id.scrollView).setVisibility(View.GONE);
            window.findViewById(R.id.scrollView2).setVisibility(View.VISIBLE);
        }else{
            window.findViewById(R.id.scrollView2).setVisibility(View.GONE);
            window.findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
        }
        this.scrollView=(ScrollView)window.findViewById(alternateLayout?R.id.scrollView2:R.id.scrollView);
        this.scrollView.setFocusable(false);
        // This runs on every layout pass, because the listener is never removed. The cap is 60% of
        // the screen height minus 140 dp. For example, 1920 px at density 3 gives 1152 - 420 = 732
        // px. Shorter content keeps its own height.
        this.scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View view = scrollView.getChildAt(0);
                if (view != null) {
                    int height = view.getHeight();
                    int maxHeight = (int) (ScreenUtils.getScreenHeightPixels(context) * 0.6f - ScreenUtils.dipToPx(context, 140.0f));
                    int heightLimit = height > maxHeight ? maxHeight : height;
                    com.cmcm.ad.ui.util.ScreenUtils.setViewSize(scrollView, -3, heightLimit);
                }
            }
        });
        this.horizontalScrollView=(HorizontalScrollView)window.findViewById(R.id.horizontalScrollView);
        this.horizontalScrollView.setFocusable(false);

        this.messageView=(TextView)window.findViewById(alternateLayout?R.id.message2:R.id.message);
        // If the chosen message view is missing, the method returns before any list placement.
        if(this.messageView==null){
            return;
        }
        if(this.messageText!=null){
            this.messageView.setText(this.messageText);
            if(alternateLayout){
                window.findViewById(R.id.horizontalScrollView).setBackgroundDrawable(null);
            }else{
                // With a message present, the background of the message's scroll container is
                // removed.
                window.findViewById(R.id.scrollView).setBackgroundDrawable(null);
            }

        }else{ // 实现隐藏消息内容,并显示listview的数据
            messageView.setVisibility(View.GONE);
            if(alternateLayout){
                // In the alternate layout the message sits inside the horizontal scroll view, so
                // both layers are removed.
                horizontalScrollView.removeView(messageView);
                scrollView.removeView(horizontalScrollView);
            }else{
                scrollView.removeView(messageView);
            }
            // The list takes the scroll container's background and replaces the scroll view. The
            // content panel gets height 0 and weight 1, so it fills the space left by the title
            // and buttons.
            if(this.listView!=null){
                if(alternateLayout){
                    listView.setBackgroundDrawable(horizontalScrollView.getBackground());
                }else{
                    listView.setBackgroundDrawable(scrollView.getBackground());
                }
                contentPanel.removeView(window.findViewById(alternateLayout?R.id.scrollView2:R.id.scrollView));
                contentPanel.addView(listView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
                contentPanel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,0,1));
            }else{
                contentPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each bit records a visible button. For example, only negative gives 2, so that button is
     * styled full width. Positive plus neutral gives 5, which gets no single-button styling.
     * Returns false only when no button has text.
     */
    private boolean setupButtons(){
        int BIT_BUTTON_POSITIVE=1;
        int BIT_BUTTON_NEGATIVE=2;
        int BIT_BUTTON_NEUTRAL=4;
        int whichButtons=0;
        this.positiveButton=(Button)this.window.findViewById(R.id.button1);
        // The shared listener is attached even to hidden buttons. It compares the clicked view
        // against each field to find which button was tapped.
        this.positiveButton.setOnClickListener(this.buttonListener);

        if(TextUtils.isEmpty(this.positiveText)){
            this.positiveButton.setVisibility(View.GONE);
        }else{
            this.positiveButton.setText(this.positiveText);
            this.positiveButton.setVisibility(View.VISIBLE);
            int imageId = positiveWarning ? R.drawable.adsdk_accessibility_super_dialog_right_button_warning_bg : R.drawable.adsdk_accessibility_super_dialog_right_button_bg_new;
            this.positiveButton.setBackgroundResource(imageId);
            whichButtons=whichButtons|BIT_BUTTON_POSITIVE;
        }

        this.negativeButton=(Button)this.window.findViewById(R.id.button2);
        this.negativeButton.setOnClickListener(this.buttonListener);
        if(TextUtils.isEmpty(this.negativeText)){
            this.negativeButton.setVisibility(View.GONE);
            window.findViewById(R.id.btn2_solid_split_line).setVisibility(View.GONE);
        }else{
            this.negativeButton.setText(this.negativeText);
            this.negativeButton.setVisibility(View.VISIBLE);
            // Chooses the text color from negativeButtonEnabled.
            int blue = negativeButtonEnabled ?R.color.adsdk_dialog_text_normal :R.color.adsdk_dialog_text_disable;
            this.negativeButton.setTextColor(context.getResources().getColor(blue));
            whichButtons=whichButtons|BIT_BUTTON_NEGATIVE;
        }

        this.neutralButton=(Button)this.window.findViewById(R.id.button3);
        this.neutralButton.setOnClickListener(this.buttonListener);
        if(TextUtils.isEmpty(this.neutralText)){
            this.neutralButton.setVisibility(View.GONE);
            window.findViewById(R.id.btn3_solid_split_line).setVisibility(View.GONE);
        }else{
            this.neutralButton.setText(this.neutralText);
            this.neutralButton.setVisibility(View.VISIBLE);
            whichButtons=whichButtons|BIT_BUTTON_NEUTRAL;
        }
        if(whichButtons==BIT_BUTTON_POSITIVE){
            styleSingleButton(this.positiveButton);
        }else if(whichButtons==BIT_BUTTON_NEGATIVE){
            styleSingleButton(this.negativeButton);
        }else if(whichButtons==BIT_BUTTON_NEUTRAL){
            styleSingleButton(this.neutralButton);
        }
        View buttonPanel=this.window.findViewById(R.id.buttonPanel);
        // With no buttons, the button panel and the line above it are hidden.
        if(whichButtons==0){
            buttonPanel.setVisibility(View.GONE);
            window.findViewById(R.id.bottom_solid_split_line).setVisibility(View.GONE);
        }
        return whichButtons==0?false:true;
    }

    /**
     * Both split lines are hidden whichever button is the single one, and the button is stretched
     * to full width.
     */
    private void styleSingleButton(Button button){
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) button.getLayoutParams();
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.width=LayoutParams.MATCH_PARENT;
        button.setLayoutParams(lp);
        window.findViewById(R.id.btn2_solid_split_line).setVisibility(View.GONE);
        window.findViewById(R.id.btn3_solid_split_line).setVisibility(View.GONE);
    }

    /**
     * A tap on a button with a stored message sends a copy, then queues a dismiss unless that
     * button's flag is off. Without a stored message, dismiss stays true, so the tap only closes
     * the dialog. Both messages go to the same handler, so the listener runs before the dismiss.
     */
    View.OnClickListener buttonListener=new View.OnClickListener(){
        @Override
        public void onClick(View v){
            Message msg=null;
            boolean dismiss=true;
            if((v==DownloadAlertController.this.positiveButton)&&DownloadAlertController.this.positiveMessage!=null){
                // A sent message is recycled after handling, so a copy is sent and the template
                // stays valid for the next tap.
                msg=Message.obtain(DownloadAlertController.this.positiveMessage);
                dismiss=positiveDismiss;
            }else if((v==DownloadAlertController.this.negativeButton)&&DownloadAlertController.this.negativeMessage!=null){
                msg=Message.obtain(DownloadAlertController.this.negativeMessage);
                dismiss=negativeDismiss;
            }else if((v==DownloadAlertController.this.neutralButton)&&DownloadAlertController.this.neutralMessage!=null){
                msg=Message.obtain(DownloadAlertController.this.neutralMessage);
                dismiss=neutralDismiss;
            }

            if(msg!=null){
                msg.sendToTarget();
            }
            if(dismiss){
                DownloadAlertController.this.handler.obtainMessage(BUTTON_DISMISS, DownloadAlertController.this.dialogInterface).sendToTarget();
            }
        }
    };

    /**
     * ListView subtype that the list layout must inflate to, carrying a flag that createListView
     * sets.
     */
    public static class RecycleListView extends ListView {
        boolean recycleEnabled = true;

        public RecycleListView(Context context) {
            super(context);
        }

        public RecycleListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public RecycleListView(Context context, AttributeSet attrs,
                               int defStyle) {
            super(context, attrs, defStyle);
        }
    }

    /**
     * Empty Handler subtype. adjustWindowHeight subclasses it anonymously to do the resize.
     */
    private static class ResizeHandler extends Handler {

    }

    // 处理按钮事件的Handler，持有对话框的弱引用
    private static final class ButtonHandler extends Handler {
        /**
         * Held weakly, so pending messages do not keep the dialog alive. Once it is collected,
         * click messages are dropped.
         */
        private WeakReference<DialogInterface> dialogRef;

        public ButtonHandler(DialogInterface di) {
            dialogRef = new WeakReference<DialogInterface>(di);
        }

        /**
         * Ignores messages whose obj is null. A click message calls its listener with the dialog
         * from the weak reference. A dismiss message dismisses the dialog carried in obj.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg != null && msg.obj != null) {
                switch (msg.what) {
                    case DialogInterface.BUTTON_POSITIVE:
                    case DialogInterface.BUTTON_NEGATIVE:
                    case DialogInterface.BUTTON_NEUTRAL:
                        if (dialogRef != null) {
                            DialogInterface di = dialogRef.get();
                            if (di != null) {
                                ((OnClickListener) msg.obj).onClick(di, msg.what);
                            }
                        }
                        break;
                    case BUTTON_DISMISS:
                        ((DialogInterface) msg.obj).dismiss();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
