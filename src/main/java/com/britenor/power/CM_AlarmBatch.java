/*
 * Groups alarms that share a start/end window and a wakeup flag, and moves them across Binder as
 * two longs, a 1/0 flag and a typed list of CM_Alarm entries.
 */
package com.britenor.power;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CM_AlarmBatch implements Parcelable {

	long start = 0;
	long end = 0;
	boolean wakeup = false;
	ArrayList<CM_Alarm> alarms = new ArrayList<CM_Alarm>();

	public CM_AlarmBatch() {
		start = 0;
		end = 0;
		wakeup = false;
	}

	private CM_AlarmBatch(Parcel in) {
		start = in.readLong();
		end = in.readLong();
		wakeup = in.readInt() == 1;
		// readTypedList fills the list created at field initialization, building each element with
		// CM_Alarm.CREATOR; this mirrors writeTypedList in writeToParcel.
		in.readTypedList(alarms, CM_Alarm.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(start);
		dest.writeLong(end);
		dest.writeInt(wakeup ? 1 : 0);
		dest.writeTypedList(alarms);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		// Prints start and end, then one line per alarm; wakeup is not included.
		StringBuilder sb = new StringBuilder();
		sb.append("start = ");
		sb.append(start);
		sb.append("\n");
		sb.append("end = ");
		sb.append(end);
		sb.append("\n");
		
		for(CM_Alarm alarm : alarms) {
			sb.append(alarm.toString());
			sb.append("\n");
		}
		return sb.toString();
	}

	public static final Creator<CM_AlarmBatch> CREATOR = new Creator<CM_AlarmBatch>() {
		public CM_AlarmBatch createFromParcel(Parcel in) {
			return new CM_AlarmBatch(in);
		}

		public CM_AlarmBatch[] newArray(int size) {
			return new CM_AlarmBatch[size];
		}
	};
}
