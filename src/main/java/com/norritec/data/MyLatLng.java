/*
 * Holds a pair of integer coordinates and sends them across Android Parcels through CREATOR.
 * writeToParcel and the Parcel constructor must both keep latitude before longitude.
 */
package com.norritec.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MyLatLng implements Parcelable {
    public int latitudeE7;
    public int longitudeE7;

    public MyLatLng(int lat_E7, int lng_E7){
        this.latitudeE7 = lat_E7;
        this.longitudeE7 = lng_E7;
    }

    public final static Parcelable.Creator<MyLatLng> CREATOR = new Parcelable.Creator() {
        public MyLatLng createFromParcel(Parcel in) {
            return new MyLatLng(in);
        }

        public MyLatLng[] newArray(int size) {
            return new MyLatLng[size];
        }
    };

    public void writeToParcel(Parcel outParcel, int flags ){

        outParcel.writeInt(latitudeE7);
        outParcel.writeInt(longitudeE7);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Reads in the order writeToParcel writes: latitude, then longitude.
     */
    public MyLatLng(Parcel in){
        latitudeE7  = in.readInt();
        longitudeE7 = in.readInt();
    }
}
