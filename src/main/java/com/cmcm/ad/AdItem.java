/*
 * Mutable data holder for one ad entry, filled through setters or the create factory and read back
 * through getters, several of them overriding AdConstants. Some fields start as "" or -1 rather
 * than Java's null or 0, so reads before any set see those values. The package name lives in a
 * single pkg field that four setters write and two getters read. The list position lives in one
 * index field that two setters write. toString dumps most fields as a multi-line debug string.
 */
package com.cmcm.ad;

import com.cmcm.ad.interfaces.AdConstants;

public class AdItem implements AdConstants {
    /**
     * Only the fields given "" here start non-null. title, desc, picUrl, pkg, pkgUrl, des,
     * downloadNum, detail_pg and sug_app start as null.
     */
    private String title, desc, picUrl, pkg, pkgUrl, des, downloadNum, posName = "", editorHeadLogo = "", editorName = "", editorRecommend = "", editorExt = "", impr_tracking_url = "", detail_pg,sug_app, deeplink = "", publisher = "";
    public boolean enabled;
    private String customData,  detailId;
    public int versionCode;
    private String  triggerSrc, button_txt, clickTrackingUrl, thirdImpUrl;
    /**
     * appShowType, appActionType and extraCode start at -1. The other ints on this line start at
     * 0.
     */
    private int subject,isShowed, appShowType = -1, appActionType = -1, mtType, extraCode = -1, priority, appId, state;
    private String background, contextCode, nameSpace;
    private double rating;
    /**
     * likes starts at -1, while showRating, showRatingFlag and mtTypeCode start at 0.
     */
    private int showRating, showRatingFlag, mtTypeCode,likes = -1;
    private int appTag;
    private long timestamp;
    private boolean pinned,hidden,sponsored;
    private int weight,font,load_clk;
    private long ot_end_timestamp;
    private boolean marked;

    private int index;
    private String extra = "";
    private String tag = "";
    private String ext_picks = "",conditionsjson = "";



    private boolean valid;

    @Override
    public int getState() {
        return state;
    }

    /**
     * Stores the value as given, with no range check.
     */
    public void setState(int state) {

        this.state = state;
    }

    /**
     * Starts at -1 and is never read or written by any method in this class.
     */
    private int sortOrder = -1;

    public String getConditionsJson() {
        return conditionsjson;
    }

    /**
     * Returns this so it can be chained, as create does. It writes the same pkg field as setPkg,
     * setFileKey and setPackageName.
     */
    public AdItem withPkg(String packageName) {
        this.pkg = packageName;
        return this;
    }



    public String getImprTrackingUrl() {
        return impr_tracking_url;
    }

    public int getSubject() {
        return subject;
    }

    /**
     * Factory that sets des to "" and showRatingFlag to -1 before the package. create("a.b") gives
     * getPkg()=="a.b", getDes()=="" and getShowRatingFlag()==-1, while new AdItem() would give
     * null, null and 0.
     */
    public static AdItem create(String pkg) {
        AdItem item = new AdItem();
        item.setDes("");
        item.setShowRatingFlag(-1);
        return item.withPkg(pkg);
    }


    /**
     * Reads mtType, a different field from the mtTypeCode written by setMtTypeCode.
     */
    public int getMtType() {
        return mtType;
    }
    /**
     * Plain flag, reported back by isMarked and false until set.
     */
    public void setMarked(boolean flag) {
        this.marked = flag;
    }

    @Override
    public boolean isMarked() {
        return this.marked;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    @Override
    public String getCustomData() {
        return customData;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    @Override
    public String getPkg() {
        return pkg;
    }

    public void setPkgUrl(String pkgUrl) {
        this.pkgUrl = pkgUrl;
    }
    @Override
    public String getPkgUrl() {
        return pkgUrl;
    }

    /**
     * create calls this with "" so a factory-made item never returns null from getDes until it is
     * set again.
     */
    public void setDes(String des) {
        this.des = des;
    }

    @Override
    public String getDes() {
        return des;
    }

    public int getAppTag() {
        return appTag;
    }

    public String getDesc() {
        return desc;
    }

    public String getDownloadNum() {
        return downloadNum;
    }

    public String getDetailId(){
        return detailId;
    }

    public String getDetailPg() {
        return detail_pg;
    }

    /**
     * Returns the int stored by setShowRating(boolean): 1, 0, or 0 if it was never set.
     */
    public int getShowRating() {
        return showRating;
    }

    /**
     * Separate from showRating: this flag keeps any int, such as the -1 create gives it.
     */
    public void setShowRatingFlag(int flag) {
        this.showRatingFlag = flag;
    }
    @Override
    public int getShowRatingFlag() {
        return showRatingFlag;
    }

    /**
     * Writes mtTypeCode only. getMtType still returns mtType.
     */
    public void setMtTypeCode(int code) {
        this.mtTypeCode = code;
    }
    @Override
    public int getMtTypeCode() {
        return mtTypeCode;
    }

    public double getRating() {
        return rating;
    }

    public int getLikes() {
        return likes;
    }

    public int getAppShowType() {
        return appShowType;
    }

    public void setExtraCode(int code) {
        this.extraCode = code;
    }

    public int getAppActionType() {
        return appActionType;
    }

    public String getBackground() {
        return background;
    }

    public String getContextCode() {
        return contextCode;
    }

    public String getNameSpace() {
        return nameSpace;
    }

    public String getTriggerSrc() {
        return triggerSrc;
    }

    public String getEditorHeadLogo() {
        return editorHeadLogo;
    }

    public String getEditorName() {
        return editorName;
    }

    public String getEditorRecommend() {
        return editorRecommend;
    }

    public String getEditorExt() {
        return editorExt;
    }



    public int getLoadClk() {
        return load_clk;
    }

    public String getPosName() {
        return posName;
    }

    public int getAppId() {
        return appId;
    }

    /**
     * Returns the value itself unless it is null. nullToEmpty(null) gives "" and nullToEmpty("x")
     * gives "x".
     */
    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
    /**
     * Unlike the other String getters, this one never returns null: an unset sug_app reads as "".
     */
    public String getSugApp() {
        return nullToEmpty(sug_app);
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setClickTrackingUrl(String url) {
        this.clickTrackingUrl = url;
    }
    @Override
    public String getClickTrackingUrl() {
        return clickTrackingUrl;
    }

    public int getIsShowed() {
        return isShowed;
    }

    /**
     * Builds the text by appending one labelled line per field, each starting with a newline. A
     * null field prints as "null", but sug_app prints as empty because it goes through getSugApp.
     * An item with only title "T" set starts "[ AdItem ]\n        title=T\n         desc=null".
     */
    @Override
    public String toString() {
        // getSimpleName is read at run time, so a subclass shows its own name in the header.
        String  dash = "[ " + this.getClass().getSimpleName() + " ]";
        dash += "\n        title=" + getTitle();
        dash += "\n         desc=" + getDesc();
        dash += "\n      pic_url=" + getPicUrl();
        dash += "\n          pkg=" + getPkg();
        dash += "\n      pkg_url=" + getPkgUrl();
        dash += "\n          des=" + getDes();
        dash += "\n      app_tag=" + getAppTag();
        dash += "\n    detail_id=" + getDetailId();
        dash += "\n download_num=" + getDownloadNum();
        dash += "\n      subject=" + getSubject();
        dash += "\n       rating=" + getRating();
        dash += "\n  versionCode=" + versionCode;
        dash += "\n  show_rating=" + getShowRating();
        dash += "\n      mt_type=" + getMtType();
        dash += "\n    app_action_type=" + getAppActionType();
        dash += "\n      app_show_type=" + getAppShowType();
        dash += "\n         background=" + getBackground();
        dash += "\n       context_code=" + getContextCode();
        dash += "\n         name_space=" + getNameSpace();
        dash += "\n        trigger_src=" + getTriggerSrc();
        dash += "\n            sug_app=" + getSugApp();
        dash += "\n            button_txt=" + getButtonTxt();
        dash += "\n      pos_name=" + getPosName();
        dash += "\n      timestamp=" + getTimestamp();
        dash += "\n      editor_head_logo=" + getEditorHeadLogo();
        dash += "\n      editor_name=" + getEditorName();
        dash += "\n      editor_recommend=" + getEditorRecommend();
        dash += "\n      editor_ext=" + getEditorExt();
        dash += "\n     impr_tracking_url=" + getImprTrackingUrl();
        dash += "\n     detail_pg=" + getDetailPg();
        dash += "\n     likes=" + getLikes();
        dash += "\n     conditionsjson=" + getConditionsJson();
        dash += "\n     font=" + getFont();
        dash += "\n     load_clk=" + getLoadClk();
        dash += "\n     ot_end_timestamp=" + getOtEndTimestamp();
        dash += "\n     app_id=" + getAppId();
        dash += "\n     priority=" + getPriority();
        dash += "\n     deeplink=" + getDeeplink();
        dash += "\n     publisher=" + getPublisher();
        dash += "\n     click_tracking_url=" + getClickTrackingUrl();
        dash += "\n     third_imp_url=" + getThirdImpUrl();
        dash += "\n     ext_picks=" + getExtPicks();
        dash += "\n     is_showed=" + getIsShowed();


        // A final newline closes the dump, so consecutive items print on separate lines.
        dash += "\n";
        return dash;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getButtonTxt() {
        return button_txt;
    }

    public int getFont() {
        return this.font;
    }

    public long getOtEndTimestamp() {
        return ot_end_timestamp;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public String getThirdImpUrl() {
        return thirdImpUrl;
    }

    public String getExtPicks() {
        return ext_picks;
    }


    /**
     * These start as 0, 0, null and false. Each has one setter and one overriding getter below.
     */
    private int sugType, resType;
    private String fbPos;
    private boolean hot;

    /** The file key of a download is its package name. */
    public void setFileKey(String fileKey) {
        this.pkg = fileKey;
    }

    /**
     * Same field as setPkg, withPkg and setFileKey, so the last of them called wins.
     */
    public void setPackageName(String packageName) {
        this.pkg = packageName;
    }

    /**
     * Same value as getPkg. The two names read one field.
     */
    @Override
    public String getPackageName() {
        return pkg;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    @Override
    public int getResType() {
        return resType;
    }

    public void setSugType(int sugType) {
        this.sugType = sugType;
    }

    @Override
    public int getSugType() {
        return sugType;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Writes index, the same field as setXPosition. Both are read back through getIndex.
     */
    public void setPosition(int position) {
        this.index = position;
    }

    /**
     * Same effect as setPosition.
     */
    public void setXPosition(int position) {
        this.index = position;
    }

    @Override
    public int getIndex() {
        return index;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    @Override
    public boolean isHot() {
        return hot;
    }

    /**
     * Stores true as 1 and false as 0 so getShowRating can return an int.
     */
    public void setShowRating(boolean show) {
        this.showRating = show ? 1 : 0;
    }

    public void setFbPos(String fbPos) {
        this.fbPos = fbPos;
    }

    @Override
    public String getFbPos() {
        return fbPos;
    }
}
