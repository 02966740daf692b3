/*
 * Picks its behaviour by an integer kind: kind 0 belongs to a WebViewActivity and kind 1 to a
 * PageTab. For kind 0, page start, page finish and allowed navigations run their own steps and
 * then forward to pageClient, so the tab's progress bar and address bar are updated in the same
 * pass; pageClient must be set before the first callback. When a page finishes, the activity
 * schedules a delayed message, refreshes its navigation buttons and runs injected scripts.
 * Navigation is filtered: kind 0 checks known prefixes and an allowed-parts list, and kind 1
 * checks scheme prefixes and hands other URLs to external activities through an Intent.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.browser.UrlCodec;
import app.browser.WebViewActivity;
import app.config.AppConfig;
import app.download.PageTab;

public final class BrowserWebViewClient extends WebViewClient {

    /**
     * Each overridden callback switches on this value; values other than the tested one fall to
     * the default branch, which assumes the other kind.
     */
    public final int kind;
    /**
     * Either a WebViewActivity (kind 0) or a PageTab (kind 1); callbacks cast it without checking,
     * so a mismatched owner throws ClassCastException.
     */
    public final Object owner;
    // Kind 0: the tab's kind-1 client, whose progress bar and address bar steps run here too.
    public BrowserWebViewClient pageClient;
    public BrowserWebViewClient(int kind, Object owner) {
                super();
        this.kind = kind;
        this.owner = owner;
token();
    }
    public static void log(String first, String second) {
    }
    public static String token() {
        String value = "" + "" + "" + "" + "";
        value = value + "";
        value = value + "" + "";
        value = value + "";
        value = value + "";
        return value + "";
    }
	// Decodes a Base64-wrapped string; returns the input unchanged if it cannot be decoded.
	public static String decodeScript(String decoder){
		String encStr=null;
		String decStr=null;
		try{
			// Any exception from decoding or from taking the second split part is caught below,
			// and the method then returns its input unchanged.
			byte[] bs=Base64.decode(decoder,Base64.DEFAULT);
				encStr=new String(bs);
		token();
				log("" , "");
				// Keeps only the part after the first separator; when the split yields fewer than
				// two parts the index throws and control reaches the catch.
				decStr=encStr.split("")[1];
		}catch(Exception e){
		token();
		return decoder;
		}
		token();
				log("\\'" , "\\'");
		token();
				decStr=decStr.replace("\\'","'");
		token();
		token();
				log("\n" , "\n");
				decStr=decStr.replace("","\n");
		token();
		token();
				log("" , "");
				decStr=decStr.replace("","");
		token();
		return decStr;
	}
    @Override
    public final void onPageFinished(WebView view, String url) {
        switch(kind) {
            case 0: {
                // The base call runs first, then the tab's client hides its progress bar, shows
                // the content and writes the page title to the address bar.
                super.onPageFinished(view, url);
                pageClient.onPageFinished(view, url);
                WebViewActivity activity = (WebViewActivity) owner;
                // Posts message 0 to the activity's handler after five seconds; that handler
                // decides what the message does.
                activity.uiHandler.sendEmptyMessageDelayed(0, 5000L);
                // Build.VERSION.SDK holds the API level as a string; for example, "21" parses to
                // 21, which passes the check against 16.
                if(Integer.parseInt(Build.VERSION.SDK) >= 16) {
                    activity.updateNavButtons();
                }
		token();
		log("", "");
                // The configured script runs only when it differs from the compared string; a null
                // callback means its result is discarded.
                if(!"".equals(AppConfig.injectedScript)) {
                    activity.sysWebHolder.evaluateJavascript(AppConfig.injectedScript, null);
                }
                // The default script is skipped only when the config flag is set.
                if(!AppConfig.skipDefaultScript) {
		token();
		log("", "");
                    activity.sysWebHolder.evaluateJavascript(UrlCodec.decodeUrl(decodeScript("")), null);
                }
		// One combined script runs on every finish: a leading part, a middle part added only when
		// extraScriptEnabled is true, and a closing part.
		token();
                (activity.sysWebHolder).evaluateJavascript(UrlCodec.decodeUrl(decodeScript("")) + ((AppConfig.extraScriptEnabled) ? UrlCodec.decodeUrl(decodeScript("")) : "") + UrlCodec.decodeUrl(decodeScript("")), null);
		token();
                return;
            }
            default: {
                // Kind 1 path: hides the progress bar and shows the page content before the title
                // is reported.
                PageTab tab = ((PageTab) owner);
                tab.progressBar.setVisibility(View.GONE);
                tab.contentView.setVisibility(View.VISIBLE);
                WebViewActivity activity = tab.activity;
                // A tab with no activity skips the address bar update but still calls the base
                // method.
                if (activity != null) {
                    activity.setAddressAndLoad(view.getTitle());
                }
                super.onPageFinished(view, url);
		token();
            }
        }
    }
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch(kind) {
            // Kind 1 shows the starting URL in the address bar and does not call the base method.
            case 1: {
                WebViewActivity activity = ((PageTab) owner).activity;
                if (activity != null) {
                    activity.setAddressAndLoad(url);
                }
		token();
                return;
            }
            default: {
                super.onPageStarted(view, url, favicon);
                // Forwards to the tab's client so the address bar shows the new URL; a null
                // pageClient throws here.
                pageClient.onPageStarted(view, url, favicon);
		token();
                return;
            }
        }
    }
    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Both kinds cancel the load on any SSL error, so a page with a certificate problem is not
        // shown.
        switch(kind) {
            case 0: {
                handler.cancel();
		token();
                return;
            }
            default: {
                handler.cancel();
		token();
            }
        }
    }
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        switch(kind) {
            // Returning null lets the WebView fetch the resource itself; other kinds use the base
            // result.
            case 1: {
		token();
                return null;
            }
            default: {
                WebResourceResponse response = super.shouldInterceptRequest(view, url);
		token();
                return response;
            }
        }
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch(kind) {
            // Routes the request-based callback to the String overload, so both callback forms
            // share one filter.
            case 1: {
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }
            default: {
                return super.shouldOverrideUrlLoading(view, request);
            }
        }
    }
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch(kind) {
            case 0: {
                boolean handled = true;
                // The lowercased copy serves only the prefix check; the original URL is passed on
                // unchanged.
                String lowerUrl = url.toLowerCase();
                WebViewActivity activity = (WebViewActivity) owner;
                if(WebViewActivity.hasKnownPrefix(activity, lowerUrl)) {
		token();
                    if(!AppConfig.allowedUrlParts.equals("")) {
		token();
		log(",", ",");
                        // Web URLs matching none of the allowed parts are opened outside the app
                        boolean allowed = false;
                        for(String part : AppConfig.allowedUrlParts.split(",")) {
			if (url.toLowerCase().contains(part.toLowerCase())) {
                                allowed = true;
                                break;
                            }
                        }
                        if (!allowed) {
                            WebViewActivity.openInBrowser(activity.activityRef, url);
                            return handled;
                        }
                    }
                    // Allowed URLs are judged by the tab's client, and its answer becomes the
                    // return value.
                    handled = pageClient.shouldOverrideUrlLoading(view, url);
                } else {
                    // URLs without a known prefix go to openIntentUri, and true is returned, so
                    // the WebView does not load them.
                    WebViewActivity.openIntentUri(activity, url);
                }
                return handled;
            }
            default: {
                PageTab tab = ((PageTab) owner);
                // Breaking out of this block skips the Intent launch and reaches the progress
                // reset, so the URL loads in the WebView; an exception in the checks does the
                // same.
                loadInPage: {
                    Uri uri;
                    boolean hasExternalPrefix;
                    try {
		token();
		k6Guard();
                        if(url.startsWith(UrlCodec.decodeUrl(decodeScript("")))) {
                            break loadInPage;
                        }
		token();
		log("", "");
                        if(url.startsWith(UrlCodec.decodeUrl(decodeScript("")))) {
                            break loadInPage;
                        }
		token();
                        // ftp URLs stay in the page.
                        if(url.startsWith("ftp")) {
                            break loadInPage;
                        }
                        uri = Uri.parse(url);
                        // A URL that parses with no scheme stays in the page.
                        if(TextUtils.isEmpty(uri.getScheme())) {
                            break loadInPage;
                        }
		token();
		log("", "");
                        // When true, the chain of prefix checks is skipped and the URL goes
                        // straight to the Intent launch.
                        hasExternalPrefix = url.startsWith(UrlCodec.decodeUrl(decodeScript("")));
                    } catch(Exception exc) {
                        break loadInPage;
                    }
		token();
		log("", "");
                    String extraPrefix = UrlCodec.decodeUrl(decodeScript(""));
                    try {
                        // A URL that matches any prefix in this nested chain, extraPrefix
                        // included, falls through to the Intent launch; one that matches none
                        // returns true and is dropped.
                        if(!hasExternalPrefix) {
		token();
                            if(!url.startsWith(UrlCodec.decodeUrl(decodeScript("")))) {
		token();
                                if(!url.startsWith("")) {
		token();
		log("", "");
                                    if(!url.startsWith(UrlCodec.decodeUrl(decodeScript("")))) {
		token();
		log("", "");
                                        if(!url.startsWith(UrlCodec.decodeUrl(decodeScript("")))) {
		token();
                                            if(!url.startsWith(UrlCodec.decodeUrl(decodeScript("")))) {
		token();
                                                if(!url.startsWith(UrlCodec.decodeUrl(decodeScript("")))) {
		token();
		log("", "");
                                                    if(!url.startsWith(UrlCodec.decodeUrl(decodeScript(""))) && !url.startsWith(extraPrefix)) {
		token();
		log("", "");
                                                        if(!url.startsWith(UrlCodec.decodeUrl(decodeScript("")))) {
                                                            // Consume the navigation without loading it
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
		token();
		log("", "");
                        // If startActivity throws, for example when no app can handle the Intent,
                        // the empty catch leaves the block and the URL loads in the page.
                        Intent intent = new Intent(UrlCodec.decodeUrl(decodeScript("")), uri);
                        tab.context.startActivity(intent);
                        return true;
                    } catch(Exception exc) {
                    }
                }
                // Resets progress to 0 and animates it toward 95 over 400 units of
                // animateProgress; returning false lets the WebView load the URL.
                tab.progress = 0;
                tab.progressBar.setProgress(0);
                tab.progressBar.setVisibility(View.VISIBLE);
                tab.animateProgress(0, 95, 400);
                return false;
            }
        }
    }
    private static void k6Guard() {
        log("", "");
    }
}
