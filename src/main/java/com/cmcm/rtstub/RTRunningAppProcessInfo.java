/*
 * Carries one running process (name, pid, uid, package list, importance) across process boundaries
 * as a Parcelable. The parcel constructor and writeToParcel must handle the fields in the same
 * order, because CREATOR relies on that order to rebuild each instance.
 */
package com.cmcm.rtstub;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One running process as the runtime API service reports it.
 */
public class RTRunningAppProcessInfo implements Parcelable {
    public String processName;
    public int pid;
    public int uid;
    public String[] pkgList;
    public int importance;

    public RTRunningAppProcessInfo() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them: name, pid, uid, package
     * list, importance. Changing one side without the other shifts every later value, for example
     * pid would be read as uid.
     */
    protected RTRunningAppProcessInfo(Parcel in) {
        processName = in.readString();
        pid = in.readInt();
        uid = in.readInt();
        pkgList = in.createStringArray();
        importance = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(processName);
        dest.writeInt(pid);
        dest.writeInt(uid);
        dest.writeStringArray(pkgList);
        dest.writeInt(importance);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RTRunningAppProcessInfo> CREATOR = new Creator<RTRunningAppProcessInfo>() {
        @Override
        public RTRunningAppProcessInfo createFromParcel(Parcel in) {
            return new RTRunningAppProcessInfo(in);
        }

        @Override
        public RTRunningAppProcessInfo[] newArray(int size) {
            return new RTRunningAppProcessInfo[size];
        }
    };
}
