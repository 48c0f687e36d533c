package com.special.wifi.lib.antivirus.scan.network.wifi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel form of one discovered host. type is 0 for an ordinary host; NetworkDiscoveryTask sets 1
 * for the gateway and 2 for the local address.
 */
public class HostBean implements Parcelable {
    public int type = 0;
    public int latency = 0;
    public String ip = null;
    public String hostName = null;
    public String mac = "00:00:00:00:00:00";

    public static final Parcelable.Creator CREATOR = new Creator() {
        public HostBean fromParcel(Parcel in) {
            return new HostBean(in);
        }

        public HostBean[] newHostArray(int size) {
            return new HostBean[size];
        }

        @Override // android.os.Parcelable.Creator
        public Object createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        @Override // android.os.Parcelable.Creator
        public Object[] newArray(int size) {
            return newHostArray(size);
        }
    };

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public HostBean() {
    }

    public HostBean(Parcel src) {
        readFromParcel(src);
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.ip);
        dest.writeString(this.hostName);
        dest.writeString(this.mac);
        dest.writeInt(this.latency);
    }

    /**
     * Null ip or hostName round-trip as null through writeString/readString.
     */
    private void readFromParcel(Parcel in) {
        this.type = in.readInt();
        this.ip = in.readString();
        this.hostName = in.readString();
        this.mac = in.readString();
        this.latency = in.readInt();
    }
}
