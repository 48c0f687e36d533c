/*
 * Carries the result page's settings between screens as a Parcelable. The constructor sets the
 * title and show type, the setters fill in the rest, and writeToParcel and the Parcel constructor
 * copy all eight fields. A Parcel is read back in the order it was written, so those two must keep
 * the same field order.
 */
package com.special.connector.result.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the result page shows after a feature has run: its title, the top bar's style and texts, the
 * feature it came from and the page to go to next.
 */
public class ResultPageData implements Parcelable {
    private String titleName;
    private int showType;
    private int from;
    private int bgColor;
    private String textPrimary;
    private String textSecond;
    private String textThird;
    private int goToPage;

    /**
     * Only the title and show type are set here; from, bgColor and goToPage start at 0 and the
     * three texts start as null until their setters run.
     */
    public ResultPageData(String titleName, int showType) {
        this.titleName = titleName;
        this.showType = showType;
    }

    /**
     * Reads the fields in exactly writeToParcel's order. A new field must go at the same place in
     * both methods, or every later value lands in the wrong field.
     */
    protected ResultPageData(Parcel in) {
        titleName = in.readString();
        showType = in.readInt();
        from = in.readInt();
        bgColor = in.readInt();
        textPrimary = in.readString();
        textSecond = in.readString();
        textThird = in.readString();
        goToPage = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(titleName);
        dest.writeInt(showType);
        dest.writeInt(from);
        dest.writeInt(bgColor);
        dest.writeString(textPrimary);
        dest.writeString(textSecond);
        dest.writeString(textThird);
        dest.writeInt(goToPage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets the Parcelable machinery rebuild single instances, and arrays of them, from a Parcel
     * through the protected constructor.
     */
    public static final Creator<ResultPageData> CREATOR = new Creator<ResultPageData>() {
        @Override
        public ResultPageData createFromParcel(Parcel in) {
            return new ResultPageData(in);
        }

        @Override
        public ResultPageData[] newArray(int size) {
            return new ResultPageData[size];
        }
    };

    public String getTitleName() {
        return titleName;
    }

    public int getShowType() {
        return showType;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public String getTextPrimary() {
        return textPrimary;
    }

    public void setTextPrimary(String textPrimary) {
        this.textPrimary = textPrimary;
    }

    public String getTextSecond() {
        return textSecond;
    }

    public void setTextSecond(String textSecond) {
        this.textSecond = textSecond;
    }

    public String getTextThird() {
        return textThird;
    }

    public void setTextThird(String textThird) {
        this.textThird = textThird;
    }

    public int getGoToPage() {
        return goToPage;
    }

    public void setGoToPage(int goToPage) {
        this.goToPage = goToPage;
    }
}
