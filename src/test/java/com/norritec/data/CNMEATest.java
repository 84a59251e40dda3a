/*
 * Checks the checksum test and the decoded fields for GGA, RMC, GSA, VTG and GSV sentences. Each
 * test compares sentenceType, the validFlags mask of filled fields and the field values. Numeric
 * values are compared with a tolerance where the decode involves floating-point division.
 */
package com.norritec.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norritec.nmeatools.Myapp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sentences go through Myapp.loadNMEAData, as the logger and the parser decode them; the asserts
 * read the NMEAData fields those screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class CNMEATest {
    /**
     * A GGA sentence whose checksum matches; the tests make bad variants by replacing parts of it.
     */
    static final String GGA = "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47";

    NMEAData decode(String s) {
        Myapp app = (Myapp) RuntimeEnvironment.getApplication();
        return app.loadNMEAData(app, s);
    }

    @Test
    public void checksumDecidesWhetherASentenceIsDecoded() {
        // A trailing CRLF still passes the checksum test, while a wrong or missing checksum fails.
        assertTrue(new CNMEA(null, GGA + "\r\n").isChecksumValid());
        assertFalse(new CNMEA(null, GGA.replace("*47", "*48")).isChecksumValid());
        assertFalse(new CNMEA(null, GGA.replace("*47", "")).isChecksumValid());

        // Changing one data character without updating the checksum leaves the sentence undecoded
        // with no valid fields.
        NMEAData bad = decode(GGA.replace("123519", "123518"));
        assertEquals(-1, bad.status);   // status: not decoded
        assertEquals(0, bad.validFlags);

        // A ZDA sentence decodes to no known type.
        NMEAData unknown = decode("$GPZDA,201530.00,04,07,2002,00,00*60");
        assertEquals(-1, unknown.status);
        assertEquals(32, unknown.sentenceType);    // type: unknown
    }

    @Test
    public void ggaGivesTimePositionSatellitesHdopAltitude() {
        NMEAData d = decode(GGA);
        assertEquals(0, d.status);
        assertEquals(1, d.sentenceType);
        assertEquals(0x1 | 0x2 | 0x4 | 0x8 | 0x10 | 0x20 | 0x200, d.validFlags);
        assertEquals(12, d.utcHour);     // UTC hour
        assertEquals(35, d.utcMinute);    // minute
        assertEquals(19, d.utcSecond);      // second
        // Positions are degrees times 1e7: 4807.038 N gives 48 + 7.038/60 = 48.1173, so 481173000;
        // 01131.000 E gives 11.5166666, so 115166666.
        assertEquals(481173000, d.latitudeE7, 100);
        assertEquals(115166666, d.longitudeE7, 100);
        assertEquals(1, d.gpsQuality);     // fix quality
        assertEquals(8, d.satelliteCount);   // satellites in use
        assertEquals(0.9f, d.hdop, 1e-6);   // HDOP slot
        // The altitude is kept in whole metres, so 545.4 gives 545.
        assertEquals(545, d.altitudeMeters);

        // With empty position fields and quality 0, only the time and the quality and count fields
        // are flagged; 001122 still yields minute 11.
        NMEAData noFix = decode("$GPGGA,001122,,,,,0,00,,,M,,M,,*66");
        assertEquals(0x1 | 0x8 | 0x10, noFix.validFlags);
        assertEquals(11, noFix.utcMinute);
    }

    @Test
    public void rmcGivesDateSpeedCourseAndSignedPosition() {
        // South and west make coordinates negative: 33 + 51.408/60 = 33.8568 gives -338568000 and
        // 151 + 12.558/60 = 151.2093 gives -1512093000. The date 161226 reads as day, month and
        // two-digit year, and the .50 of 235959.50 is dropped from the seconds.
        NMEAData d = decode("$GPRMC,235959.50,A,3351.408,S,15112.558,W,010.0,271.5,161226,,*3E");
        assertEquals(2, d.sentenceType);
        assertEquals(0x1 | 0x2 | 0x4 | 0x40 | 0x80 | 0x100, d.validFlags);
        assertEquals(2026, d.dateYear);   // year
        assertEquals(12, d.dateMonth);   // month
        assertEquals(16, d.dateDay);         // day
        assertEquals(23, d.utcHour);
        assertEquals(59, d.utcMinute);
        assertEquals(59, d.utcSecond);
        assertEquals(-338568000, d.latitudeE7, 200);
        assertEquals(-1512093000, d.longitudeE7, 2000);
        assertEquals(10.0f, d.speedKnots, 1e-6);
        assertEquals(271.5f, d.course, 1e-4);     // compass slot
    }

    @Test
    public void gsaVtgGsvFillTheirSlots() {
        // A GN talker is accepted; the fields checked are fix mode 2, PDOP 2.5 and HDOP 1.3, while
        // the 2.1 VDOP is not checked.
        NMEAData gsa = decode("$GNGSA,A,2,04,05,,,,,,,,,,,2.5,1.3,2.1*2A");
        assertEquals(4, gsa.sentenceType);
        assertEquals(0x800 | 0x400 | 0x200, gsa.validFlags);
        assertEquals(2, gsa.fixMode);            // fix mode
        assertEquals(2.5f, gsa.pdop, 1e-6);      // PDOP slot
        assertEquals(1.3f, gsa.hdop, 1e-6);      // HDOP slot

        // Course comes from the true-track field (54.7, not the magnetic 34.4) and speed from the
        // knots field (5.5, not the 10.2 km/h).
        NMEAData vtg = decode("$GPVTG,054.7,T,034.4,M,005.5,N,010.2,K*48");
        assertEquals(8, vtg.sentenceType);
        assertEquals(0x100 | 0x80, vtg.validFlags);
        assertEquals(54.7f, vtg.course, 1e-4);
        assertEquals(5.5f, vtg.speedKnots, 1e-6);

        // GSV is recognised as a type but fills none of the flagged fields.
        NMEAData gsv = decode("$GPGSV,2,1,08,01,40,083,46,02,17,308,41,12,07,344,39,14,22,228,45*75");
        assertEquals(16, gsv.sentenceType);
        assertEquals(0, gsv.validFlags);
    }
}
