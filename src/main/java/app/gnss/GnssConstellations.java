package app.gnss;

import android.location.GnssStatus;

/**
 * Info: Functions to convert GNSS constellation ID to a short constellation name
 */

public abstract class GnssConstellations {
    //Calculate GNSS Constellation from SvID
    //return GL   (SvID >=65 && SvID <= 96)
    //       QZSS (SvID >=193&& SvID <= 200)
    //       BD   (SvID >=201&& SvID <= 235)
    //       GPS  otherwise
    public static String systemForSvid(int svid){
        // All ranges are inclusive. For example, 65 gives "GL", 200 gives "QZSS", 235 gives "BD",
        // and 236 or any negative svid gives "GPS".
        String res = "GPS";
        if(svid >=65 && svid <=96)
            res="GL";
        else if(svid >=193 && svid <=200)
            res="QZSS";
        else if(svid >=201 && svid <= 235)
            res="BD";
        else
            res="GPS";
        return res;
    }

    /**
     * Any type not listed, including unknown ones, gives "???". Galileo and SBAS are named here
     * but never by systemForSvid.
     */
    public static String constellationName(int type) {
        if( type == GnssStatus.CONSTELLATION_BEIDOU)
            return "BD";
        if( type == GnssStatus.CONSTELLATION_GALILEO)
            return "GAL";
        if( type == GnssStatus.CONSTELLATION_GLONASS)
            return "GL";
        if( type == GnssStatus.CONSTELLATION_GPS)
            return "GPS";
        if( type == GnssStatus.CONSTELLATION_IRNSS)
            return "IRN";
        if( type == GnssStatus.CONSTELLATION_QZSS)
            return "QZSS";
        if( type == GnssStatus.CONSTELLATION_SBAS)
            return "SBAS";
        return "???";
    }
}
