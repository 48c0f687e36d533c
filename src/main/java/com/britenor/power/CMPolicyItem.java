/*
 * Carries one policy entry across Binder: a priority plus optional int and long arrays, each
 * written as a count followed by the array. Reading rebuilds bitSet from longData, and bitSet
 * itself is never written, so only longData survives a round trip.
 */
package com.britenor.power;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.BitSet;

public class CMPolicyItem implements Parcelable{
	public int priority = -1;
	public int[] intData = null;
	public long[] longData = null;
	public BitSet bitSet = null; // built from longData when read from a parcel
	
	public CMPolicyItem() {
		intData = null;
		bitSet = null;
		priority = -1;
	}

	private CMPolicyItem(Parcel in ) {
		priority = in.readInt();
		
		// A null array and an empty array are both written as count 0, and both read back as null,
		// because arrays are only allocated when the count is positive.
		int len = in.readInt();
		if(len > 0) {
			intData = new int[len];
			in.readIntArray(intData);
		}
		len = in.readInt();
		if(len > 0) {
			longData = new long[len];
			in.readLongArray(longData);
			// BitSet.valueOf reads the longs little-endian, so longData {5} gives a set with bits
			// 0 and 2 on.
			bitSet = BitSet.valueOf(longData);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(priority);
		
		int len = 0;
		if(intData != null) {
			len = intData.length;
		}
		dest.writeInt(len);
		if(len > 0) {
			dest.writeIntArray(intData);
		}
		
		len = 0;
		if(longData != null) {
			len = longData.length;
		}
		dest.writeInt(len);
		if(len > 0){
			dest.writeLongArray(longData);
		}
	}

    public static final Creator<CMPolicyItem> CREATOR
            = new Creator<CMPolicyItem>() {
        public CMPolicyItem createFromParcel(Parcel in) {
            return new CMPolicyItem(in);
        }

        public CMPolicyItem[] newArray(int size) {
            return new CMPolicyItem[size];
        }
    };

}
