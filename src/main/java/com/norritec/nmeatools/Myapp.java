/*
 * Holds application-wide state shared by the activities: display and logging settings, the current
 * NMEA session, matched log records and a list of positions. loadSettings reads settings from the
 * "prefSet" preferences file and from AppPrefs, and saveSettings writes the same keys back. NMEA
 * strings go through startSession into a single CNMEA kept in nmeaLog, which getNMEAData and
 * hasNMEAData read. loadNMEAData decodes a string on its own without touching that session.
 * onCreate applies the stored locale, starts the Maps SDK and creates the share and temp
 * directories.
 */
package com.norritec.nmeatools;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.norritec.preferences.PreferenceData;
import com.norritec.data.CNMEA;
import com.norritec.data.GPSShowItemsData;
import com.norritec.data.MyLatLng;
import com.norritec.data.NMEAData;

import java.io.File;
import java.util.ArrayList;

import app.util.AppPrefs;
import app.util.FileUtils;
import app.util.Logger;

public class Myapp extends Application implements OnMapsSdkInitializedCallback {
    Context appContext;
    final String logTag = "nmea";
    String filePath;
    String label;
    String note;

    public boolean developerMode;
    /**
     * Raw sentences accepted by addMatchingRecord, in arrival order.
     */
    public ArrayList<String> records;

    public enum LatLngFormat {
        FORMAT_DEG,
        FORMAT_MIN,
        FORMAT_SEC,
    }

    private UnitSystem unitSystem;

    public enum UnitSystem {
        METRIC, IMPERIAL, NAUTICAL
    }

    public enum MapType {
        MAP_NORMAL,
        MAP_TERRAIN,
        MAP_SATELLITE
    }

    private MapType mapType;
    /**
     * Read and saved as an int but kept as a byte, so a stored 300 comes back as 44 after the
     * cast.
     */
    private byte saveFileType;
    private int displayMode;
    /**
     * Bit mask of sentence types that addMatchingRecord accepts.
     */
    private int sentenceMask;
    public ArrayList<MyLatLng> latLngs;
    public ArrayList<String> pending;
    public GPSShowItemsData showItems;
    /**
     * Null until the first startSession call.
     */
    CNMEA nmeaLog;
    public boolean on_screen_logging;
    boolean localTime;

    private LatLngFormat latLngFormat;

    public Myapp() {
        appContext = this;
        records = new ArrayList<String>();
        latLngs = new ArrayList<MyLatLng>();
        pending = new ArrayList<String>();
        showItems = new GPSShowItemsData();
    }

    public String getShareDirectory() {
        return getFilesDirPath() + "/share";
    }

    public String getTempDirectory() {
        return getFilesDirPath() + "/share/temp";
    }
    public String getExportDirectory()
    {
        return getShareDirectory();
    }

    public String getFilesDirPath() {
        // If getFilesDir returns null, the path is empty and the share directory becomes "/share".
        File f = appContext.getFilesDir();
        if (f == null) return "";
        return f.getAbsolutePath();
    }

    public String getFilePath() {
        return filePath;
    }

    public void addLatLng(MyLatLng pos) {
        // Null positions are skipped, so every stored entry is non-null.
        if (pos != null) latLngs.add(pos);
    }

    public void clearLatLngs() {
        latLngs.clear();
    }

    public MyLatLng getLatLng(int index) {
        // An out-of-range index returns null instead of throwing.
        if (index < 0 || index >= latLngs.size()) return null;
        return latLngs.get(index);
    }

    public int getLatLngCount() {
        return latLngs.size();
    }

    public void setFilePath(String path) {
        filePath = path;
    }

    public boolean useLocalTime() {
        return localTime;
    }

    public int getSentenceMask() {
        return sentenceMask;
    }

    public int getMapTypeIndex() {
        // mapType starts as null, so loadSettings or setMapTypeIndex must run before this is
        // called.
        return mapType.ordinal();
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public LatLngFormat getLatLngFormat() {
        return latLngFormat;
    }

    public UnitSystem getUnitSystem() {
        return unitSystem;
    }

    public int getUnitSystemIndex() {
        // unitSystem starts as null until loadSettings or setUnitSystem sets it.
        return unitSystem.ordinal();
    }

    public Uri getTreeUri(Context context) {
        // Uses the "pref" file, which is separate from the "prefSet" file used by loadSettings. A
        // missing or empty TREE_URI returns null.
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);

        String str_uri = pref.getString("TREE_URI", "");
        Logger.warning("nmea", "Load pref : treeuri = " + str_uri);
        if (str_uri.length() == 0) return null;

        Uri uri = Uri.parse(str_uri);
        return uri;
    }

    /**
     * Load preference from SharedPreference
     */
    public void loadSettings(Activity act, Context context) {
        SharedPreferences mypref = act.getSharedPreferences("prefSet", Activity.MODE_PRIVATE);
        {
            // An unrecognized string leaves latLngFormat at its previous value.
            String strpref = mypref.getString("LatLngFormat", "FORMAT_DEG");
            if (strpref.equals("FORMAT_DEG")) {
                latLngFormat = LatLngFormat.FORMAT_DEG;
            } else if (strpref.equals("FORMAT_MIN")) {
                latLngFormat = LatLngFormat.FORMAT_MIN;
            } else if (strpref.equals("FORMAT_SEC")) {
                latLngFormat = LatLngFormat.FORMAT_SEC;
            }
        }

        {
            // Any string other than METRIC or IMPERIAL, including NAUTICAL itself, selects
            // NAUTICAL.
            String strpref = mypref.getString("unitFormat", "METRIC");
            if (strpref.equals("METRIC")) {
                unitSystem = UnitSystem.METRIC;
            } else if (strpref.equals("IMPERIAL")) {
                unitSystem = UnitSystem.IMPERIAL;
            } else {
                unitSystem = UnitSystem.NAUTICAL;
            }
        }

        {
            int pref = mypref.getInt("SaveFileType", 1);
            saveFileType = (byte) pref;
        }

        {
            displayMode = AppPrefs.getShowHideItems(context);
        }

        { // log filter
            sentenceMask = AppPrefs.getLogSentenceFilter(context);
        }
        {//showitems
            showItems.loadPrefs(context);
        }
        {//localtime
            // localTime takes the local-time preference, and saveSettings writes it back to the
            // same key.
            localTime = AppPrefs.getLocalTime(context);
        }


        developerMode = mypref.getBoolean("bDeveloperMode", false);
        on_screen_logging = mypref.getBoolean("bOnScreenLogging", true);

        // An index outside 0 to 2 leaves mapType unchanged, unlike setMapTypeIndex, which falls
        // back to MAP_NORMAL.
        int index = mypref.getInt("MapType", 0);
        switch (index) {
            case 0:
                mapType = MapType.MAP_NORMAL;
                break;
            case 1:
                mapType = MapType.MAP_TERRAIN;
                break;
            case 2:
                mapType = MapType.MAP_SATELLITE;
                break;
            default:
                break;
        }
    }

    public void startSession(Context context, String str) {
        // The first call creates the session, and later calls feed the new sentence into the same
        // CNMEA object.
        if (nmeaLog == null) {
            nmeaLog = new CNMEA(context, str);
        } else {
            nmeaLog.setSentence(context, str);
        }
    }

    /**
     * If sentence_mask matches, store to records
     *
     * @return true if match, false if no match
     */
    public boolean addMatchingRecord(NMEAData data, String str) {
        boolean match = false;

        // Each test matches only when sentenceType equals exactly one enabled bit. For example, with
        // mask 0x05, a type of 4 matches, while a type of 5 never matches because no
        // single bit equals 5. Bits above 0x20 are never tested.
        if (((sentenceMask & 0x01) == 1) && (data.sentenceType == 1)) {
            match = true;
        }
        if (((sentenceMask & 0x02) == 2) && (data.sentenceType == 2)) {
            match = true;
        }
        if (((sentenceMask & 0x04) == 4) && (data.sentenceType == 4)) {
            match = true;
        }
        if (((sentenceMask & 0x08) == 8) && (data.sentenceType == 8)) {
            match = true;
        }
        if (((sentenceMask & 0x10) == 16) && (data.sentenceType == 16)) {
            match = true;
        }
        if (((sentenceMask & 0x20) == 32) && (data.sentenceType == 32)) {
            match = true;
        }

        // Only the raw string of a matching sentence is kept; non-matching strings are not stored.
        if (match) {
            records.add(str);
        }
        return match;
    }

    public void clearRecords() {
        records.clear();
    }

    /**
     * Before any session exists, a blank NMEAData with status = -1 is returned, so callers
     * use -1 to mean no data.
     */
    public NMEAData getNMEAData(Context context) {
        if (nmeaLog != null) {
            // Decodes the session's current sentence on every call rather than caching the result.
            return nmeaLog.decode();
        }
        NMEAData ndata = new NMEAData(context);
        ndata.status = -1;
        return ndata;
    }

    public boolean hasNMEAData() {
        // Returns false before any session exists, otherwise the checksum state of the current
        // sentence.
        if (nmeaLog != null) return nmeaLog.isChecksumValid();
        return false;
    }

    public void clearPending() {
        pending.clear();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        label = "";
        note = "";
        // localTime starts as true until loadSettings reads the stored preference.
        localTime = true;

        //load and set locale
        PreferenceData pref = new PreferenceData(appContext);
        // At locale index 11, applyLocale is not called.
        if (pref.getLocaleIndex() != 11)
        {
            pref.applyLocale(appContext);
        }
        // Requests the LATEST renderer; onMapsSdkInitialized then logs which renderer the SDK
        // actually chose.
        MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LATEST, this);

        // The share directory is created before temp, which lies inside it.
        FileUtils.createDirIfMissing(getShareDirectory());
        FileUtils.createDirIfMissing(getTempDirectory());
        filePath = "";
    }


    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        switch (renderer) {
            case LATEST:
                Logger.debug(logTag, "onMapsSdkInitialized: mapSDK18, use latest render");
                break;
            case LEGACY:
                Logger.debug(logTag, "onMapsSdkInitialized: mapSDK18, use LEGACY render");

                break;
        }
    }

    /**
     * A sentence with an invalid checksum gives the same status = -1 marker as getNMEAData
     * does when no session exists.
     */
    public NMEAData loadNMEAData(Context context, String str) {
        CNMEA nmea = new CNMEA(context, str);
        if (nmea.isChecksumValid() == false) {
            NMEAData ndata = new NMEAData(context);
            ndata.status = -1;
            return ndata;
        }
        return nmea.decode();
    }

    public int getRecordCount() {
        return records.size();
    }

    public void saveSettings(Activity act, Context context) {
        SharedPreferences mypref = act.getSharedPreferences("prefSet", Activity.MODE_PRIVATE);
        // A null latLngFormat is saved as FORMAT_SEC and a null unitSystem as NAUTICAL. mapType
        // must be set, because its ordinal is written below.
        final String strFormat = (latLngFormat == LatLngFormat.FORMAT_DEG) ? "FORMAT_DEG" : ((latLngFormat == LatLngFormat.FORMAT_MIN) ? "FORMAT_MIN" : "FORMAT_SEC");
        final String strUnitSystem = (unitSystem == UnitSystem.METRIC) ? "METRIC" : (unitSystem == UnitSystem.IMPERIAL) ? "IMPERIAL" : "NAUTICAL";

        // commit writes synchronously, so the values are on disk when the call returns.
        mypref.edit()
                .putString("LatLngFormat", strFormat)
                .putString("unitFormat", strUnitSystem)
                .putInt("SaveFileType", (int) saveFileType)
                .putBoolean("bDeveloperMode", developerMode)
                .putBoolean("bOnScreenLogging", on_screen_logging)
                .putInt("MapType", mapType.ordinal())
                .commit();
        {
            AppPrefs.setShowHideItems(context, displayMode);
        }
        {
            AppPrefs.setLogSentenceFilter(context, sentenceMask);
        }
        {
            showItems.savePrefs(context);
        }
        {
            AppPrefs.setLocalTime(context, localTime);
        }
    }

    public void saveTreeUri(Context context, Uri uri) {
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();

        // Stored under the same TREE_URI key in "pref" that getTreeUri reads.
        edit.putString("TREE_URI", uri.toString());
        edit.commit();
        Logger.warning("nmea", "Save pref : treeuri = " + uri.toString());
    }

    public void setLabel(String str) {
        label = str;
    }

    // The joiner's last file is the same value Activity_save_cutter keeps through setLabel.
    public String getLastFile() {
        return label;
    }

    public void setLastFile(String path) {
        // The value goes into label, so getLastFile and getLastPath both return it.
        setLabel(path);
    }

    public void setSentenceMask(int mask) {
        sentenceMask = mask;
    }

    public void setMapTypeIndex(int index) {
        switch (index) {
            case 0:
                mapType = MapType.MAP_NORMAL;
                break;
            case 1:
                mapType = MapType.MAP_TERRAIN;
                break;
            case 2:
                mapType = MapType.MAP_SATELLITE;
                break;
            default:
                // Any index other than 0, 1 or 2 selects MAP_NORMAL.
                mapType = MapType.MAP_NORMAL;
                break;
        }
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    public void setLatLngFormat(LatLngFormat format) {
        latLngFormat = format;
    }

    public void setLocalTime(boolean useLocal) {
        localTime = useLocal;
    }

    public void setUnitSystem(UnitSystem unit) {
        unitSystem = unit;
    }

    // Start of the path file manager (below API 21): the last file, as for the joiner; filePath
    // holds the sprite-sheet path
    public String getLastPath() {
        // A null label is returned as an empty string, whereas getLastFile returns it as is.
        return (label == null) ? "" : label;
    }

    public static String getDefaultFolder() {
        // Returns the NMEA_Tool folder under the external storage root.
        return android.os.Environment.getExternalStorageDirectory().toString() + "/NMEA_Tool";
    }
}
