package app.db;

import android.content.Context;

import build.summary.BuildRecord;

/**
 * Upgrader class upgrades to new build. Build info is saved in the build table.
 */
public abstract class BuildUpgrader {


    public static int defaultVersion = 1;
    public static int toVersion =2;
    public static int latestVersion = toVersion;



    /**
     * Query build version. Default 1 , if no record is found
     */
    public static int getVersion(Context context, String db_name) {
        BuildRecord br = BuildTable.readBuild(context, db_name);
        // A missing build row leaves id at -1, which is treated as version 1.
        if (br.id != -1) {
            return br.buildNum;
        } else {
            return defaultVersion;
        }
    }

    public static void upgrade(Context context, String db_name) {
        int version = getVersion(context, db_name);   //read build version
        // Only version 1 is upgraded. The columns always go into nmea.db, whatever db_name is
        // given.
        if (version == defaultVersion) {    //from v1 to v2 : add new columns
            TableOps.addColumn(context, "nmea.db", "sentence", "summary_id INTEGER DEFAULT -1");
            TableOps.addColumn(context, "nmea.db", "summary", "NAME TEXT DEFAULT '' ");
            // If the build table has no row, id stays -1, updateBuild returns false, and the
            // stored version does not change.
            BuildRecord build_record = BuildTable.getLatestBuild(context);
            build_record.buildNum = toVersion;
            BuildTable.updateBuild(context, build_record);
        }
    }

}
