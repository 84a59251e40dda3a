/*
 * Loads an image file at reduced resolution. A first decode reads only the dimensions,
 * computeSampleSize picks a power-of-two reduction, and a second decode returns the smaller
 * bitmap.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public abstract class BitmapLoader {
    public static String TAG="nmea";

    public static Bitmap loadSampledBitmap(String absolute_path, int img_width, int img_height) {
        //subsample bitmap to lower memory consumption
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // Read the image bounds only
        BitmapFactory.decodeFile(absolute_path, options);
        Logger.warning(TAG,"Origin options : " + options.outWidth + "x" + options.outHeight);

        options.inSampleSize = computeSampleSize(options, img_width, img_height);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(absolute_path, options);
    }

    private static int computeSampleSize(BitmapFactory.Options options,  int req_width, int req_height) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Doubles the step while both halved sides still meet the request. Example: 4000x3000
        // asked as 1000x750 has halves 2000x1500, so the step goes 1 → 2 → 4 and stops because
        // 2000/4 < 1000. The result is a 1000x750 bitmap, never smaller than requested.
        if (height > req_height || width > req_width) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= req_height
                    && (halfWidth / inSampleSize) >= req_width) {
                inSampleSize *= 2;
            }
        }
        Logger.warning(TAG,"Required size =" + req_width + "x" + req_height);
        Logger.warning(TAG,"InSampleSize = " + inSampleSize);
        return inSampleSize;
    }
}
