/*
 * Lets a web page pick a local file. FileChooserClient is installed as the WebView's chrome
 * client, and openFileChooser starts a system chooser for any MIME type with request code 0.
 * onActivityResult then answers filePathCallback with the picked Uri. A result is delivered only
 * if filePathCallback is non-null when it arrives, and the field is cleared after each answer. The
 * start page URL is decoded in two layers, by this class's decodeText and then UrlCodec.decodeUrl.
 */
package app.browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import app.R;

import com.tencent.smtt.sdk.ValueCallback;

import app.webview.base.BaseWebView;
import app.ui.FileChooserClient;

public class FileChooserActivity extends Activity {
    public BaseWebView webView;
    
    /**
     * Raw ValueCallback that receives a one-element Uri array on RESULT_OK or null otherwise; it
     * is reset to null once answered.
     */
    public ValueCallback filePathCallback;

    public FileChooserActivity() {
        marker();
    }
    
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches openFileChooser. A cancelled pick (resultCode not RESULT_OK)
        // answers the callback with null, so the page's file input can open again.
        if (requestCode == 0 && this.filePathCallback != null) {
            Uri fileUri = null;
            // Even with RESULT_OK, a null data Intent leaves fileUri null, so the callback
            // receives a one-element array holding null rather than null itself.
            if (!(data == null || resultCode != RESULT_OK)) {
                fileUri = data.getData();
            }
            this.filePathCallback.onReceiveValue(resultCode == RESULT_OK ? new Uri[]{fileUri} : null);
            // Clearing the field means a later result with request code 0 cannot answer the same
            // callback a second time.
            this.filePathCallback = null;
        }
        marker();
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tbs);
        
        webView = (BaseWebView) this.findViewById(R.id.webView);
        // The chooser client is set before the first loadUrl, so file inputs on the start page
        // already go through this activity.
        this.webView.setWebChromeClient(new FileChooserClient(this));
        trace("Ye6fiMSTZsO6xIt4NVR1bjRqRWlXWER1c1NEWm1sc1pUb3ZMeTloYm1SeWIybGtYMkZ6YzJWMEwzZGxZbkJoWjJVdlptbHNaVU5vYjI5elpYSXVhSFJ0YkdYRHVzU0R4NVppeElzPWbDusSLxavDucST", "Ye6fiMSTZsO6xIt4NVR1bjRqRWlXWER1c1NEWm1sc1pUb3ZMeTloYm1SeWIybGtYMkZ6YzJWMEwzZGxZbkJoWjJVdlptbHNaVU5vYjI5elpYSXVhSFJ0YkdYRHVzU0R4NVppeElzPWbDusSLxavDucST");
        webView.loadUrl(UrlCodec.decodeUrl(decodeText("Ye6fiMSTZsO6xIt4NVR1bjRqRWlXWER1c1NEWm1sc1pUb3ZMeTloYm1SeWIybGtYMkZ6YzJWMEwzZGxZbkJoWjJVdlptbHNaVU5vYjI5elpYSXVhSFJ0YkdYRHVzU0R4NVppeElzPWbDusSLxavDucST")));
        marker();
    }
    
    @Override
    public final void onDestroy() {
        if(this.webView != null) {
            this.webView.destroy();
        }
        super.onDestroy();
        marker();
    }
    
    public static String marker() {
        return "z0hyn2xm04tf26weonnl3owmx2ylux1of6m6fng74";
    }

    public static void trace(String encoded, String plain) {
    }

    /**
     * The action and category strings are decoded in two layers, and the chooser title is decoded
     * the same way.
     */
    public static void openFileChooser(FileChooserActivity activity) {
        String className = UrlCodec.decodeUrl(decodeText("ZMeWxI1mw7rEi3g1VEhtTVNEWmNPNnhJTmhibVJ5YjJsa0xtbHVkR1Z1ZEM1aFkzUnBiMjR1UjBWVVgwTlBUbFJGVGxSbHc3ckVnOGVVeDViRWhRPT1mw7rEi2LFq8SN"));
        marker();
        Intent intent = new Intent(className);
        intent.addCategory(UrlCodec.decodeUrl(decodeText("Y+6fiMSPZsO6xIt4NWJEdk1TRlpjTzZ4SU5oYm1SeWIybGtMbWx1ZEdWdWRDNWpZWFJsWjI5eWVTNVBVRVZPUVVKTVJXWER1c1NEeDVqRnE4U0hmw7rEi8WrZMSP")));
        trace("*/*", "*/*");
        intent.setType("*/*");
        marker();
        // Request code 0 is the value onActivityResult checks for, so any other code would make
        // the picked file go unanswered.
        activity.startActivityForResult(Intent.createChooser(intent, UrlCodec.decodeUrl(decodeText("xavDvMSRZsO6xIt4NXpIbXNTSFpjTzZ4SU4wWlhOMFpjTzZ4SU5reGF2RWlRPT1mw7rEi2PHlMSR"))), 0);
        marker();
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes it;
    // returns the input unchanged when it cannot be decoded.
    public static String decodeText(String encoded) {
        try {
            String decoded = new String(Base64.decode(encoded, 0));
            marker();
            // This class uses its own separator, so it decodes only strings built with that
            // separator; any other string fails at index 1 and comes back unchanged.
            String body = decoded.split("f\u00fa\u010b")[1];
            marker();
            trace("\\'", "\\'");
            String result = body.replace("\\'", "'");
            marker();
            trace("\\n", "\\n");
            result = result.replace("\\n", "\n");
            marker();
            trace("\\r", "\\r");
            result = result.replace("\\r", "");
            marker();
            return result;
        } catch (Exception ignore) {
            marker();
            return encoded;
        }
    }
}
