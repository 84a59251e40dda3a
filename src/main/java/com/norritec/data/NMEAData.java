/*
 * Holds the fields of one position fix (date, UTC time, coordinates as integers in 1e-7 degree,
 * altitude in meters, speed in knots, DOP values and counts). It turns coordinates, altitude and
 * speed into display text following the unit system and coordinate format read from the Myapp
 * application object. Only the numeric fields travel through Parcels. The text getters need the
 * Context passed to NMEAData(Context), and the Parcel constructor leaves it null, so calling them
 * on a rebuilt instance throws NullPointerException until context is set.
 */
package com.norritec.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.norritec.nmeatools.Myapp;
import com.norritec.nmeatools.R;

public class NMEAData implements Parcelable {
   public int validFlags;
   public int dateYear;
   public int dateMonth;
   public int dateDay;
   public int utcHour;
   public int utcMinute;
   public int utcSecond;
   public int longitudeE7;
   public int latitudeE7;
   public int altitudeMeters;
   public int gpsQuality;
   public float speedKnots;
   public int satelliteCount;
   public float course;
   public float hdop;
   public float pdop;
   public int fixMode;
   public int status;
   public int sentenceType;
   /**
    * Used only to reach the Myapp settings and string resources, and not written to the Parcel.
    */
   Context context;

    /**
     * Formats a coordinate as degrees and thousandths of minutes (ddd° mm.mmm').
     * The string is {Degree°}{Min}.{Thousandths Min}'{Direction}
     * @return the coordinate as a string.
     */
    private String formatDegreesMinutes(double coordinate, CoordAxis axis) {
        String latLongString;
        double degreeWithFraction = coordinate;
        // The size is rounded to the thousandths of a minute shown before it is split, so a value
        // just below a whole degree carries into it: 25.9999999 gives 26°0.000', not 25°60.000'.
        long thousandths = Math.round(Math.abs(degreeWithFraction) * 60000);
        // Long integer division keeps only whole degrees. Example: 151.2093 gives 9072558
        // thousandths, so 151 degrees and 12558 % 60000 / 1000 = 12.558 minutes, shown as
        // "151°12.558'E".
        double degreePart = thousandths / 60000;
        double minutes = (thousandths % 60000) / 1000.0;
        String direction ;
        // Direction comes from the sign of the unrounded value, so zero shows as W or S.
        if(axis== CoordAxis.LNG){
            direction = (degreeWithFraction > 0) ? "E": "W";
        }else{
            direction = (degreeWithFraction > 0) ? "N": "S";
        }

        // String.format uses the default locale, so the decimal separator can be a comma.
        latLongString = String.format("%d°%.3f'%s", (int) degreePart, minutes, direction);

        return latLongString;
    }

    private String formatDegreesMinutesSeconds(double coordinate,CoordAxis axis) {
        String latLongString;
        double degreeWithFraction = coordinate;

        double degreePart, minutePart, secPart;

        // Despite its name, min holds the fraction as seconds. Example: 151.2093 gives 753.48 s,
        // which is 12 minutes and 33.48 seconds, so "151°12'33.48\"E". The size is rounded to the
        // hundredths of a second shown before it is split, so 25.2 gives 25°12'0.00" and not
        // 25°11'60.00".
        long hundredths = Math.round(Math.abs(degreeWithFraction) * 360000);
        double min = (hundredths % 360000) / 100.0;  //convert to seconds (3600=60min*60sec)
        // Integer division gives whole degrees, and min/60 below keeps whole minutes, leaving the
        // rest as seconds.
        degreePart = hundredths / 360000;
        minutePart = (int) (min/60);
        secPart = min - (minutePart*60);

        String direction;
        if(axis== CoordAxis.LNG){
            direction = (degreeWithFraction > 0) ? "E": "W";
        }else{
            direction = (degreeWithFraction > 0) ? "N": "S";
        }
        latLongString = String.format("%d°%d'%.2f\"%s", (int) degreePart, (int) minutePart, secPart,  direction);

        return latLongString;
    }

    /**
     * Any unit system other than METRIC shows feet, using 3.28084 feet per meter. Example: 100 m
     * gives "328.1" followed by the FEET string.
     */
    public String getAltitudeText(boolean show_unit){
        String altitude_text="";
        Myapp app = (Myapp) context.getApplicationContext();
        double factor[]={1, 3.28084,3.28084};
        String unit_str;

        int index ;
        Myapp.UnitSystem us= app.getUnitSystem();
        if (us == Myapp.UnitSystem.METRIC)      //m
        {
            unit_str = context.getString(R.string.METER) ;
            index=0;
        }
        else                                 //ft
        {
            unit_str = context.getString(R.string.FEET) ;
            index=1;
        }

        if (show_unit==true){
            altitude_text = String.format("%.1f %s",altitudeMeters*factor[index], unit_str);
        }else {
            altitude_text = String.format("%.1f",altitudeMeters*factor[index]);
        }
        return altitude_text;
    }

    public String getLatitudeText(){
        String ret="";
        // The format is chosen by the enum's ordinal, so reordering the constants in Myapp's
        // format enum changes which text each setting produces.
        Myapp app = (Myapp) context.getApplicationContext();
        // 0: decimal degrees, 1: degrees and minutes, otherwise degrees, minutes and seconds
        switch (app.getLatLngFormat().ordinal() ){
            case 0:
                // Dividing by the double 1e7 keeps the fraction. Example: 473977000 gives
                // "47.397700".
                ret= String.format("%.6f",latitudeE7/1e7);
                break;
            case 1:
                ret=formatDegreesMinutes(latitudeE7/1e7,CoordAxis.LAT);
                break;
            default:
                ret=formatDegreesMinutesSeconds(latitudeE7/1e7,CoordAxis.LAT);
                break;
        }
        return ret;
    }

    public String getLongitudeText(){
        String ret="";
        Myapp app = (Myapp) context.getApplicationContext();
        // 0: decimal degrees, 1: degrees and minutes, otherwise degrees, minutes and seconds
        switch (app.getLatLngFormat().ordinal() ){
            case 0:
                ret= String.format("%.6f",longitudeE7/1e7);
                break;
            case 1:
                ret=formatDegreesMinutes(longitudeE7/1e7,CoordAxis.LNG);
                break;
            default:
                ret=formatDegreesMinutesSeconds(longitudeE7/1e7,CoordAxis.LNG);
                break;
        }
        return ret;
    }

    /**
     * Gets the speed as text in the selected unit system.
     * @param show_unit          display the unit string if True
     */
    public String getSpeedText(boolean show_unit){
        String speed_text="";
        // Knots are first converted to km/h, and ratio then converts km/h to the chosen unit.
        // Example: 10 knots is 18.52 km/h, which shows as 18.5 km/h, 11.5 mph (×0.621371) or 10.0
        // in nautical units (×0.539956803).
        double speed_kmh = speedKnots * 1.852;
        String unit_str;
        int index ;
        Myapp.UnitSystem us;
        Myapp app = (Myapp) context.getApplicationContext();
        us = app.getUnitSystem();
        double[] ratio = {1,0.621371,0.539956803};

        if (us == Myapp.UnitSystem.METRIC)      //km/hr
        {
            unit_str = context.getString(R.string.KM);
            unit_str += "/";
            unit_str += context.getString(R.string.HOUR);
            index=0;
        }
        else if (us == Myapp.UnitSystem.IMPERIAL)   //mile/hr
        {
            unit_str = context.getString(R.string.MILE);
            unit_str += "/";
            unit_str += context.getString(R.string.HOUR);
            index=1;
        }
        else                                 //nautical mile/hr
        {
            unit_str = context.getString(R.string.NAUTICAL_SPEED);
            index=2;
        }

        if (show_unit==true){
            speed_text=String.format("%.1f %s", speed_kmh*ratio[index], unit_str);
        }else {
            speed_text=String.format("%.1f",speed_kmh*ratio[index]);
        }

        return speed_text;
    }


    // For parcelable
    public final static Parcelable.Creator<NMEAData> CREATOR = new Parcelable.Creator() {
        public NMEAData createFromParcel(Parcel in) {
            return new NMEAData(in);
        }

        public NMEAData[] newArray(int size) {
            return new NMEAData[size];
        }
    };

    /**
     * Writes 19 values in a fixed order that the Parcel constructor reads back one for one.
     * context is left out.
     */
    public void writeToParcel(Parcel outParcel, int flags ){
        outParcel.writeInt(validFlags);
        outParcel.writeInt(dateYear);
        outParcel.writeInt(dateMonth);
        outParcel.writeInt(dateDay);
        outParcel.writeInt(utcHour);
        outParcel.writeInt(utcMinute);
        outParcel.writeInt(utcSecond);
        outParcel.writeInt(longitudeE7);
        outParcel.writeInt(latitudeE7);
        outParcel.writeInt(altitudeMeters);
        outParcel.writeInt(gpsQuality);
        outParcel.writeFloat(speedKnots);
        outParcel.writeInt(satelliteCount);
        outParcel.writeFloat(course);
        outParcel.writeFloat(hdop);
        outParcel.writeFloat(pdop);
        outParcel.writeInt(fixMode);
        outParcel.writeInt(status);
        outParcel.writeInt(sentenceType);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Reads in writeToParcel's order, so any new field must go in the same place in both.
     */
    public NMEAData(Parcel in){
        validFlags         = in.readInt();
        dateYear    = in.readInt();
        dateMonth    = in.readInt();
        dateDay        = in.readInt();
        utcHour             = in.readInt();
        utcMinute            = in.readInt();
        utcSecond              = in.readInt();
        longitudeE7             = in.readInt();
        latitudeE7              = in.readInt();
        altitudeMeters        = in.readInt();
        gpsQuality            = in.readInt();
        speedKnots        = in.readFloat();
        satelliteCount          = in.readInt();
        course             = in.readFloat();
        hdop             = in.readFloat();
        pdop             = in.readFloat();
        fixMode          = in.readInt();
        status     = in.readInt();
        sentenceType         = in.readInt();
    }

    /**
     * Chooses E/W letters for LNG and N/S for LAT in the two formatters.
     */
    public enum CoordAxis{
        LAT,
        LNG
    }

    /**
     * All numeric fields start at zero, and only this constructor sets context.
     */
    public NMEAData(Context c){    //constructor
        context = c;
    }
}
