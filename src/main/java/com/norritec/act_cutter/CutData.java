/*
 * Holds one cut point (record ids, a time and a position) and carries it between components as a
 * Parcelable. copy gives a separate duplicate that can be edited without touching the source.
 */
package com.norritec.act_cutter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cut point. Ids of -1 mean not set, and the position starts at noPosition.
 */
public class CutData implements Parcelable {
    public long id = -1;
    public long firstSentenceId = -1;
    public long lastSentenceId = -1;
    public long dateTime = 0;
    public int latitudeE7, longitudeE7;
    /**
     * Sentinel that both coordinates start with. It is static and not final, so the same value is
     * shared by all instances.
     */
    public static int noPosition = 200000000;

    public CutData() {
        latitudeE7 = noPosition;
        longitudeE7 = noPosition;
    }

    /**
     * Copies each field one by one. All fields are primitives, so the copy shares no state with
     * this object.
     */
    public CutData copy() {
        CutData data = new CutData();
        data.id = this.id;
        data.firstSentenceId = this.firstSentenceId;
        data.lastSentenceId = this.lastSentenceId;
        data.dateTime = this.dateTime;
        data.latitudeE7 = this.latitudeE7;
        data.longitudeE7 = this.longitudeE7;

        return data;
    }

    public static final Creator<CutData> CREATOR = new Creator<CutData>() {
        @Override
        public CutData createFromParcel(Parcel in) {
            return new CutData(in);
        }

        @Override
        public CutData[] newArray(int size) {
            return new CutData[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match CutData(Parcel): four longs, then latitudeE7 and longitudeE7.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(firstSentenceId);
        dest.writeLong(lastSentenceId);
        dest.writeLong(dateTime);
        dest.writeInt(latitudeE7);
        dest.writeInt(longitudeE7);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; CREATOR calls this when
     * unparcelling.
     */
    public CutData(Parcel in) {
        id = in.readLong();
        firstSentenceId = in.readLong();
        lastSentenceId = in.readLong();
        dateTime = in.readLong();
        latitudeE7 = in.readInt();
        longitudeE7 = in.readInt();
    }
}
