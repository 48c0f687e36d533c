/*
 * Describes one scheduled alarm for transfer over Binder: its timing fields, wakeup flag, repeat
 * count, user and an optional PendingIntent. The Parcel constructor must read the fields in
 * exactly the order writeToParcel writes them, or every later field is misread.
 */
package com.britenor.power;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public class CM_Alarm implements Parcelable{
	public int type = 0;
	public boolean wakeup = false;
	public int count = 0;
	public long when = 0;
	public long whenElapsed = 0;
	public long maxWhen = 0;
	public int userId = 0;
	
	public PendingIntent operation = null;

	public CM_Alarm() {
		type = 0;
		wakeup = false;
		count = 0;
		when = 0;
		whenElapsed = 0;
		maxWhen = 0;
		operation = null;
		userId = 0;
	}

	public CM_Alarm(Parcel in ) {
		type  = in.readInt();
		// Booleans travel as ints, and only the value 1 reads back as true.
		wakeup = in.readInt() == 1;
		count =in.readInt();
		when = in.readLong();
		whenElapsed = in.readLong();
		maxWhen = in.readLong();		
		userId = in.readInt();
		// A leading 1 or 0 marks whether a PendingIntent follows, so a null operation costs one
		// int and the reader knows whether to call the PendingIntent creator.
		if(in.readInt() != 0) {
			operation = PendingIntent.CREATOR.createFromParcel(in);
		} else {
			operation = null;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeInt(wakeup? 1: 0);
		dest.writeInt(count);
		dest.writeLong(when);
		dest.writeLong(whenElapsed);
		dest.writeLong(maxWhen);
		dest.writeInt(userId);
		if(operation != null) {
			dest.writeInt(1);
			operation.writeToParcel(dest, flags);
		} else {
			dest.writeInt(0);
		}
	}
	
	@Override
	public String toString() {
		// operation is left out of the text, so two alarms with different intents can print the
		// same.
		return "type = "+type+" , wakeup = " + wakeup + " , count = "+count+" , when = "+when+" , whenElapsed = "+whenElapsed+" , maxWhen = "+maxWhen+" , userId = " + userId;
	}

    public static final Creator<CM_Alarm> CREATOR
            = new Creator<CM_Alarm>() {
        public CM_Alarm createFromParcel(Parcel in) {
            return new CM_Alarm(in);
        }

        public CM_Alarm[] newArray(int size) {
            return new CM_Alarm[size];
        }
    };

}
