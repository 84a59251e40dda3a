package app.paths;

import com.norritec.nmeatools.R;

/**
 * The file-type pictures of the file manager rows, under the names of both adapters.
 */
public abstract class DrawableRes {
    public static final int ic_folder = R.drawable.ic_folder;
    public static final int ic_csv = R.drawable.ic_csv;
    public static final int ic_gpx = R.drawable.ic_gpx;
    public static final int ic_kml = R.drawable.ic_kml;
    public static final int ic_nmea = R.drawable.ic_nmea;
    public static final int ic_mp3 = R.drawable.ic_mp3;
    public static final int ic_mp4 = R.drawable.ic_mp4;
    public static final int ic_pdf = R.drawable.ic_pdf;
    public static final int ic_db = R.drawable.ic_db;
    public static final int ic_zip = R.drawable.ic_zip;
    public static final int ic_json = R.drawable.ic_json;
    public static final int ic_tsv = R.drawable.ic_tsv;
    public static final int ic_image = R.drawable.ic_image;
    public static final int ic_txt = R.drawable.ic_txt;
    public static final int ic_file = R.drawable.ic_file;

    public static final int folder = R.drawable.ic_folder;
    public static final int csv = R.drawable.ic_csv;
    public static final int gpx = R.drawable.ic_gpx;
    public static final int kml = R.drawable.ic_kml;
    public static final int nmea = R.drawable.ic_nmea;
    public static final int mp3 = R.drawable.ic_mp3;
    public static final int mp4 = R.drawable.ic_mp4;
    public static final int pdf = R.drawable.ic_pdf;
    public static final int db = R.drawable.ic_db;
    public static final int zip = R.drawable.ic_zip;
    public static final int json = R.drawable.ic_json;
    public static final int tsv = R.drawable.ic_tsv;
    public static final int image = R.drawable.ic_image;
    public static final int txt = R.drawable.ic_txt;
    public static final int file = R.drawable.ic_file;
}
