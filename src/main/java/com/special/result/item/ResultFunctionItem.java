/*
 * Builds one function card for the result page and reports when it is shown and clicked. A caller
 * gets an item from create and then calls createView, which inflates the layout, fills in the
 * icon, title and button text, saves the card index as the priority index and reports a show
 * event. Tapping the button leaves the page and reports a click.
 */
package com.special.result.item;

import android.app.Activity;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.special.result.R;
import com.special.result.config.ResultCardSettings;
import com.special.result.report.FunctionCardReport;
import com.special.result.ui.WifiResultPageActivity;
import com.special.utils.Logger;

public class ResultFunctionItem {

    private Context context;
    private int pageId;
    private SparseBooleanArray shownCards = new SparseBooleanArray();
    /**
     * Nothing in this class assigns this field, so it keeps its default of 0; createView therefore
     * saves priority index 0 and reports card id 1.
     */
    private int cardIndex;

    public static ResultFunctionItem create(Context context, int pageId) {
        ResultFunctionItem shortcut = new ResultFunctionItem();
        shortcut.context = context;
        shortcut.pageId = pageId;

        Logger.error("NewResultFunctonItem:CREATE()\uff0c mSparseBooleanArray="+ shortcut.shownCards.toString());
        return shortcut;
    }

    public View createView() {
        // Inflated with no parent view, so the caller must attach the returned view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.result_function_item, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.cover_icon);
        TextView title = (TextView) view.findViewById(R.id.title_tx);
        TextView button = (TextView) view.findViewById(R.id.button_tx);

        imageView.setImageResource(getIconRes(cardIndex));
        title.setText(getTitleRes(cardIndex));
        button.setText(getButtonTextRes(cardIndex));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCardClicked(cardIndex);
            }
        });

        ResultCardSettings.getInstance().setPriorityIndex(cardIndex);
        reportCardAction(true, cardIndex);

        return  view;
    }

    private void onCardClicked(int index){
        // The context must be an Activity. The result page goes through its own back handling, any
        // other activity is finished, and a context that is not an Activity fails the cast.
        if (context instanceof WifiResultPageActivity) {
            ((WifiResultPageActivity) context).handleBack();
        } else{
            ((Activity) context).finish();
        }
        reportCardAction(false, index);
    }

    private int getIconRes(int index) {
        return R.drawable.result_page_item_card_permission;
    }

    private int getTitleRes(int index) {
        return R.string.resultpage_card_title_default;
    }

    private int getButtonTextRes(int index) {
        return R.string.resultpage_card_btn_default;
    }

    // Action 1 means shown, 2 means clicked.
    private void reportCardAction(boolean isShow, int index){
        FunctionCardReport report = new FunctionCardReport();
        report.setPageId(pageId);
        report.setAction(isShow ? 1 : 2);
        report.setCardId(index + 1);
        report.report();
    }
}
