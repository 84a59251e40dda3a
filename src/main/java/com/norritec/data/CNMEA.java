/*
 * Parses one NMEA 0183 sentence into an NMEAData. decode verifies the XOR checksum, takes the
 * three letters after the talker id and dispatches to a decodeXxx method. Each of those re-splits
 * the sentence with '*' turned into ',' and feeds fixed field positions to the shared parseXxx
 * helpers. Each helper either stores a value and sets its bit in validFlags, or clears the bit and
 * leaves the value alone, so readers check validFlags to know which fields are real. status is -1
 * after a bad checksum, header, field count or unknown type, and 0 after a GGA, RMC, GSA or VTG
 * decode.
 */
package com.norritec.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.util.AppUtils;
import app.util.Logger;

public class CNMEA implements Parcelable {

    String sentence;
    /**
     * Passed to every new NMEAData; it is not parcelled, so an instance from createFromParcel
     * holds null until setSentence is called.
     */
    Context context;

    /**
     * Counts include the checksum as the last field; for GGA, $GPGGA plus 14 data fields plus the
     * checksum gives 16.
     */
    final int MIN_GGA_FIELDS = 16;
    final int MIN_RMC_FIELDS = 13;
    final int MIN_GSA_FIELDS = 19;
    final int MIN_VTG_FIELDS = 10;
    /**
     * Fallback given to parseFloatOr; a result equal to it is taken to mean the field did not
     * parse.
     */
    final float NO_VALUE = 200.0f;
    boolean isValid;

    public static final Creator<CNMEA> CREATOR = new Creator<CNMEA>() {
        @Override
        public CNMEA createFromParcel(Parcel in) {
            return new CNMEA(in);
        }

        @Override
        public CNMEA[] newArray(int size) {
            return new CNMEA[size];
        }
    };

    /**
     * Reads in the order writeToParcel writes: sentence, then isValid as 1 or 0.
     */
    public CNMEA(Parcel in) {
        sentence = in.readString();
        isValid = in.readInt() == 1;
    }

    //region decode GxxXXX
    private NMEAData decodeGga() {
        // Reads time 1, latitude 2-3, longitude 4-5, quality 6, satellites 7, HDOP 8 and altitude
        // 9; the geoid and station fields are not read.
        NMEAData nmea = new NMEAData(context);
        //replace * by ,
        String s = sentence.replace('*', ',');
        String[] fields = AppUtils.splitString(s, ",");

        if (fields.length < MIN_GGA_FIELDS) {
            nmea.status = -1;
            Logger.error("GGAHandler", "GGS para error !");
            return nmea;
        }

        // Each parse step sets its bit in flags when the field is read and clears it otherwise.
        // 0x1 time, 0x2 lat, 0x4 lon, 0x8 fix quality, 0x10 satellites in use, 0x20 alt, 0x40 date, 0x80 speed, 0x100
        // course, 0x200 hdop, 0x400 pdop, 0x800 fix.
        NMEAData nmdata = parseTime(nmea, fields[1]);
        nmdata = parseLatitude(nmdata, fields[2], fields[3]);
        nmdata = parseLongitude(nmdata, fields[4], fields[5]);
        int quality = AppUtils.parseIntOr(fields[6], -1);
        if (quality != -1) {
            nmdata.gpsQuality = quality;
            nmdata.validFlags |= 0x8;
        } else {
            nmdata.validFlags &= (~0x8);
        }

        int sats = AppUtils.parseIntOr(fields[7], -1);
        if (sats != -1) {
            nmdata.satelliteCount = sats;
            nmdata.validFlags |= 0x10;
        } else {
            nmdata.validFlags &= (~0x10);
        }
        nmdata = parseHdop(nmdata, fields[8]);

        //altitude
        float alt = AppUtils.parseFloatOr(fields[9], -999.99f);
        if (alt != -999.99f) {
            // The cast truncates toward zero: 545.4 becomes 545 and -12.7 becomes -12.
            nmdata.altitudeMeters = (int) alt;
            nmdata.validFlags |= 0x20;
        } else {
            nmdata.validFlags &= (~0x20);
        }

        nmdata.status = 0;
        // Type codes are distinct bits: GGA 1, RMC 2, GSA 4, VTG 8, GSV 16, unknown 32.
        nmdata.sentenceType = 1;
        return nmdata;
    }

    /**
     * Reads only fix mode at 2, PDOP at 15 and HDOP at 16; satellite ids 3-14 and VDOP are
     * skipped. $GPGSA, mode, fix, 12 ids, three DOPs and the checksum make the 19 fields required.
     */
    private NMEAData decodeGsa() {
        NMEAData nmea = new NMEAData(context);
        //replace * by ,
        String s = sentence.replace('*', ',');
        String[] fields = AppUtils.splitString(s, ",");

        if (fields.length < MIN_GSA_FIELDS) {
            nmea.status = -1;
            Logger.error("GSAHandler", "GSA para error !");
            return nmea;
        }
        int fix = AppUtils.parseIntOr(fields[2], -1);
        if (fix != -1) {
            nmea.fixMode = fix;
            nmea.validFlags |= 0x800;
        } else {
            nmea.validFlags &= (~0x800);
        }

        nmea = parsePdop(nmea, fields[15]);
        nmea = parseHdop(nmea, fields[16]);
        nmea.status = 0;
        nmea.sentenceType = 4;

        return nmea;
    }

    /**
     * Sets the type only; no field is parsed and status keeps whatever NMEAData starts with.
     */
    private NMEAData decodeGsv() {
        NMEAData nmea = new NMEAData(context);
        nmea.sentenceType = 16;
        return nmea;
    }

    private NMEAData parseCourse(NMEAData nmea, String str_course) {
        if (str_course.length() == 0) {
            nmea.validFlags &= (~0x100);
            return nmea;
        }
        // -1 is the fallback, so a course field reading exactly -1 counts as missing, like speed
        // in parseSpeed.
        float course = AppUtils.parseFloatOr(str_course, -1);
        if (course == -1) {
            nmea.validFlags &= (~0x100);
            return nmea;
        }
        nmea.course = course;
        nmea.validFlags |= 0x100;
        return nmea;
    }

    private NMEAData parseHdop(NMEAData nmea, String str_hdop) {
        if (str_hdop.length() == 0) {
            nmea.validFlags &= (~0x200);
            return nmea;
        }
        float hdop = AppUtils.parseFloatOr(str_hdop, NO_VALUE);
        if (hdop == NO_VALUE) {
            nmea.validFlags &= (~0x200);
            return nmea;
        }
        nmea.hdop = hdop;
        nmea.validFlags |= 0x200;
        return nmea;
    }

    /**
     * NMEA latitude is ddmm.mmmm. For example, 4807.038 gives degree 48 and minute 7.038, so
     * 48.1173 degrees, stored as about 481173000 in units of 1E-7 degree. Only "S", in either
     * case, negates; any other hemisphere text, empty included, keeps it positive.
     */
    private NMEAData parseLatitude(NMEAData site, String str_lat, String str_latNS) {
        if (str_lat.length() == 0) {
            site.validFlags &= (~0x2);
            return site;
        }
        float lat = AppUtils.parseFloatOr(str_lat, NO_VALUE);
        if (lat == NO_VALUE) {
            site.validFlags &= (~0x2);
            return site;
        }

        // The int cast strips the minutes from ddmm before the value goes back to float.
        float degree = (int) (lat / 100.0f);
        float minute = lat - degree * 100.0f;
        site.latitudeE7 = (int) ((degree + minute / 60.0f) * 1E7);
        if (str_latNS.compareToIgnoreCase("S") == 0) {
            site.latitudeE7 = -site.latitudeE7;
        }
        site.validFlags |= 0x2;
        return site;
    }

    /**
     * Uses the same scheme with dddmm.mmmm: 01131.000 gives 11 + 31/60 = 11.5166667 degrees, about
     * 115166666; only "W" negates.
     */
    private NMEAData parseLongitude(NMEAData nmea, String str_lon, String str_lonEW) {
        if (str_lon.length() == 0) {
            nmea.validFlags &= (~0x4);
            return nmea;
        }
        float lon = AppUtils.parseFloatOr(str_lon, NO_VALUE);
        if (lon == NO_VALUE) {
            nmea.validFlags &= (~0x4);
            return nmea;
        }

        float degree = (int) (lon / 100.0f);
        float minute = lon - degree * 100.0f;
        nmea.longitudeE7 = (int) ((degree + minute / 60.0f) * 1E7);
        if (str_lonEW.compareToIgnoreCase("W") == 0) {
            nmea.longitudeE7 = -nmea.longitudeE7;
        }
        nmea.validFlags |= 0x4;
        return nmea;
    }

    private NMEAData parsePdop(NMEAData nmea, String str_pdop) {
        if (str_pdop.length() == 0) {
            nmea.validFlags &= (~0x400);
            return nmea;
        }
        float pdop = AppUtils.parseFloatOr(str_pdop, NO_VALUE);
        if (pdop == NO_VALUE) {
            nmea.validFlags &= (~0x400);
            return nmea;
        }

        nmea.pdop = pdop;
        nmea.validFlags |= 0x400;
        return nmea;
    }

    private NMEAData parseSpeed(NMEAData site, String str_spd) {
        if (str_spd.length() == 0) {
            site.validFlags &= (~0x80);
            return site;
        }
        float spd = AppUtils.parseFloatOr(str_spd, -1);
        if (spd == -1) {
            site.validFlags &= (~0x80);
            return site;
        }
        site.speedKnots = spd;
        site.validFlags |= 0x80;
        return site;
    }

    /**
     * Expects at least six characters; each two-digit year maps into 2000-2099 by adding 2000.
     */
    private NMEAData parseDate(NMEAData site, String str_date) {
        if (str_date.length() == 0) {
            site.validFlags &= (~0x40);
            return site;
        }

        // date field is ddmmyy
        int day = AppUtils.parseIntOr(str_date.substring(0, 2), -1);
        int month = AppUtils.parseIntOr(str_date.substring(2, 4), -1);
        int year = AppUtils.parseIntOr(str_date.substring(4, 6), -1);
        if ((year == -1) || (month == -1) || (day == -1)) {
            site.validFlags &= (~0x40);
            return site;
        }

        site.dateYear = year + 2000;
        site.dateMonth = month;
        site.dateDay = day;
        site.validFlags |= 0x40;
        return site;
    }

    /**
     * Splits hhmmss.sss after truncating to whole seconds: 123519.00 gives 123519, so hour 12,
     * minute (123519 - 120000) / 100 = 35, second 19.
     */
    private NMEAData parseTime(NMEAData site, String str_time) {
        if (str_time.length() == 0) {
            site.validFlags &= (~0x1);
            return site;
        }
        float time = AppUtils.parseFloatOr(str_time, -1);
        int timeval = (int) time;
        if (timeval == -1) {
            site.validFlags &= (~0x1);
            return site;
        }

        int hour = timeval / 10000;
        site.utcMinute = (timeval - hour * 10000) / 100;
        site.utcSecond = timeval - hour * 10000 - site.utcMinute * 100;
        site.utcHour = hour;
        site.validFlags |= 0x1;
        return site;
    }

    private NMEAData decodeRmc() {
        NMEAData nmea = new NMEAData(context);
        //replace * by ,
        String s = sentence.replace('*', ',');
        String[] fields = AppUtils.splitString(s, ",");

        if (fields.length < MIN_RMC_FIELDS) {
            nmea.status = -1;
            Logger.error("RMCHandler", "RMC para error !");
            return nmea;
        }

        // Layout: time 1, latitude 3-4, longitude 5-6, speed 7, course 8, date 9; the status
        // letter in field 2 is not checked.
        NMEAData nmdata = parseTime(nmea, fields[1]);
        nmdata = parseLatitude(nmdata, fields[3], fields[4]);
        nmdata = parseLongitude(nmdata, fields[5], fields[6]);
        nmdata = parseSpeed(nmdata, fields[7]);
        nmdata = parseCourse(nmdata, fields[8]);
        nmdata = parseDate(nmdata, fields[9]);
        nmdata.status = 0;
        nmdata.sentenceType = 2;
        return nmdata;
    }

    private NMEAData decodeVtg() {
        NMEAData nmea = new NMEAData(context);
        //replace * by ,
        String s = sentence.replace('*', ',');
        String[] fields = AppUtils.splitString(s, ",");

        if (fields.length < MIN_VTG_FIELDS) {
            nmea.status = -1;
            Logger.error("VTGHandler", "VTG para error !");
            return nmea;
        }

        // Field 1 is true course and field 5 speed in knots; the magnetic course and km/h speed
        // are not read.
        nmea = parseCourse(nmea, fields[1]);
        nmea = parseSpeed(nmea, fields[5]);
        nmea.status = 0;
        nmea.sentenceType = 8;
        return nmea;
    }
    //endregion

    /**
     * decode sentence according to XXX in begin $GXXX
     * $GXXX can be in any talker id ie. $GPXXX, $GBXXX, $GLXXX, $GAXXX, $GNXXX,etc
     * For example $GPGGA, $GBGGA will be processed the same.
     * if unknow XXX, will return nmea with status=-1 , type=32
     *
     * @return nmea class
     */
    public NMEAData decode() {

        if (!isChecksumValid()) {
            Logger.error("Decode", "NMEA checksum error !");
            NMEAData nmea = new NMEAData(context);
            nmea.status = -1;
            return nmea;
        }

        // Split here only to find the header: "$GPGGA" is six characters and substring(3, 6)
        // yields "GGA" whatever the talker.
        String[] tk = sentence.split(",");
        if (tk.length == 0) {
            NMEAData nmea = new NMEAData(context);
            nmea.status = -1;
            return nmea;
        }
        String head = tk[0];
        // A header without the leading '$', or with a longer id, fails this length test.
        if (head.length() != 6) {
            NMEAData nmea = new NMEAData(context);
            nmea.status = -1;
            return nmea;
        }
        String type = head.substring(3, 6);
        if (type.compareToIgnoreCase("GGA") == 0) {
            return decodeGga();
        }
        if (type.compareToIgnoreCase("RMC") == 0) {
            return decodeRmc();
        }
        if (type.compareToIgnoreCase("GSA") == 0) {
            return decodeGsa();
        }
        if (type.compareToIgnoreCase("VTG") == 0) {
            return decodeVtg();
        }
        if (type.compareToIgnoreCase("GSV") == 0) {
            return decodeGsv();
        }
        Logger.error("Decode", "" + type + " unknown !");
        NMEAData nmea = new NMEAData(context);
        nmea.status = -1;
        nmea.sentenceType = 32;
        return nmea;
    }

    /***
     * Compute NMEA checksum.
     * Checksum calculated by Exclusive-OR of all ASCII character between $ and *
     * Exclude the $ and *
     * Use the checksum given in the sentence to compare
     * @return true if the computed checksum matches the given one
     */
    public boolean isChecksumValid() {
        int xor_checksum = 0;
        for (int i = 0; i < sentence.length(); i++) {
            char c = sentence.charAt(i);
            if (c == '$') continue;
            if (c == '*') break;
            xor_checksum ^= c;
        }

        String[] tk = sentence.split(",");
        int given_checksum = -1;
        String cks = "";
        if (tk.length != 0) {
            String lastfield = tk[tk.length - 1];
            int pos = lastfield.lastIndexOf("*");
            if (pos != -1) {
                cks = lastfield.substring(pos + 1);
            }
            given_checksum = AppUtils.parseHexIntOr(cks, 0xa5a5a5a5);
        }

        if (xor_checksum == given_checksum) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Set the NMEA sentence, remove leading and trailing white space
     */
    public void setSentence(Context c, String sentence) {
        // Trimming drops the line ending, which would otherwise follow the checksum digits and
        // keep them from parsing as hex.
        this.sentence = sentence.trim();
        context = c;
    }

    /**
     * Trims for the same checksum reason as setSentence.
     */
    public CNMEA(Context c, String sentence) {
        this.sentence = sentence.trim();
        context = c;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sentence);
        dest.writeInt(isValid ? 1 : 0);
    }
}
