/*
 * Shows saved detection records as rows of account, date and state, in one of two modes. In normal
 * mode a row shows its state text, and tapping the row opens the detail screen. In auto mode the
 * state text gives way to a delete icon that updates the account in the search cache and notifies
 * the listener. Changing the mode or the records rebinds every row.
 */
package com.special.accountdetect.detectlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.special.accountdetect.DetectDetailActivity;
import com.special.accountdetect.DetectMainActivity;
import com.special.accountdetect.R;
import com.special.accountdetect.bean.DetectRecord;
import com.special.accountdetect.util.PwnCache;

import java.util.List;

/**
 * Adapter of detect history
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryHolder> {
    private Context context;
    /**
     * Held by reference from the constructor; setRecords refills this same list, so the caller's
     * list changes too. If it is null, the count is 0 and setRecords does nothing.
     */
    private List<DetectRecord> records;
    private int detectType;
    private boolean autoMode = false;
    private DetectMainActivity.HistoryChangeListener listener;

    public HistoryAdapter(Context context, List<DetectRecord> records, int detectType) {
        this.detectType = detectType;
        this.records = records;
        this.context = context;
    }

    @Override
    public HistoryAdapter.HistoryHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {
        return new HistoryHolder(LayoutInflater.from(context).inflate(R.layout.item_detect_history_view,parent,false));
    }

    @Override
    public void onBindViewHolder(HistoryAdapter.HistoryHolder holder, int position) {
        holder.bind(records.get(position));
    }

    @Override
    public int getItemCount() {
        return records==null?0:records.size();
    }

    public void setRecords(List<DetectRecord> records){
        if (this.records!=null) {
            this.records.clear();
            this.records.addAll(records);
            notifyDataSetChanged();
        }
    }

    public void setAutoMode(boolean autoMode){
        this.autoMode = autoMode;
        notifyDataSetChanged();
    }

    public void setListener(DetectMainActivity.HistoryChangeListener listener) {
        this.listener = listener;
    }

    public class HistoryHolder extends RecyclerView.ViewHolder{
        TextView accountView;
        TextView dateView;
        TextView stateView;
        ImageView stateIcon;
        RelativeLayout rootLayout;

        public HistoryHolder(@NonNull View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.ll_history_root);
            accountView = itemView.findViewById(R.id.history_account);
            dateView = itemView.findViewById(R.id.history_date);
            stateView = itemView.findViewById(R.id.history_account_state);
            stateIcon = itemView.findViewById(R.id.iv_item_state_icon);
        }

        public void bind(final DetectRecord record){
            if (record==null) return;
            accountView.setText(record.getAccount());
            dateView.setText(record.getDate());
            // Holders are reused, so each branch sets visibility, icon and click listener anew;
            // skipping any one would leave the other mode's state on a recycled row.
            if (autoMode) {
                stateView.setVisibility(View.GONE);
                stateIcon.setVisibility(View.VISIBLE);
                stateIcon.setBackgroundResource(R.drawable.icon_auto_detect_list_del);
                stateIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marks the account in PwnCache with false; this row is not removed here,
                        // so the listener is what lets the owner reload the list.
                        PwnCache.getInstance(context).updateSearchModel(record.getAccount(), false);
                        if (listener!=null){
                            listener.onChanged();
                        }
                    }
                });
            }else{
                stateView.setVisibility(View.VISIBLE);
                stateView.setText(record.getState());
                // When isLeaked is true the text gets 0xff25c384 and the arrow is hidden;
                // otherwise it gets 0xffff675d and the arrow shows.
                int color = record.isLeaked()?0xff25c384:0xffff675d;
                stateView.setTextColor(color);
                stateIcon.setVisibility(record.isLeaked()?View.GONE:View.VISIBLE);
                stateIcon.setBackgroundResource(R.drawable.account_detect_danger_arrow);
                // setOnClickListener makes the view clickable even when given null, so
                // setClickable(false) has to follow it to keep the arrow inert.
                stateIcon.setOnClickListener(null);
                stateIcon.setClickable(false);
            }
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail screen in either mode, passing the adapter's detectType and
                    // the fixed value 2.
                    DetectDetailActivity.startDetail(context, record.getAccount(), detectType, 2);
                }
            });
        }
    }
}
