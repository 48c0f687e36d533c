/*
 * Declares a memory-info type that exposes a used percentage, and supplies the CREATOR that turns
 * a Parcel back into a PhoneMemoryInfo. It reads fields in the same order that
 * PhoneMemoryInfo.writeToParcel writes them.
 */
package com.ex.boost.process.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.ex.boost.aidl.PhoneMemoryInfo;

public interface IPhoneMemoryInfo extends IPhoneMemoryBaseInfo {

    int getPercent();

    /**
     * This is a raw Creator. Its framework methods delegate to readInfo and newInfoArray, which
     * return the interface type.
     */
    Parcelable.Creator<IPhoneMemoryInfo> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return readInfo(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newInfoArray(size);
        }

        public IPhoneMemoryInfo readInfo(Parcel source) {
            PhoneMemoryInfo memInfo = new PhoneMemoryInfo();
            memInfo.totalMemory = source.readLong();
            memInfo.freeMemory = source.readLong();
            memInfo.percent = source.readInt();
            memInfo.status = source.readInt();
            memInfo.availableMemory = source.readLong();
            // If the array is absent or not exactly one element long, lowMemory keeps its default
            // of false.
            boolean[] lowMemories = source.createBooleanArray();
            if ((lowMemories != null) && (lowMemories.length == 1)) {
                memInfo.lowMemory = lowMemories[0];
            }
            return memInfo;
        }

        public IPhoneMemoryInfo[] newInfoArray(int size) {
            return new PhoneMemoryInfo[size];
        }
    };
}
