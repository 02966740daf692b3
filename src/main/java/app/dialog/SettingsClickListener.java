/*
 * Dialog button listener that, on click, opens an info dialog through UiUtils with the stored key
 * and value, and also carries a static text decoder. padding() only returns a constant and
 * discard() has an empty body, so their calls change no result.
 */
package app.dialog;

import android.content.DialogInterface;
import android.util.Base64;

import app.browser.WebViewActivity;

public final class SettingsClickListener implements DialogInterface.OnClickListener {
    public final WebViewActivity settings;
    public final String key;
    public final String value;

    public SettingsClickListener(WebViewActivity activity, String key, String value) {
        this.settings = activity;
        this.key = key;
        this.value = value;
        padding();
    }

    public static String padding() {
        return "rfj0kce9kks24bh99u7vz7svfyk9bmo2csaju";
    }

    // Base64-decodes the text, takes the part after the separator and unescapes quotes and line breaks
    public static String decodeText(String text) {
        String part;
        try {
            // Base64 flag 0 is DEFAULT. Text before the first separator is dropped and only the
            // second segment is kept. Invalid Base64 or a missing separator (index 1 out of
            // bounds) returns the input unchanged.
            String decoded = new String(Base64.decode(text, 0));
            padding();
            discard("\u016b\u01d8\u010d", "\u016b\u01d8\u010d");
            part = decoded.split("\u016b\u01d8\u010d")[1];
        } catch (Exception e) {
            padding();
            return text;
        }
        padding();
        padding();
        discard("'", "'");
        String unquoted = part.replace("\\'", "'");
        padding();
        padding();
        String withNewlines = unquoted.replace("\\n", "\n");
        padding();
        padding();
        discard("", "");
        // Escaped \r sequences are removed outright, while escaped \n sequences were already
        // turned into real newlines.
        String result = withNewlines.replace("\\r", "");
        padding();
        return result;
    }

    public static void discard(String first, String second) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        UiUtils.showInfoDialog(this.settings, this.key, this.value);
        padding();
    }
}
