/*
 * Carries one update from a location source, tagged by the source that produced it. Each
 * constructor fills only the fields for its own source and leaves the others null or zero; the
 * is... checks read the tag. The two bundle methods flatten a GpsStatus or a GnssStatus into a
 * Bundle of counts, bit masks and per-satellite arrays under shared key names. Each dereferences
 * its own status field, so the caller must pick the one that matches the source.
 */
package app.nmea;

import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Bundle;

import java.util.Iterator;

public class FixData {
    public FixSource source;

    public long time;
    public String nmea;

    public GpsStatus gpsStatus;

    public Location location;

    public GnssStatus gnssStatus;

    /**
     * The only constructor that sets time; the others leave it 0.
     */
    public FixData(FixSource source, long time, String nmea) {
        this.source = source;
        this.time = time;
        this.nmea = nmea;
    }

    public FixData(FixSource source, GpsStatus gpsStatus) {
        this.source = source;
        this.gpsStatus = gpsStatus;
    }

    public FixData(FixSource source, GnssStatus gnssStatus) {
        this.source = source;
        this.gnssStatus = gnssStatus;
    }

    public FixData(FixSource source, Location location) {
        this.source = source;
        this.location = location;
    }


    // Is FixData from GPS_STATUS?
    public boolean isGpsStatus() {
        return source == FixSource.GPS_STATUS;
    }

    // Is FixData from GNSS_STATUS?
    public boolean isGnssStatus() {
        return source == FixSource.GNSS_STATUS;
    }


    // Is FixData from NMEA?
    public boolean isNmea() {
        return source == FixSource.NMEA;
    }

    public Bundle toGpsStatusBundle(int status_event) {
        Iterator<GpsSatellite> svs = gpsStatus.getSatellites().iterator();
        // Arrays are sized by the maximum satellite count, not by the number present; slots from
        // mSvCount onward stay 0.
        final int m = gpsStatus.getMaxSatellites();

        final int[] prns = new int[m];
        final float[] snrs = new float[m];
        final float[] elevations = new float[m];
        final float[] azimuths = new float[m];

        int sv = 0, ephemerisMask = 0, almanacMask = 0, usedInFixMask = 0;
        while (svs.hasNext()) {
            GpsSatellite s;
            s = svs.next();

            int prn = s.getPrn();
            // Bit prn - 1 stands for the satellite: PRN 5 gives 1 << 4 = 16. Java takes the shift
            // distance mod 32, so PRN 33 sets the same bit as PRN 1.
            int prnShift = (1 << (prn - 1));
            prns[sv] = prn;
            snrs[sv] = s.getSnr();
            elevations[sv] = s.getElevation();
            azimuths[sv] = s.getAzimuth();

            if (s.hasEphemeris()) {
                ephemerisMask |= prnShift;
            }
            if (s.hasAlmanac()) {
                almanacMask |= prnShift;
            }
            if (s.usedInFix()) {
                usedInFixMask |= prnShift;
            }
            sv++;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("event", status_event);
        // The key ends with a space, so a reader must look it up with exactly that string.
        bundle.putInt("getTimeToFirstFix ", gpsStatus.getTimeToFirstFix());
        bundle.putInt("getMaxSatellites", gpsStatus.getMaxSatellites());
        bundle.putInt("mSvCount", sv);
        bundle.putInt("mEphemerisMask", ephemerisMask);
        bundle.putInt("mAlmanacMask", almanacMask);
        bundle.putInt("mUsedInFixMask", usedInFixMask);
        bundle.putIntArray("mPrns", prns);
        bundle.putFloatArray("mSnrs", snrs);
        bundle.putFloatArray("mSvElevations", elevations);
        bundle.putFloatArray("mSvAzimuths", azimuths);
        return bundle;
    }

    public Bundle toGnssStatusBundle() {
        int sv, sv_cnt = 0, ephemerisMask = 0, almanacMask = 0, usedInFixMask = 0;
        final int m = gnssStatus.getSatelliteCount();

        // Bit (svid - 1) marks a satellite used in the fix, as in the GpsStatus bundle; the
        // ephemeris and almanac masks are sent as 0
        for (sv = 0; sv < m; ++sv) {
            if (gnssStatus.usedInFix(sv)) {
                usedInFixMask |= (1 << (gnssStatus.getSvid(sv) - 1));
            }
        }

        //setup array
        sv_cnt = gnssStatus.getSatelliteCount();
        // Arrays here are sized to the satellites present, so every slot gets filled, unlike in
        // the GpsStatus bundle.
        final int[] prns = new int[sv_cnt];
        final int[] sv_type = new int[sv_cnt];
        final float[] snrs = new float[sv_cnt];
        final float[] elevations = new float[sv_cnt];
        final float[] azimuths = new float[sv_cnt];

        //fill array
        sv = 0;
        // sv and i advance together, so sv_cnt ends equal to the satellite count.
        for (int i = 0; i < gnssStatus.getSatelliteCount(); i++) {
            prns[sv] = gnssStatus.getSvid(i);

            // Stored under mSV_Type; the GpsStatus bundle has no per-satellite constellation
            // field.
            sv_type[sv] = gnssStatus.getConstellationType(i);
            // Here mSnrs holds carrier-to-noise density in dB-Hz, while the GpsStatus bundle
            // stores getSnr values under the same key.
            snrs[sv] = gnssStatus.getCn0DbHz(i);
            elevations[sv] = gnssStatus.getElevationDegrees(i);
            azimuths[sv] = gnssStatus.getAzimuthDegrees(i);
            sv++;
        }
        sv_cnt = sv;

        //save as bundle
        Bundle bd = new Bundle();
        boolean bAPIAbove24_status = true;

        // Always true here. The GpsStatus bundle has no such key, and this bundle writes no event
        // or time-to-first-fix.
        bd.putBoolean("bAPIAbove24_status", bAPIAbove24_status);
        bd.putInt("mSvCount", sv_cnt);
        bd.putInt("mEphemerisMask", ephemerisMask);
        bd.putInt("mAlmanacMask", almanacMask);
        bd.putInt("mUsedInFixMask", usedInFixMask);
        bd.putIntArray("mPrns", prns);
        bd.putFloatArray("mSnrs", snrs);
        bd.putFloatArray("mSvElevations", elevations);
        bd.putFloatArray("mSvAzimuths", azimuths);
        bd.putIntArray("mSV_Type", sv_type);

        return bd;
    }

    // FixData's source.
    public enum FixSource {
        LOCATION,
        GPS_STATUS,
        GNSS_STATUS,
        NMEA
    }
}
