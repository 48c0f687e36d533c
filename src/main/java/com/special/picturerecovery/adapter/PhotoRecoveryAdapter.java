/*
 * Feeds a RecyclerView with a mixed list of scan results for photo and video recovery, where each
 * ResultItem's priority doubles as its view type and picks one of nine holder classes. Every
 * holder implements ItemBinder, so onBindViewHolder hands it its item and the listener set by
 * setListener, and user actions flow back through PhotoItemListener callbacks. The scan header
 * holder is built once and updated in place by refreshItems, with its own Timer animating the
 * status text. The category popup is tracked in static fields shared by all adapters and
 * TabViewHolders, and resetState clears them and stops the header timer.
 */
package com.special.picturerecovery.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import com.special.base.application.BaseApplication;
import com.special.picturerecovery.PhotoRecoveryController;
import com.special.picturerecovery.R;
import com.special.picturerecovery.ThumbnailLoader;
import com.special.picturerecovery.helper.ImageLoader;
import com.special.picturerecovery.result.HumanScanItem;
import com.special.picturerecovery.result.BucketInfo;
import com.special.picturerecovery.result.PhotoFile;
import com.special.picturerecovery.result.PhotoScanner;
import com.special.picturerecovery.result.ProgressItem;
import com.special.picturerecovery.result.ResultItem;
import com.special.picturerecovery.result.ScanHintItem;
import com.special.picturerecovery.result.SectionHeader;
import com.special.picturerecovery.result.TextItem;
import com.special.picturerecovery.result.TipItem;
import com.special.picturerecovery.result.TitleItem;
import com.special.picturerecovery.view.PicRecoveryClassifyView;
import com.special.picturerecovery.view.TypedViewHolder;
import com.special.utils.BrandUtils;
import com.special.utils.ScreenUtils;
import com.special.widgets.utils.FileSizeFormatter;
import com.special.widgets.view.MenuPopupWindow;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PhotoRecoveryAdapter extends RecyclerView.Adapter {

    /**
     * Static, so one options object is shared by every adapter; the cells crop through their
     * image view's scale type.
     */
    public static DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(false).imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(R.drawable.photo_empty)
            .considerExifParams(true).build();
    /**
     * The adapter's own list; setItems copies into it, so later changes to the caller's list reach
     * the view only through another setItems call.
     */
    List<ResultItem> items = new ArrayList<>();
    ScanHeaderViewHolder headerHolder;
    private RecyclerView recyclerView;
    /**
     * Static because the holder classes are static nested classes; one popup and one flag serve
     * all adapters, and the constructor resets the flag.
     */
    private static MenuPopupWindow classifyPopup;
    private static boolean isClassifyShowing = false;
    /**
     * Passed to every bind and may be null; holders check for PhotoItemListener before calling
     * back.
     */
    ItemListenerMarker listener;
    ThumbnailLoader itemDecoration;
    private PhotoRecoveryController owner;
    private Context context;

    public PhotoRecoveryAdapter(PhotoRecoveryController owner, Context context) {
        super();
        this.owner = owner;
        itemDecoration = new ThumbnailLoader(context);
        this.context = context;
        isClassifyShowing = false;
        // Replaces the static default of 80 dp with a quarter of the screen width, for example 270
        // px on a 1080 px screen; being static, the value applies to every PhotoViewHolder.
        thumbnailSize = BrandUtils.getScreenWidth(BaseApplication.getAppContext()) / 4;
        // Built once and returned for every view type 1, so refreshItems always reaches the same
        // holder. It is inflated with no parent, which is why its constructor sets layout params
        // itself.
        headerHolder = new ScanHeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.item_pic_recovery_head_view2, null));
    }

    /**
     * Synchronized with setItems, so a caller on another thread never reads the list between clear
     * and addAll.
     */
    public synchronized ResultItem getItem(int position) {
        return items.get(position);
    }

    public void attachScrollListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starting a drag closes any open category popup through dismissClassifyPopup.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    PhotoRecoveryAdapter.this.dismissClassifyPopup();
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("mira ---", "创建了"+String.valueOf(viewType));
        // Each case maps a priority value to its holder; the item at that position must be of the
        // class the holder binds, for example priority 5 must hold a PhotoFile, or the cast inside
        // bind fails.
        switch (viewType) {

            case 2: {
                return new TipViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pic_recovery_tip_view, parent, false));
            }
            case 5: {
                return new PhotoViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pic_recovery_item_view, parent, false));
            }
            case 3: {
                return new DividerViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pic_recovery_devider_view, parent, false));
            }
            case 1: {
                return headerHolder;
            }
            case 8: {
                return new PermissionViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pic_recovery_no_permission_view, parent, false));
            }
            case 7: {
                return new EmptyViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pic_recovery_empty_view, parent, false), parent);
            }
            case 6: {
                return new TabViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pic_recovery_tab_view, parent, false));
            }
            case 4: {
                return new GroupViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pic_recovery_group_view, parent, false));
            }
            case 9: {
                return new ScanningViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pic_recovery_scanning_view, parent, false), parent);
            }
        }
        return null;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Raw ItemBinder call; the generic type is not checked here, only by the cast when the
        // holder reads its item.
        if (holder instanceof ItemBinder) {
            ((ItemBinder) holder).bind(items.get(position), listener);
        }
    }

    public int getItemViewType(int position) {
        // priority is used directly as the view type, so items with the same priority share
        // recycled holders.
        return items.get(position).priority;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public synchronized void setItems(List<ResultItem> items) {
        this.items.clear();
        this.items.addAll(items);
        // Full refresh; every visible holder is bound again, the shared header included.
        notifyDataSetChanged();
    }

    /**
     * Updates only the header's count text in place, without notifying the adapter, so nothing is
     * rebound and the status animation is left running.
     */
    public void refreshItems(ProgressItem headerItem) {
        if (headerHolder != null) {
            headerHolder.updateSize(headerItem);
        }
    }

    public void dismissClassifyPopup() {
        // dismiss fires the popup's OnDismissListener, which clears isClassifyShowing and restores
        // the tab icon.
        if (isClassifyShowing && classifyPopup != null){
            classifyPopup.dismiss();
        }
    }
    public void resetState() {
        // Clears the static popup state without dismissing the popup, and stops the header timer
        // so its tasks stop posting to views.
        isClassifyShowing = false;
        classifyPopup = null;
        if (headerHolder != null){
            headerHolder.cancelTimer();
        }

    }

    /**
     * Marker only; holders call back only when the listener is a PhotoItemListener, so any other
     * listener is ignored.
     */
    public interface ItemListenerMarker {
    }

    public interface ItemBinder<M extends ResultItem> {
        void bind(M item, ItemListenerMarker listener);
    }

    public static abstract class PhotoItemListener implements ItemListenerMarker {
        public abstract void onGroupToggled();

        public abstract void onItemClick(PhotoFile item);

        public abstract void onItemChecked(PhotoFile item);

        public abstract void onSortChanged(int category, int order);

        public abstract void onPermissionClick();
    }

    public void setListener(ItemListenerMarker listener) {
        this.listener = listener;
    }

    /**
     * Grid cell for one PhotoFile. When isVideo is true the file is shown as a video: play
     * icon, modified date instead of size, and a video-specific missing-file toast.
     */
    public static class PhotoViewHolder extends RecyclerView.ViewHolder implements ItemBinder<PhotoFile> {
        ImageView thumbnail;
        CheckBox checkBox;
        TextView sizeText;
        ImageView videoPlayIcon;
        public PhotoViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_photo);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            sizeText = (TextView) itemView.findViewById(R.id.tv_size);
            videoPlayIcon =(ImageView) itemView.findViewById(R.id.ic_video_play);
        }

        @Override
        public void bind(PhotoFile photo, ItemListenerMarker listener) {
            checkBox.setVisibility(View.VISIBLE);
            // The checkbox reflects isHidden, not isVideo.
            checkBox.setChecked(photo.isHidden);
            thumbnail.setVisibility(View.VISIBLE);
            videoPlayIcon.setVisibility(photo.isVideo?View.VISIBLE:View.GONE);
            // Requests a thumbnail of thumbnailSize by thumbnailSize pixels with the shared
            // displayOptions; the video flag is passed to the loader as well.
            ImageLoader.loadImage(photo.getPath(), thumbnail, displayOptions, photo.isVideo,thumbnailSize,thumbnailSize);
            sizeText.setVisibility(View.VISIBLE);
            try {
                // A null file throws here and the catch leaves the text empty; a missing file
                // gives 0 from both length() and lastModified(), shown as a zero size or the epoch
                // date.
                if (photo.isVideo){
                    long ts = photo.getFile().lastModified();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    // java.sql.Date extends java.util.Date, so SimpleDateFormat formats it like
                    // any other date.
                    sizeText.setText(sdf.format(new Date(ts)));
                }else {
                    sizeText.setText(FileSizeFormatter.formatSize(photo.getFile().length()));
                }
            } catch (Exception e) {
                sizeText.setText("");
            }

            // Replaces the listener left from the previous bind on this recycled view.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // The setChecked call in bind runs while the previous bind's listener is still
                    // attached and would write to the previous photo; only changes from a real
                    // press get past this check.
                    if (!buttonView.isPressed()) {
                        return;
                    }
                    // Changes the PhotoFile in place before the listener is told.
                    photo.isHidden = isChecked;
                    if (listener != null && listener instanceof PhotoItemListener) {
                        ((PhotoItemListener) listener).onItemChecked(photo);
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pinned photos ignore taps; an absent or deleted file shows a toast instead
                    // of calling onItemClick.
                    if (!photo.isPinned) {
                        if (photo.getFile()==null||!photo.getFile().exists()){
                            String tip = photo.isVideo?"视频不存在":"图片不存在";
                            Toast.makeText(BaseApplication.getAppContext(), tip, Toast.LENGTH_SHORT).show();
                        }else {
                            if (listener instanceof PhotoItemListener) {
                                ((PhotoItemListener) listener).onItemClick(photo);
                            }
                        }
                    }
                }
            });
        }
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder implements ItemBinder<BucketInfo> {
        TextView groupName;
        ImageView statusIcon;

        public GroupViewHolder(View itemView) {
            super(itemView);
            groupName = (TextView) itemView.findViewById(R.id.tv_group);
            statusIcon = (ImageView) itemView.findViewById(R.id.iv_status);
        }

        @Override
        public void bind(BucketInfo bucket, ItemListenerMarker listener) {
            groupName.setText(bucket.getBucketName() == null ? "" : bucket.getBucketName());
            statusIcon.setEnabled(bucket.visible);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bucket's visible flag is flipped in place and mirrored in the icon's
                    // enabled state; onGroupToggled takes no arguments, so the listener has to
                    // read the changed flag from the bucket itself.
                    bucket.visible = !bucket.visible;
                    statusIcon.setEnabled(bucket.visible);
                    if (listener != null && listener instanceof PhotoItemListener) {
                        ((PhotoItemListener) listener).onGroupToggled();
                    }
                }
            });
        }
    }

    public static class DividerViewHolder extends RecyclerView.ViewHolder implements ItemBinder<SectionHeader> {
        LinearLayout divider;

        public DividerViewHolder(View itemView) {
            super(itemView);
            divider = (LinearLayout) itemView.findViewById(R.id.ll_divider);
        }

        @Override
        public void bind(SectionHeader item, ItemListenerMarker listener) {
            ViewGroup.LayoutParams layoutParams = divider.getLayoutParams();
            // LayoutParams height is in pixels, so item.topPadding must already be in px.
            layoutParams.height = item.topPadding;
            divider.setLayoutParams(layoutParams);
            // sectionId is used as an ARGB color value, not as an id.
            divider.setBackgroundColor(item.sectionId);
        }
    }

    public static class TabViewHolder extends TypedViewHolder implements ItemBinder<HumanScanItem> {
        LinearLayout allPhotoLayout;
        LinearLayout timeLayout;
        LinearLayout sizeLayout;
        ImageView allPhotoIcon, timeIcon, sizeIcon;
        TextView allPhotoText;

        public TabViewHolder(View itemView) {
            super(itemView);
            allPhotoLayout = (LinearLayout) itemView.findViewById(R.id.ll_all_photo);
            allPhotoText = (TextView) itemView.findViewById(R.id.tv_all_photo);
            timeLayout = (LinearLayout) itemView.findViewById(R.id.ll_time);
            sizeLayout = (LinearLayout) itemView.findViewById(R.id.ll_size);
            allPhotoIcon = (ImageView) itemView.findViewById(R.id.iv_all_photo);
            timeIcon = (ImageView) itemView.findViewById(R.id.iv_time);
            sizeIcon = (ImageView) itemView.findViewById(R.id.iv_size);
        }

        @Override
        public void bind(HumanScanItem item, ItemListenerMarker listener) {
            // 1 and 2 set the time icon to top or bottom, 3 and 4 do the same for the size icon,
            // and 5 shows both as default; any other value leaves whatever icons the recycled view
            // had.
            if (item.order == 1) {
                timeIcon.setBackgroundResource(R.drawable.ic_pic_recovery_order_top);
                sizeIcon.setBackgroundResource(R.drawable.ic_pic_recovery_order_default);
            } else if (item.order == 2) {
                timeIcon.setBackgroundResource(R.drawable.ic_pic_recovery_order_bottom);
                sizeIcon.setBackgroundResource(R.drawable.ic_pic_recovery_order_default);
            } else if (item.order == 3) {
                timeIcon.setBackgroundResource(R.drawable.ic_pic_recovery_order_default);
                sizeIcon.setBackgroundResource(R.drawable.ic_pic_recovery_order_top);
            } else if (item.order == 4) {
                timeIcon.setBackgroundResource(R.drawable.ic_pic_recovery_order_default);
                sizeIcon.setBackgroundResource(R.drawable.ic_pic_recovery_order_bottom);
            } else if (item.order == 5) {
                timeIcon.setBackgroundResource(R.drawable.ic_pic_recovery_order_default);
                sizeIcon.setBackgroundResource(R.drawable.ic_pic_recovery_order_default);
            }
            allPhotoText.setText(PhotoScanner.getCategoryName(item.category));
            allPhotoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping while the popup is open only closes it, and the dismiss listener
                    // resets the flag and icon.
                    if (isClassifyShowing) {
                        classifyPopup.dismiss();
                    } else {
                        allPhotoIcon.setBackgroundDrawable(itemView.getResources().getDrawable(R.drawable.photo_recovery_classify_selected));
                        // The flag and popup are static, so a tab row in another adapter also sees
                        // this popup as open.
                        isClassifyShowing = !isClassifyShowing;
                        PicRecoveryClassifyView contentView = new PicRecoveryClassifyView(itemView.getContext(), item.category);
                        // Full width and wrapped height, anchored below the tab row by
                        // showAsDropDown.
                        final MenuPopupWindow popup = new MenuPopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false, R.style.ClassifyFadeAni);
                        classifyPopup = popup;
                        classifyPopup.setOutsideTouchable(false);
                        classifyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                isClassifyShowing = false;
                                allPhotoIcon.setBackgroundDrawable(itemView.getResources().getDrawable(R.drawable.photo_recovery_classify_default));
                            }
                        });
                        contentView.setClassifyViewDismiss(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The content view's own close control dismisses the same popup,
                                // so the same dismiss listener runs.
                                popup.dismiss();
                            }
                        });
                        classifyPopup.showAsDropDown(itemView);
                        // Attached after showing; both run on the UI thread in this click, so no
                        // row can be tapped before the listener is set.
                        contentView.adapter.onSelectedListener = new ClassifyAdapter.OnClassifySelectedListener() {
                            @Override
                            public void onSelected(ClassifyAdapter.ClassifyItem bean) {
                                popup.dismiss();
                                // Picking the current category only closes the popup; a new one
                                // updates the item and label and then calls onSortChanged.
                                if (item.category != bean.type){
                                    item.category = bean.type;
                                    allPhotoText.setText(PhotoScanner.getCategoryName(item.category));
                                    if (listener != null && listener instanceof PhotoItemListener) {

                                        // order 5 is only kept for category 2; other categories fall back to order 2
                                        if (item.category != 2){
                                            if (item.order == 5){
                                                item.order = 2;

                                            }
                                        }

                                        ((PhotoItemListener) listener).onSortChanged(item.category, item.order);
                                    }
                                }
                            }
                        };
                    }
                }
            });
            timeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Time taps toggle between 1 and 2, and any other order starts at 2; for
                    // example order 3 becomes 2. The icons change only when the row is bound
                    // again.
                    if (item.order == 1) {
                        item.order = 2;
                    } else if (item.order == 2) {
                        item.order = 1;
                    } else {
                        item.order = 2;
                    }
                    if (listener != null && listener instanceof PhotoItemListener) {
                        ((PhotoItemListener) listener).onSortChanged(item.category, item.order);
                    }
                }
            });
            sizeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Size taps toggle between 3 and 4, and any other order starts at 4; for
                    // example order 1 becomes 4.
                    if (item.order == 3) {
                        item.order = 4;
                    } else if (item.order == 4) {
                        item.order = 3;
                    } else {
                        item.order = 4;
                    }
                    if (listener != null && listener instanceof PhotoItemListener) {
                        ((PhotoItemListener) listener).onSortChanged(item.category, item.order);
                    }
                }
            });
        }

        @Override
        public int getHolderType() {
            // Matches view type 6, the type this holder is created for in onCreateViewHolder.
            return 6;
        }
    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder implements ItemBinder<TextItem> {
        TextView contentText;
        ViewGroup parent;
        public EmptyViewHolder(View inflate, ViewGroup parent) {
            super(inflate);
            this.parent = parent;
            contentText = (TextView) inflate.findViewById(R.id.tv_content);
        }

        @Override
        public void bind(TextItem item, ItemListenerMarker listener) {
            contentText.setText(item.text == null ? "" : item.text);
            try {
                // Stretches this row to fill what is left below the rows before it: for a parent
                // measured at 1000 px with earlier children of 300 and 200 px, the height becomes
                // 500. Heights come from the last measure pass, and if this row is not a child
                // yet, every child is summed.
                int childCount = parent.getChildCount();
                int otherHeight = 0;
                for (int i = 0; i < childCount; i++) {
                    View childAt = parent.getChildAt(i);
                    if (childAt == itemView) {
                        break;
                    }
                    otherHeight += childAt.getMeasuredHeight();
                }
                int dividerH = parent.getMeasuredHeight()- otherHeight;
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.height = dividerH;
                itemView.setLayoutParams(layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Default of 80 dp, used until an adapter constructor replaces it with a quarter of the screen
     * width.
     */
    private static int thumbnailSize = ScreenUtils.dipToPx(BaseApplication.getAppContext(), 80.0F);
    public static class PermissionViewHolder extends RecyclerView.ViewHolder implements ItemBinder<ScanHintItem> {
        TextView content, permission;

        public PermissionViewHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.tv_content);
            permission = (TextView) itemView.findViewById(R.id.tv_permission);
        }

        @Override
        public void bind(ScanHintItem item, ItemListenerMarker listener) {
            // Only the permission link is wired; the content text keeps whatever the layout gives
            // it.
            permission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && listener instanceof PhotoItemListener) {
                        ((PhotoItemListener) listener).onPermissionClick();
                    }
                }
            });
        }
    }

    public static class ScanningViewHolder extends RecyclerView.ViewHolder implements ItemBinder<TipItem> {
        ViewGroup parent ;
        public ScanningViewHolder(View itemView, ViewGroup parent) {
            super(itemView);
            this.parent = parent;
        }

        @Override
        public void bind(TipItem item, ItemListenerMarker listener) {
            // Same remaining-height rule as EmptyViewHolder, so the scanning row covers the space
            // left below the earlier rows.
            try {
                int childCount = parent.getChildCount();
                int otherHeight = 0;
                for (int i = 0; i < childCount; i++) {
                    View childAt = parent.getChildAt(i);
                    if (childAt == itemView) {
                        break;
                    }
                    otherHeight += childAt.getMeasuredHeight();
                }
                int dividerH = parent.getMeasuredHeight()- otherHeight;
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.height = dividerH;
                itemView.setLayoutParams(layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public static class ScanHeaderViewHolder extends RecyclerView.ViewHolder implements ItemBinder<ProgressItem> {
        private TextView sizeText;
        private TextView scanStatus;
        private TextView scanSuffix;
        private ViewGroup statusContainer;
        /**
         * Last status text shown; a bind that brings the same text skips restarting the animation.
         */
        private String lastPath;
        private Timer timer;

        public ScanHeaderViewHolder(View itemView) {
            super(itemView);
            // Inflated without a parent, so the view has no layout params until these are set.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            scanStatus = itemView.findViewById(R.id.tv_scan_status);
            scanSuffix = itemView.findViewById(R.id.tv_scan_suffix);
            statusContainer = itemView.findViewById(R.id.tv_status_container);
            sizeText = itemView.findViewById(R.id.tv_photo_size);
        }

        @Override
        public void bind(ProgressItem progress, ItemListenerMarker listener) {
            // The count is written both here and by updateSize, so a full rebind and refreshItems
            // show the same number.
            sizeText.setText(String.valueOf(progress.count));
            updateScanStatus(progress);

        }

        private void updateScanStatus(ProgressItem progress) {
            // The same text as last time returns early, keeping the running timer and its
            // animation.
            if (TextUtils.equals(lastPath,progress.getStatusText())){
                return;
            }else {
                lastPath = progress.getStatusText();
                // Cancelled before being replaced, otherwise the old tasks would keep posting to
                // the same views.
                if (timer != null) {
                    timer.cancel();
                }
                // Empty status text hides the whole container and leaves no timer running.
                if (TextUtils.equals(progress.getStatusText(), "")) {
                    statusContainer.setVisibility(View.GONE);
                } else {
                    statusContainer.setVisibility(View.VISIBLE);
                    scanStatus.setText(lastPath);
                    timer = new Timer();
                    // Timer tasks run on a background thread, so each one posts its change to the
                    // view's UI thread. The dots change every 500 ms from the start, and the
                    // message rotates every 1000 ms after a 2000 ms delay, replacing the text set
                    // just above.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (scanSuffix != null){
                                scanSuffix.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // progress is captured, so the animation keeps reading the
                                        // ProgressItem from the bind that started it.
                                        scanSuffix.setText(progress.nextDots());
                                    }
                                });
                            }
                        }
                    }, 0, 500);
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (scanStatus != null){
                                scanStatus.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scanStatus.setText(progress.nextMessage());
                                    }
                                });
                            }
                        }
                    }, 2000,1000);
                }
            }

        }

        /**
         * Changes only the count; the status text and timer stay as they are.
         */
        public void updateSize(ProgressItem headerItem) {
            if (sizeText!=null){
                sizeText.setText(String.valueOf(headerItem.count));
            }

        }



        /**
         * lastPath is left as it is, so binding the same text again later returns early without
         * starting a new timer.
         */
        public void cancelTimer() {
            if (timer != null){
                timer.cancel();

            }
        }
    }

    public static class TipViewHolder extends RecyclerView.ViewHolder implements ItemBinder<TitleItem> {
        TextView titleText;

        public TipViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_content);
        }

        @Override
        public void bind(TitleItem item, ItemListenerMarker listener) {
            // A null title shows as empty text.
            titleText.setText(item.title == null ? "" : item.title);
        }
    }

    /**
     * Ids equal positions, so an item's id changes whenever items before it are inserted or
     * removed.
     */
    public long getItemId(int position) {
        return position;
    }
}
