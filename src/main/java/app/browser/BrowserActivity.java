/*
 * Hosts a BaseWebView from the activity_tbs layout and loads a start URL that is stored encoded
 * and decoded in two layers, first by decodeText and then by UrlCodec.decodeUrl. It also exposes a
 * JsBridge bound to this activity to page scripts, under a name decoded the same way. The WebView
 * is looked up in onCreate and destroyed in onDestroy before the base class runs.
 */
package app.browser;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import app.R;

import app.webview.base.BaseWebView;
import app.ui.JsBridge;

public class BrowserActivity extends Activity {
    public BaseWebView webView;

    public BrowserActivity() {
        marker();
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tbs);
        
        webView = (BaseWebView) this.findViewById(R.id.webView);
        trace("x5pmxIPHlGHEg1pXTEVrMlhEdXNTRFptbHNaVG92THk5aGJtUnliMmxrWDJGemMyVjBMM2RsWW5CaFoyVXZablZzYkhOamNtVmxibFpwWkdWdkxtaDBiV3hsdzdyRWc4TzVaY1NUx5RhxINhxavEhQ==", "x5pmxIPHlGHEg1pXTEVrMlhEdXNTRFptbHNaVG92THk5aGJtUnliMmxrWDJGemMyVjBMM2RsWW5CaFoyVXZablZzYkhOamNtVmxibFpwWkdWdkxtaDBiV3hsdzdyRWc4TzVaY1NUx5RhxINhxavEhQ==");
        // If either decoding layer fails, that layer returns its input unchanged, so a string that
        // cannot be decoded reaches loadUrl as the raw encoded text.
        webView.loadUrl(UrlCodec.decodeUrl(decodeText("x5pmxIPHlGHEg1pXTEVrMlhEdXNTRFptbHNaVG92THk5aGJtUnliMmxrWDJGemMyVjBMM2RsWW5CaFoyVXZablZzYkhOamNtVmxibFpwWkdWdkxtaDBiV3hsdzdyRWc4TzVaY1NUx5RhxINhxavEhQ==")));
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        
        // The bridge name is decoded at run time, and page scripts reach JsBridge under that
        // decoded name.
        webView.addJavascriptInterface(new JsBridge(this), UrlCodec.decodeUrl(decodeText("YsO8xIXHlGHEg1ptSEVsV1hEdXNTRFFXNWtjbTlwWkdYRHVzU0R3N2xpeElFPceUYcSDZMWrxIc=")));
        marker();
    }
    
    @Override
    public final void onDestroy() {
        // The WebView is destroyed before the base class tears the activity down.
        if (this.webView != null) {
            this.webView.destroy();
        }
        super.onDestroy();
    }

    @Override  
    public final void onConfigurationChanged(Configuration newConfig) {  
        // Exceptions from the base class or from reading the current configuration are printed and
        // swallowed, so a configuration change cannot propagate an exception out of this method.
        try {  
            super.onConfigurationChanged(newConfig);
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            } 
        } catch (Exception ex){
            ex.printStackTrace();
        }
        marker();
    }

    public static String marker() {
        return "hfkwstl1zkn95y1fp0z93q0hux";
    }

    public static void trace(String encoded, String plain) {
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes it;
    // returns the input unchanged when it cannot be decoded.
    public static String decodeText(String encoded) {
        try {
            // Flag 0 is Base64.DEFAULT, and invalid Base64 throws, which the catch turns into
            // returning the input; the bytes become a String in the platform default charset.
            String decoded = new String(Base64.decode(encoded, 0));
            marker();
            trace("\u01d4a\u0103", "\u01d4a\u0103");
            // Keeps the piece between the first and second separator, so "aSEPbSEPc" gives "b";
            // with no separator, split yields one element and index 1 throws, which is caught
            // below.
            String body = decoded.split("\u01d4a\u0103")[1];
            marker();
            marker();
            // Unescaping order is quote, then newline, then carriage return, so the body
            // it\'s\r\nok becomes it's, a newline, then ok.
            String result = body.replace("\\'", "'");
            marker();
            trace("\\n", "\\n");
            result = result.replace("\\n", "\n");
            marker();
            trace("", "");
            result = result.replace("\\r", "");
            marker();
            return result;
        } catch (Exception ignore) {
            marker();
            return encoded;
        }
    }
}
