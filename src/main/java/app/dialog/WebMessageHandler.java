/*
 * Routes Android Handler messages to one of three behaviours fixed at construction: closing a scan
 * screen with a toast, forwarding dialog button clicks, or building and configuring the web view
 * of a WebViewActivity. The constructor chosen sets mode and the shape of target, a weak
 * ScanActivity reference in mode 0 and the WebViewActivity itself in mode 2, and handleMessage
 * casts target to match. In mode 2, message 1 picks the X5 or system web view from AppConfig
 * flags, wires its clients, listeners and settings, syncs cookies, shows the matching
 * pull-to-refresh container and may load the start URL. Text for toasts, directory names and log
 * tags is produced by passing decodeBase64Text output through UrlCodec.decodeUrl.
 */
package app.dialog;

import app.R;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.utils.TbsLog;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.lang.ref.WeakReference;

import app.config.AppConfig;

import app.download.BrowserWindow;
import app.download.PageTab;
import app.ui.BrowserWebViewClient;
import app.ui.ConsumeLongClickListener;
import app.ui.DownloadStarter;
import app.ui.PullRefreshGuard;
import app.ui.RepeatingTask;
import app.ui.TabWebViewClient;

import app.callback.ActionCallback;

import app.browser.UrlCodec;
import app.browser.WebViewActivity;
import app.client.core.scan.activity.ScanActivity;
import app.webview.ClickableWebView;
import app.webview.TouchWebView;
import app.webview.base.BaseWebView;

/**
 * Final Handler whose behaviour depends only on the immutable mode set by the constructor, so one
 * instance never switches between roles.
 */
public final class WebMessageHandler extends Handler {

    // 0: messages for a ScanActivity, 1: dialog button messages, 2: web view setup for a WebViewActivity
    public final int mode;
    /**
     * Untyped holder whose real type depends on mode; handleMessage casts it, so storing a
     * different type for a mode causes a ClassCastException when a message arrives.
     */
    public Object target;

    /**
     * Web view setup role: keeps a strong reference to the activity, so the handler lives as long
     * as it does.
     */
    public WebMessageHandler(WebViewActivity activity) {
        this.mode = 2;
        this.target = activity;
        noop();
    }

    /**
     * Dialog button role; target is left unset here.
     */
    public WebMessageHandler() {
        this.mode = 1;
        noop();
    }

    /**
     * Scan role: wraps the activity in a WeakReference so queued messages do not keep a finished
     * ScanActivity alive.
     */
    public WebMessageHandler(ScanActivity scanActivity) {
        this.mode = 0;
        this.target = new WeakReference<>(scanActivity);
        noop();
    }

    /**
     * Returns an empty string and has no side effects; the calls scattered through this class
     * discard its result.
     */
    public static String noop() {
        return "";
    }

    /**
     * Empty body, so every call is a no-op whatever the arguments.
     */
    public static void logEvent(String json, String schedule) {
    }

    // Decodes the Base64 input and takes its second segment; returns the input unchanged if that fails.
    public static String decodeBase64Text(String text) {
        String source;
        // Decoding uses Base64.DEFAULT and turns the bytes into a String with the platform default
        // charset; any exception from decoding or from indexing the split result goes to the catch
        // below.
        try {
            byte[] decodedBytes = Base64.decode(text, Base64.DEFAULT);
            noop();
            String dataPart = new String(decodedBytes).split("")[1];
            source = dataPart;
        } catch (Exception ex) {
            noop();
            // Fallback path: the caller gets the undecoded input back, so it never sees an
            // exception from this method.
            return text;
        }

        noop();
        noop();
        // Turns each backslash-escaped single quote into a plain single quote before the remaining
        // replacements run.
        String replaced = source.replace("\\'", "'");
        noop();
        noop();
        String newlined = replaced.replace("", "\n");
        noop();
        logEvent("", "");
        noop();
        logEvent("", "");
        String quoted = newlined.replace("", "");
        noop();
        return quoted;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (this.mode == 0) {
            // If the ScanActivity was garbage collected, get returns null and the message is
            // dropped without any toast or finish.
            DecodeListener ref = (DecodeListener) ((WeakReference<?>) target).get();
            if (ref != null && msg != null) {
                ScanActivity scanActivity = (ScanActivity) ref;
                int what = msg.what;

                noop();
                // The error text is computed for every message in this mode, even for what values
                // that go unused.
                String msgError = UrlCodec.decodeUrl(decodeBase64Text(""));

                // Message 101 shows the toast only when msg.obj is null or an empty string, since
                // TextUtils.isEmpty is true for both; message 102 always shows it.
                if (what == 101) {
                    if (TextUtils.isEmpty((String) msg.obj)) {
                        Toast.makeText(scanActivity, msgError, Toast.LENGTH_SHORT).show();
                    }
                    // The activity is finished before its progress dialog is dismissed, and the
                    // null check covers scans that never opened a dialog.
                    scanActivity.finish();
                    Dialog dialog = scanActivity.progressDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } else if (what == 102) {
                    Toast.makeText(scanActivity, msgError, Toast.LENGTH_SHORT).show();
                    scanActivity.finish();
                    Dialog dialog = scanActivity.progressDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }

            noop();
            return;
        }

        if (this.mode == 1) {
            int what = msg.what;

            // These are DialogInterface.BUTTON_NEUTRAL, BUTTON_NEGATIVE and BUTTON_POSITIVE;
            // msg.obj must carry the button's OnClickListener, and the dialog passed to it comes
            // from the weak target.
            if (what == -3 || what == -2 || what == -1) {
                DialogInterface.OnClickListener listener =
                        (DialogInterface.OnClickListener) msg.obj;
                WeakReference<?> ref = (WeakReference<?>) target;
                listener.onClick((DialogInterface) ref.get(), msg.what);
            } else if (what == 1) {
                ((DialogInterface) msg.obj).dismiss();
            }

            noop();
            return;
        }

        // In mode 2 message 0 does nothing, message 1 runs the full web view setup, and any other
        // nonzero what only reaches super.handleMessage.
        if (msg.what != 0) {
            if (msg.what == 1) {
                // useX5 chooses the X5 branch; otherwise the platform WebView branch runs, and
                // both end in the shared pull-to-refresh wiring below.
                boolean webSwitch = AppConfig.useX5;
                noop();
                logEvent("", "");

                // dbPath and cachePath become names of private app directories for the geolocation
                // and database storage set further down.
                String dbPath = UrlCodec.decodeUrl(decodeBase64Text(""));
                noop();
                String cachePath = UrlCodec.decodeUrl(decodeBase64Text(""));

                WebViewActivity activity = (WebViewActivity) target;

                if (webSwitch) {
                    // With pull-to-refresh on, the web view nested inside the refresh container is
                    // used; otherwise the standalone one, and the unused one is hidden later.
                    activity.webHost = (ViewGroup) activity.findViewById(AppConfig.pullToRefresh
                            ? R.id.x5_refresh_web : R.id.x5_web);
                    activity.x5WebView = (TouchWebView) activity.webHost;
                    activity.x5WebView.setDrawingCacheEnabled(true);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    activity.webHost.setLayoutParams(params);
                    if (!AppConfig.longPressEnabled) {
                        activity.webHost.setOnLongClickListener(new ConsumeLongClickListener(0));
                        Handler handler = new Handler();
                        // With long press turned off, the listener swallows long clicks and a
                        // RepeatingTask is posted after 2000 ms on a Handler bound to the current
                        // thread's looper; the last argument is 0 for X5 and 1 for the system
                        // view.
                        handler.postDelayed(new RepeatingTask(activity, handler, 0), 2000L);
                    }
                    activity.initProgressBar();
                    activity.x5WebView.setWebViewPage(activity);
                    activity.x5WebView.setDownloadListener(new ActionCallback(16, activity));
                    TouchWebView x5View = activity.x5WebView;
                    ProgressBar bar = activity.loadProgress;
                    WebViewActivity owner = activity.activityRef;
                    BrowserWindow window = new BrowserWindow(activity, x5View, bar, owner);
                    TouchWebView longPressView = activity.x5WebView;
                    if (AppConfig.longPressEnabled) {
                        longPressView.setOnLongClickListener(new X5LongClickListener(activity, longPressView));
                    }
                    WebSettings settings = activity.x5WebView.getSettings();
                    settings.setAllowFileAccess(true);
                    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                    settings.setSupportZoom(false);
                    settings.setBuiltInZoomControls(false);
                    settings.setDisplayZoomControls(false);
                    settings.setUseWideViewPort(true);
                    settings.setSupportMultipleWindows(false);
                    settings.setLoadWithOverviewMode(true);
                    settings.setAppCacheEnabled(true);
                    settings.setDatabaseEnabled(true);
                    settings.setDomStorageEnabled(true);
                    settings.setJavaScriptEnabled(true);
                    settings.setGeolocationEnabled(true);
                    // The X5 settings object is given the platform WebSettings constant for mixed
                    // content compatibility mode.
                    settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                    settings.setDisplayZoomControls(false);
                    settings.setUseWideViewPort(true);
                    settings.setLoadWithOverviewMode(true);
                    // Sets the app cache size cap to the largest long value.
                    settings.setAppCacheMaxSize(Long.MAX_VALUE);
                    noop();
                    // Context.getDir creates the private directory if it does not yet exist, so
                    // each path passed here exists once set.
                    settings.setAppCachePath(activity.getDir(UrlCodec.decodeUrl(decodeBase64Text("")),
                            Context.MODE_PRIVATE).getPath());
                    settings.setDatabasePath(activity.getDir(cachePath, Context.MODE_PRIVATE).getPath());
                    settings.setGeolocationDatabasePath(activity.getDir(dbPath, Context.MODE_PRIVATE).getPath());
                    settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
                    // The outer client works on the activity and keeps an inner client for the
                    // BrowserWindow in pageClient; both are built before the client is attached.
                    TabWebViewClient client = new TabWebViewClient(0, activity);
                    client.pageClient = new TabWebViewClient(1, window);
                    activity.x5WebView.setWebViewClient(client);
                    if (!AppConfig.extraSetupDisabled) {
                        activity.applyX5Options();
                    }
                    // Only the time between taking startTime and building the string is measured;
                    // the milliseconds are appended to a decoded label and logged through
                    // TbsLog.d.
                    long startTime = System.currentTimeMillis();
                    noop();
                    String timingLabel = UrlCodec.decodeUrl(decodeBase64Text(""));
                    String timingText = new StringBuilder(timingLabel)
                            .append(System.currentTimeMillis() - startTime)
                            .toString();
                    noop();
                    logEvent("", "");
                    TbsLog.d(UrlCodec.decodeUrl(decodeBase64Text("")), timingText);
                    // createInstance must run before getInstance().sync(), and applyCookies runs
                    // in between so the cookies it sets are included in the sync.
                    CookieSyncManager.createInstance(activity);
                    activity.applyCookies();
                    CookieSyncManager.getInstance().sync();
                } else {
                    activity.webHost = (ViewGroup) activity.findViewById(AppConfig.pullToRefresh
                            ? R.id.system_refresh_web : R.id.system_web);
                    // Same steps as the X5 branch, but with ClickableWebView, DownloadStarter,
                    // PageTab and BrowserWebViewClient, and with no app cache settings.
                    activity.sysWebHolder = (ClickableWebView) activity.webHost;
                    activity.sysWebHolder.setDrawingCacheEnabled(true);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    activity.sysWebHolder.setLayoutParams(params);
                    if (!AppConfig.longPressEnabled) {
                        activity.sysWebHolder.setOnLongClickListener(new ConsumeLongClickListener(1));
                        Handler handler = new Handler();
                        handler.postDelayed(new RepeatingTask(activity, handler, 1), 2000L);
                    }
                    activity.initProgressBar();
                    activity.sysWebHolder.setWebViewPage(activity);
                    activity.sysWebHolder.setDownloadListener(new DownloadStarter(activity));
                    ClickableWebView sysView = activity.sysWebHolder;
                    ProgressBar bar = activity.loadProgress;
                    WebViewActivity owner = activity.activityRef;
                    PageTab tab = new PageTab(activity, sysView, bar, owner);
                    ClickableWebView longPressView = activity.sysWebHolder;
                    if (AppConfig.longPressEnabled) {
                        longPressView.setOnLongClickListener(new SystemLongClickListener(activity, longPressView));
                    }
                    // The client is attached before the settings are changed here, the reverse of
                    // the X5 branch order.
                    BrowserWebViewClient client = new BrowserWebViewClient(0, activity);
                    client.pageClient = new BrowserWebViewClient(1, tab);
                    activity.sysWebHolder.setWebViewClient(client);
                    android.webkit.WebSettings settings = activity.sysWebHolder.getSettings();
                    settings.setAllowFileAccess(true);
                    settings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                    settings.setSupportZoom(false);
                    settings.setBuiltInZoomControls(false);
                    settings.setDisplayZoomControls(false);
                    settings.setUseWideViewPort(true);
                    settings.setSupportMultipleWindows(false);
                    settings.setDomStorageEnabled(true);
                    settings.setJavaScriptEnabled(true);
                    settings.setGeolocationEnabled(true);
                    // Turns off WebView password saving; the X5 branch does not set this.
                    settings.setSavePassword(false);
                    settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                    settings.setDisplayZoomControls(false);
                    settings.setUseWideViewPort(true);
                    settings.setLoadWithOverviewMode(true);
                    settings.setDatabasePath(activity.getDir(cachePath, Context.MODE_PRIVATE).getPath());
                    settings.setGeolocationDatabasePath(activity.getDir(dbPath, Context.MODE_PRIVATE).getPath());
                    settings.setPluginState(android.webkit.WebSettings.PluginState.ON_DEMAND);
                    if (!AppConfig.extraSetupDisabled) {
                        activity.applyX5Options();
                    }
                    CookieSyncManager.createInstance(activity);
                    activity.applyCookies();
                    CookieSyncManager.getInstance().sync();
                }

                // The X5 view and the system view each sit in their own pull-to-refresh container.
                if (activity.webHost instanceof BaseWebView) {
                    PtrClassicFrameLayout refresh =
                            (PtrClassicFrameLayout) activity.findViewById(R.id.x5_refresh);

                    activity.findViewById(R.id.x5_web)
                            .setVisibility(AppConfig.pullToRefresh ? View.GONE : View.VISIBLE);
                    refresh.setVisibility(AppConfig.pullToRefresh ? View.VISIBLE : View.GONE);
                    // The handler itself is the relate object for the refresh header's last update
                    // time, and PullRefreshGuard gets the same 0 or 1 view kind used for
                    // RepeatingTask.
                    refresh.setLastUpdateTimeRelateObject(this);
                    refresh.setPtrHandler(new PullRefreshGuard(this, refresh, 0));
                } else {
                    PtrClassicFrameLayout refresh =
                            (PtrClassicFrameLayout) activity.findViewById(R.id.system_refresh);

                    activity.findViewById(R.id.system_web)
                            .setVisibility(AppConfig.pullToRefresh ? View.GONE : View.VISIBLE);
                    refresh.setVisibility(AppConfig.pullToRefresh ? View.VISIBLE : View.GONE);
                    refresh.setLastUpdateTimeRelateObject(this);
                    refresh.setPtrHandler(new PullRefreshGuard(this, refresh, 1));
                }
                // Without the start page's countdown nothing else loads the home page
                if (!AppConfig.startPageEnabled) {
                    activity.loadStartUrl();
                }
            }

            // Handler's default handleMessage does nothing, so this call adds no behaviour for any
            // what value.
            super.handleMessage(msg);
        }

        noop();
    }
}
