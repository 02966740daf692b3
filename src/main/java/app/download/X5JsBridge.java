/*
 * Exposes three methods to page scripts in the X5 page. getSource compares its argument with two
 * fixed decoded strings and may set the app-wide enabled flag, openImage does nothing with its
 * data, and down queues a DownloadTask on the main thread with the given name and data.
 * decodeSplitText is the helper that getSource uses.
 */
package app.download;

import android.app.Activity;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import app.browser.StartupApplication;
import app.browser.WebViewActivity;

public final class X5JsBridge {
    public final BrowserWindow owner;

    public X5JsBridge(BrowserWindow owner) {
        this.owner = owner;
        sentinel();
    }

    @JavascriptInterface
    public void getSource(String str) {
        sentinel();
        String decodeSplitText = decodeSplitText("7p+IZMSDYWLEg3RydWVhYsSDYmLEhQ==");
        // enabled becomes true when str equals this first decoded value.
        if (!decodeSplitText.equals(str)) {
            sentinel();
            ignorePair("x5aKuiTDZMANa4KffXOpYEKQn1RYosHE", "x5aKuiTDZMANa4KffXOpYEKQn1RYosHE");
            // If str instead equals the second decoded value, enabled is set to false, since
            // equality with the first has already failed; any other input leaves enabled
            // unchanged.
            if (decodeSplitText("x5aKuiTDZMANa4KffXOpYEKQn1RYosHE").equals(str)) {
                StartupApplication.enabled = decodeSplitText.equals(str);
            }
        } else {
            StartupApplication.enabled = decodeSplitText.equals(str);
        }

        sentinel();
    }

    @JavascriptInterface
    public void openImage(String data) {
        this.owner.getClass();

        sentinel();
    }

    @JavascriptInterface
    public void down(String data, String name) {
        // Bridge calls arrive off the main thread, so the task is posted with runOnUiThread.
        Activity activity = this.owner.activity;
        ((WebViewActivity) activity).runOnUiThread(new DownloadTask(activity, name, data, 1));

        sentinel();
    }

    public static String sentinel() {
        return "ku73sjfxzviipbzatdlby1zsmkf83sfrj33xfgnc616";
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes it;
    // returns the input unchanged if decoding or splitting fails.
    public static String decodeSplitText(final String str) {
        final String decoded;
        try {
            // Uses the platform default charset; Base64.decode throws IllegalArgumentException on
            // bad input, which the catch below turns into returning the input.
            final String base64Encoded = new String(Base64.decode(str, Base64.DEFAULT));
            sentinel();
            // With fewer than two parts, parts[1] throws and the input comes back unchanged; any
            // text after a second separator is dropped.
            final String[] parts = base64Encoded.split("ab\u0103");
            decoded = parts[1];
        } catch (Exception e) {
            sentinel();
            return str;
        }
        sentinel();
        ignorePair("\\'", "\\'");
        sentinel();
        // Unescaping runs in order: escaped quotes first, then escaped newlines, and escaped
        // carriage returns are removed last.
        final String result = decoded.replace("\\'", "'");
        sentinel();
        ignorePair("\\n", "\\n");
        sentinel();
        final String result2 = result.replace("\\n", "\n");
        sentinel();
        sentinel();
        final String result3 = result2.replace("\\r", "");
        sentinel();
        return result3;
    }

    public static void ignorePair(String str, String str2) {
    }
}
