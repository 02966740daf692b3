/*
 * BaseWebView subclass whose constructor adds nothing to the base setup. Its static decodeText
 * follows the same steps as BaseWebView's but splits on its own separator.
 */
package app.webview.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Base64;


public class ConfigView extends BaseWebView {
    public ConfigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getKey();
    }

    public static String getKey() {
        return "pm2ci8a9vvmne2cje0935zmjz5w2xmkt";
    }

    public static void logPair(String first, String second) {
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes it
    public static String decodeText(String encodedString) {
        try {
            // Steps: Base64 to text, split on the separator, keep piece [1], then \' becomes ',
            // literal \n becomes a newline and literal \r is removed. Any exception returns the
            // input unchanged, for example when piece [1] does not exist.
            String decodedBytes = new String(Base64.decode(encodedString, Base64.DEFAULT));
            getKey();
            logPair("a\u00fa\u0101", "a\u00fa\u0101");
            String[] decodedString = decodedBytes.split("a\u00fa\u0101");
            String decodedString1 = decodedString[1];
            getKey();
            getKey();
            logPair("'", "'");
            String unescapedQuotes = decodedString1.replace("\\'", "'");
            getKey();
            getKey();
            logPair("\n", "\n");
            String newLinesReplaced = unescapedQuotes.replace("\\n", "\n");
            getKey();
            logPair("\\r", "\\r");
            getKey();
            String result = newLinesReplaced.replace("\\r", "");
            getKey();
            return result;
        } catch (Exception e) {
            getKey();
            return encodedString;
        }
    }
}
