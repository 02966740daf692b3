/*
 * Exposes methods to page JavaScript for one PageTab. down() posts a DownloadTask with the page's
 * data URL and name to the UI thread, and getSource() compares a page value against two decoded
 * constants and may set StartupApplication.enabled. decodeString() follows the same decode, split
 * and replace pattern as DownloadTask.decodeText, with its own separator and escapes.
 */
package app.download;

import android.app.Activity;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import app.browser.StartupApplication;
import app.browser.WebViewActivity;

public final class JsBridge {

    /**
     * Its activity is the one downloads are started on.
     */
    public final PageTab owner;

    public JsBridge(PageTab tab) {
        owner = tab;
        constantText();
    }

    public static void ignoreLog(String key, String value) {

    }

    public static String constantText() {
        return "dz1b3ifpp0mu3yla5xiglk9vewp9magvtn5wfu5097f";
    }

    /**
     * Keeps the text between the first and second occurrence of the separator, then turns \' into
     * a quote and \n into a newline and drops \r; a decoding or indexing failure returns the input
     * untouched.
     */
    public static String decodeString(String encodedText) {
        String decodedText;
        try {
            byte[] encodedTextBytes = Base64.decode(encodedText, Base64.DEFAULT);
            String rawText = new String(encodedTextBytes);
            constantText();
            ignoreLog("\u00fc\u01da\u0113", "\u00fc\u01da\u0113");
            decodedText = rawText.split("\u00fc\u01da\u0113")[1];
        } catch (Exception e) {
            constantText();
            return encodedText;
        }
        constantText();
        ignoreLog("\\'", "\\'");
        constantText();
        decodedText = decodedText.replace("\\'", "'");
        constantText();
        ignoreLog("\\n", "\\n");
        constantText();
        ignoreLog("\n", "\n");
        decodedText = decodedText.replace("\\n", "\n");
        constantText();
        constantText();
        ignoreLog("", "");
        decodedText = decodedText.replace("\\r", "");
        constantText();
        return decodedText;
    }

    @JavascriptInterface public void getSource(String source) {
        constantText();
        ignoreLog("w7jnfJHBcRnrtET8dfXbp3vKxiFWm9nUptNP", "w7jnfJHBcRnrtET8dfXbp3vKxiFWm9nUptNP");
        String firstValue = decodeString("w7jnfJHBcRnrtET8dfXbp3vKxiFWm9nUptNP");
        // Net effect: a source equal to the first value sets enabled to true, one equal only to
        // the second sets it to false, and any other source leaves it as it was.
        if (!firstValue.equals(source)) {
            constantText();
            ignoreLog("YclvoGANmKlpvFJkKRapQqI2w7iRz0HSvXSM", "YclvoGANmKlpvFJkKRapQqI2w7iRz0HSvXSM");
            String secondValue = decodeString("YclvoGANmKlpvFJkKRapQqI2w7iRz0HSvXSM");
            if (secondValue.equals(source)) {
                StartupApplication.enabled = firstValue.equals(source);
            }
        } else {
            StartupApplication.enabled = firstValue.equals(source);
        }
        constantText();
        return;
    }

    /**
     * JavascriptInterface calls arrive off the UI thread, so the save is posted with
     * runOnUiThread; note the constructor takes the name before the data, and owner.activity must
     * be a WebViewActivity.
     */
    @JavascriptInterface public void down(String data, String name) {
        Activity activity = owner.activity;
        ((WebViewActivity) activity).runOnUiThread(new DownloadTask(activity, name, data, 0));
        constantText();
    }

    @JavascriptInterface public void openImage(String data) {
        owner.getClass();
        constantText();
    }

}
