/*
 * Holds shared static helpers: extension lists for image files and for audio and video files, a
 * process-wide cache that keeps only the first value stored per key, and a toast helper that works
 * from any Context.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import app.worker.DispatchTask;

import java.util.HashMap;

public abstract class ScanUtils {
    public static int counter;
    public static HashMap cache;
    public static final String[] IMAGE_EXTENSIONS;
    public static final String[] VIDEO_EXTENSIONS;

    static {
        counter = 0;
        IMAGE_EXTENSIONS = new String[]{".bmp", ".gif", ".jpeg", ".jpg", ".png"};
        VIDEO_EXTENSIONS = new String[]{".mp4", ".3gp", ".avi", ".m3u", ".m4a", ".m4b", ".m4p", ".m4u", ".m4v", ".mov", ".mp2", ".mp3", ".mpc", ".mpe", ".mpeg", ".mpg", ".mpg4", ".rmvb"};
    }

    // Stores the value for a key once; "name=value" inputs keep only the unquoted value part
    public static void cacheKeyValue(String key, String value) {
        if (cache == null) {
            cache = new HashMap();
        }
        // The first value stored for a key wins, even a null one. Later calls with the same key
        // are ignored.
        if (cache.containsKey(key)) {
            return;
        }
        if (value == null || !value.contains("=")) {
            cache.put(key, value);
            return;
        }
        // Example: a="b"] splits into a and "b"], and b is stored. With several '=' only the
        // second segment is kept. "name=" splits into a single part, so nothing is stored.
        String[] vals = value.split("=");
        if (vals != null && vals.length >= 2) {
            cache.put(key, vals[1].replace("\"", "").replace("]", ""));
        }
    }

    public static void showToast(Context context, String text) {
        // From an Activity, the toast is posted to the UI thread through runOnUiThread with a
        // DispatchTask, so background callers can use it. Any other Context shows the toast
        // directly on the calling thread.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new DispatchTask(context, text, 9, false));
        } else {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }
}
