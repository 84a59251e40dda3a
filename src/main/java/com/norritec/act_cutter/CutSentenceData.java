/*
 * Holds one sentence text with its position, which stays -1 until set, and parcels both.
 */
package com.norritec.act_cutter;

import android.os.Parcel;
import android.os.Parcelable;

public class CutSentenceData implements Parcelable {
    public long position = -1;
    public String text = "";

    public CutSentenceData() {
    }

    public static final Creator<CutSentenceData> CREATOR = new Creator<CutSentenceData>() {
        @Override
        public CutSentenceData createFromParcel(Parcel in) {
            return new CutSentenceData(in);
        }

        @Override
        public CutSentenceData[] newArray(int size) {
            return new CutSentenceData[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * writeString accepts null and readString then returns null, so text can come back null even
     * though it starts as "".
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(position);
        dest.writeString(text);
    }

    public CutSentenceData(Parcel in) {
        position = in.readLong();
        text = in.readString();
    }
}
