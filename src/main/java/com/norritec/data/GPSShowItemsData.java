/*
 * Holds which of three display lines are shown and which item type fills each of six slots;
 * loadPrefs and savePrefs map them to keys in the "pref" SharedPreferences file, and a Parcel
 * carries them between components.
 */
package com.norritec.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

public class GPSShowItemsData implements Parcelable {
    /**
     * Indexes 0-2 map to keys Line1-Line3, and itemTypes indexes 0-5 to GPSItem1-GPSItem6.
     */
    public boolean[] lineVisible = new boolean[3];
    public int[] itemTypes = new int[6];        //item type

    public GPSShowItemsData() {
    }

    /**
     * Reads in writeToParcel's order, itemTypes first; the created arrays take the written
     * lengths.
     */
    public GPSShowItemsData(Parcel in) {
        itemTypes = in.createIntArray();
        lineVisible = in.createBooleanArray();
    }

    public static final Creator<GPSShowItemsData> CREATOR = new Creator<GPSShowItemsData>() {
        @Override
        public GPSShowItemsData createFromParcel(Parcel in) {
            return new GPSShowItemsData(in);
        }

        @Override
        public GPSShowItemsData[] newArray(int size) {
            return new GPSShowItemsData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public void loadPrefs(Context context) {
        // The second argument of each getter is the default used until
        // savePrefs has run.
        SharedPreferences prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        lineVisible[0] = prefs.getBoolean("Line1", true);
        lineVisible[1] = prefs.getBoolean("Line2", true);
        lineVisible[2] = prefs.getBoolean("Line3", false);

        itemTypes[0] = prefs.getInt("GPSItem1", 5);
        itemTypes[1] = prefs.getInt("GPSItem2", 1);
        itemTypes[2] = prefs.getInt("GPSItem3", 0);
        itemTypes[3] = prefs.getInt("GPSItem4", 8);
        itemTypes[4] = prefs.getInt("GPSItem5", 2);
        itemTypes[5] = prefs.getInt("GPSItem6", 7);
    }

    public void savePrefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("Line1", lineVisible[0]);
        editor.putBoolean("Line2", lineVisible[1]);
        editor.putBoolean("Line3", lineVisible[2]);

        editor.putInt("GPSItem1", itemTypes[0]);
        editor.putInt("GPSItem2", itemTypes[1]);
        editor.putInt("GPSItem3", itemTypes[2]);
        editor.putInt("GPSItem4", itemTypes[3]);
        editor.putInt("GPSItem5", itemTypes[4]);
        editor.putInt("GPSItem6", itemTypes[5]);
        // commit applies the edits before it returns, so a loadPrefs that follows sees the new
        // values.
        editor.commit();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(itemTypes);
        dest.writeBooleanArray(lineVisible);
    }
}
