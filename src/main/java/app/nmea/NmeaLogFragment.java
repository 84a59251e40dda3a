/*
 * Runs the logging screen: NMEA fixes arrive through FixViewModel live data and pass to
 * appendNmeaSentence while the log toggle is on. That method normalises each sentence to CRLF, has
 * Myapp decode it, then fills the six display slots, extends the track kept in app.latLngs, and
 * echoes matching sentences in the text pane. A one-second runnable reads the sentence count from
 * nmea.db and redraws the track on the map, and a second runnable ticks the duration slot. The
 * toggle starts or stops the background service; stopping leads to the save or discard dialogs,
 * which update or delete the summary and sentence rows. The map arrives asynchronously, so
 * map-dependent code runs only after onMapReady has stored it.
 */
package app.nmea;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.github.pengrad.mapscaleview.MapScaleView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.norritec.act_logger.Activity_logger_tab;
import com.norritec.data.GPSShowItemsData;
import com.norritec.data.MyLatLng;
import com.norritec.data.NMEAData;
import com.norritec.data.SummaryData;
import com.norritec.nmeatools.Myapp;
import com.norritec.nmeatools.R;

import java.text.SimpleDateFormat;

import app.db.SummaryDao;
import app.db.TableOps;
import app.dialog.ConfirmDialogFragment;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.DatabaseBackup;
import app.util.DateUtils;
import app.util.Logger;
import app.util.MessageDialog;
import settings.ConnectionSettings;

/**
 * Besides handling button clicks, the camera listeners keep the scale bar in step with the map's
 * zoom and centre latitude.
 */
public class NmeaLogFragment extends Fragment implements View.OnClickListener , GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraIdleListener

{
    Context context = null;
    static LocationManager locationManager;

    LinearLayout[] ll_row_arr = new LinearLayout[3]; //ll_line0~2
    LinearLayout[] ll_item_arr = new LinearLayout[6]; //ll_item1~6
    /**
     * Holds the type code shown in each of the six slots, using the same 0..8 codes as
     * refresh_item and updateItemValues (for example 1 = duration, 8 = speed).
     */
    int[] item_type_arr = new int[6];
    /**
     * Holds whether each of the three rows is visible; slot i sits in row i / 2.
     */
    boolean[] b_row_arr = new boolean[3];
    Handler ui_handler;
    final int GPS_SETTING_REQUEST_CODE = 1;
    boolean gps_enabled;
    private final LatLng DEFAULT_CENTER = new LatLng(39, -100);
    GoogleMap map;
    TextView tv_count;

    Myapp app;

    /**
     * Set on the first start of a log so that later restarts keep the original start time; it is
     * cleared only by clearLogState when the toggle is off.
     */
    boolean b_log_started;
    String file_ext = "txt";
    final String TAG = "NMEALogger";


    int lastHour, lastMinute, lastSecond;

    private final int stop_delay = 5;  //ms

    ImageButton ibtn_follow_path, ibtn_router;
    TextView tv_router;
    MapView mapView;
    boolean b_follow_path;
    /**
     * Holds the most recent stored track point, fetched in processNmeaData to drop repeated
     * positions.
     */
    MyLatLng last_point;
    Marker last_marker;
    Polyline poly_path;


    FixViewModel vm;

    //UI components
    TextView tv_nmea;
    ToggleButton tbtn_log;

    TextView tv1_top, tv1_btm, tv2_top, tv2_btm, tv3_top, tv3_btm, tv4_top, tv4_btm, tv5_top, tv5_btm, tv6_top, tv6_btm;
    LinearLayout ll_nmea, ll_map, ll_debug;
    Button btn_load_nmea;
    Button btn_test;
    Button btn_export_db;
    MapScaleView scaleView;

    /**
     * start_time_ms comes either from the stored summary timestamp or from the clock at the first
     * start, and elapsed_time_ms is recomputed from it on every timer tick.
     */
    private long start_time_ms, elapsed_time_ms;

    Runnable run_show_time;

    /**
     * Runs the duration timer run_show_time; any code that posts it removes pending copies first
     * so that only one loop runs.
     */
    Handler delay_handler = new Handler();


    /**
     * Runs refreshLogCount once a second on ui_handler, and re-posts itself after each run.
     */
    Runnable count_runnable;

    /**
     * Writes a timestamped copy of each listed database into the app's share directory. The result
     * appears only in the debug log, not to the user.
     */
    public void copyDbToSdcard() {
        StringBuilder sbResult = new StringBuilder();
        int i, res[];
        String fn_dst[];
        String[] db_list = {"nmea.db"};

        res = new int[db_list.length];
        fn_dst = new String[db_list.length];

        // build destination file list: <name>_yyyyMMddHHmmss.db
        for (i = 0; i < db_list.length; i++) {
            // Builds a destination such as <share dir>/nmea_20240101120000.db, using the stripped
            // base name plus a seconds-resolution stamp, so exports in different seconds do not
            // overwrite each other.
            fn_dst[i] = app.getShareDirectory() + "/" + AppUtils.stripExtension(db_list[i]) + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis()) + ".db";
        }

        for (i = 0; i < db_list.length; i++) {
            res[i] = DatabaseBackup.exportDatabase(context, db_list[i], fn_dst[i]);

            // exportDatabase returning 0 is reported as OK; any other value is reported as Fail.
            sbResult.append(db_list[i] + " -> " + (res[i] == 0 ? "OK" : "Fail") + "\r\n");
        }
        Logger.debug("NMEALogger", "copy_db_to_sdcard: ");
        Logger.debug("NMEALogger", sbResult.toString());
    }

    public NmeaLogFragment() {
    }

    public void resetDisplay() {
        refresh_view();
    }

    public void refreshAllItems() {
        for (int i = 0; i < 6; i++) {
            refresh_item(i);
        }
    }

    /**
     * Resets one slot to its title and placeholder value for its current type. An index outside
     * 0..5 is ignored, and an unknown type leaves the slot's text unchanged.
     */
    public void refresh_item(int idx) {
        TextView[] tv_title_arr = {tv1_top, tv2_top, tv3_top, tv4_top, tv5_top, tv6_top};
        TextView[] tv_value_arr = {tv1_btm, tv2_btm, tv3_btm, tv4_btm, tv5_btm, tv6_btm};
        if (idx < 0 || idx >= 6) return;

        switch (item_type_arr[idx]) {
            case 0:
                tv_title_arr[idx].setText(context.getString(R.string.DATE));
                tv_value_arr[idx].setText("--");
                break;
            case 1:
                tv_title_arr[idx].setText(context.getString(R.string.DURATION));
                tv_value_arr[idx].setText("00:00:00");
                break;
            case 2:
                tv_title_arr[idx].setText(context.getString(R.string.LATLNG_SHORT));
                tv_value_arr[idx].setText("---");

                break;
            case 3:
                tv_title_arr[idx].setText(context.getString(R.string.ALTITUDE));
                tv_value_arr[idx].setText("---");

                break;
            case 4:
                tv_title_arr[idx].setText(context.getString(R.string.COMPASS));
                tv_value_arr[idx].setText("---");
                break;
            case 5:
                tv_title_arr[idx].setText(context.getString(R.string.SAT));
                tv_value_arr[idx].setText("---");
                break;
            case 6:
                tv_title_arr[idx].setText("PDOP");
                tv_value_arr[idx].setText("---");
                break;
            case 7:
                tv_title_arr[idx].setText("HDOP");
                tv_value_arr[idx].setText("---");
                break;
            case 8:
                tv_title_arr[idx].setText(context.getString(R.string.SPEED));
                tv_value_arr[idx].setText("---");
                break;
            default:
                break;
        }
    }

    public void onExportDbClick() {
        String msg;

        Logger.debug("NMEALogger", "onBtnExportDB_click: ");
        copyDbToSdcard();
        msg = "Export db to sdcard";
        MessageDialog.show(context, "Message", msg);
    }

    public void onRouterClick() {
        boolean running;

        // The service name checked depends on API level 24; while that service runs, the router
        // screen is refused with a toast.
        running = AppUtils.isServiceRunning(context, (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) ? "com.norritec.Service.LogService" : "com.norritec.Service.LogService_api24");

        if (running) {
            String msg = context.getString(R.string.logging_process_running_nmea_src);
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            return;
        }
        ((Activity_logger_tab) getActivity()).openRouterScreen();
    }

    /**
     * Times a full row count of the sentence table and shows the count together with the elapsed
     * milliseconds in a dialog.
     */
    public void onTestDbClick() {
        int count;
        long access_time_ms;
        String msg;
        long t1;

        Logger.debug("NMEALogger", "onBtnTest_click: ");
        t1 = System.currentTimeMillis();
        count = TableOps.countRows(context, "nmea.db", "sentence", "");
        access_time_ms = System.currentTimeMillis() - t1;
        msg = String.format("DB : count=%d, access=%d ms", count, access_time_ms);
        MessageDialog.show(context, "Message", msg);
    }

    /**
     * Flips the follow mode and its icon; drawTrack reads the flag on its next one-second redraw.
     */
    public void onFollowPathClick() {
        Logger.debug("NMEALogger", "onFollow_path_click: ");
        b_follow_path = !b_follow_path;
        updateFollowIcon();
    }

    public void onLoadNmeaClick() {
        Logger.debug("NMEALogger", "onLoadNMEA_click: ");
        ((Activity_logger_tab) getActivity()).openFileManager();
    }

    /**
     * Works only while the log toggle is checked and the text view exists; tv_nmea is nulled in
     * onDestroyView, so sentences that arrive after the view is gone are dropped here.
     */
    public void appendNmeaSentence(long millisec, String sen) {
        if (!tbtn_log.isChecked()) return;
        if (tv_nmea == null) return;

        // A sentence shorter than two characters is skipped, which also keeps the two substring
        // calls below in range.
        if (sen.length() < 2) return;

        int len = sen.length();
        String sen_crlf, last2, last1;
        last1 = sen.substring(len - 1);
        last2 = sen.substring(len - 2);

        // A sentence already ending in CRLF is kept as it is.
        if (last2.compareTo("\r\n") == 0) {
            sen_crlf = sen;
        } else if (last1.compareTo("\r") == 0) {
            // A sentence ending with a bare CR gets a LF added after it.
            sen_crlf = sen.concat("\n");
        } else if (last1.compareTo("\n") == 0) {
            // A sentence ending with a bare LF gets a CR inserted before it, so "abc\n" (len 4)
            // becomes "abc\r\n".
            sen_crlf = new StringBuffer(sen).insert(len - 1, "\r").toString();
        } else {
            // A sentence with no line ending gets CRLF added, so every path leaves sen_crlf ending
            // in CRLF.
            sen_crlf = sen.concat("\r\n");
        }
        // The app object takes the normalised sentence; the decoded result, if any, is read back
        // through hasNMEAData and getNMEAData just below.
        app.startSession(context, sen_crlf);
        NMEAData nd;
        boolean recordfound = false;
        // Only a sentence that decoded (status 0) updates the slots, is stored and is echoed;
        // one that did not decode changes nothing on screen.
        if (app.hasNMEAData()) {
            nd = app.getNMEAData(context);
            if (nd.status == 0) { //decoded
                processNmeaData(nd);
                refresh_view();
                recordfound = app.addMatchingRecord(nd, sen_crlf);
            }
        }

        // Once more than 15 records are held, the pane is blanked before the new sentence is
        // appended, so it never grows past one batch.
        if (app.getRecordCount() > 15) {
            tv_nmea.setText("");
        }

        // Only a sentence that addMatchingRecord accepted is echoed in the pane.
        if (recordfound)
            tv_nmea.append(sen_crlf);

        // Auto-scroll follows the same 0x1000 bit that applyLayoutMode uses to show the NMEA pane,
        // once the text has had its first layout (a reopened screen gets the last value before it).
        boolean b = (app.getDisplayMode() & 0x1000) == 0x1000;
        if (b && tv_nmea.getLayout() != null) {
            // Computes how far the text is taller than the view. For example, a bottom line top of
            // 800 px in a 300 px view gives 500, which scrolls to the last line; a zero or
            // negative value resets to the top.
            int scroll_ht = tv_nmea.getLayout().getLineTop(tv_nmea.getLineCount()) - tv_nmea.getHeight();

            if (scroll_ht > 0) {
                tv_nmea.scrollTo(0, scroll_ht);
            } else {
                tv_nmea.scrollTo(0, 0);
            }
        }

        //delete data
        if (app.getRecordCount() > 15) {
            // The records are cleared after the echo above, so the next sentence starts a new
            // batch of up to 16.
            app.records.clear();
            refresh_view();
        }

    }

    /**
     * Resumes a log found open at start-up, using the summary timestamp so that the duration
     * counts from the original start. It differs from the toggle path because it does not touch
     * the keep-screen-on flag.
     */
    public void beginLogging(long timestamp) {
        refresh_view();
        tbtn_log.setChecked(true);

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gps_enabled) {
            MessageDialog.show(context, getString(R.string.app_name), getString(R.string.GPS_DISABLE));
            tbtn_log.setChecked(false);
            return;
        }
        // The start time is set only on the first start, so a second call while a log is open
        // keeps the earlier time.
        if (!b_log_started) {
            start_time_ms = timestamp;
            b_log_started = true;
        }

        // Removing before posting keeps a single timer loop; posting with zero delay makes the
        // first tick run on the next pass of the main thread.
        delay_handler.removeCallbacks(run_show_time);
        delay_handler.postDelayed(run_show_time, 0);
        ((Activity_logger_tab) getActivity()).startBackgroundService();
    }

    public void OnLL_Item1_Click(View v) {
        showItemDialog(0);
    }

    public void OnLL_Item2_Click(View v) {
        showItemDialog(1);
    }

    public void OnLL_Item3_Click(View v) {
        showItemDialog(2);
    }

    public void OnLL_Item4_Click(View v) {
        showItemDialog(3);
    }

    public void OnLL_Item5_Click(View v) {
        showItemDialog(4);
    }

    public void OnLL_Item6_Click(View v) {
        showItemDialog(5);
    }

    /**
     * Maps index 0, 1 or 2 to normal, terrain or satellite, and any other index to normal. Before
     * onMapReady this does nothing; onMapReady calls it again once the map exists.
     */
    public void applyMapType() {
        int map_type_idx = app.getMapTypeIndex();
        if (map == null) return;


        switch (map_type_idx) {
            case 0:
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case 1:
                map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;
            case 2:
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            default:
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
        }
    }

    /**
     * Holds the last display-mode bits applied through applyLayoutMode, so a relayout happens only
     * when the mode changes.
     */
    private int mapMode;

    /**
     * The layout is rebuilt only when the mode bits change, but the map type is applied on every
     * call.
     */
    public void setMapMode(int new_mode) {
        if (mapMode != new_mode) {
            mapMode = new_mode;
            applyLayoutMode(mapMode);
        }
        applyMapType();
    }

    /**
     * Runs every second from count_runnable. It counts the sentence rows belonging to the summary
     * flagged LOGGING=1, shows that count on the toggle, and then redraws the track.
     */
    public void refreshLogCount() {

        SummaryData summary = SummaryDao.querySummary(context, "nmea.db", " where LOGGING=1 ", "", "", "");
        int cnt = TableOps.countRows(context, "nmea.db", "sentence", "where summary_id=" + summary.id);

        tbtn_log.setText(getString(R.string.LOG) + " " + cnt);

        drawTrack();

        tv_count.setText("lnglng=" + app.latLngs.size());

    }

    public void updateFollowIcon() {
        int id;
        if (b_follow_path) {
            id = R.drawable.icon_follow_path;
        } else {
            id = R.drawable.icon_not_follow_path;
        }
        ibtn_follow_path.setImageDrawable(ContextCompat.getDrawable(context, id));

    }

    public void refreshRouterText() {
        ConnectionSettings connSettings = new ConnectionSettings(context);
        tv_router.setText(connSettings.describe(context));
    }


    /**
     * Removes the previous polyline and marker and rebuilds both from every stored point, so the
     * cost grows with the track, which processNmeaData keeps under 100 points.
     */
    public void drawTrack() {
        int sz = app.getLatLngCount();
        MyLatLng pt = new MyLatLng(0, 0);
        int i;
        // With no stored points the previous drawing is left on the map untouched.
        if (sz == 0) return;

        //remove poly-path and last marker from map
        if (poly_path != null) poly_path.remove();
        if (last_marker != null) last_marker.remove();


        //draw polyline
        PolylineOptions opt = new PolylineOptions();
        opt.width(5);
        opt.color(0xff139f9c);     //aarrggbb format
        for (i = 0; i < sz; i++) {
            pt = app.getLatLng(i);
            if (i == sz - 1) {
                // Places a red marker on the last point only. Points are stored as integers scaled
                // by 1e7, so 374000000 becomes 37.4 degrees.
                last_marker = map.addMarker(new MarkerOptions().position(new LatLng(pt.latitudeE7 / 10000000d, pt.longitudeE7 / 10000000d)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
            }
            opt.add(new LatLng(pt.latitudeE7 / 10000000d, pt.longitudeE7 / 10000000d));
        }
        // Keeps the new polyline so that the next redraw or clearLogState can remove it.
        poly_path = map.addPolyline(opt);


        //set map position
        if (b_follow_path) {
            // Here pt still holds the last point from the loop, which is where the camera is
            // centred; the old bearing and tilt are carried over.
            CameraPosition cameraPos = map.getCameraPosition();    //old position
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(new LatLng(pt.latitudeE7 / 10000000d, pt.longitudeE7 / 10000000d));

            // With fewer than 10 points the camera zooms to 17; after that, the user's current
            // zoom is kept.
            if (sz < 10) {
                builder.zoom(17);
            } else {
                builder.zoom(map.getCameraPosition().zoom);
            }

            builder.bearing(cameraPos.bearing);
            builder.tilt(cameraPos.tilt);

            CameraPosition cameraNewPos = builder.build();

            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraNewPos));
        }

    }

    /**
     * Splits milliseconds into hours, minutes and seconds. For example, 3725000 ms is 3725 s,
     * giving h=1, m=2, s=5 and "01:02:05", which is written to every slot whose type is 1.
     */
    void showElapsedTime(long ms) {
        float sec = ms / 1000f;
        long h = (long) (sec / 3600);
        long m = (long) ((sec - 3600 * h) / 60);
        long s = (long) (sec - 3600 * h - 60 * m);

        String result = String.format("%02d:%02d:%02d", h, m, s);
        TextView[] tv_arr = {tv1_btm, tv2_btm, tv3_btm, tv4_btm, tv5_btm, tv6_btm};

        for (int i = 0; i < 6; i++) {
            if (item_type_arr[i] == 1) {  //1-->Type_Duration
                tv_arr[i].setText(result);
            }
        }
    }


    /**
     * Only fixes marked as NMEA are passed on to appendNmeaSentence; other sources are only
     * logged.
     */
    public void onViewModelUpdate(FixData fd) {
        Logger.debug("NMEALogger", "viewModelHandle: " + fd.source.ordinal());
        String msg = "";
        if (fd.isNmea()) {
            msg = fd.nmea;
            appendNmeaSentence(fd.time, msg);
        }
    }

    /**
     * Loads the newest summary still flagged as logging and keeps its id in summary_id, because
     * the discard path needs that id after this dialog closes.
     */
    public void confirmSaveLog() {
        SummaryData s = SummaryDao.querySummary(context, "nmea.db", "where logging=1", "order by STARTTIME_MS desc", "limit 1", "");

        summary_id = s.id;

        PauseStopDialog customDialogFragment = PauseStopDialog.newInstance(getString(R.string.app_name), new PauseStopDialog.ButtonListener() {
            @Override
            public void onButtonClicked(int button_number) {
                if (button_number == 0) {   //save log
                    // Saving only clears the summary's logging flag and writes it back; the
                    // sentence rows stay in nmea.db.
                    s.logging = false;
                    SummaryDao.updateSummary(context, s);
                    summary_id = -1;
                    clearLogState();
                    resetDisplay();
                    MessageDialog.show(context, getString(R.string.MESSAGE), getString(R.string.SAVE_COMPLETED));
                } else if (button_number == 1) { //discard log
                    confirmDiscardLog();
                }
            }
        });
        customDialogFragment.show(getActivity().getSupportFragmentManager(), "SaveDiscardDialogFragment");
    }

    /**
     * On OK, the sentence rows of summary_id are deleted first and summary_id is reset afterwards,
     * because the delete needs the id. Cancel only forgets the id and keeps all rows, so the
     * summary stays flagged as logging.
     */
    public void confirmDiscardLog() {

        ConfirmDialogFragment.newInstance(getString(R.string.app_name), getString(R.string.ASK_DISCARD), getString(R.string.OK), getString(R.string.CANCEL), new ConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onResult(int index) {
                if (index == 0) {   //OK
                    clearLogState();
                    resetDisplay();
                    TableOps.deleteRows(context, "nmea.db", "sentence", " summary_id=" + summary_id);

                    summary_id = -1;
                    SummaryData summary = SummaryDao.findLoggingSummary(context);
                    // The summary row to delete is looked up again through findLoggingSummary
                    // rather than taken from summary_id.
                    TableOps.deleteById(context, "nmea.db", "summary", summary.id);
                } else {
                    summary_id = -1;
                }
            }
        }).show(getActivity().getSupportFragmentManager(), "SaveDiscardDialogFragment");
    }


    /**
     * Copies the three row flags and six slot types into app.showItems; onDestroyView calls this
     * before app.saveSettings so that the saved settings include them.
     */
    public void saveItemSettings() {
        for (int i = 0; i < 3; i++) {
            app.showItems.lineVisible[i] = b_row_arr[i];
        }

        for (int i = 0; i < 6; i++) {

            app.showItems.itemTypes[i] = item_type_arr[i];
        }
    }

    /**
     * Reverse of saveItemSettings; it must run after app.loadSettings has filled app.showItems.
     */
    public void loadItemSettings() {
        GPSShowItemsData x = app.showItems;
        int i;
        for (i = 0; i < 3; i++) {
            b_row_arr[i] = x.lineVisible[i];
        }

        for (i = 0; i < 6; i++) {
            item_type_arr[i] = x.itemTypes[i];
        }
    }

    /**
     * Wipes the in-memory records, the track, the pane and the map drawing, and resets the toggle
     * caption to a count of 0.
     */
    public void clearLogState() {
        app.clearRecords();
        app.clearLatLngs();
        clearNmeaText();
        refresh_view();
        tbtn_log.setText(getString(R.string.LOG) + " 0");

        // A non-null poly_path means drawTrack has run at least once, so last_marker was set in
        // the same pass.
        if (poly_path != null) {
            map.clear();
            last_marker.remove();
            poly_path.remove();
            poly_path = null;
            last_marker = null;
        }

        // While the toggle is still checked, the timer and the start time are left running;
        // otherwise both stop, and the next start takes a fresh start time.
        if (!tbtn_log.isChecked()) {
            delay_handler.removeCallbacks(run_show_time);
            b_log_started = false;
        }

    }

    /**
     * Shows the first hidden row, in order 0, 1, 2; when all three are visible, nothing changes
     * apart from the refresh.
     */
    public void showNextRow() {
        for (int i = 0; i < 3; i++) {
            if (b_row_arr[i] == false) {
                b_row_arr[i] = true;
                break;
            }
        }
        updateRowVisibility();
    }

    /**
     * Must run before any other method that touches the views, because every view field is
     * assigned here; onCreateView calls it right after inflating.
     */
    public void bindViews(View v) {
        tv_nmea = v.findViewById(R.id.tv_nmea);
        tv_nmea.setMovementMethod(new ScrollingMovementMethod());

        tbtn_log = v.findViewById(R.id.tbtn_log);


        ll_row_arr[0] = v.findViewById(R.id.ll_line0); //ll_line0~2
        ll_row_arr[1] = v.findViewById(R.id.ll_line1);
        ll_row_arr[2] = v.findViewById(R.id.ll_line2);


        ll_item_arr[0] = v.findViewById(R.id.ll_item1); //ll_item1~6
        ll_item_arr[1] = v.findViewById(R.id.ll_item2);
        ll_item_arr[2] = v.findViewById(R.id.ll_item3);
        ll_item_arr[3] = v.findViewById(R.id.ll_item4);
        ll_item_arr[4] = v.findViewById(R.id.ll_item5);
        ll_item_arr[5] = v.findViewById(R.id.ll_item6);


        tv1_top = v.findViewById(R.id.tv1_top);
        tv1_btm = v.findViewById(R.id.tv1_btm);

        tv2_top = v.findViewById(R.id.tv2_top);
        tv2_btm = v.findViewById(R.id.tv2_btm);

        tv3_top = v.findViewById(R.id.tv3_top);
        tv3_btm = v.findViewById(R.id.tv3_btm);

        tv4_top = v.findViewById(R.id.tv4_top);
        tv4_btm = v.findViewById(R.id.tv4_btm);

        tv5_top = v.findViewById(R.id.tv5_top);
        tv5_btm = v.findViewById(R.id.tv5_btm);

        tv6_top = v.findViewById(R.id.tv6_top);
        tv6_btm = v.findViewById(R.id.tv6_btm);


        ll_nmea = v.findViewById(R.id.nmea_layout);
        ll_map = v.findViewById(R.id.gmap_layout);

        ll_debug = v.findViewById(R.id.ll_debug);
        btn_load_nmea = v.findViewById(R.id.btn_load_nmea);
        btn_test = v.findViewById(R.id.btn_test);
        btn_export_db = v.findViewById(R.id.btn_export_db);
        btn_load_nmea.setOnClickListener(this);
        btn_test.setOnClickListener(this);
        btn_export_db.setOnClickListener(this);

        tv_count = v.findViewById(R.id.tv_count);

        // The debug row with its load, test and export buttons starts hidden.
        ll_debug.setVisibility(View.GONE);

        ibtn_follow_path = v.findViewById(R.id.ibtn_follow_path);
        ibtn_follow_path.setOnClickListener(this);
        scaleView = v.findViewById(R.id.scaleView);

        ibtn_router = v.findViewById(R.id.ibtn_router);
        ibtn_router.setOnClickListener(this);

        tv_router = v.findViewById(R.id.tv_router);

    }

    /**
     * Called by the activity just before it finishes. Logging itself goes on in the service; only
     * the duration runnable is stopped here.
     */
    public void onExit() {
        delay_handler.removeCallbacks(run_show_time);
    }

    /**
     * Also returns every slot to its placeholder through refreshAllItems.
     */
    public void clearNmeaText() {
        tv_nmea.setText("");
        refreshAllItems();
    }

    /**
     * By the time the click reaches here, the ToggleButton has already flipped, so isChecked
     * reports the new state: checked means start, unchecked means stop.
     */
    public void onLogToggle() {
        refresh_view();
        if (tbtn_log.isChecked()) {    //click to enable logging
            boolean onScreenLogging = app.on_screen_logging;
            Logger.debug("NMEALogger", "start_log_handler: screenon=" + (onScreenLogging ? 1 : 0));

            // The keep-screen-on window flag follows the on_screen_logging setting, and is cleared
            // again on stop.
            if (onScreenLogging) {   //keep screen on when logging on.
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // With the GPS provider off, the toggle is set back to unchecked and nothing else
            // starts.
            if (!gps_enabled) {
                MessageDialog.show(context, getString(R.string.app_name), getString(R.string.GPS_DISABLE));
                tbtn_log.setChecked(false);
                return;
            }

            if (!b_log_started) {
                start_time_ms = System.currentTimeMillis();
                b_log_started = true;
            }

            delay_handler.removeCallbacks(run_show_time);
            delay_handler.postDelayed(run_show_time, 0);


            ((Activity_logger_tab) getActivity()).startBackgroundService();

        } else {
            //click to stop logging and ask user to discard or save log
            boolean onScreenLogging = app.on_screen_logging;
            // On stop, the service is stopped before the save or discard dialog opens, so no new
            // sentences are added while the user decides.
            Logger.debug("NMEALogger", "OnBtnStop_Click: stop screenon=" + (onScreenLogging ? 1 : 0));

            // stop keeping the screen on
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            ((Activity_logger_tab) getActivity()).stopBackgroundService();

            confirmSaveLog();
        }
    }

    /**
     * Only the GPS settings request code is handled. On RESULT_OK the display mode is read again
     * and the layout is rebuilt if it changed.
     */
    @Override
    public void onActivityResult(int request_code, int result_code, Intent data) {
        int new_mode = -1;
        if (request_code == GPS_SETTING_REQUEST_CODE) {
            if (result_code == Activity.RESULT_OK) {
                new_mode = app.getDisplayMode();
                if (mapMode != new_mode) {
                    mapMode = new_mode;
                    applyLayoutMode(mapMode);
                }
            } else {
                Logger.verbose("ActivityResult", "Unknown Activity Result! " + result_code);
            }
        }
    }

    @Override
    public void onCameraIdle() {
        Logger.debug("NMEALogger", "onCameraIdle: ");
        // The scale bar depends on both zoom and latitude, since map scale varies with latitude.
        CameraPosition position = map.getCameraPosition();
        if (scaleView != null)
            scaleView.update(position.zoom, position.target.latitude);
    }

    @Override
    public void onCameraMove() {
        Logger.debug("NMEALogger", "onCameraMove: ");
        CameraPosition position = map.getCameraPosition();
        if (scaleView != null)
            scaleView.update(position.zoom, position.target.latitude);
    }

    @Override
    public void onCameraMoveStarted(int i) {
        Logger.debug("NMEALogger", "onCameraMoveStarted: ");
        CameraPosition position = map.getCameraPosition();
        if (scaleView != null)
            scaleView.update(position.zoom, position.target.latitude);
    }

    /**
     * Holds the id of the log awaiting a save or discard decision, or -1 when none is pending.
     */
    private long summary_id = -1;

    int lastMode;


    /**
     * Dispatches on view identity among the debug buttons, the follow button and the router
     * button.
     */
    @Override
    public void onClick(View v) {
        if (v == btn_load_nmea) {
            onLoadNmeaClick();
        }

        if (v == btn_test) {
            onTestDbClick();
        }

        if (v == btn_export_db) {
            onExportDbClick();
        }

        if (v == ibtn_follow_path) {
            onFollowPathClick();
        }

        if (v == ibtn_router) {
            onRouterClick();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Logger.error("nmea", "DetialMap:onCreateView");

        // The fragment's activity serves as the context for every later string, dialog and
        // database call.
        context = getActivity();
        View root = inflater.inflate(R.layout.fragment_logger, container, false);

        bindViews(root);
        app = (Myapp) getActivity().getApplication();

        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mapView = root.findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        // The map arrives later through this callback; until then map stays null, and applyMapType
        // returns early.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                UiSettings uiSettings;

                uiSettings = map.getUiSettings();
                uiSettings.setMyLocationButtonEnabled(false);              //disable Button for centering to user location

                // Location display needs the location permission to be granted already, or this
                // call throws.
                map.setMyLocationEnabled(true);
                map.setOnCameraMoveListener(NmeaLogFragment.this);
                map.setOnCameraIdleListener(NmeaLogFragment.this);
                applyMapType();
            }
        });

        // check savedInstanceState
        if (savedInstanceState != null) {
            Logger.warning("nmea", "savedInstanceState restore:");
            refresh_view();
        }

        checkGpsAvailable();

        // Settings must load first; the display mode and item settings read next come from them.
        app.loadSettings(getActivity(), context);

        // Reads the display mode only after loadSettings, and stores it as mapMode so that
        // setMapMode and onActivityResult can detect changes.
        mapMode = app.getDisplayMode();

        applyLayoutMode(mapMode);
        loadItemSettings();
        updateRowVisibility();
        clearNmeaText();

        // The timer ticks every stop_delay milliseconds. It must be created before beginLogging
        // below, which posts it.
        run_show_time = new Runnable() {
            @Override
            public void run() {
                elapsed_time_ms = System.currentTimeMillis() - start_time_ms;
                showElapsedTime(elapsed_time_ms);
                delay_handler.postDelayed(this, stop_delay);
            }
        };
        // log toggle button

        tbtn_log.setOnClickListener(clickListener);
        SummaryData s;
        int cnt;

        // Finds the newest summary still flagged as logging; if one exists, logging resumes from
        // its stored timestamp, for example after the view is recreated.
        s = SummaryDao.querySummary(context, "nmea.db", "where logging=1", "order by STARTTIME_MS desc", "limit 1", "");
        cnt = TableOps.countRows(context, "nmea.db", "sentence", "where summary_id=" + s.id);
        Logger.debug("NMEALogger", "Activity_Logger : onCreateView: " + s.getSummaryText() + ", sen cnt=" + cnt);
        if (s.logging) {
            beginLogging(s.timestamp);
        }

        //read total count every 1 seconds
        ui_handler = new Handler();
        count_runnable = new Runnable() {
            @Override
            public void run() {
                refreshLogCount();
                ui_handler.postDelayed(this, 1000);
            }
        };
        // The first count refresh runs one second after creation, and then every second until
        // onDestroyView removes it.
        ui_handler.postDelayed(count_runnable, 1000);

        // Follow mode always starts on when the view is created.
        b_follow_path = true;
        updateFollowIcon();

        vm = FixViewModel.getInstance();
        // Observing with the view's lifecycle owner stops updates once the view is destroyed,
        // which matches tv_nmea being nulled there.
        vm.getLiveData().observe(getViewLifecycleOwner(), new Observer<FixData>() { //catches the new data sent by live data
            @Override
            public void onChanged(FixData fixData) {
                handleUpdate(fixData);
            }

            public void handleUpdate(FixData fd) {
                onViewModelUpdate(fd);
            }

        });

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logger.error("NMEALogger", "");

        // Nulling these makes applyLayoutMode and appendNmeaSentence return early if they are
        // called after the view is gone.
        ll_map = null;
        tv_nmea = null;

        // Stops the one-second count polling and the duration timer before the view is torn down;
        // onCreateView starts the timer again while a log is open.
        ui_handler.removeCallbacksAndMessages(null);
        delay_handler.removeCallbacks(run_show_time);

        // The item settings are copied into app.showItems first, so that saveSettings writes the
        // current rows and slots.
        saveItemSettings();
        app.saveSettings(getActivity(), context);

        // The in-memory records and track are dropped here, and so start empty when the view is
        // created again.
        app.clearRecords();
        app.clearLatLngs();

        // The removal is wrapped in a try, so any failure is only printed and teardown carries on
        // to super.onDestroyView.
        Fragment frag = getChildFragmentManager().findFragmentById(R.id.map);
        try {
            getActivity().getSupportFragmentManager().beginTransaction().remove(frag).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        Logger.error("nmea", "");
        // GPS availability and the router text are checked again each time the screen returns,
        // since either may have changed in system settings or on another screen.
        checkGpsAvailable();

        mapView.onResume();
        refreshRouterText();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        Logger.warning("nmea", "onSaveInstanceState:");

        mapView.onSaveInstanceState(saveInstanceState);
    }


    /**
     * Handles only the log toggle; the other buttons go through onClick.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(tbtn_log)) {
                onLogToggle();
            }

        }
    };


    /**
     * Started with startActivity and no request code, so no result comes back to onActivityResult.
     */
    public void openLocationSettings(View v) {
        Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(callGPSSettingIntent);
    }

    /**
     * An index outside 0..5 is ignored; otherwise the slot's type is stored and the slot is reset
     * to that type's placeholder.
     */
    public void setItemType(int idx, int select) {
        if (idx < 0 || idx >= 6) return;
        item_type_arr[idx] = select;
        refresh_item(idx);
    }

    /**
     * ll_idx must be 0..2; only the flag changes, and updateRowVisibility applies it.
     */
    public void setRowVisible(int ll_idx, boolean bVisible) {
        b_row_arr[ll_idx] = bVisible;
    }

    /**
     * Each slot is updated only when its validFlags bit is set; otherwise the previous text stays.
     * Type 1 (duration) is left to showElapsedTime.
     */
    public void updateItemValues(NMEAData nd) {
        String s;
        int i;
        TextView[] tv_title_arr = {tv1_top, tv2_top, tv3_top, tv4_top, tv5_top, tv6_top};
        TextView[] tv_btm_arr = {tv1_btm, tv2_btm, tv3_btm, tv4_btm, tv5_btm, tv6_btm};

        for (i = 0; i < 6; i++) {
            switch (item_type_arr[i]) {
                case 0:  //date
                    // Bit 0x40 drives the date title and 0x01 the value; lastHour, lastMinute and
                    // lastSecond keep the latest UTC time for the next formatDate call.
                    if ((nd.validFlags & 0x40) == 0x40) {
                        s = DateUtils.formatDate(nd.dateYear, nd.dateMonth, nd.dateDay, lastHour, lastMinute, lastSecond, app.useLocalTime());
                        tv_title_arr[i].setText(s);
                    }
                    if ((nd.validFlags & 0x01) == 0x01) {
                        s = DateUtils.formatTime(2016, 7, 1, nd.utcHour, nd.utcMinute, nd.utcSecond, app.useLocalTime()) + (app.useLocalTime() ? "" : " (UTC)");
                        tv_btm_arr[i].setText(s);
                        lastHour = nd.utcHour;
                        lastMinute = nd.utcMinute;
                        lastSecond = nd.utcSecond;
                    }
                    break;
                case 2:  //latitude
                    if ((nd.validFlags & 0x02) == 0x02) { //latitude
                        // For the latitude type, the title line shows latitude and the value line
                        // shows longitude, each updated by its own flag bit.
                        tv_title_arr[i].setText(nd.getLatitudeText());
                    }
                    if ((nd.validFlags & 0x04) == 0x04) {  //longitude
                        tv_btm_arr[i].setText(nd.getLongitudeText());
                    }
                    break;
                case 3: //altitude
                    if ((nd.validFlags & 0x20) == 0x20) { //altitude
                        tv_title_arr[i].setText(context.getString(R.string.ALTITUDE));
                        tv_btm_arr[i].setText(nd.getAltitudeText(true));
                    }
                    break;
                case 4: //compass
                    if ((nd.validFlags & 0x100) == 0x100) { //compass
                        tv_title_arr[i].setText(context.getString(R.string.COMPASS));
                        tv_btm_arr[i].setText(String.format("%.1f°", nd.course));
                    }
                    break;
                case 5: //satellite
                    // When both the 0x10 and 0x800 bits are set, the fix-mode text written second
                    // replaces the satellite count; for example, fixMode 3 shows "3D fix".
                    tv_title_arr[i].setText(context.getString(R.string.SAT));
                    if ((nd.validFlags & 0x10) == 0x10) { //satellite
                        tv_btm_arr[i].setText(String.format("%d", nd.satelliteCount));
                    }

                    if ((nd.validFlags & 0x800) == 0x800) { //fix mode
                        String mode = "No fix";
                        if (nd.fixMode == 2) mode = "2D fix";
                        if (nd.fixMode == 3) mode = "3D fix";
                        tv_btm_arr[i].setText(mode);
                    }
                    break;
                case 6: //PDOP
                    if ((nd.validFlags & 0x400) == 0x400) {
                        tv_title_arr[i].setText("PDOP");
                        tv_btm_arr[i].setText(String.format("%.1f", nd.pdop));
                    }
                    break;
                case 7:  //HDOP
                    if ((nd.validFlags & 0x200) == 0x200) {
                        tv_title_arr[i].setText("HDOP");
                        tv_btm_arr[i].setText(String.format("%.1f", nd.hdop));
                    }
                    break;
                case 8:  //speed
                    if ((nd.validFlags & 0x80) == 0x80) { //speed
                        tv_title_arr[i].setText(context.getString(R.string.SPEED));
                        tv_btm_arr[i].setText(nd.getSpeedText(true));
                    }
                    break;
            }
        }

    }

    /**
     * Bit 0x0001 shows the map and bit 0x1000 the NMEA pane. For example, 0x1001 shows both, with
     * the pane fixed at 85 dp and weight 0 so the map takes the rest, while 0x1000 alone lets the
     * pane fill the space. With the map alone, the pane's layout params are left as they were.
     */
    public void applyLayoutMode(int mode) {
        if (ll_map == null) return;
        Logger.warning("nmea", "ShowHideItems value=" + String.format("%04X", mode));
        boolean bMap = (mode & 0x0001) == 0x0001;
        ll_map.setVisibility(bMap ? View.VISIBLE : View.GONE);

        boolean bNMEA = (mode & 0x1000) == 0x1000;
        tv_nmea.setVisibility(bNMEA ? View.VISIBLE : View.GONE);
        ll_nmea.setVisibility(bNMEA ? View.VISIBLE : View.GONE);

        if (bMap && bNMEA) {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) ll_nmea.getLayoutParams();
            param.height = (int) AppUtils2.dpToPx(context, 85);
            param.weight = 0f;
        } else if (!bMap && bNMEA) {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) ll_nmea.getLayoutParams();
            param.height = LinearLayout.LayoutParams.MATCH_PARENT;
            param.weight = 1f;
        }


    }

    /**
     * Updates the slots first, then adds a track point only when both the latitude bit 0x02 and
     * the longitude bit 0x04 are set.
     */
    public void processNmeaData(NMEAData nd) {
        updateItemValues(nd);

        if (((nd.validFlags & 0x02) == 0x02) && ((nd.validFlags & 0x04) == 0x04)) {
            int index = app.getLatLngCount();
            MyLatLng current_center = new MyLatLng(nd.latitudeE7, nd.longitudeE7);

            if (index == 0) {
                // The first point is always stored, since there is nothing yet to compare it with.
                app.addLatLng(current_center);
            } else {
                last_point = app.getLatLng(index - 1);
                // A point is appended only when its latitude or longitude differs from the last
                // stored point.
                if (last_point.latitudeE7 != current_center.latitudeE7 || last_point.longitudeE7 != current_center.longitudeE7) {
                    app.addLatLng(current_center);
                }
            }
        }

        // Removing index 1 drops the oldest point after the first each time. For example, at 100
        // points one removal leaves 99, so the track stays anchored at its first position.
        while (app.latLngs.size() >= 100) { //cap the track below 100 points, keeping the first one
            app.latLngs.remove(1);
        }

    }

    /**
     * Button 0 applies the chosen type to the slot. Any other button hides the slot's whole row,
     * index / 2, so removing slot 5 hides row 2, taking slot 4 with it.
     */
    public void showItemDialog(int index) {
        DisplayItemsDialog customDialogFragment = DisplayItemsDialog.newInstance("", item_type_arr[index], getString(R.string.CHANGE), getString(R.string.DELETE), new DisplayItemsDialog.ResultListener() {
            @Override
            public void onResult(int button_index, int item_type) {
                if (button_index == 0) {  //change item
                    setItemType(index, item_type);
                } else { //remove item
                    int ll_row = index / 2;
                    Logger.warning("nmea", "gps item idx=" + index + " , ll_row=" + ll_row);
                    setRowVisible(ll_row, false);
                    updateRowVisibility();
                }
            }
        });
        customDialogFragment.show(getActivity().getSupportFragmentManager(), "CustomDialogFragment");

    }

    /**
     * Without the location feature, only a dialog is shown and the GPS state is not read;
     * otherwise the current GPS provider state is passed to onGpsStateChanged.
     */
    public void checkGpsAvailable() {
        PackageManager packageManager = context.getPackageManager();
        boolean hasFeatureLocation = packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION);

        if (!hasFeatureLocation) { //device does not have GPS sensor
            MessageDialog.show(context, getString(R.string.app_name), getString(R.string.NO_GPS_SENSOR));
            return;
        }

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        onGpsStateChanged(gps_enabled);
    }

    /**
     * Applies b_row_arr to the three row layouts, where GONE removes a hidden row from the layout
     * entirely.
     */
    public void updateRowVisibility() {
        for (int i = 0; i < 3; i++) {
            if (b_row_arr[i]) {
                ll_row_arr[i].setVisibility(View.VISIBLE);
            } else {
                ll_row_arr[i].setVisibility(View.GONE);
            }
        }
    }


    private void refresh_view() {
    }

    private void onGpsStateChanged(boolean enabled) {
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
        }

        public void onServiceDisconnected(ComponentName name) {
        }
    };
}
