/*
 * Feeds a grid of photo thumbnails: each PhotoItem's file path goes to ImageLoader with shared
 * display options and a square size, and its selected flag toggles a play icon over the thumbnail.
 * Rows are recycled through a ViewHolder stored as the row's tag, so inflation and view lookup
 * happen only for new rows.
 */
package com.special.picturerecovery.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.special.base.application.BaseApplication;
import com.special.picturerecovery.R;
import com.special.picturerecovery.helper.ImageLoader;
import com.special.picturerecovery.model.PhotoItem;
import com.special.utils.BrandUtils;
import com.special.utils.ScreenUtils;

import java.util.List;

public class PhotoAdapter extends BaseAdapter {
    private List<PhotoItem> photos;
    private Context context;
    /**
     * Static, so every adapter shares it; the 80dp default is overwritten by each constructor call
     * with a third of the screen width.
     */
    private static int imageSize = ScreenUtils.dipToPx(BaseApplication.getAppContext(), 80);//图片的大小
    //图片的显示配置
    public static DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisk(false)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageForEmptyUri(R.drawable.photo_empty)//默认空图
            .considerExifParams(true)
            .build();

    /**
     * The raw list is used as a list of PhotoItem, so any other element fails in getView.
     */
    public PhotoAdapter(Context context, List photos) {
        this.context = context;
        this.photos = photos;
        // Three thumbnails per screen width: a width of 1080 gives 360 for both sides.
        imageSize = BrandUtils.getScreenWidth(BaseApplication.getAppContext())/3;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            // Inflated without attaching, so the grid itself adds and lays out the row.
            convertView = LayoutInflater.from(context).inflate(R.layout.girdview_item_photo_img, parent, false);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_photo);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.ic_video_play);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PhotoItem photo = photos.get(position);
        String path = photo.file.getAbsolutePath();
        //加载图片：路径、ImageView控件、显示配置、标记、图片大小
        ImageLoader.loadImage(path, holder.thumbnail, displayOptions, photo.selected, imageSize, imageSize);
        holder.playIcon.setVisibility(photo.selected ? View.VISIBLE : View.GONE);
        return convertView;
    }

    class ViewHolder {
        ImageView thumbnail;
        ImageView playIcon;
    }
}
