/*
 * Shows a fixed list of four category types as selectable rows and reports taps to an outside
 * listener. The constructor fills the list with types 1 to 4, and onBindViewHolder labels each row
 * through PhotoScanner.getCategoryName and marks the row whose type equals selectedType. Every row
 * shares this adapter as its click listener and finds its item again through the position stored
 * as the view's tag.
 */
package com.special.picturerecovery.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.special.picturerecovery.R;
import com.special.picturerecovery.result.PhotoScanner;

import java.util.ArrayList;
import java.util.List;

public class ClassifyAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private List<ClassifyItem> items;
    private Context context;
    /**
     * Type of the highlighted row, compared with ClassifyItem.type rather than with a position, so
     * type 1 sits at position 0.
     */
    private int selectedType =1;
    public OnClassifySelectedListener onSelectedListener;
    public ClassifyAdapter(Context context,int selectedType) {
        this.context = context;
        this.selectedType = selectedType;
        items = new ArrayList<>();
        items.add(new ClassifyItem( 1));
        items.add(new ClassifyItem( 2));
        items.add(new ClassifyItem( 3));
        items.add(new ClassifyItem( 4));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ClassifyViewHolder classifyViewHolder = new ClassifyViewHolder(LayoutInflater.from(context).inflate(R.layout.pic_recovery_classify_item_layout, parent, false));
        // One listener serves all rows; onClick tells them apart by the tag set in
        // onBindViewHolder.
        classifyViewHolder.itemView.setOnClickListener(this);
        return classifyViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ClassifyItem classifyItem = items.get(position);
        ClassifyViewHolder classifyViewHolder = (ClassifyViewHolder) holder;
        classifyViewHolder.bind(classifyItem);
        classifyViewHolder.setSelectedState(selectedType == classifyItem.type);
        // Set on every bind because recycled views move between positions; onClick reads it back.
        classifyViewHolder.itemView.setTag(Integer.valueOf(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        Integer integer = (Integer) v.getTag();
        // Bounds check on the tag so a position outside the current list is ignored.
        if (integer>=0&&integer<items.size()){
            ClassifyItem classifyItem = items.get(integer);
            // onSelectedListener must be set before any row is tapped; it runs before selectedType
            // changes, and the new selection shows only on rows bound after this call.
            onSelectedListener.onSelected(classifyItem);
            selectedType = classifyItem.type;
        }
    }

    public static class ClassifyItem {
        public int type;

        ClassifyItem( int type) {
            this.type = type;
        }
    }
    public class ClassifyViewHolder extends RecyclerView.ViewHolder {
        TextView classifyText;
        ImageView selectedIcon;
        public ClassifyViewHolder(View itemView) {
            super(itemView);
            classifyText = itemView.findViewById(R.id.tv_classify_item);
            selectedIcon = itemView.findViewById(R.id.iv_classify_selected);
        }

        public void bind(ClassifyItem classifyItem) {
            classifyText.setText(PhotoScanner.getCategoryName(classifyItem.type));
        }

        /**
         * Selected rows get the accent text color and the visible check icon; other rows get the
         * grey color, and GONE removes the icon from layout.
         */
        public void setSelectedState(boolean selected){
            if (selected){
                classifyText.setTextColor(Color.parseColor("#276CE1"));
                selectedIcon.setVisibility(View.VISIBLE);
            }else {
                classifyText.setTextColor(Color.parseColor("#505050"));
                selectedIcon.setVisibility(View.GONE);
            }
        }
    }
    public interface OnClassifySelectedListener{
        public  void onSelected(ClassifyItem item);
    }
}
