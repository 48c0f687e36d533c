package com.special.home.card.item;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.special.common.newmain.annotation.MainFuncType;
import com.special.home.card.annotation.MainListItemType;
import com.special.home.card.annotation.MainListItemUiStyle;
import com.special.home.card.callback.RefreshCallback;
import com.special.home.card.headerview.NewMainHeaderView;

/**
 * 首页列表type，实体
 */
public abstract class HomeCard implements RefreshCallback {
    /**
     * 类型
     */
    private int itemType;

    /**
     * ui类型
     */
    private int uiStyle;

    /**
     * 描述的icon
     */
    private int iconRes;

    /**
     * 标题文案
     */
    private String title;

    /**
     * 副标题文案
     */
    private String subtitle;

    private int reportCode;

    private String buttonText;

    /**
     * 是否隐藏
     */
    private boolean hidden = false;

    /**
     * 是否展示该功能
     */
    private boolean visible;

    /**
     * 是否需要显示小红点
     */
    private boolean redDot;

    /**
     * Subclasses set this to true in onRefresh, right after sending their report.
     */
    private boolean reported;

    private int position;

    /**
     * Row kind in the home list: 1 a card, 2 the feedback/about footer, 3 the speed test/safety
     * check header.
     */
    private int viewType;

    /**
     * Place of the card in its group: 1 first, 2 middle, 3 last (4 the header row). The list
     * draws the group's rounded top and bottom from it.
     */
    private int spanSize;

    private boolean divided;

    /**
     * Set once the user has opened the card.
     */
    private boolean read;

    public boolean isReported() {
        return reported;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }

    public boolean isRedDot() {
        return redDot;
    }

    public void setRedDot(boolean redDot) {
        this.redDot = redDot;
    }

    @MainListItemType
    public int getItemType() {
        return itemType;
    }

    public void setItemType(@MainListItemType int itemType) {
        this.itemType = itemType;
    }

    @MainListItemUiStyle
    public int getUiStyle() {
        return uiStyle;
    }

    public void setUiStyle(@MainListItemUiStyle int uiStyle) {
        this.uiStyle = uiStyle;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public  int getReportCode(){
        return this.reportCode;
    }

    /**
     * Each card returns its own value, except EmptyCard and PlaceholderCard, which both return 99.
     */
    @MainFuncType
    public abstract int getFuncType();

    public abstract void onClick(Activity activity, View view);

    public int getPosition() {
        return position;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * 刷新副标题文案
     */
    public abstract void refreshSubtitle();

    /**
     * Some subclasses override this to read a feature switch on every call, so setVisible has no
     * effect on those cards.
     */
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setSpanSize(int spanSize) {
        this.spanSize = spanSize;
    }

    public void setDivided(boolean divided) {
        this.divided = divided;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * The row background: 1 group top, 2 group middle, 3 group bottom, as given by the span size.
     */
    public int getBackgroundType() {
        return spanSize;
    }

    /**
     * Called each time the row is bound, so the card shows its current state.
     */
    public void markExposed() {
        refreshSubtitle();
    }

    public String getDesc() {
        return getSubtitle();
    }

    public boolean isDescRed() {
        return isRedDot();
    }

    /**
     * A colour resource for the title; 0 keeps the layout's colour.
     */
    public int getTitleColor() {
        return 0;
    }

    public boolean hasUnlockVideo() {
        return false;
    }

    /**
     * Cards show their action button, not an arrow.
     */
    public boolean isArrowVisible() {
        return false;
    }

    /**
     * A drawable resource for the button; 0 keeps the layout's background.
     */
    public int getBackgroundRes() {
        return 0;
    }

    public void handleClick(Activity activity, RelativeLayout itemLayout) {
        onClick(activity, itemLayout);
    }

    /**
     * A card is loaded once its show report has been sent.
     */
    public boolean isLoaded() {
        return isReported();
    }

    public void load() {
        onRefresh();
    }

    /**
     * Brings the card up to date, as when it is pointed out by a guide.
     */
    public void refresh(Activity activity, NewMainHeaderView headerView) {
        refreshSubtitle();
    }
}
