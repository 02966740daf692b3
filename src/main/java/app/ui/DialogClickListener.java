/*
 * Runs one of three actions when a dialog button is clicked, picked by the kind fixed at
 * construction. Kind 0 takes the FileNameTask behind the file dialog, shows the activity's
 * overlay, rewires its three buttons and clicks the left one at once with the task's URL. Kind 1
 * opens the DispatchTask's file in another app through an intent whose action and provider
 * authority suffix are decoded with decodeText and then UrlCodec.decodeUrl. Other kinds end the
 * process when the string payload matches a decoded value.
 */
package app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;

import app.browser.UrlCodec;
import app.browser.WebViewActivity;
import app.ui2.MediaScanner;
import app.ui2.ShowToastRunnable;
import app.worker.DispatchTask;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * The kind fixes the payload type: a FileNameTask for 0, whose activity must be a
     * WebViewActivity; a DispatchTask for 1; a String for any other kind. A mismatch throws
     * ClassCastException in onClick.
     */
    public final int kind;
    public final Object payload;

    public DialogClickListener(int type, Object payload) {
        this.kind = type;
        this.payload = payload;
        stamp();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                FileNameTask task = (FileNameTask) payload;
                String url = (String) task.path;
                WebViewActivity activity = (WebViewActivity) task.activity;
                activity.overlayView.setVisibility(View.VISIBLE);
                // 设置listener
                activity.leftButton.setOnClickListener(new app.ui.ImageClickListener(activity, url, 0));
                // The click comes right after the new ImageClickListener is set, so that listener
                // runs at once for this URL.
                activity.leftButton.performClick();
                activity.bottomButton.setOnClickListener(new app.ui.ButtonClickListener(activity, 1));
                activity.rightButton.setOnClickListener(new app.ui.ButtonClickListener(activity, 2));
                dialog.dismiss();
                stamp();
                return;
            case 1:
                DispatchTask dispatchTask = (DispatchTask) payload;
                // The dialog is dismissed before the intent is built, so it closes whether or not
                // a matching activity is found.
                dialog.dismiss();
                try {
                    stamp();
                    trace("x5rDusSJx5ZixIV3N3JIbU1TQlpjTzZ4SU5oYm1SeWIybGtMbWx1ZEdWdWRDNWhZM1JwYjI0dVZrbEZWMlhEdXNTRHg1ckR1c1NEx5ZixIXHnGHEiQ==",
                            "x5rDusSJx5ZixIV3N3JIbU1TQlpjTzZ4SU5oYm1SeWIybGtMbWx1ZEdWdWRDNWhZM1JwYjI0dVZrbEZWMlhEdXNTRHg1ckR1c1NEx5ZixIXHnGHEiQ==");
                    Intent intent = new Intent(UrlCodec.decodeUrl(decodeText("x5rDusSJx5ZixIV3N3JIbU1TQlpjTzZ4SU5oYm1SeWIybGtMbWx1ZEdWdWRDNWhZM1JwYjI0dVZrbEZWMlhEdXNTRHg1ckR1c1NEx5ZixIXHnGHEiQ==")));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Context dispatchTaskContext = (Context) dispatchTask.argument;
                        String packageName = dispatchTaskContext.getPackageName();
                        stamp();
                        // The authority is the package name plus a decoded suffix. getUriForFile
                        // throws IllegalArgumentException for a file outside the provider's
                        // configured paths, and only ActivityNotFoundException is caught below.
                        Uri resolved = FileProvider.getUriForFile(dispatchTaskContext, packageName + UrlCodec.decodeUrl(decodeText("Y8eUxIvHlmLEhXg1aGt4SU5sdzdyRWd5NW1hV3hsVUhKdmRtbGtaWEpsdzdyRWc4ZVV4NVRFaFE9PceWYsSF7p+IZcSL")), (File) dispatchTask.target);
                        // setFlags replaces any earlier flags, then FLAG_GRANT_READ_URI_PERMISSION
                        // is added so the receiver can read the content URI.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(resolved, MediaScanner.getMimeType((File) dispatchTask.target));
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(Uri.fromFile((File) dispatchTask.target), MediaScanner.getMimeType((File) dispatchTask.target));
                    }
                    ((Context) dispatchTask.argument).startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Here argument must be an Activity, not just a Context, because the exception
                    // text is shown as a toast through runOnUiThread.
                    Activity ownerActivity = (Activity) dispatchTask.argument;
                    String exceptionStr = e.toString();
                    ownerActivity.runOnUiThread(new ShowToastRunnable(ownerActivity, exceptionStr, 0));
                }
                stamp();
                return;
            default:
                // 与解码文本相同时退出应用
                String stringContext = (String) payload;
                stamp();
                // A string that doesn't match falls through without dismissing the dialog.
                if (stringContext.equals(decodeText("x5hkxIfHlmLEhXRydWXHlmLEhe6fiMeYxIc="))) {
                    System.exit(0);
                }
                stamp();
        }
    }

    public static void trace(String label, String value) {
    }

    public static String stamp() {
        return "edna5blqtux3d6o51y35h92e6yo59";
    }

    // Base64 解码后取分隔符之后的部分，并还原转义字符
    public static String decodeText(String str) {
        try {
            // Flag 0 is Base64.DEFAULT. Invalid Base64 throws IllegalArgumentException, and the
            // catch returns the input unchanged.
            String decoded = new String(Base64.decode(str, 0));
            stamp();
            trace("\u01d6b\u0105", "\u01d6b\u0105");
            // Index 1 keeps only the text between the first and second delimiter, or all text
            // after the first when there is just one. For example, a decoded
            // "A<delim>body<delim>B" gives "body". With no delimiter the index is out of bounds
            // and the raw input comes back.
            String splitPart = decoded.split("\u01d6b\u0105")[1];
            stamp();
            trace("\\'", "\\'");
            stamp();
            trace("'", "'");
            // Escapes are undone in order: backslash-quote becomes a quote, a literal backslash-n
            // becomes a newline, and a literal backslash-r is deleted.
            String noQuotes = splitPart.replace("\\'", "'");
            stamp();
            stamp();
            trace("\n", "\n");
            String noNewLines = noQuotes.replace("\\n", "\n");
            stamp();
            trace("\\r", "\\r");
            stamp();
            trace("", "");
            String result = noNewLines.replace("\\r", "");
            stamp();
            return result;
        } catch (Exception e) {
            stamp();
            return str;
        }
    }
}
