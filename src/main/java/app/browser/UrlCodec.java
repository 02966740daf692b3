/*
 * Two static decoders run the same steps: Base64-decode, keep the text between the first and
 * second separator, then unescape quotes, newlines and carriage returns. They differ only in the
 * separator they split on. Other classes pass their own decodeText output into decodeUrl, so their
 * strings carry two layers of wrapping.
 */
package app.browser;

import android.util.Base64;

public class UrlCodec {

    public UrlCodec() {
        marker();
    }
    
    // Base64-decodes the input, keeps the part after the separator and unescapes it;
    // returns the input unchanged when it cannot be decoded.
    public static String decodeText(String encoded) {
        try {
            String decoded = new String(Base64.decode(encoded, 0));
            marker();
            trace("\u01d8e\u0109", "\u01d8e\u0109");
            // Input "xSEPySEPz" yields "y"; input without the separator throws at index 1 and is
            // returned as given.
            String body = decoded.split("\u01d8e\u0109")[1];
            marker();
            marker();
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

    public static void trace(String encoded, String plain) {
    }
    
    // Same as decodeText, with its own separator.
    public static String decodeUrl(String encoded) {
        try {
            String decoded = new String(Base64.decode(encoded, 0));
            marker();
            trace("e\u00fa\u0103", "e\u00fa\u0103");
            // Strings meant for decodeText fail here unless they also contain this separator,
            // since each layer only recognises its own.
            String body = decoded.split("e\u00fa\u0103")[1];
            marker();
            marker();
            String result = body.replace("\\'", "'");
            marker();
            trace("\\n", "\\n");
            result = result.replace("\\n", "\n");
            marker();
            trace("\\r", "\\r");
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

    public static String marker() {
        return "uuh5g6ctfqwzcabou3m84u9gnogm52b6eb2o";
    }

}
