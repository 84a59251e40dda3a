/*
 * Holds one record's id, start timestamp and end time in milliseconds since the epoch, title,
 * description and logging flag. It formats the timestamp as text with SimpleDateFormat in the
 * default time zone, and sends all fields through Parcels, with writeToParcel and the Parcel
 * constructor sharing the order id, timestamp, title, logging, endTime, description.
 */
package com.norritec.data;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SummaryData implements Parcelable {
    public long id;
    public long timestamp;
    public String title;
    public boolean logging;
    public String description;
    public long endTime;

    /**
     * Starts with empty strings so getDescriptionOrDefault can call length() without a null check.
     */
    public SummaryData() {
        this.id = 0;
        this.timestamp = 0;
        this.title = "";
        this.logging = false;
        this.description = "";
        this.endTime = 0;
    }


    // Formats the timestamp as date and time (yyyy-MM-dd HH:mm)
    public String getDateTimeText() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format( new Date(this.timestamp));
    }

    public String getDateText(Context context, Activity mainActivity) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  //2x 'M'
        return sdf.format( new Date(timestamp));
    }

    /**
     * Produces 14 digits with no separators, so names built from it sort in time order within one
     * time zone.
     */
    public String getFileNameTimestamp(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format( new Date(timestamp));
    }

    public String getDescriptionOrDefault() {
        String str;

        // Shows "---" for an empty description; a null description, which a Parcel can supply,
        // throws NullPointerException.
        if (this.description.length() == 0) str = "---";
        else str = this.description;
        return str;
    }

    public String getSummaryText() {
        // logging is printed as 1 or 0 to fit the %d format.
        return String.format(Locale.getDefault() , "id=%d, date=%s, logging=%d", this.id, this.getDateTimeText(), this.logging?1:0);
    }

    // For parcelable
    public final static Parcelable.Creator<SummaryData> CREATOR = new Parcelable.Creator() {
        public SummaryData createFromParcel(Parcel in) {
            return new SummaryData(in);
        }

        public SummaryData[] newArray(int size) {
            return new SummaryData[size];
        }
    };

    public void writeToParcel(Parcel outParcel, int flags ){
        outParcel.writeLong(id);
        outParcel.writeLong(timestamp);
        outParcel.writeString(title);
        // The boolean is stored as an int, 1 for true and 0 for false.
        outParcel.writeInt(logging?1:0);
        outParcel.writeLong(endTime);
        outParcel.writeString(description);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public SummaryData(Parcel in){
        id = in.readLong();
        timestamp = in.readLong();
        title = in.readString();
        // Any value other than 1 reads back as false.
        logging = (1 == in.readInt()) ? true: false;
        endTime = in.readLong();
        description = in.readString();
    }
}
