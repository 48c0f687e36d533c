/*
 * Holds a snapshot of one wake lock (flags, tag, owning package, process, uid, pid and held state)
 * for transfer over Binder. toString builds a one-line description by decoding the type from the
 * low flag bits and extra options from the high bits.
 */
package com.britenor.power;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.PowerManager;

public class CM_WakeLock implements Parcelable {
	public int flags = 0;
	public String tag = null;
	public String packageName = null;
	public String processName = null;
	public int uid = 0;
	public int pid = 0;
	public boolean held = false;

	public CM_WakeLock() {
	}

	/**
	 * Reads fields in the exact order writeToParcel writes them, so any change to one side must be
	 * made to the other.
	 */
	private CM_WakeLock(Parcel in) {
		flags = in.readInt();
		tag = in.readString();
		packageName = in.readString();
		processName = in.readString();
		uid = in.readInt();
		pid = in.readInt();
		held = in.readInt() == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The flags parameter shadows the field, so this.flags is needed to write the wake lock's
		// own flags rather than the parcel flags.
		dest.writeInt(this.flags);
		dest.writeString(tag);
		dest.writeString(packageName);
		dest.writeString(processName);
		dest.writeInt(uid);
		dest.writeInt(pid);
		if (held) {
			dest.writeInt(1);
		} else {
			dest.writeInt(0);
		}
	}
	
	private String getLockTypeName() {
        // Only the low 16 bits select the lock type, so option bits above them never affect the
        // match. Every name is padded to the same width so that listings line up in columns.
        switch (flags & 0xffff) {
        case PowerManager.PARTIAL_WAKE_LOCK:
            return "PARTIAL_WAKE_LOCK             ";
        case PowerManager.SCREEN_DIM_WAKE_LOCK:
            return "SCREEN_DIM_WAKE_LOCK          ";
        case PowerManager.SCREEN_BRIGHT_WAKE_LOCK:
            return "SCREEN_BRIGHT_WAKE_LOCK       ";
        case PowerManager.FULL_WAKE_LOCK:
            return "FULL_WAKE_LOCK                ";
        case 0x20: // PROXIMITY_SCREEN_OFF_WAKE_LOCK
            return "PROXIMITY_SCREEN_OFF_WAKE_LOCK";
        default:
            return "???                           ";
        }
    }
	
	/**
	 * Each upper bit is checked on its own, so both names can appear. For example, flags
	 * 0x3000000A give SCREEN_BRIGHT_WAKE_LOCK from the low bits and " ACQUIRE_CAUSES_WAKEUP
	 * ON_AFTER_RELEASE" from this method.
	 */
	private String getExtraFlagsString() {
        String result = "";
        if ((flags & 0x10000000) != 0) {  // PowerManager.ACQUIRE_CAUSES_WAKEUP
            result += " ACQUIRE_CAUSES_WAKEUP";
        }
        if ((flags & 0x20000000) != 0) {  // PowerManager.ON_AFTER_RELEASE
            result += " ON_AFTER_RELEASE";
        }
        return result;
    }
	
	@Override
	public String toString() {
		 // packageName, processName and held are not shown in the text.
		 return getLockTypeName() + " '" + tag + "'" + getExtraFlagsString() + " (uid=" + uid + ", pid=" + pid + ")";
	}

	public static final Creator<CM_WakeLock> CREATOR = new Creator<CM_WakeLock>() {
		public CM_WakeLock createFromParcel(Parcel in) {
			return new CM_WakeLock(in);
		}

		public CM_WakeLock[] newArray(int size) {
			return new CM_WakeLock[size];
		}
	};

}
