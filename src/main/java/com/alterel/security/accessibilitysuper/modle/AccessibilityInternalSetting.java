/*
 * A Parcelable holder for a scene number and a list of permission rules. Parceling carries only
 * the scene, so a copy rebuilt from a parcel has the scene but no rule list.
 */
package com.alterel.security.accessibilitysuper.modle;

import android.os.Parcel;
import android.os.Parcelable;

import com.alterel.security.accessibilitysuper.modle.rulebean.PermissionRuleBean;

import java.util.List;

public class AccessibilityInternalSetting implements Parcelable {
    private int mScene;
    /**
     * Null until set; writeToParcel does not write it.
     */
    private List<PermissionRuleBean> mRequestPermissionRuleList = null;


    public int getScene() {
        return mScene;
    }

    public void setScene(int scene) {
        mScene = scene;
    }

    public List<PermissionRuleBean> getRequestPermissionRuleList() {
        return mRequestPermissionRuleList;
    }

    public void setRequestPermissionRuleList(List<PermissionRuleBean> requestPermissionRuleList) {
        this.mRequestPermissionRuleList = requestPermissionRuleList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the scene int is written, and createFromParcel reads exactly one int back, so both
        // sides must change together if fields are added.
        dest.writeInt(mScene);
    }

    public static final Creator<AccessibilityInternalSetting> CREATOR = new Creator<AccessibilityInternalSetting>() {
        @Override
        public AccessibilityInternalSetting createFromParcel(Parcel in) {
            // The rule list stays at its default null.
            AccessibilityInternalSetting setting = new AccessibilityInternalSetting();
            setting.setScene(in.readInt());

            return setting;
        }

        @Override
        public AccessibilityInternalSetting[] newArray(int size) {
            return null;
        }
    };
}
