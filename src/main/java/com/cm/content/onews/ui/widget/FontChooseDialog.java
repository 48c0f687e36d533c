/*
 * Shows a dialog for choosing one of four font sizes, numbered 1 to 4 with 2 as normal, and
 * previews each choice live before it is saved. Builder.build inflates the layout, reads the saved
 * size from PrefsStore and wires the click and key listeners. Tapping a row sets the Builder's
 * selectedSize, redraws the radio icons through updateSelection and posts that size through
 * EventDispatcher. The Done button writes selectedSize to PrefsStore and dismisses the dialog. The
 * Back key instead posts the stored size again, so the previewed size is reverted to the saved
 * one.
 */
package com.cm.content.onews.ui.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cm.content.onews.icon.PrefsStore;
import com.cm.content.onews.logging.Logger2;
import com.special.news.R;
import com.special.news.event.EventDispatcher;

/**
 * A plain Dialog subclass; all setup happens in Builder.build, so create it through the Builder.
 */
public class FontChooseDialog extends Dialog {
    
    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {
        /**
         * View references are filled in by build and read later by updateSelection, so build must
         * run before any selection is drawn.
         */
        private ImageView smallIcon;
        private ImageView normalIcon;
        private ImageView largeIcon;
        private ImageView xLargeIcon;
        private LinearLayout smallLayout;
        private LinearLayout normalLayout;
        private LinearLayout largeLayout;
        private LinearLayout xLargeLayout;
        private Button doneButton;
        private Context context;
        // 2 means normal
        private int selectedSize = 2;
        
        /**
         * The context is kept for inflating the layout, creating the dialog and reaching
         * PrefsStore in the listeners.
         */
        public Builder(Context context) {
            this.context = context;
        }
        
        /**
         * Create the custom dialog
         */
        @SuppressLint("Override")
        public FontChooseDialog build() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final FontChooseDialog dialog = new FontChooseDialog(context, R.style.Sdk_Dialog);
            // The layout is inflated with no parent, so the full-size LayoutParams are passed in
            // the following addContentView call.
            View layout = inflater.inflate(R.layout.news_onews__dialog_font_choose, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            
            // These lookups must come before the listeners and the initial updateSelection call,
            // which use these views.
            smallLayout = (LinearLayout) layout.findViewById(R.id.ll_small);
            normalLayout = (LinearLayout) layout.findViewById(R.id.ll_normal);
            largeLayout = (LinearLayout) layout.findViewById(R.id.ll_large);
            xLargeLayout = (LinearLayout) layout.findViewById(R.id.ll_x_large);
            smallIcon = (ImageView) layout.findViewById(R.id.iv_small);
            normalIcon = (ImageView) layout.findViewById(R.id.iv_normal);
            largeIcon = (ImageView) layout.findViewById(R.id.iv_large);
            xLargeIcon = (ImageView) layout.findViewById(R.id.iv_x_large);
            
            // Each row sets selectedSize, redraws the icons and posts the size for a live preview;
            // nothing is written to prefs until Done is pressed.
            smallLayout.setOnClickListener(new android.view.View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    selectedSize = 1;
                    updateSelection(context, selectedSize);
                    // post the new font size
                    EventDispatcher.postFontStyle(selectedSize);
                }
            });
            
            normalLayout.setOnClickListener(new android.view.View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    selectedSize = 2;
                    updateSelection(context, selectedSize);
                    EventDispatcher.postFontStyle(selectedSize);
                }
            });
            
            largeLayout.setOnClickListener(new android.view.View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    selectedSize = 3;
                    updateSelection(context, selectedSize);
                    EventDispatcher.postFontStyle(selectedSize);
                }
            });
            
            xLargeLayout.setOnClickListener(new android.view.View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    selectedSize = 4;
                    updateSelection(context, selectedSize);
                    EventDispatcher.postFontStyle(selectedSize);
                }
            });
            
            // initialize the selected size
            selectedSize = PrefsStore.getInstance(context).getFontSize();
            // The saved size decides the first checked icon. Any stored value outside 1 to 4
            // leaves the icons as the layout defines them, while selectedSize keeps that value, so
            // Done would write it back unchanged.
            switch (selectedSize) {
                case 1:
                    updateSelection(context, 1);
                    break;
                case 2:
                    updateSelection(context, 2);
                    break;
                case 3:
                    updateSelection(context, 3);
                    break;
                case 4:
                    updateSelection(context, 4);
                    break;
                default:
                    break;
            }
            doneButton = (Button) layout.findViewById(R.id.btn_done);
            // Done is the only path here that persists the choice. It stores whatever selectedSize
            // holds at that moment, which is either the last tapped row or the value loaded from
            // prefs.
            doneButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        // store the setting to prefs
                        PrefsStore.getInstance(context).setFontSize(selectedSize);
                        dialog.dismiss();
                    }
                }
            });
            
            // On Back the stored size is re-posted, which undoes any unsaved preview. For example,
            // a stored 2 and a tapped 4 post 4, then Back posts 2.
            dialog.setOnKeyListener(new OnKeyListener() {
                
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // onKey fires for both key down and key up, so checking ACTION_UP posts
                        // once per press.
                        if (event.getAction() == KeyEvent.ACTION_UP) {  
                            Logger2.logFont("dialog---->come on!");
                            EventDispatcher.postFontStyle(PrefsStore.getInstance(context).getFontSize());
                        } 
                    } 
                    // Returning false leaves the key unconsumed, so the dialog still handles Back
                    // itself after the revert is posted.
                    return false;
                }
            });
            
            dialog.setContentView(layout);
            return dialog;
        }
        
        /**
         * Checks exactly the icon for size and unchecks the other three. For example, size 3
         * checks largeIcon only. Any other value changes no icon.
         */
        private void updateSelection(Context context,int size) {
            int checked = R.drawable.news_onews_sdk_radio_checked;
            int unchecked = R.drawable.news_onews_sdk_radio_unchecked;
            switch (size) {
                case 1:
                    smallIcon.setImageResource(checked);
                    normalIcon.setImageResource(unchecked);
                    largeIcon.setImageResource(unchecked);
                    xLargeIcon.setImageResource(unchecked);
                    break;
                case 2:
                    smallIcon.setImageResource(unchecked);
                    normalIcon.setImageResource(checked);
                    largeIcon.setImageResource(unchecked);
                    xLargeIcon.setImageResource(unchecked);
                    break;
                case 3:
                    smallIcon.setImageResource(unchecked);
                    normalIcon.setImageResource(unchecked);
                    largeIcon.setImageResource(checked);
                    xLargeIcon.setImageResource(unchecked);
                    break;
                case 4:
                    smallIcon.setImageResource(unchecked);
                    normalIcon.setImageResource(unchecked);
                    largeIcon.setImageResource(unchecked);
                    xLargeIcon.setImageResource(checked);
                    break;
                default:
                    break;
            }
            
        }
    }
    
    /**
     * The theme is a style resource id; build passes R.style.Sdk_Dialog.
     */
    public FontChooseDialog(Context context, int theme) {
        super(context, theme);
    }
    
}
