package app.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.R;
import app.permission.PermissionChecker;
import app.request.PermissionRequester;

public final class UiUtils {
    private static final ExecutorService requestExecutor = Executors.newCachedThreadPool();

    /** Runs work that must stay off the main thread, such as network requests. */
    public static ExecutorService getRequestCallback() {
        return requestExecutor;
    }

    public static void applyStatusBarColor(Activity activity, int color) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }

    /** Colours the status bar and the top bar with the page's colour. */
    public static void applyThemeColor(Activity activity, int color) {
        applyStatusBarColor(activity, color);
        activity.findViewById(R.id.top_bar).setBackgroundColor(color);
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Asks for what a file input may need: the camera and storage. */
    public static void requestPermissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            if (PermissionChecker.checkSelfPermission(activity, permission) != 0) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            PermissionRequester.requestPermissions(activity, missing.toArray(new String[0]));
        }
    }

    /**
     * The activation notice: this copy is not activated on this device. It shows the device id to
     * quote to the seller and offers only to leave the app.
     */
    public static void showInfoDialog(Activity activity, String server, String appKey) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.activation_title)
                .setMessage(activity.getString(R.string.activation_message, getDeviceId(activity)))
                .setCancelable(false)
                .setNegativeButton(R.string.exit, new ExitOnClickListener(false))
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
