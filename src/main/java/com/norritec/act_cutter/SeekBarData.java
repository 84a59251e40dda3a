/*
 * Maps a seek bar's start and end percentages onto a min to max value range and formats the chosen
 * values as date and time strings. setRange fixes the bounds and resets the selection to the full
 * range. setPercentRange moves the two handles. The four fields are also carried through a Parcel.
 */
package com.norritec.act_cutter;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;

public class SeekBarData implements Parcelable {
    long minValue, maxValue;
    float startPercent, endPercent;

    public SeekBarData() {
        reset();
    }

    public void reset() {
        minValue = 0;
        maxValue = 0;
        startPercent = 0;
        endPercent = 100;
    }

    /**
     * Exactly 0 and 100 return the bounds with no arithmetic. Between them the mapping is linear,
     * e.g. min 1000, max 2000 and 25 percent give 1000 + 1000 × 0.25 = 1250. The product is a
     * float, truncated to long.
     */
    public long getEndValue() {
        if (endPercent == 0) {
            return minValue;
        } else if (endPercent == 100) {
            return maxValue;
        } else {
            long range = maxValue - minValue;

            return minValue + (long) (range * (endPercent / 100.0f));
        }
    }

    /**
     * Treats the value as epoch milliseconds and formats it in the default time zone. A value of
     * 0, as after reset, shows "---".
     */
    public String getEndDate() {
        long ms = getEndValue();

        if (ms == 0) return "---";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(ms);
    }

    public String getEndTime() {
        long ms = getEndValue();
        if (ms == 0) return "---";
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(ms);
    }

    /**
     * Same mapping as getEndValue, applied to startPercent.
     */
    public long getStartValue() {
        if (startPercent == 0) {
            return minValue;
        } else if (startPercent == 100) {
            return maxValue;
        } else {
            long range = maxValue - minValue;

            return minValue + (long) (range * (startPercent / 100.0f));
        }
    }

    public String getStartDate() {
        long ms = getStartValue();

        if (ms == 0) return "---";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(ms);
    }

    public String getStartTime() {
        long ms = getStartValue();
        if (ms == 0) return "---";
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(ms);
    }

    public void setRange(long min, long max) {
        minValue = min;
        maxValue = max;
        startPercent = 0;
        endPercent = 100;
    }

    /**
     * Stores the percentages as given, with no range check and no ordering between start and end.
     */
    public void setPercentRange(float start, float end) {
        startPercent = start;
        endPercent = end;
    }


    public static final Creator<SeekBarData> CREATOR = new Creator<SeekBarData>() {
        @Override
        public SeekBarData createFromParcel(Parcel in) {
            return new SeekBarData(in);
        }

        @Override
        public SeekBarData[] newArray(int size) {
            return new SeekBarData[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(minValue);
        dest.writeLong(maxValue);
        dest.writeFloat(startPercent);
        dest.writeFloat(endPercent);
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public SeekBarData(Parcel in) {
        minValue = in.readLong();
        maxValue = in.readLong();
        startPercent = in.readFloat();
        endPercent = in.readFloat();
    }
}
