/*
 * Turns each main-screen button press into an action on a WebViewActivity, with the action chosen
 * by the integer mode fixed when the listener is built. onClick reads the activity's views and web
 * views directly: it toggles frames and buttons, navigates, reloads or loads URLs, changes screen
 * orientation, exits, or starts the scan screen after a camera probe. Several modes get their
 * URLs, permission names and storage keys by passing encoded text through decodeString and then
 * UrlCodec.decodeUrl. Accepting the privacy prompt saves a value both in the shared ValueCache
 * table and in SharedPreferences before the start page loads.
 */
package app.ui;

import app.R;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.Hashtable;

import app.browser.UrlCodec;
import app.browser.WebViewActivity;
import app.client.core.scan.activity.ScanActivity;
import app.webview.base.BaseWebView;
import app.dialog.PermissionUtils;
import app.dialog.ScanUtils;
import app.dialog.ValueCache;
import app.state.StateHolder;
import app.request.PermissionRequester;

/** Handlers for the main UI button actions. */
public final class ButtonClickListener implements View.OnClickListener {
    /**
     * Activity whose views, web views and navigation methods every mode acts on; it is fixed at
     * construction and shared with no other state here.
     */
    public final WebViewActivity activity;
    /** Identifies which action this listener performs. */
    public final int mode;

    public ButtonClickListener(WebViewActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
        emptyString();
    }

    public static void ignore(String text, String replacement) {
    }

    public static String emptyString() {
        return "";
    }

    /**
     * Base64-decodes the input with the default flags, keeps the piece at index 1 of the split
     * text and applies string replacements to it. If any step throws, for example on invalid
     * Base64 or when the split yields fewer than two pieces, the original input is returned
     * unchanged, so callers always get a non-null string for non-null input.
     */
    public static String decodeString(String encodedText) {
        try {
            String decodedText = new String(Base64.decode(encodedText, 0));
            emptyString();
            String decodedPayload = decodedText.split("")[1];

            emptyString();
            emptyString();
            String withSpaces = decodedPayload.replace("\\'", "'");
            emptyString();
            emptyString();
            ignore("\n", "\n");
            String withNewlines = withSpaces.replace("", "\n");
            emptyString();
            emptyString();
            String carriageStripped = withNewlines.replace("", "");
            emptyString();
            return carriageStripped;
        } catch (Exception ignored) {
            emptyString();
            return encodedText;
        }
    }

    /**
     * Modes 0 to 13 each have a branch; any other value falls to the default branch, which shows
     * the web frame and loads a URL.
     */
    @Override
    public final void onClick(View v) {
        WebViewActivity activity = this.activity;
        switch (this.mode) {
            // Hides the web frame without touching what it has loaded.
            case 0:
                activity.webFrame.setVisibility(View.GONE);
                emptyString();
                return;
            // Resets the left and right buttons to their initial enabled state, clears the shared
            // StateHolder and hides the overlay; mode 2 does the same but leaves the overlay as it
            // is.
            case 1:
                activity.leftButton.setEnabled(true);
                activity.rightButton.setEnabled(false);
                StateHolder.clear();
                activity.overlayView.setVisibility(View.GONE);
                emptyString();
                return;
            case 2:
                activity.leftButton.setEnabled(true);
                activity.rightButton.setEnabled(false);
                StateHolder.clear();
                emptyString();
                return;
            case 3:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                emptyString();
                return;
            // The runtime type of webHost decides which of the two web views is navigated; going
            // back happens only when that view has history, so a press on the first page does
            // nothing.
            case 4:
                if (activity.webHost instanceof BaseWebView) {
                    if (activity.webHost != null && activity.x5WebView.canGoBack()) {
                        activity.x5WebView.goBack();
                    }
                } else {
                    if (activity.webHost != null && activity.sysWebHolder.canGoBack()) {
                        activity.sysWebHolder.goBack();
                    }
                }
                emptyString();
                return;
            // Mirrors mode 4 for forward navigation, again guarded by the view's own history
            // check.
            case 5:
                if (activity.webHost instanceof BaseWebView) {
                    if (activity.webHost != null && activity.x5WebView.canGoForward()) {
                        activity.x5WebView.goForward();
                    }
                } else {
                    if (activity.webHost != null && activity.sysWebHolder.canGoForward()) {
                        activity.sysWebHolder.goForward();
                    }
                }
                emptyString();
                return;
            case 6:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                emptyString();
                return;
            // Reloads whichever web view matches the webHost type; unlike modes 4 and 5 there is
            // no null check on webHost first.
            case 7:
                if (activity.webHost instanceof BaseWebView) {
                    activity.x5WebView.reload();
                } else {
                    activity.sysWebHolder.reload();
                }
                emptyString();
                return;
            // Reloads by loading currentUrl again through the activity rather than calling reload
            // on a web view.
            case 8:
                if (activity.webHost != null) {
                    activity.loadUrl(activity.currentUrl);
                }
                emptyString();
                return;
            case 9:
                activity.handleExit();
                emptyString();
                return;
            case 10:
                emptyString();
                String[] requiredPermissions = new String[]{UrlCodec.decodeUrl(decodeString(""))};
                // From API 23 permissions are granted at run time, so a permission that is not yet
                // held is requested here before the camera is probed.
                if (Build.VERSION.SDK_INT >= 23 && !PermissionUtils.hasPermissions(activity, requiredPermissions) && activity != null) {
                    if (!PermissionUtils.hasPermissions(activity, requiredPermissions)) {
                        PermissionRequester.requestPermissions(activity, requiredPermissions);
                    }
                }
                // Probe the camera: it counts as available unless opening it throws
                boolean cameraAvailable = true;
                Camera camera = null;
                // Camera.open grants exclusive access, so a successful probe must release the
                // camera before ScanActivity can open it itself.
                try {
                    camera = Camera.open();
                } catch (Exception e) {
                    cameraAvailable = false;
                }
                if (cameraAvailable && camera != null) {
                    camera.release();
                }
                if (cameraAvailable) {
                    activity.startActivity(new Intent(activity, ScanActivity.class));
                } else {
                    Toast.makeText(activity, activity.getString(R.string.no_camera), Toast.LENGTH_SHORT).show();
                }
                emptyString();
                return;
            case 11:
                ScanUtils.showToast(activity, activity.getString(R.string.privacy_refused));
                emptyString();
                return;
            // Accepting the privacy prompt: the same key and value go into the in-memory
            // ValueCache table and into private SharedPreferences, so later reads in this process
            // and after a restart agree.
            case 12:
                activity.privacyFrame.setVisibility(View.GONE);
                Hashtable map = ValueCache.values;
                emptyString();
                String valueKey = UrlCodec.decodeUrl(decodeString(""));
                emptyString();
                ignore("", "");
                String valueToStore = decodeString("");
                map.put(valueKey, valueToStore);
                emptyString();
                ignore("", "");
                SharedPreferences.Editor editor = activity.getSharedPreferences(UrlCodec.decodeUrl(decodeString("")), Context.MODE_PRIVATE).edit();
                editor.putString(valueKey, valueToStore);
                // commit writes synchronously, so the value is on disk before the start page loads
                // and analytics starts in the next two calls.
                editor.commit();
                activity.loadStartUrl();
                activity.initAnalytics();
                emptyString();
                return;
            // Shows the web frame and loads a decoded URL into the system WebView; the default
            // branch does the same with its own decoded URL.
            case 13:
                activity.webFrame.setVisibility(View.VISIBLE);
                WebView webView = activity.systemWebView;
                emptyString();
                ignore("", "");
                String firstUrl = UrlCodec.decodeUrl(decodeString(""));
                webView.loadUrl(firstUrl);
                emptyString();
                return;
            default:
                activity.webFrame.setVisibility(View.VISIBLE);
                WebView systemWebView = activity.systemWebView;
                emptyString();
                String secondUrl = UrlCodec.decodeUrl(decodeString(""));
                systemWebView.loadUrl(secondUrl);
                emptyString();
        }
    }
}
