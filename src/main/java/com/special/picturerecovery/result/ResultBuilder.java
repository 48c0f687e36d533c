package com.special.picturerecovery.result;

import android.content.Context;

import com.special.picturerecovery.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the rows of the photo recovery grid for each state of the scan. The header and the tab
 * row are the same instances every time, so the count and the chosen category and order stay.
 */
public class ResultBuilder {

    private final Context context;
    private final ProgressItem progressItem = new ProgressItem();
    private final HumanScanItem tabItem = new HumanScanItem();

    public ResultBuilder(Context context) {
        this.context = context;
        progressItem.scanText = context.getString(R.string.picture_recovery_scanning);
        progressItem.personText = context.getString(R.string.picture_recovery_scanning_person);
        progressItem.scanMessages = context.getResources().getStringArray(R.array.picture_recovery_scan_tips);
    }

    public void setProgressCount(int count) {
        progressItem.count = count;
    }

    public void setProgressState(int state) {
        progressItem.state = state;
    }

    /** The photo group the tab shows: 1 all, 2 people, 3 social apps, 4 others. */
    public int getCategory() {
        return tabItem.category;
    }

    /** The order the tab shows: 1/2 by time, 3/4 by size, 5 the people list as found. */
    public int getOrder() {
        return tabItem.order;
    }

    /** The header, with the current count and status. */
    public ProgressItem showCurrentResults() {
        return progressItem;
    }

    public List<ResultItem> showError() {
        List<ResultItem> items = new ArrayList<>();
        items.add(progressItem);
        items.add(text(R.string.picture_recovery_error));
        return items;
    }

    public List<ResultItem> showNoPermission() {
        List<ResultItem> items = new ArrayList<>();
        items.add(new ScanHintItem());
        return items;
    }

    public List<ResultItem> showProgressList() {
        List<ResultItem> items = new ArrayList<>();
        items.add(progressItem);
        items.add(tabItem);
        items.add(new TipItem());
        return items;
    }

    public List<ResultItem> showEmpty() {
        List<ResultItem> items = new ArrayList<>();
        items.add(progressItem);
        items.add(tabItem);
        items.add(text(R.string.picture_recovery_empty));
        return items;
    }

    /** Photos take one of the four columns, every other row the whole width. */
    public List<ResultItem> showResults(List<? extends ResultItem> results) {
        List<ResultItem> items = new ArrayList<>();
        items.add(progressItem);
        TitleItem tip = new TitleItem();
        tip.title = context.getString(R.string.picture_recovery_result_tip);
        items.add(tip);
        items.add(tabItem);
        for (ResultItem item : results) {
            item.spanSize = item instanceof PhotoFile ? 1 : ResultItem.FULL_ROW;
            items.add(item);
        }
        return items;
    }

    private TextItem text(int resId) {
        TextItem item = new TextItem();
        item.text = context.getString(resId);
        return item;
    }
}
