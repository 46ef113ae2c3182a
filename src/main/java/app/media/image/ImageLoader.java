/*
 * Loads a bitmap from a URL on a freshly started thread.
 */
package app.media.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.FutureTask;

public class ImageLoader {
    /** The image at url, fetched off the main thread (Android refuses network there), or null. */
    public static Bitmap load(String url) {
        FutureTask<Bitmap> task = new FutureTask<>(() -> {
            try (InputStream in = new URL(url).openStream()) {
                // BitmapFactory gives null for data it cannot decode, and that null is returned as
                // is.
                return BitmapFactory.decodeStream(in);
            }
        });
        new Thread(task).start();
        try {
            // get blocks the caller until that thread ends; a network failure arrives here wrapped
            // and yields null.
            return task.get();
        } catch (Exception e) {
            Log.w("ImageLoader", "no image at " + url + ": " + e);
            return null;
        }
    }
}
