/*
 * Answers a dialog button for WebViewActivity, with kind choosing the action: open this app's
 * all-files access setting, ask for storage permission under request 1, act on a file chooser
 * item, or, for any other kind, close the activity and end the process.
 */
package app.ui;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import app.browser.WebViewActivity;

/**
 * 0 opens the all-files access setting, 1 asks for the storage permission (request 1), 2 answers
 * the file chooser's items (camera, file picker, cancel), 3 exits the app.
 */
public final class ActionDialogListener implements DialogInterface.OnClickListener {
    public final WebViewActivity activity;
    public final int kind;

    public ActionDialogListener(WebViewActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        WebViewActivity activity = this.activity;
        switch (kind) {
            case 0:
                activity.startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:" + activity.getPackageName())));
                return;
            case 1:
                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return;
            case 2:
                if (which == 0) {
                    // Item 0 creates an empty image entry in the media store and tells the camera
                    // to write its photo there; the entry's uri stays in pendingImageUri, and the
                    // camera's result comes back under request 11.
                    activity.pendingImageUri = activity.getContentResolver()
                            .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                    Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    capture.putExtra(MediaStore.EXTRA_OUTPUT, activity.pendingImageUri);
                    activity.startActivityForResult(capture, 11);
                } else if (which == 1) {
                    Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                    pick.addCategory(Intent.CATEGORY_OPENABLE);
                    // Item 1 lets the user pick a file of any type that can be opened as a stream,
                    // through a system chooser whose result comes back under request 10000.
                    pick.setType("*/*");
                    activity.startActivityForResult(Intent.createChooser(pick, null), 10000);
                } else {
                    activity.cancelFileCallbacks();
                }
                return;
            default:
                activity.finish();
                // System.exit after finish ends the whole process, not just the activity;
                // AppTest's security manager turns this call into ExitCalled.
                System.exit(0);
        }
    }
}
