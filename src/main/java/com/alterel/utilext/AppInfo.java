/*
 * Holds usage figures for one package, such as open count and total and last open time. It moves
 * them across process boundaries as a Parcelable or through Java serialization. writeToParcel and
 * readFromParcel must keep the same field order, and the leading marker int lets readFromParcel
 * refuse data it did not write.
 */
package com.alterel.utilext;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AppInfo implements Parcelable, Serializable
{
	private static final long serialVersionUID = 7429860549992076500L;
	private int MAGIC_CODE = 0x00004149;

	private long	id;
	private String  packageName;
	private long    lastOpenTime;
    
	private long    totalOpenTime;
    private int     totalOpenCount;

	/**
	 * The platform calls createFromParcel and newArray, which forward to the typed helpers.
	 */
	public static final Parcelable.Creator<AppInfo> CREATOR = new Parcelable.Creator() {
		public AppInfo fromParcel(Parcel in) {
			return new AppInfo(in);
		}

		public AppInfo[] newArrayOf(int size) { 
			return new AppInfo[size];
		}

		@Override
		public Object createFromParcel(Parcel source) {
			return fromParcel(source);
		}

		@Override
		public Object[] newArray(int size) {
			return newArrayOf(size);
		}
	};

	
	/**
	 * Copies every field except the marker, which holds the same constant in each instance.
	 */
	public AppInfo(AppInfo info) {
		this.id = info.id;
		this.packageName = info.packageName;
		this.lastOpenTime = info.lastOpenTime;
		this.totalOpenTime = info.totalOpenTime;
		this.totalOpenCount = info.totalOpenCount;
	}
	
	/**
	 * Starts with id -1 and all other fields cleared.
	 */
	public AppInfo() {
		clearInfo();
	}
	
	/** 
	 * Can be used to re-create a AppInfo from a Parcel(aka unmarshalling).
	 */
	public AppInfo(Parcel in) {
        // Unlike the no-argument constructor this skips clearInfo, so on a marker mismatch id
        // stays 0 rather than -1.
        readFromParcel(in);
    }
	
	public long getLastOpenTime() {
		return lastOpenTime;
	}

	public void setLastOpenTime(long lastOpenTime) {
		this.lastOpenTime = lastOpenTime;
	}

	public long getTotalOpenTime() {
		return totalOpenTime;
	}

	public void setTotalOpenTime(long totalOpenTime) {
		this.totalOpenTime = totalOpenTime;
	}

	public int getTotalOpenCount() {
		return totalOpenCount;
	}

	public void setTotalOpenCount(int totalOpenCount) {
		this.totalOpenCount = totalOpenCount;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void clearInfo() {
		id = -1;
		packageName = null;
		lastOpenTime = 0;
		totalOpenCount = 0;
		totalOpenTime = 0;
	}
	 
	@Override
	public int describeContents() {
		return 0;
	}
	
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(MAGIC_CODE);
		dest.writeLong(id);
		dest.writeString(packageName);
		dest.writeLong(lastOpenTime);
		dest.writeLong(totalOpenTime);
		dest.writeInt(totalOpenCount);
	}
	public void readFromParcel(Parcel in) {
        int magicCode = in.readInt();
        // On a mismatch only the marker int has been consumed, and the fields keep their current
        // values.
        if(magicCode != MAGIC_CODE) {
            return;
        }
        id = in.readLong();
        packageName = in.readString();
        lastOpenTime = in.readLong();
        totalOpenTime = in.readLong();
        totalOpenCount = in.readInt();
    }
    
}
