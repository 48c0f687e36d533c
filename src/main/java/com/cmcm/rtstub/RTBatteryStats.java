/*
 * Carries a battery statistics dump as one byte array across a Binder parcel. writeToParcel writes
 * the array, and CREATOR rebuilds an instance by reading it back through the protected
 * constructor.
 */
package com.cmcm.rtstub;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The battery statistics dump of the runtime API service, as raw bytes.
 */
public class RTBatteryStats implements Parcelable {
    public byte[] data;

    public RTBatteryStats() {
    }

    protected RTBatteryStats(Parcel in) {
        // Reads the array that writeToParcel wrote, so a null array that was written comes back as
        // null.
        data = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RTBatteryStats> CREATOR = new Creator<RTBatteryStats>() {
        @Override
        public RTBatteryStats createFromParcel(Parcel in) {
            return new RTBatteryStats(in);
        }

        @Override
        public RTBatteryStats[] newArray(int size) {
            return new RTBatteryStats[size];
        }
    };
}
