/*
 * Holds one satellite's status (its number, a system or constellation name, signal strength,
 * elevation, azimuth and a flag string) and builds lists of these from parallel arrays. The two
 * factory methods differ in where the name comes from and whether the flags are filled in, and
 * both return a raw ArrayList of GpsStatusData. Instances move between components as Parcels
 * through CREATOR, writeToParcel and the Parcel constructor, which must agree on field order. The
 * nested comparator classes sort such lists by one field, ascending or descending.
 */
package com.norritec.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Comparator;

import app.gnss.GnssConstellations;

public class GpsStatusData implements Parcelable {
    public int id;
    public String name;
    public float snr;
    public float elevation;
    public float azimuth;
    public String flags;


    public GpsStatusData(int id, String name, float snr, float elevation, float azimuth, String flags) {
        this.id = id;
        this.name = name;
        this.snr = snr;
        this.elevation = elevation;
        this.azimuth = azimuth;
        this.flags = flags;
    }

    /**
     * Reads the first num entries of every array, so each array must hold at least num elements or
     * the loop throws ArrayIndexOutOfBoundsException. A num of zero or less returns an empty list.
     * In each mask, satellite number n is tested at bit n-1.
     */
    public static ArrayList createSatelliteList(int num, int ephemerisMask, int almanacMask, int usedInFixMask, int[] prn, float[] snrs, float[] elevation, float[] azimuth) {
        ArrayList<GpsStatusData> list = new ArrayList<GpsStatusData>();
        for (int i = 0; i < num; i++) {
            int prn_i = prn[i];

            // Example: prn 3 tests bit 1<<2 = 4, so with ephemerisMask 6, almanacMask 0 and
            // usedInFixMask 4 the flag string is "E U".
            char flag_hasEphemeris   = ((1<<(prn_i-1)) & ephemerisMask) != 0 ? 'E' : ' ';
            char flag_hasAlmanac     = ((1<<(prn_i-1)) & almanacMask) != 0 ? 'A' : ' ';
            char flag_usedInFix      = ((1<<(prn_i-1)) & usedInFixMask) != 0 ? 'U' : ' ';
            char[] flags = {flag_hasEphemeris,flag_hasAlmanac,flag_usedInFix};
            // The name stored is whatever GnssConstellations.systemForSvid returns for this
            // number.
            GpsStatusData data = new GpsStatusData(prn[i], GnssConstellations.systemForSvid(prn[i]), snrs[i], elevation[i], azimuth[i], new String(flags) );
            list.add(data);
        }
        return list;
    }

    /**
     * The name comes from each entry of constellation_types through
     * GnssConstellations.constellationName, so that array also needs num entries, and the flag
     * string is left empty.
     */
    public static ArrayList createSatelliteListWithNames(int num, int ephemerisMask, int almanacMask, int usedInFixMask, int[] svid, float[] snrs, float[] elevation, float[] azimuth, int[] constellation_types) {
        ArrayList<GpsStatusData> list = new ArrayList<GpsStatusData>();
        for (int i = 0; i < num; i++) {
            String flag_string = "";
            GpsStatusData data = new GpsStatusData(svid[i], GnssConstellations.constellationName(constellation_types[i]), snrs[i], elevation[i], azimuth[i], flag_string);
            list.add(data);
        }
        return list;
    }


    // For parcelable
    public final static Parcelable.Creator<GpsStatusData> CREATOR = new Parcelable.Creator() {
        public GpsStatusData createFromParcel(Parcel in) {
            return new GpsStatusData(in);
        }

        public GpsStatusData[] newArray(int size) {
            return new GpsStatusData[size];
        }
    };

    /**
     * Writes id, name, snr, elevation, azimuth and flags in that order. The Parcel constructor
     * reads the same sequence, so adding or reordering a field means changing both.
     */
    public void writeToParcel(Parcel outParcel, int flags ){

        outParcel.writeInt(id);
        outParcel.writeString(name);
        outParcel.writeFloat(snr);
        outParcel.writeFloat(elevation);
        outParcel.writeFloat(azimuth);
        // this. is needed because the int parameter named flags hides the String field.
        outParcel.writeString(this.flags);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Reads in the exact order writeToParcel wrote; any mismatch fills fields from the wrong
     * slots.
     */
    public GpsStatusData(Parcel in){
        id = in.readInt();
        name = in.readString();
        snr = in.readFloat();
        elevation = in.readFloat();
        azimuth = in.readFloat();
        flags = in.readString();
    }

    /**
     * Each comparator pairs a typed compareData with the raw Comparator.compare, which casts both
     * arguments and throws ClassCastException for anything but GpsStatusData. The ascending
     * classes return 1, 0 or -1 from > and ==, and the Desc classes negate that result.
     */
    static public class AzimuthAscComparator implements Comparator
    {
        public int compareData(GpsStatusData objA, GpsStatusData objB)
        {
            // Example: azimuths 10 and 20 give -1, so 10 sorts first.
            return (objA.azimuth > objB.azimuth ? 1 : objA.azimuth == objB.azimuth ? 0 : -1);
        }

        @Override
        public int compare(Object objA, Object objB)
        {
            return compareData((GpsStatusData) objA, (GpsStatusData) objB);
        }

    }
    static public class AzimuthDescComparator implements Comparator
    {
        public int compareData(GpsStatusData objA, GpsStatusData objB)
        {
            // Negation flips the order: azimuths 10 and 20 give 1, so 20 sorts first.
            return -(objA.azimuth > objB.azimuth ? 1 : objA.azimuth == objB.azimuth ? 0 : -1);
        }

        @Override
        public int compare(Object objA, Object objB)
        {
            return compareData((GpsStatusData) objA, (GpsStatusData) objB);
        }

    }
    static public class ElevationAscComparator implements Comparator
    {
        public int compareData(GpsStatusData objA, GpsStatusData objB)
        {
            return (objA.elevation > objB.elevation ? 1 : objA.elevation == objB.elevation ? 0 : -1);
        }

        @Override
        public int compare(Object objA, Object objB)
        {
            return compareData((GpsStatusData) objA, (GpsStatusData) objB);
        }

    }
    static public class ElevationDescComparator implements Comparator
    {
        public int compareData(GpsStatusData objA, GpsStatusData objB)
        {
            return -(objA.elevation > objB.elevation ? 1 : objA.elevation == objB.elevation ? 0 : -1);
        }

        @Override
        public int compare(Object objA, Object objB)
        {
            return compareData((GpsStatusData) objA, (GpsStatusData) objB);
        }

    }
    static public class SnrAscComparator implements Comparator
    {
        public int compareData(GpsStatusData objA, GpsStatusData objB)
        {
            return (objA.snr > objB.snr ? 1 : objA.snr == objB.snr ? 0 : -1);
        }

        @Override
        public int compare(Object objA, Object objB)
        {
            return compareData((GpsStatusData) objA, (GpsStatusData) objB);
        }

    }
    static public class SnrDescComparator implements Comparator
    {
        public int compareData(GpsStatusData objA, GpsStatusData objB)
        {
            return -(objA.snr > objB.snr ? 1 : objA.snr == objB.snr ? 0 : -1);
        }

        @Override
        public int compare(Object objA, Object objB)
        {
            return compareData((GpsStatusData) objA, (GpsStatusData) objB);
        }

    }

    static public class NameAscComparator implements Comparator
    {
        public int compareData(GpsStatusData objA, GpsStatusData objB)
        {
            // Case is ignored, so "gps" and "GPS" compare equal; a null name on either side throws
            // NullPointerException.
            return (objA.name.compareToIgnoreCase(objB.name) );
        }

        @Override
        public int compare(Object objA, Object objB)
        {
            return compareData((GpsStatusData) objA, (GpsStatusData) objB);
        }

    }
    static public class NameDescComparator implements Comparator
    {
        public int compareData(GpsStatusData objA, GpsStatusData objB)
        {
            return -(objA.name.compareToIgnoreCase(objB.name) );
        }

        @Override
        public int compare(Object objA, Object objB)
        {
            return compareData((GpsStatusData) objA, (GpsStatusData) objB);
        }

    }
    static public class IdAscComparator implements Comparator
    {
        public int compareData(GpsStatusData objA, GpsStatusData objB)
        {
            // Integer.compare avoids the int overflow that subtracting ids far apart could cause.
            return (Integer.compare(objA.id, objB.id));
        }

        @Override
        public int compare(Object objA, Object objB)
        {
            return compareData((GpsStatusData) objA, (GpsStatusData) objB);
        }

    }
    static public class IdDescComparator implements Comparator
    {
        public int compareData(GpsStatusData objA, GpsStatusData objB)
        {
            return -(Integer.compare(objA.id, objB.id));
        }

        @Override
        public int compare(Object objA, Object objB)
        {
            return compareData((GpsStatusData) objA, (GpsStatusData) objB);
        }

    }

}
