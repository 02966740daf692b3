/*
 * Reports whether every listed permission is granted, stopping at the first one whose check is not
 * 0; an empty array yields true.
 */
package app.dialog;

import android.app.Activity;

import app.permission.PermissionChecker;

public final class PermissionUtils {
    public static boolean hasPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (PermissionChecker.checkSelfPermission(activity, permission) != 0) {
                return false;
            }
        }
        return true;
    }
}
