/*
 * Asks the activity for the given permissions, always under request code 0.
 */
package app.request;

import android.app.Activity;

public final class PermissionRequester {
    public static final int REQUEST_CODE = 0;

    public static void requestPermissions(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, REQUEST_CODE);
    }
}
