/*
 * Fills a RecyclerView of home cards, where each HomeCard's own view type picks one of three
 * layouts: a header with two shortcut entries, a footer with two buttons, or a regular card row.
 * Binding a row or the header starts the card's load the first time it is bound. The listener set
 * through setListener receives row taps and footer button taps; the header's taps go to HomeRouter
 * directly. The items list is shared with the caller: setItems replaces it without notifying the
 * RecyclerView.
 */
package com.special.home.card;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.special.home.R;
import com.special.home.card.item.HomeCard;
import com.special.home.report.MoreFunctionRecommendReport;
import com.special.home.router.HomeRouter;

import java.util.List;

public class MainListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<HomeCard> items;
    private Activity context;
    private CardClickListener listener;

    /**
     * Components in alpha, red, green, blue order, as getTextColor passes them to Color.argb; both
     * are fully opaque.
     */
    public static final int[] NORMAL_TEXT_ARGB = {0xFF, 0x35, 0x47, 0x6B};
    public static final int[] HIGHLIGHT_ARGB = {0xFF, 0xEC, 0x62, 0x66};

    public MainListAdapter(Activity context, List<HomeCard> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(CardClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 2 gets the footer and type 3 the header; every other value, including the 0 that
        // getItemViewType falls back to, gets the regular row layout.
        if (viewType == 2) {
            View footView = LayoutInflater.from(context).inflate(R.layout.layout_main_list_foot, parent, false);
            return new FeedbackAboutViewHolder(footView);
        } else if (viewType == 3) {
            View headView = LayoutInflater.from(context).inflate(R.layout.layout_main_list_header, parent, false);
            return new SpeedSafeViewHolder(headView);
        }
        View convertView = LayoutInflater.from(context).inflate(R.layout.layout_main_list_item, parent, false);
        return new MainListItemHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder poViewHolder, int i) {
        // getItemCount is 0 for a null list, so this guard covers binds arriving after setItems
        // swapped in an empty list.
        if (null == items || items.isEmpty()) {
            return;
        }

        HomeCard item = items.get(i);
        if (null == item) {
            return;
        }

        // Dispatch follows the holder class made in onCreateViewHolder, not the card's fields. A
        // footer holder ignores the card apart from the null check.
        if (poViewHolder instanceof MainListItemHolder) {
            bindItem(i, (MainListItemHolder) poViewHolder, item);
        } else if (poViewHolder instanceof FeedbackAboutViewHolder) {
            bindFooter((FeedbackAboutViewHolder) poViewHolder);
        } else if (poViewHolder instanceof SpeedSafeViewHolder) {
            bindHeader((SpeedSafeViewHolder) poViewHolder, item);
        }
    }

    /**
     * Each optional field is applied only when set: a zero resource id or an empty string leaves
     * the view showing what it already had, so a recycled holder can keep values from an earlier
     * card. The description and icon colours, arrow, unlock icon and click handler are set on
     * every bind.
     */
    private void bindItem(int position, MainListItemHolder holder, HomeCard item) {
        // Marks the card as exposed on every bind, so scrolling a card back into view calls this
        // again.
        item.markExposed();
        setItemBackground(holder.mainLayout, item, position);
        int idRes = item.getIconRes();
        if(idRes != 0){
            Drawable drawable = ContextCompat.getDrawable(context, idRes);
            holder.iconImage.setImageDrawable(drawable);
        }

        String title = item.getTitle();
        if(!TextUtils.isEmpty(title)){
            holder.titleText.setText(title);
        }

        int textColor = item.getTitleColor();
        if(textColor != 0){
            // getTitleColor is a colour resource id, not a colour value, so it is resolved through
            // the resources.
            holder.titleText.setTextColor(ResourcesCompat.getColor(context.getResources(), textColor, null));
        }

        String desc = item.getDesc();
        if(!TextUtils.isEmpty(desc)){
            holder.descText.setText(desc);
        }
        boolean isDescRed = item.isDescRed();
        if(isDescRed){
            holder.descText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.main_result_text_sub_color_red, null));
        }else{
            holder.descText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.main_result_text_sub_color, null));
        }

        // The icon is tinted with the constant colour, red-tinged when the description is red, and
        // SRC_ATOP keeps the icon's shape while replacing its pixels' colour.
        holder.iconImage.setColorFilter(getTextColor(isDescRed), PorterDuff.Mode.SRC_ATOP);

        String buttonText = item.getButtonText();
        if(!TextUtils.isEmpty(buttonText)){
            // the first two characters are dropped when the unlock video icon is shown
            if(item.hasUnlockVideo() && buttonText.length() > 2){
                buttonText = buttonText.substring(2);
            }
            holder.actionButton.setText(buttonText);
        }

        holder.setArrowVisible(item.isArrowVisible());

        holder.setUnlockVideoVisible(item.hasUnlockVideo());
        int drawableId = item.getBackgroundRes();
        if(drawableId != 0){
            holder.buttonLayout.setBackground(ResourcesCompat.getDrawable(context.getResources(), drawableId, null));
        }
        // The row itself takes the tap, so the button does not consume it before the row listener
        // below.
        holder.actionButton.setClickable(false);

        // The listener captures the position from this bind, so a later insert or removal without
        // a rebind makes onItemClick report a stale index.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card handles its own action first; the adapter's listener is notified
                // afterwards and only if one is set.
                item.handleClick(context, holder.mainLayout);
                if(listener != null){
                    listener.onItemClick(holder.mainLayout, position);
                }
            }
        });

        // load runs only while isLoaded reports false, so a card whose load completes is not
        // loaded again on later binds.
        if(!item.isLoaded()){
            item.load();
        }
    }

    /**
     * Picks the highlight colour for a red description, else the normal text colour.
     */
    private int getTextColor(boolean isDescRed) {
        if(isDescRed){
            return Color.argb(HIGHLIGHT_ARGB[0], HIGHLIGHT_ARGB[1], HIGHLIGHT_ARGB[2], HIGHLIGHT_ARGB[3]);
        }
        return Color.argb(NORMAL_TEXT_ARGB[0], NORMAL_TEXT_ARGB[1], NORMAL_TEXT_ARGB[2], NORMAL_TEXT_ARGB[3]);
    }

    /**
     * Only the reference changes; the RecyclerView redraws only after a separate notify call.
     */
    public void setItems(List<HomeCard> items) {
        this.items = items;
    }

    private void bindFooter(FeedbackAboutViewHolder poViewHolder) {
        // The feedback button maps to onTopClick and the about button to onIconClick; with no
        // listener set both taps do nothing.
        poViewHolder.feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onTopClick();
                }
            }
        });

        poViewHolder.aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onIconClick();
                }
            }
        });
    }

    private void bindHeader(SpeedSafeViewHolder poViewHolder, HomeCard item) {
        // Header taps go straight to HomeRouter and are reported with a distinct code per entry,
        // independent of the listener.
        poViewHolder.speedTestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeRouter.getInstance().showWifiOptimize();
                MoreFunctionRecommendReport.report((byte) 17, (byte) 2);
            }
        });

        poViewHolder.safeCheckLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeRouter.getInstance().showWifiSecurity();
                MoreFunctionRecommendReport.report((byte) 18, (byte) 2);
            }
        });

        if(!item.isLoaded()){
            item.load();
        }
    }

    private void setItemBackground(RelativeLayout parent, HomeCard item, int position) {
        // Type 1 uses the top-rounded drawable, 2 the middle and 3 the bottom one; any other type
        // leaves the current background in place.
        int type = item.getBackgroundType();
        if (type == 1) {
            parent.setBackground(context.getResources().getDrawable(R.drawable.bg_main_list_item_top));
        } else if (type == 3) {
            parent.setBackground(context.getResources().getDrawable(R.drawable.bg_main_list_item_bottom));
        } else if (type == 2) {
            parent.setBackground(context.getResources().getDrawable(R.drawable.bg_main_list_item_center));
        }

    }

    @Override
    public int getItemCount() {
        if (null != items) {
            return items.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (null != items && !items.isEmpty()) {
            // The type comes from the card itself; for an empty list the default type 0 is
            // returned.
            return items.get(position).getViewType();
        }
        return super.getItemViewType(position);
    }

}
