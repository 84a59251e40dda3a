/*
 * Robolectric tests of the logger screen Activity_logger_tab together with its service
 * LogService_api24. setUp grants location and notification permissions, enables the GPS provider,
 * prepares nmea.db, turns local time off and clears the FixViewModel singleton. Tests toggle
 * logging, start the service the screen asked for through a ServiceController, feed NMEA through
 * the shadow location manager, and check the slot texts, the number of sentences stored under a
 * summary, dialogs found by fragment tag, and that no main-looper task is left after the screen
 * goes. Sentence counts are read only after service.destroy().
 */
package com.norritec.act_logger;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.norritec.Service.LogService;
import com.norritec.Service.LogService_api24;
import com.norritec.activity.Activity_setting;
import com.norritec.activity.MyViewPager;
import com.norritec.data.GpsStatusData;
import com.norritec.data.SummaryData;
import com.norritec.nmeatools.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.db.BuildUpgrader;
import app.db.DbTools;
import app.db.NmeaDatabase;
import app.db.SummaryDao;
import app.db.TableOps;
import app.nmea.FixData;
import app.nmea.FixViewModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The logger as a user meets it: location permission granted, GPS on, the database prepared as the
 * main screen does, the screen started, logging toggled, and NMEA handed to the service through the
 * location manager.
 */
@RunWith(RobolectricTestRunner.class)
public class Activity_logger_tabTest {
    /**
     * One position sample at 12:35:19: GGA carries the position and altitude, RMC the date and the
     * speed in knots, and GSA a 3D solution with PDOP, HDOP and VDOP 2.5, 1.3 and 2.1.
     */
    static final String GGA = "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47";
    static final String RMC = "$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230324,003.1,W*61";
    static final String GSA = "$GPGSA,A,3,04,05,,09,12,,,24,,,,,2.5,1.3,2.1*39";

    Application app;
    ShadowLocationManager location;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // All three permissions are granted up front, so the screen and the service find them
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DbTools.initDatabase(app);
        BuildUpgrader.upgrade(app, "nmea.db");
        // Times shown in UTC, so the slots do not depend on the machine's time zone.
        app.getSharedPreferences("pref", 0).edit().putBoolean("LocalTime", false).commit();
        // The live-data bus is a process-wide singleton: start each test with a fresh one.
        Field f = FixViewModel.class.getDeclaredField("instance");
        f.setAccessible(true);
        // Setting the static field to null drops the instance an earlier test left behind in the
        // same process.
        f.set(null, null);
    }

    Activity_logger_tab startLogger() {
        Activity_logger_tab activity = Robolectric.buildActivity(Activity_logger_tab.class).setup().get();
        // The idle runs work posted during setup, such as the first UI refresh, before the test
        // looks at views.
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns logging on and starts the service the screen asked for, as the system would. */
    ServiceController<LogService_api24> toggleOnAndStartService(Activity_logger_tab activity) {
        ToggleButton toggle = activity.findViewById(R.id.tbtn_log);
        toggle.performClick();
        assertTrue(toggle.isChecked());
        return startRequestedService();
    }

    ServiceController<LogService_api24> startRequestedService() {
        // The toggle only asks for the service; the shadow records that intent without running it,
        // so it is taken from the queue and checked to name LogService_api24.
        Intent svc = shadowOf(app).getNextStartedService();
        assertNotNull(svc);
        assertEquals(LogService_api24.class.getName(), svc.getComponent().getClassName());
        ServiceController<LogService_api24> controller = Robolectric.buildService(LogService_api24.class, svc);
        // The service is created and started with flags 0 and start id 1 from the intent the
        // screen sent, as the system would do it.
        controller.create().startCommand(0, 1);
        idle();
        return controller;
    }

    void feed(String... sentences) {
        for (String s : sentences) {
            // Each message goes to the registered NMEA listeners with timestamp 0; idling after
            // every one lets the posted UI updates run in order.
            location.simulateNmeaMessage(s, 0);
            idle();
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static <T extends DialogFragment> T dialog(Activity_logger_tab a, String tag) {
        idle();
        // The idle first commits pending fragment transactions, so a dialog just shown can be
        // found by its tag; the cast is unchecked and fails only where the result is used.
        return (T) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    int sentenceCount(long summaryId) {
        // Counts rows of the sentence table whose summary_id is the given id.
        return TableOps.countRows(app, "nmea.db", "sentence", "where summary_id=" + summaryId);
    }

    @Test
    public void loggingShowsCountsAndStoresSentencesUnderOpenSummary() {
        Activity_logger_tab activity = startLogger();
        ServiceController<LogService_api24> service = toggleOnAndStartService(activity);
        SummaryData open = SummaryDao.findLoggingSummary(app);
        assertTrue(open.logging);

        feed(GGA, RMC, GSA);

        String nmea = text(activity, R.id.tv_nmea);
        assertTrue(nmea.contains(GGA) && nmea.contains(RMC) && nmea.contains(GSA));
        // Default slots: satellites, duration, date, speed, lat/lng, HDOP.
        assertEquals("3D fix", text(activity, R.id.tv1_btm));
        assertTrue(text(activity, R.id.tv3_top).contains("2024"));
        assertTrue(text(activity, R.id.tv3_btm).contains("12:35:19"));
        // 22.4 knots times 1.852 is 41.48 km/h, shown starting with 41.5.
        assertTrue(text(activity, R.id.tv4_btm).startsWith("41.5"));
        // 4807.038 is degrees and minutes: 48 + 7.038 / 60 = 48.1173.
        assertTrue(text(activity, R.id.tv5_top).startsWith("48.1173"));
        // 01131.000 gives 11 + 31 / 60 = 11.51666…, shown starting with 11.5166.
        assertTrue(text(activity, R.id.tv5_btm).startsWith("11.5166"));
        // The HDOP slot shows the middle one of GSA's last three fields.
        assertEquals("1.3", text(activity, R.id.tv6_btm));

        // The service keeps the sentences until it stops; then they belong to the open summary,
        // and the once-a-second poll shows their number.
        service.destroy();
        assertEquals(3, sentenceCount(open.id));
        // Advancing the looper clock by one second lets the poll run once and update the toggle's
        // text.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.LOG) + " 3", text(activity, R.id.tbtn_log));
    }

    @Test
    public void batchesThatComeWhileTheDatabaseIsBusyAreAllStored() {
        Activity_logger_tab activity = startLogger();
        ServiceController<LogService_api24> service = toggleOnAndStartService(activity);
        long id = SummaryDao.findLoggingSummary(app).id;

        // Another writer holds the database while three batches of 50 come in, so the saves lag.
        SQLiteDatabase busy = SQLiteDatabase.openDatabase(app.getDatabasePath("nmea.db").getPath(), null, 0);
        // A non-exclusive transaction on a second connection makes the service's writes wait until
        // it ends.
        busy.beginTransactionNonExclusive();
        // 160 sentences are three full batches of 50 plus 10 more, so both the batches that waited
        // and the last partial one must be stored.
        for (int i = 0; i < 160; i++) location.simulateNmeaMessage(GGA, 0);
        idle();
        // Ending the transaction frees the database, so the delayed saves can complete, and
        // destroy then writes the rest.
        busy.endTransaction();
        busy.close();
        service.destroy();

        assertEquals(160, sentenceCount(id));
    }

    @Test
    public void aSecondStartOfTheServiceKeepsTheRunningLog() {
        Activity_logger_tab activity = startLogger();
        ServiceController<LogService_api24> service = toggleOnAndStartService(activity);
        long id = SummaryDao.findLoggingSummary(app).id;

        // A second start command with start id 2 must go on with the same summary, so the sentence
        // fed after it counts under the first id.
        service.startCommand(0, 2);
        feed(GGA);
        service.destroy();
        assertEquals(1, sentenceCount(id));
        // The service of older Android versions is started twice the same way.
        Robolectric.buildService(LogService.class, new Intent()).create().startCommand(0, 1).startCommand(0, 2).destroy();
    }

    @Test
    public void onlyTheChosenSentenceTypesAreStored() {
        // GGA only (bit 0x01), as the settings screen stores it.
        app.getSharedPreferences("pref", 0).edit().putInt("LogSentenceFilter", 0x01).commit();
        Activity_logger_tab activity = startLogger();
        ServiceController<LogService_api24> service = toggleOnAndStartService(activity);
        long id = SummaryDao.findLoggingSummary(app).id;

        // Only the two GGA sentences pass the 0x01 filter, while RMC and GSA are dropped.
        feed(GGA, RMC, GSA, GGA);
        service.destroy();

        assertEquals(2, sentenceCount(id));
    }

    @Test
    public void leavingTheScreenKeepsTheServiceLogging() {
        ActivityController<Activity_logger_tab> controller = Robolectric.buildActivity(Activity_logger_tab.class).setup();
        idle();
        Activity_logger_tab activity = controller.get();
        toggleOnAndStartService(activity);

        // Back opens the exit dialog instead of finishing at once.
        activity.getOnBackPressedDispatcher().onBackPressed();
        DialogFragment exit = dialog(activity, "ExitDialogFragment");
        ((AlertDialog) exit.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // No stopped service is recorded, so leaving the screen did not stop logging.
        assertNull(shadowOf(app).getNextStoppedService());

        // Once the screen is gone nothing of it is left running on the main thread.
        controller.pause().stop().destroy();
        idle();
        // A next scheduled time of zero means no task is left pending on the main looper, so no
        // repeating timer of the screen is still posted.
        assertEquals(java.time.Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void theExitDialogOutlastsTheAppGoingToTheBackground() {
        ActivityController<Activity_logger_tab> controller = Robolectric.buildActivity(Activity_logger_tab.class).setup();
        idle();
        Activity_logger_tab activity = controller.get();
        activity.getOnBackPressedDispatcher().onBackPressed();
        DialogFragment exit = dialog(activity, "ExitDialogFragment");

        // The system parcels the saved state when the app goes to the background.
        controller.pause().stop();
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        // Writing the bundle to a parcel throws for a value that cannot be parcelled, which is the
        // failure this round trip checks.
        state.writeToParcel(parcel, 0);
        parcel.recycle();

        // After restart and resume, OK on the same dialog fragment must still finish the screen.
        controller.restart().resume();
        ((AlertDialog) exit.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSystemDestroyingTheScreenWhileLoggingLeavesNoTimerOfIt() {
        ActivityController<Activity_logger_tab> controller = Robolectric.buildActivity(Activity_logger_tab.class).setup();
        idle();
        toggleOnAndStartService(controller.get());

        controller.pause().stop().destroy();
        idle();
        // Even with logging on, destroying the screen must leave no task on the main looper.
        assertEquals(java.time.Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void reopeningWhileTheServiceLogsShowsTheRunningLog() {
        ActivityController<Activity_logger_tab> first = Robolectric.buildActivity(Activity_logger_tab.class).setup();
        idle();
        ServiceController<LogService_api24> service = toggleOnAndStartService(first.get());
        long id = SummaryDao.findLoggingSummary(app).id;
        feed(GGA);
        // exitLogger runs before destroy, so the first screen lets go of what it holds while the
        // service goes on.
        first.get().exitLogger();
        first.pause().stop().destroy();
        // The service runs on in this process, as the system lists it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LogService_api24.class);
        // Listing the service as running is how the new screen learns that logging is under way.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        Activity_logger_tab again = startLogger();
        assertTrue(((ToggleButton) again.findViewById(R.id.tbtn_log)).isChecked());
        feed(RMC);
        assertTrue(text(again, R.id.tv_nmea).contains(RMC));
        service.destroy();
        // One GGA fed before the screen closed and one RMC after it reopened, both under the same
        // summary, makes 2.
        assertEquals(2, sentenceCount(id));
    }

    @Test
    public void satelliteStatusFillsSatelliteTab() {
        Activity_logger_tab activity = startLogger();
        toggleOnAndStartService(activity);

        // The builder arguments are constellation, svid, C/N0, elevation, azimuth, ephemeris,
        // almanac, used in the position, carrier frequency flag and value, and baseband C/N0 flag
        // and value; C/N0 is 30 for GPS 17 and 42 for GLONASS 3.
        GnssStatus status = new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 17, 30, 45, 90, true, true, true, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GLONASS, 3, 42, 45, 90, true, true, true, false, 0, false, 0)
                .build();
        location.simulateGnssStatus(status);
        idle();
        ((RadioButton) activity.findViewById(R.id.rad_asc)).setChecked(true);
        ((RadioButton) activity.findViewById(R.id.rad_prn)).setChecked(true);

        ListView lv = activity.findViewById(R.id.lv);
        assertEquals(2, lv.getAdapter().getCount());
        GpsStatusData first = (GpsStatusData) lv.getAdapter().getItem(0);
        // Ascending by PRN puts GLONASS 3 ahead of GPS 17, so item 0 is the GL satellite with C/N0
        // 42.
        assertEquals(3, first.id);
        assertEquals("GL", first.name);
        assertEquals(42f, first.snr, 0.01f);
        // Both satellites are used in the fix: bits svid - 1.
        assertEquals((1 << 16) | (1 << 2), new FixData(FixData.FixSource.GNSS_STATUS, status).toGnssStatusBundle().getInt("mUsedInFixMask"));
    }

    @Test
    public void stopThenSaveKeepsTheLog() {
        Activity_logger_tab activity = startLogger();
        ServiceController<LogService_api24> service = toggleOnAndStartService(activity);
        long id = SummaryDao.findLoggingSummary(app).id;
        feed(GGA, RMC);

        // A second click on the toggle stops logging, which stops the service and then offers save
        // or discard.
        activity.findViewById(R.id.tbtn_log).performClick();
        service.destroy();
        assertEquals(LogService_api24.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        DialogFragment stop = dialog(activity, "SaveDiscardDialogFragment");
        stop.getDialog().findViewById(R.id.btn_save).performClick();
        idle();

        SummaryData saved = SummaryDao.querySummary(app, "nmea.db", "where id=" + id, "", "", "");
        // Saving closes the summary, so its logging flag is cleared, and its sentences stay
        // stored.
        assertFalse(saved.logging);
        assertEquals(2, sentenceCount(id));
    }

    @Test
    public void stopThenDiscardRemovesTheLog() {
        Activity_logger_tab activity = startLogger();
        ServiceController<LogService_api24> service = toggleOnAndStartService(activity);
        long id = SummaryDao.findLoggingSummary(app).id;
        feed(GGA, RMC);

        activity.findViewById(R.id.tbtn_log).performClick();
        service.destroy();
        DialogFragment stop = dialog(activity, "SaveDiscardDialogFragment");
        stop.getDialog().findViewById(R.id.btn_discard).performClick();
        // Discard asks to confirm, and the confirmation is found again under the same tag before
        // its OK is pressed.
        DialogFragment confirm = dialog(activity, "SaveDiscardDialogFragment");
        ((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(0, sentenceCount(id));
        // Discarding removes the summary row as well as its sentences.
        assertEquals(0, TableOps.countRows(app, "nmea.db", "summary", ""));
    }

    @Test
    public void reopeningWhileALogIsOpenResumesIt() {
        SummaryData open = new SummaryData();
        // Stored as still logging from two hours before, so the screen must resume it when it
        // starts.
        open.timestamp = System.currentTimeMillis() - 2 * 3600 * 1000L;
        open.logging = true;
        SummaryDao.insertSummary(app, open);

        Activity_logger_tab activity = startLogger();

        assertTrue(((ToggleButton) activity.findViewById(R.id.tbtn_log)).isChecked());
        // The screen itself asked for the service on start, with no click of the toggle.
        startRequestedService();
        // Ten milliseconds of looper time let the duration slot update once.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        // Slot 2 counts the duration from the stored start, not from now.
        assertTrue(text(activity, R.id.tv2_btm), text(activity, R.id.tv2_btm).startsWith("02:00:"));
        // exitLogger ends the screen's timers, so none of them outlast this test.
        activity.exitLogger();
    }

    @Test
    public void aPagerWithSwipingDisabledKeepsItsPageOnADrag() {
        MyViewPager pager = startLogger().findViewById(R.id.pager);
        pager.setSwipeable(false);

        // The x steps move from 300 to 20, a leftward drag of 280 px that with swiping on would
        // turn the page.
        float[] xs = {300, 250, 150, 50, 20};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Events are 100 ms apart at y = 100, down first and up last, sent straight to
            // onTouchEvent.
            pager.onTouchEvent(MotionEvent.obtain(0, i * 100, action, xs[i], 100, 0));
        }
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void slotDialogChangesASlot() {
        Activity_logger_tab activity = startLogger();
        activity.findViewById(R.id.ll_item1).performClick();
        DialogFragment items = dialog(activity, "CustomDialogFragment");
        AlertDialog d = (AlertDialog) items.getDialog();
        ((RadioButton) d.findViewById(R.id.radio8)).setChecked(true);
        // OK applies the chosen radio button, radio8, to slot 1.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(activity.getString(R.string.SPEED), text(activity, R.id.tv1_top));
    }

    @Test
    public void settingsChangesComeBackToTheLogger() {
        Activity_logger_tab activity = startLogger();
        // The map is shown by default, so the change below is seen as it goes to GONE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gmap_layout).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.menu_setting);
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Activity_setting.class.getName(), open.getComponent().getClassName());
        Activity_setting setting = Robolectric.buildActivity(Activity_setting.class, open).setup().get();
        ((android.widget.CheckBox) setting.findViewById(R.id.setting_cb_show_map)).setChecked(false);
        shadowOf(setting).clickMenuItem(R.id.menu_done);
        assertTrue(setting.isFinishing());
        // Done in the settings screen saves, finishes and reports RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());

        // The result comes back with no data, so the logger must read the changed setting itself.
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, null);
        assertEquals(View.GONE, activity.findViewById(R.id.gmap_layout).getVisibility());
    }

    @Test
    public void loadingAFileThatCannotBeReadKeepsTheLogAndShowsAnError() {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        SummaryData log = new SummaryData();
        SummaryDao.insertSummary(app, log);
        // The one GGA sentence is stored under the summary, so a failed load can be checked to
        // leave it unchanged.
        NmeaDatabase.saveSentences(app, new ArrayList<>(Collections.singletonList(GGA + "\r\n")), log.id);
        Activity_logger_tab activity = startLogger();

        activity.findViewById(R.id.btn_load_nmea).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("FILENAME", new File(app.getCacheDir(), "gone.nmea").getPath()));
        idle();
        // The existing log keeps its one sentence after the failed load.
        assertEquals(1, sentenceCount(log.id));
        assertEquals(app.getString(R.string.ERROR), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
