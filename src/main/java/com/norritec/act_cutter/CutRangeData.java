/*
 * Pairs a start and an end CutData into one range and parcels them as nested Parcelables.
 */
package com.norritec.act_cutter;

import android.os.Parcel;
import android.os.Parcelable;

public class CutRangeData implements Parcelable {
    public CutData start, end;

    public CutRangeData(CutData start, CutData end) {
        this.start = start;
        this.end = end;
    }

    public static final Creator<CutRangeData> CREATOR = new Creator<CutRangeData>() {
        @Override
        public CutRangeData createFromParcel(Parcel in) {
            return new CutRangeData(in);
        }

        @Override
        public CutRangeData[] newArray(int size) {
            return new CutRangeData[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * Each endpoint is written with its class name, start first. The Parcel constructor reads them
     * back in that order with CutData's class loader, and a null endpoint comes back as null.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(start, flags);
        dest.writeParcelable(end, flags);
    }

    public CutRangeData(Parcel in) {
        start = in.readParcelable(CutData.class.getClassLoader());
        end = in.readParcelable(CutData.class.getClassLoader());
    }
}
