/*
 * Holds one snapshot of phone memory figures and sends it through a Parcel. The setMemory method
 * fills the figures and derives the used percentage. writeToParcel writes the fields in a fixed
 * order that IPhoneMemoryInfo.CREATOR reads back.
 */
package com.ex.boost.aidl;

import android.os.Parcel;

import com.ex.boost.process.util.IPhoneMemoryInfo;

public class PhoneMemoryInfo implements IPhoneMemoryInfo {
    public boolean lowMemory;

    public PhoneMemoryInfo() {
    }

    public PhoneMemoryInfo(long memSize, long curRam) {
        setMemory(memSize, curRam);
    }

    public long availableMemory;
    public long freeMemory;
    public long totalMemory;
    public int percent;
    public int status;

    /**
     * Free memory is set equal to the available size. For example, total 4000 and available 1000
     * give (3000 * 100 / 4000) = 75. When total is not positive, or free is at least total, the
     * percent falls back to 85.
     */
    public void setMemory(long memSize, long curRam) {
        availableMemory = memSize;
        totalMemory = curRam;
        status = 1;
        freeMemory = availableMemory;
        if (((0 < totalMemory) && (totalMemory > freeMemory))) {
            percent = (int) ((totalMemory - freeMemory) * 100.0F / totalMemory);
        } else {
            percent = 85;
        }
    }

    @Override
    public int getPercent() {
        return percent;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(totalMemory);
        dest.writeLong(freeMemory);
        dest.writeInt(percent);
        dest.writeInt(status);
        dest.writeLong(availableMemory);
        dest.writeBooleanArray(new boolean[]{lowMemory});
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
