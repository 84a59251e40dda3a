package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.paths.DrawableRes;

/**
 * Loads small thumbnails of pictures into list rows off the main thread. The source is a file
 * path, or a content Uri string when made with contentUri = true.
 */
public class ThumbnailLoader {
    private static final int SIZE = 96;
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final LruCache<String, Bitmap> cache = new LruCache<>(40);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final boolean contentUri;

    public ThumbnailLoader(Context context) {
        this(context, false);
    }

    public ThumbnailLoader(Context context, boolean contentUri) {
        this.context = context.getApplicationContext();
        this.contentUri = contentUri;
    }

    public void load(final String source, final ImageView view) {
        // a recycled row may be bound again before its picture is ready: only the last source wins
        view.setTag(source);
        Bitmap cached = cache.get(source);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageResource(DrawableRes.ic_image);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(source);
                if (bitmap == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cache.put(source, bitmap);
                        if (source.equals(view.getTag())) view.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private InputStream open(String source) throws IOException {
        if (contentUri) return context.getContentResolver().openInputStream(Uri.parse(source));
        return new FileInputStream(source);
    }

    private Bitmap decode(String source) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            try (InputStream in = open(source)) {
                BitmapFactory.decodeStream(in, null, opts);
            }
            int sample = 1;
            while (opts.outWidth / (sample * 2) >= SIZE && opts.outHeight / (sample * 2) >= SIZE) sample *= 2;
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            try (InputStream in = open(source)) {
                return BitmapFactory.decodeStream(in, null, opts);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
