package app.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

public abstract class UriUtils {
    /**
     * Get the display name of a content uri. A uri that no provider describes (file://) gives its
     * last path segment.
     *
     * @param context android context
     * @param uri     uri of the file
     * @return file name
     */
    public static String getFileName(Context context, Uri uri) {
        String name = null;
        Cursor cursor = context.getContentResolver()
                .query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        return name;
    }
}
