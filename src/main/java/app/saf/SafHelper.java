package app.saf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import app.paths.PathUtils;

public abstract class SafHelper {
    /**
     * get file size of a SAF uri without reading the entire stream
     * @param context Context
     * @param docUri    uri of file
     * @return  number of bytes
     */
    public static long getFileSize(Context context, Uri docUri) {
        // Stays 0 when the query gives no cursor or no row.
        long filesize=0;
        Cursor cursor = context.getContentResolver()
                .query(docUri, null, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                String displayName = cursor.getString(
                        cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                Log.i("SAF_Helper", "Display Name: " + displayName);

                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                // If the size is unknown, the value stored is null.  But since an
                // int can't be null in Java, the behavior is implementation-specific,
                // which is just a fancy term for "unpredictable".  So as
                // a rule, check if it's null before assigning to an int.  This will
                // happen often:  The storage API allows for remote files, whose
                // size might not be locally known.
                String size = null;
                if (!cursor.isNull(sizeIndex)) {
                    // Technically the column stores an int, but cursor.getString()
                    // will do the conversion automatically.
                    size = cursor.getString(sizeIndex);
                } else {
                    size = "Unknown";
                }
                Log.i("SAF_Helper", "Size: " + size);
                // An unknown size comes out as 0.
                filesize = cursor.isNull(sizeIndex) ? 0 : cursor.getLong(sizeIndex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return filesize;
    }

    /**
     * change the filesize in mediastore
     * @param context  Context
     * @param strPath   file path
     * @param filesize  file size in bytes
     */
    public static void updateFileSize(Context context, String strPath, long filesize) {
        int row_affected= 0;
        // id is -1 when no record matched after all retries. The update then runs with "_id=-1".
        long id=findMediaIdByPath(context, strPath);
        ContentResolver resolver = context.getContentResolver();
        Uri table_uri = MediaStore.Files.getContentUri("external");
        ContentValues values=new ContentValues();
        values.put(MediaStore.MediaColumns.SIZE, filesize);
        row_affected = resolver.update(table_uri, values, "_id="+id,null );
        // Tells observers of the files table that its contents changed.
        resolver.notifyChange(table_uri, null);
        Log.v("SAF_Helper", "update filesize : row affected="+row_affected);
    }


    /**
     * convert docUri to strPath
     * @param docUri    document uri
     * @return  String strPath
     */
    public static String uriToPath(Uri docUri) {
        String ret;
        String strUri = docUri.toString();
        if( strUri.startsWith("content://com.android.externalstorage.documents") ) {
            String filename = PathUtils.getFileName(strUri);
            filename=filename.replace("%3A","/");
            filename=filename.replace("%2F","/");
            ret = "/storage/" + filename;
            Log.v("SAF_Helper", "Converted docUri -> strPath = " + ret);
        } else {
            // Any other URI is returned as its plain string form.
            ret = strUri;
        }

        return ret;
    }

    /**
     * Find the _id in mediastore of a file
     * @param context  current context
     * @param strFilePath   file path
     * @return  _id of mediastore record
     */
    private static long findMediaIdByPath(Context context, String strFilePath)
    {
        long id = -1;
        ContentResolver resolver = context.getContentResolver();
        Uri table_uri = MediaStore.Files.getContentUri("external");
        // The path is bound as a selection argument rather than joined into the SQL text.
        String selection = MediaStore.MediaColumns.DATA + "=?";
        String[] selectionArgs = { strFilePath };
        String[] projection = {   MediaStore.Files.FileColumns._ID  };
        Cursor cursor;
        final int RETRY=100;

        // Runs up to RETRY queries back to back with no pause. The first row found ends the search
        // and gives its _id. If none matched, -1 is returned.
        for( int i=0; i<RETRY; i++) {
            cursor = resolver.query(table_uri, projection, selection, selectionArgs, null);
            if (cursor.moveToFirst()) {
                id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Log.v("SAF_Helper",String.format("id=%d, retry count=%d",id,i));
                cursor.close();
                return  id;
            }
            cursor.close();
        }
        return id;
    }
}
