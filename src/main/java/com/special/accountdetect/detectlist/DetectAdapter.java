/*
 * Renders a mixed list of detection results in a RecyclerView, choosing one of five layouts per
 * row. getItemViewType returns each item's own viewType field, and RecyclerView hands that number
 * to onCreateViewHolder, which inflates the matching layout and holder. onBindViewHolder then
 * casts the item to the class that goes with that holder, so each item class must carry the
 * viewType its constructor sets. The adapter owns the list and replaces it only through setItems.
 */
package com.special.accountdetect.detectlist;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.special.accountdetect.R;
import com.special.accountdetect.bean.CountItem;
import com.special.accountdetect.bean.DangerTip;
import com.special.accountdetect.bean.DetectItem;
import com.special.accountdetect.bean.LeakItem;
import com.special.accountdetect.bean.SafeHeader;
import com.special.accountdetect.bean.SafeTip;

import java.util.ArrayList;
import java.util.List;

public class DetectAdapter extends RecyclerView.Adapter {
    /**
     * The adapter's own copy; setItems refills it rather than keeping the caller's list, so later
     * changes to that list do not reach the view.
     */
    private List<DetectItem> items = new ArrayList<>();

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // These numbers match the constants each DetectItem subclass assigns in its constructor.
        switch (viewType){
            case 1:
                return new CountHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detect_count_view, parent, false));
            case 2:
                return new OutHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detect_out_view,parent,false));
            case 3:
                return new SafeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detect_safe_view, parent, false));
            case 4:
                return new DangerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detect_danger_view, parent,false));
            case 5:
                return new ContentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detect_content_view, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class, and each cast assumes the item at this position has the
        // class tied to its viewType, e.g. a CountItem at a position whose viewType is 1.
        if (holder instanceof CountHolder){
            ((CountHolder) holder).bind((CountItem) items.get(position));
        }else if (holder instanceof OutHolder){
            ((OutHolder) holder).bind((LeakItem) items.get(position));
        }else if(holder instanceof SafeHolder){
            ((SafeHolder) holder).bind((SafeHeader) items.get(position));
        }else if(holder instanceof DangerHolder){
            ((DangerHolder) holder).bind((DangerTip) items.get(position));
        }else if(holder instanceof ContentHolder){
            ((ContentHolder) holder).bind((SafeTip) items.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Clears then copies, so an empty list empties the view; notifyDataSetChanged rebinds every
     * row since no finer change is tracked.
     */
    public void setItems(List<DetectItem> items){
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    private class CountHolder extends RecyclerView.ViewHolder{
        TextView countView;
        public CountHolder(View itemView) {
            super(itemView);
            countView = itemView.findViewById(R.id.tv_count);
        }

        /**
         * Builds the title from a format resource with the count inserted, then styles the first
         * place the count's digits appear. E.g. count 12 gives "12"; if it sits at index 4, the
         * spans run from 4 to 6, making it 0xffdf625a, 50 dip and bold. If the digits are not
         * found, indexOf gives -1 and the text shows unstyled.
         */
        public void bind(CountItem item){
            String count = String.valueOf(item.count);
            String title = String.format(itemView.getContext().getString(R.string.detect_account_out_count_title), count);

            SpannableString sp = new SpannableString(title);
            int start = title.indexOf(count);//截取开始位置
            int end = start + count.length();
            if (start!= -1) {
                sp.setSpan(new ForegroundColorSpan(0xffdf625a), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//红
                sp.setSpan(new AbsoluteSizeSpan(50,true), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                sp.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//加粗
            }
            countView.setText(sp);
        }
    }

    private class OutHolder extends RecyclerView.ViewHolder{
        ImageView icon;
        TextView title;
        TextView time;
        TextView data;

        public OutHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            title = itemView.findViewById(R.id.tv_title);
            time = itemView.findViewById(R.id.tv_time);
            data = itemView.findViewById(R.id.tv_data);
        }

        /**
         * Null or empty strings become "", and when iconRes is 0 the image view is left unchanged.
         */
        public void bind(LeakItem item){
            if (item.iconRes!=0){
                icon.setImageResource(item.iconRes);
            }

            title.setText(TextUtils.isEmpty(item.title)?"":item.title);
            time.setText(TextUtils.isEmpty(item.breachDate)?"":item.breachDate);
            data.setText(TextUtils.isEmpty(item.data)?"":item.data);
        }
    }

    private class SafeHolder extends RecyclerView.ViewHolder{
        public SafeHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Nothing to bind; the row shows only what its layout inflates.
         */
        public void bind(SafeHeader item){

        }
    }

    private class DangerHolder extends RecyclerView.ViewHolder{
        public DangerHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Nothing to bind; as with the safe header, the row shows only its inflated layout.
         */
        public void bind(DangerTip item){

        }
    }

    private class ContentHolder extends RecyclerView.ViewHolder{
        ImageView icon;
        TextView title;
        TextView content;
        public ContentHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            title = itemView.findViewById(R.id.tv_title);
            content = itemView.findViewById(R.id.tv_content);
        }

        /**
         * A zero iconRes falls back to ic_detect_danger_tip_1, set as the background rather than
         * the image; null or empty texts show as empty.
         */
        public void bind(SafeTip item){
            icon.setBackgroundResource(item.iconRes==0?R.drawable.ic_detect_danger_tip_1:item.iconRes);
            title.setText(TextUtils.isEmpty(item.title)?"":item.title);
            content.setText(TextUtils.isEmpty(item.content)?"":item.content);
        }
    }
}
