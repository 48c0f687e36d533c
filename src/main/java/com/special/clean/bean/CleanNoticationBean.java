/*
 * Carries one cleaning-notification entry, made of a CleanType plus texts, a count, a size and
 * flags, as a Parcelable that can pass between Android components. Instances come from the Builder
 * or from CREATOR reading a Parcel. writeToParcel and the Parcel constructor must write and read
 * the same fields in the same order and types, since the parcel carries no field names.
 */
package com.special.clean.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CleanNoticationBean implements Parcelable {

    /**
     * Sent through a parcel by ordinal, so reordering or inserting constants changes which type a
     * value maps back to.
     */
    public enum CleanType {
        CLEAN_GRABAGE_START,//开始清理
        CLEAN_CACHE_FILE_ALL, //显示全部缓存正在清理
        CLEAN_CACHE_FILE, //清理缓存正在清理
        CLEAN_RESIDUAL_ALL, //显示全部卸载残留正在清理
        CLEAN_RESIDUAL, //清理卸载残留正在清理
        CLEAN_AD_ALL, //显示全部空广告残留正在清理
        CLEAN_AD, //清理广告残留正在清理
        CLEAN_APK_ALL, //显示全部安装包正在清理
        CLEAN_APK, //清理安装包正在清理
        CLEAN_SYSTEM_ALL, //显示全部系统正在清理
        CLEAN_SYSTEM, //清理系统正在清理
        CLEAN_UPDATE_ALL, //显示全部升级注释正在清理
        CLEAN_UPDATE; //清理升级注释正在清理

    }
    /**
     * Parcelable requires this field; createFromParcel hands off to the Parcel constructor, and
     * newArray only allocates an empty typed array.
     */
    public static final Parcelable.Creator<CleanNoticationBean> CREATOR = new Parcelable.Creator<CleanNoticationBean>() {
        @Override
        public CleanNoticationBean createFromParcel(Parcel in) {
            return new CleanNoticationBean(in);
        }

        @Override
        public CleanNoticationBean[] newArray(int size) {
            return new CleanNoticationBean[size];
        }
    };
    private boolean selected = false;
    // 标题
    private String title = "";
    // 简介
    private String message = "";
    // 内容
    private String subtitle;
    // 清理文件数量
    private int count = 0;
    // 清理文件大小
    private long size = 0;
    // 类型
    private CleanType type;

    private String summary = "";

    /**
     * 启用状态
     */
    private boolean enabled = false;
    /**
     * 排序
     */
    private int order = 0;
    /**
     * 详情
     */
    private String detail = "";
    /**
     * 优先级
     */
    private int priority = 0;
    /**
     * The builder has no setter for this, so built instances always have level 0.
     */
    private int level;
    public boolean getSelected(){
        return selected;
    }

    public String getMessage(){
        return message;
    }
    public boolean getEnabled(){
        return enabled;
    }
    public int getLevel() {
        return level;
    }

    /**
     * 显示状态
     */
    private boolean visible = false;

    /**
     * Builder values replace the field initializers, so message, title, subtitle and detail are
     * null unless set, and type, title, count, order and level keep the builder defaults because
     * it has no setters for them.
     */
    private CleanNoticationBean(final Builder builder) {
        this.selected = builder.selected;
        this.message = builder.message;
        this.type = builder.type;
        this.title = builder.title;
        this.count = builder.count;
        this.enabled = builder.enabled;
        this.order = builder.order;
        this.priority = builder.priority;
        this.level = builder.level;
        this.subtitle = builder.subtitle;
        this.detail = builder.detail;
        this.size = builder.size;
        this.visible = builder.visible;
        this.summary = builder.summary;
    }

    public long getSize() {
        return size;
    }

    public String getDetail() {
        return detail;
    }
    public int getPriority() {
        return priority;
    }
    protected CleanNoticationBean(Parcel in) {
        selected = in.readByte() != 0;
        message = in.readString();
        int tmpType = in.readInt();
        // -1 stands for a null type; any other value indexes CleanType.values(), so an
        // out-of-range number throws.
        type = tmpType == -1 ? null : CleanType.values()[tmpType];
        title = in.readString();
        count = in.readInt();
        enabled = in.readByte() != 0;
        order = in.readInt();
        priority = in.readInt();
        level = in.readInt();
        subtitle = in.readString();
        detail = in.readString();
        size = in.readLong();
        visible = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as a single byte, 1 or 0, and read back with != 0.
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(message);
        // Written as the ordinal, matching the lookup in the Parcel constructor.
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeString(title);
        dest.writeInt(count);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(order);
        dest.writeInt(priority);
        dest.writeInt(level);
        dest.writeString(subtitle);
        dest.writeString(detail);
        dest.writeLong(size);
        dest.writeByte((byte) (visible ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public static final class Builder {

        private boolean selected = false;
        /**
         * Null by default, so the bean's "" initializer is overwritten unless setMessage is
         * called.
         */
        private String message ;
        private String title;
        private CleanType type;
        private int count;
        private String subtitle;
        private boolean enabled;
        private long size;
        private int order;
        private String detail;
        private int level;
        private int priority = 0;
        /**
         * visible has no setter, so built beans always start with visible false.
         */
        private boolean visible = false;
        private String summary = "";
        public Builder() {
        }
        public Builder setSelected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }
        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }
        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }
        public Builder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }
        public Builder setDetail(String detail) {
            this.detail = detail;
            return this;
        }
        public Builder setSize(long size){
            this.size = size;
            return this;
        }
        public CleanNoticationBean build() {
            return new CleanNoticationBean(this);
        }
    }


}
