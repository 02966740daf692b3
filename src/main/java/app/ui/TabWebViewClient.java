/*
 * Handles WebView callbacks for two targets, chosen by mode: 0 casts target to WebViewActivity,
 * and the other branches cast it to BrowserWindow. In mode 0, page start and finish first run the
 * superclass and then forward to pageClient, so pageClient must be set before any page loads. Page
 * finish in mode 0 also picks a theme colour, schedules a handler message, refreshes navigation
 * buttons and runs scripts built from AppConfig and decodeScript. URL overrides in mode 0 check
 * web URLs against AppConfig.allowedUrlParts before handing them to pageClient. The tab branch
 * either loads a URL in the tab with an animated progress bar or sends it out as an Intent, and
 * SSL errors are cancelled in every mode.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import app.browser.UrlCodec;
import app.browser.WebViewActivity;
import app.config.AppConfig;
import app.dialog.UiUtils;
import app.download.BrowserWindow;

// Shared WebViewClient: mode 0 drives a WebViewActivity, mode 1 a BrowserWindow tab.
public final class TabWebViewClient extends WebViewClient {
    /**
     * Each callback switches on this value, and the branch taken decides whether target is cast to
     * WebViewActivity or BrowserWindow.
     */
    public final int mode;
    /**
     * Cast in each callback to the class the branch expects; a target of the other class throws
     * ClassCastException at the first callback.
     */
    public final Object target;
    // Mode 0: the tab's mode-1 client, whose progress bar and address bar steps run here too.
    public TabWebViewClient pageClient;

    /**
     * pageClient stays null here and must be assigned before a mode-0 client sees a page start or
     * finish, or the forwarding calls throw NullPointerException.
     */
    public TabWebViewClient(int mode, Object target) {
        super();
        this.mode = mode;
        this.target = target;
        emptyString();
    }

    // Base64-decodes the input and unescapes it; returns the input unchanged if decoding fails.
    public static String decodeScript(String encoded) {
        String body;
        try {
            // Flag 0 is Base64.DEFAULT; malformed input makes decode throw
            // IllegalArgumentException, which the catch turns into returning the input.
            String decoded = new String(Base64.decode(encoded, 0));
            emptyString();
            // Keeps only the second piece of the split; if there is none, the
            // ArrayIndexOutOfBoundsException is caught and the input is returned.
            body = decoded.split("")[1];
        } catch (Exception e) {
            emptyString();
            return encoded;
        }
        emptyString();
        emptyString();
        discard("'", "'");
        // Turns each backslash-quote pair into a bare single quote.
        String unquoted = body.replace("\\'", "'");
        emptyString();
        emptyString();
        discard("\n", "\n");
        String withNewlines = unquoted.replace("", "\n");
        emptyString();
        discard("", "");
        emptyString();
        discard("", "");
        String result = withNewlines.replace("", "");
        emptyString();
        return result;
    }

    public static String emptyString() {
        return "";
    }

    public static void discard(String first, String second) {}

    @Override
    public final void onPageFinished(WebView webView, String url) {
        switch (mode) {
            case 0: {
                // Superclass first, then pageClient, so the tab's progress bar is hidden and the
                // address bar set from the title before the theme and scripts below run.
                super.onPageFinished(webView, url);
                pageClient.onPageFinished(webView, url);
                String themeColor = AppConfig.themeColor;
                emptyString();
                String extraScript = "";
                discard("", "");
                // An empty AppConfig.themeColor means no colour is configured.
                boolean noThemeColor = "".equals(themeColor);
                WebViewActivity webViewActivity = (WebViewActivity) this.target;
                if (noThemeColor) {
                    // Take the colour from the rendered page instead.
                    Bitmap drawingCache = webView.getDrawingCache();
                    if (drawingCache != null) {
                        // Samples the pixel at x=100, y=3 near the top edge; getPixel throws
                        // IllegalArgumentException if the bitmap is narrower than 101 or shorter
                        // than 4 pixels.
                        UiUtils.applyThemeColor(webViewActivity, drawingCache.getPixel(100, 3));
                    }
                }
                // Posts what=0 to the activity's handler 5000 ms after each finished page; several
                // quick loads queue one message each.
                webViewActivity.uiHandler.sendEmptyMessageDelayed(0, 5000L);
                // Build.VERSION.SDK is the API level as a string, so "16" parses to 16 and the nav
                // buttons refresh only on API 16 and above.
                if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                    webViewActivity.updateNavButtons();
                }
                // A non-empty configured script runs before the built-in ones, with its result
                // dropped through the null callback.
                if (!"".equals(AppConfig.injectedScript)) {
                    webViewActivity.x5WebView.evaluateJavascript(AppConfig.injectedScript, null);
                }
                // skipDefaultScript turns off only this script; the combined script below runs
                // either way.
                if (!AppConfig.skipDefaultScript) {
                    WebView activityWebView = webViewActivity.x5WebView;
                    emptyString();
                    activityWebView.evaluateJavascript(UrlCodec.decodeUrl(decodeScript("")), null);
                }
                WebView activityWebView = webViewActivity.x5WebView;
                emptyString();
                // Builds one script from up to three decoded pieces in order (start, then the
                // extra part only when extraScriptEnabled, otherwise the empty extraScript, then
                // the end part) and sends it in a single evaluateJavascript call.
                String scriptStart = UrlCodec.decodeUrl(decodeScript(""));
                StringBuilder builder = new StringBuilder(scriptStart);
                if (AppConfig.extraScriptEnabled) {
                    emptyString();
                    extraScript = UrlCodec.decodeUrl(decodeScript(""));
                }
                StringBuilder script = builder.append(extraScript);
                emptyString();
                discard("", "");
                activityWebView.evaluateJavascript(script.append(UrlCodec.decodeUrl(decodeScript("")))
                        .toString(), null);
                emptyString();
                return;
            }
            default: {
                // Runs for every mode other than 0, including when this instance serves as a
                // mode-0 client's pageClient.
                BrowserWindow browserWindow = (BrowserWindow) this.target;
                // Hides the bar that shouldOverrideUrlLoading showed and reveals the page content.
                browserWindow.progressBar.setVisibility(View.GONE);
                browserWindow.contentView.setVisibility(View.VISIBLE);
                WebViewActivity webViewActivity = browserWindow.webViewActivity;
                if (webViewActivity != null) {
                    // The address bar gets the page title here, whereas onPageStarted gives it the
                    // URL.
                    webViewActivity.setAddressAndLoad(webView.getTitle());
                }
                super.onPageFinished(webView, url);
                emptyString();
                return;
            }
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        switch (mode) {
            case 1: {
                // Only mode 1 puts the URL in the address bar at start, and this branch skips the
                // superclass call.
                WebViewActivity webViewActivity = ((BrowserWindow) this.target).webViewActivity;
                if (webViewActivity != null) {
                    webViewActivity.setAddressAndLoad(url);
                }
                emptyString();
                return;
            }
            default: {
                // Every mode other than 1 calls the superclass and then forwards to pageClient.
                super.onPageStarted(webView, url, bitmap);
                pageClient.onPageStarted(webView, url, bitmap);
                emptyString();
                return;
            }
        }
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Both branches cancel, so any certificate error stops the load in every mode.
        switch (mode) {
            case 0: {
                sslErrorHandler.cancel();
                emptyString();
                return;
            }
            default: {
                sslErrorHandler.cancel();
                emptyString();
                return;
            }
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        switch (mode) {
            // Returning null lets the WebView fetch the resource normally, without the superclass.
            case 1: {
                emptyString();
                return null;
            }
            default: {
                WebResourceResponse shouldInterceptRequest = super.shouldInterceptRequest(webView, url);
                emptyString();
                return shouldInterceptRequest;
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        switch (mode) {
            case 1:
                // Unwraps the request URL and reuses the string overload, so both entry points
                // share the same prefix checks.
                return shouldOverrideUrlLoading(webView, webResourceRequest.getUrl().toString());
            default:
                // Other modes go to the superclass here, so mode 0's allow list applies only
                // through the string overload.
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        switch (mode) {
            case 0: {
                // Lowercased only for hasKnownPrefix; the original str is what gets opened or
                // passed on.
                String lowerUrl = str.toLowerCase();
                WebViewActivity webViewActivity = (WebViewActivity) this.target;
                boolean isWebUrl = WebViewActivity.hasKnownPrefix(webViewActivity, lowerUrl);
                // handled starts true, so non-web URLs and URLs off the allow list report the load
                // as handled and the WebView stays on its page.
                boolean handled = true;
                if (isWebUrl) {
                    String allowedUrls = AppConfig.allowedUrlParts;
                    emptyString();
                    // An empty allow list skips the check and lets every web URL through to
                    // pageClient.
                    if (!allowedUrls.equals("")) {
                        String allowedList = AppConfig.allowedUrlParts;
                        emptyString();
                        discard(",", ",");
                        String[] entries = allowedList.split(",");
                        int length = entries.length;
                        int i = 0;
                        while (true) {
                            if (i >= length) {
                                // Not on the allow list: hand it to an outside browser.
                                WebViewActivity.openInBrowser(webViewActivity.activityRef, str);
                                return handled;
                            }
                            String entry = entries[i];
                            if (str.toLowerCase().contains(entry.toLowerCase())) {
                                break;
                            }
                            i++;
                        }
                    }
                    // The tab-mode client decides by prefix between loading in the tab (false) and
                    // launching an Intent (true).
                    handled = pageClient.shouldOverrideUrlLoading(webView, str);
                } else {
                    // Non-web URLs go to openIntentUri while handled stays true.
                    WebViewActivity.openIntentUri(webViewActivity, str);
                }
                return handled;
            }
            default: {
                BrowserWindow browserWindow = (BrowserWindow) this.target;
                // Any break out of this block loads the URL in the tab itself.
                loadInTab: {
                    Uri parse;
                    boolean matchesFirstPrefix;
                    try {
                        emptyString();
                        discard("", "");
                        // A matched prefix, "ftp", an empty scheme or any exception breaks out to
                        // load the URL in the tab.
                        if (str.startsWith(UrlCodec.decodeUrl(decodeScript("")))) {
                            break loadInTab;
                        }
                        emptyString();
                        if (str.startsWith(UrlCodec.decodeUrl(decodeScript("")))) {
                            break loadInTab;
                        }
                        emptyString();
                        if (str.startsWith("ftp")) {
                            break loadInTab;
                        }
                        parse = Uri.parse(str);
                        // A URL with no scheme, e.g. a bare "page.html", loads in the tab.
                        if (TextUtils.isEmpty(parse.getScheme())) {
                            break loadInTab;
                        }
                        emptyString();
                        discard("", "");
                        matchesFirstPrefix = str.startsWith(UrlCodec.decodeUrl(decodeScript("")));
                    } catch (Exception e) {
                        break loadInTab;
                    }
                    emptyString();
                    discard("", "");
                    // Decoded once before the chain, because its check sits inside a compound
                    // condition below.
                    String extraPrefix = UrlCodec.decodeUrl(decodeScript(""));
                    try {
                        // The Intent is reached only if the URL matches the first prefix or one in
                        // this chain; a URL that matches none returns true, and nothing loads.
                        if (!matchesFirstPrefix) {
                            emptyString();
                            discard("", "");
                            if (!str.startsWith(UrlCodec.decodeUrl(decodeScript("")))) {
                                emptyString();
                                discard("", "");
                                if (!str.startsWith("")) {
                                    emptyString();
                                    if (!str.startsWith(UrlCodec.decodeUrl(decodeScript("")))) {
                                        emptyString();
                                        if (!str.startsWith(UrlCodec.decodeUrl(decodeScript("")))) {
                                            emptyString();
                                            discard("", "");
                                            if (!str.startsWith(UrlCodec.decodeUrl(decodeScript("")))) {
                                                emptyString();
                                                if (!str.startsWith(UrlCodec.decodeUrl(decodeScript("")))) {
                                                    emptyString();
                                                    if (!str.startsWith(UrlCodec.decodeUrl(decodeScript("")))
                                                            && !str.startsWith(extraPrefix)) {
                                                        emptyString();
                                                        discard("", "");
                                                        if (!str.startsWith(UrlCodec.decodeUrl(decodeScript("")))) {
                                                            // Unknown scheme: swallow it.
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        emptyString();
                        discard("", "");
                        // Builds the Intent from the decoded action and the Uri parsed above; if
                        // startActivity throws, e.g. ActivityNotFoundException, the catch falls
                        // through to loading in the tab.
                        String action = UrlCodec.decodeUrl(decodeScript(""));
                        Intent intent = new Intent(action, parse);
                        browserWindow.context.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        // Fall back to loading the URL in the tab.
                    }
                }
                // Resets the bar and starts its animation toward 95; onPageFinished later hides it
                // when the page completes.
                browserWindow.progress = 0;
                ProgressBar progressBar = browserWindow.progressBar;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                browserWindow.animateProgress(0, 95, 400);
                // false lets the WebView load the URL itself.
                return false;
            }
        }
    }
}
