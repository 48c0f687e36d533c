/*
 * Adapts a list of PermissionItemBean into RecyclerView rows, each shown by a PermissionItemView,
 * and appends one extra blank white footer row after the last item. getItemCount reports one more
 * than the list size and getItemViewType marks the position equal to the list size as the footer,
 * so onCreateViewHolder builds a plain View for it and onBindViewHolder skips it. setState changes
 * the fixed state of one item and refreshes only that row, using getItem for bounds checking.
 */
package com.alterel.security.accessibilitysuper.ui.view.scanresult;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alterel.security.accessibilitysuper.modle.rulebean.PermissionItemBean;
import com.alterel.security.accessibilitysuper.onekeyfixpermissions.OneKeyProcessListener;
import com.alterel.security.accessibilitysuper.ui.view.PermissionItemView;

import java.util.ArrayList;

/***
 * RecyclerView 适配器
 *
 */
public class ScanResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OneKeyProcessListener {

    /**
     * View type for the footer row; every other position keeps the adapter's default type, so the
     * two never collide.
     */
    public static final int TYPE_FOOTER_VIEW = 1;
    private ArrayList<PermissionItemBean> mList;
    private Context mContext;

    /**
     * A null list becomes an empty list, so mList is never null; a non-null list is stored as
     * given, not copied.
     */
    public ScanResultAdapter(ArrayList<PermissionItemBean> data, Context context) {
        if (data != null) {
            this.mList = data;
        } else {
            this.mList = new ArrayList<>();
        }
        this.mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at index list size, e.g. with 3 items positions 0 to 2 are permission
        // rows and position 3 is the footer.
        if (position == mList.size()) {//最后一个view是FooterView
            return TYPE_FOOTER_VIEW;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER_VIEW) {
            // The footer is as wide as its parent and a fixed 500 pixels tall.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 500);
            View view = new View(mContext);
            view.setBackgroundColor(Color.WHITE);
            view.setLayoutParams(params);
            return new FooterViewHolder(view);
        }
        return new PermissionItemViewHolder(new PermissionItemView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders have nothing to bind, and returning here keeps mList.get from being
        // called with the out-of-range footer position.
        if (holder == null || !(holder instanceof PermissionItemViewHolder)) {
            return;
        }
        PermissionItemBean permissionItemBean = mList.get(position);
        ((PermissionItemViewHolder) holder).permissionItemView.setPermissionItemData(permissionItemBean);
    }

    @Override
    public int getItemCount() {
        // An empty list still yields one row: the footer alone.
        return mList.size() + 1;
    }//最后加一个FooterView

    /**
     * Item count without the footer.
     */
    public int getRealItemCount() {
        return mList.size();
    }

    /**
     * Out-of-range indexes, including the footer position, give null instead of throwing.
     */
    public PermissionItemBean getItem(int index) {
        if (index >= 0 && index < mList.size())
            return mList.get(index);
        return null;
    }

    /**
     * 设置指定索引指定权限的已修复或未修复状态
     *
     * @param index 索引
     * @param id    权限类型
     * @param bfix  是否已修复
     */
    public void setState(int index, int id, boolean bfix) {
        // Nothing changes and no refresh is requested when the index is out of range or the item's
        // type id differs from id; otherwise state 2 means fixed and 1 means not fixed.
        PermissionItemBean permissionItemBean = getItem(index);
        if (permissionItemBean != null && permissionItemBean.getTypeId() == id) {
            permissionItemBean.setState((bfix ? 2 : 1));
            // Data indexes equal adapter positions because the footer comes after all items.
            notifyItemChanged(index);
        }
    }

    @Override
    public void onStatusChanged(RepairState repairState) {

    }

    static class PermissionItemViewHolder extends RecyclerView.ViewHolder {

        PermissionItemView permissionItemView;

        public PermissionItemViewHolder(View itemView) {
            super(itemView);
            permissionItemView = (PermissionItemView) itemView;
        }
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        View footerView;

        public FooterViewHolder(View footerView) {
            super(footerView);
            this.footerView = footerView;
        }
    }
}
