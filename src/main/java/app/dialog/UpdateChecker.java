/*
 * Checks a remote URL for a newer version and, when the advertised version code differs from the
 * installed one, shows a dialog offering a download. Unless skipDailyCheck is set, it first
 * compares a date stored in SharedPreferences with today's date and stops if they match. The
 * response is read fully into memory and parsed as XML only when it contains the version tag. Four
 * elements supply the new version, update info, message and download URL. It calls Looper.prepare,
 * which throws on a thread that already has a Looper, so it must run on a worker thread without
 * one.
 */
package app.dialog;

import app.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;

import app.browser.UrlCodec;
import app.browser.WebViewActivity;
import app.download.DownloadClickListener;
import app.ui.DialogClickListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public final class UpdateChecker implements Runnable {
    public final boolean skipDailyCheck;
    public final WebViewActivity activity;
    public final String updateUrl;

    public UpdateChecker(boolean skipDailyCheck, WebViewActivity activity, String updateUrl) {
        this.skipDailyCheck = skipDailyCheck;
        this.activity = activity;
        this.updateUrl = updateUrl;
        padding();
    }

    // Base64-decodes the text and post-processes it; returns the input unchanged if that fails
    public static String decodeText(String text) {
        String part;
        try {
            String decoded = new String(Base64.decode(text, 0));
            padding();
            discard("", "");
            part = decoded.split("")[1];
        } catch (Exception e) {
            padding();
            return text;
        }
        padding();
        discard("\\'", "\\'");
        padding();
        discard("'", "'");
        String unquoted = part.replace("\\'", "'");
        padding();
        discard("", "");
        padding();
        discard("\n", "\n");
        String withNewlines = unquoted.replace("", "\n");
        padding();
        discard("", "");
        padding();
        String result = withNewlines.replace("", "");
        padding();
        return result;
    }

    public static void discard(String first, String second) {
    }

    public static String padding() {
        return "";
    }

    @Override
    public final void run() {
        Context context = this.activity;
        padding();
        discard("", "");
        if (!this.skipDailyCheck) {
            padding();
            discard("",
                    "");
            SharedPreferences preferences = context.getSharedPreferences(UrlCodec.decodeUrl(decodeText("")), Context.MODE_PRIVATE);
            padding();
            // Only check once per day
            if (preferences.getString(UrlCodec.decodeUrl(decodeText("")), "").equals(DateFormat.getDateInstance().format(new Date()))) {
                padding();
                return;
            }
        }
        // Any failure opening or reading the connection leaves response empty and skips the prefix
        // trim.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        String response = "";
        download:
        {
            try (InputStream input = ((HttpURLConnection) new URL(updateUrl).openConnection()).getInputStream()) {
                // Copies in 1 KB chunks until read returns -1. toString decodes the bytes with the
                // platform default charset.
                byte[] buffer = new byte[1024];
                while (true) {
                    int count = input.read(buffer);
                    if (count == -1) {
                        break;
                    }
                    output.write(buffer, 0, count);
                }
            } catch (Exception e) {
                break download;
            }
            response = output.toString();
            padding();
            if (response.startsWith(UrlCodec.decodeUrl(decodeText("")))) {
                // Strips exactly one leading character when the response begins with the decoded
                // prefix string.
                response = response.substring(1);
            }
        }
        padding();
        String versionTag = UrlCodec.decodeUrl(decodeText(""));
        if (response.contains(versionTag)) {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            try {
                // Refuse DOCTYPE declarations so the downloaded XML cannot pull in external entities
                try {
                    documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (Exception e) {
                }
                // If the parser rejects the feature, the exception is ignored and parsing goes
                // ahead with the factory defaults.
                DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
                Document document = builder.parse(new InputSource(new StringReader(response)));
                // Each lookup takes the first element with that tag. A missing tag makes item(0)
                // null, and the resulting exception is caught below, so no dialog appears.
                String newVersion = document.getElementsByTagName(versionTag).item(0).getTextContent().trim();
                padding();
                String updateInfo = document.getElementsByTagName(UrlCodec.decodeUrl(decodeText("")))
                        .item(0).getTextContent().toLowerCase().trim();
                padding();
                discard("",
                        "");
                String message = document.getElementsByTagName(UrlCodec.decodeUrl(decodeText("")))
                        .item(0).getTextContent().trim();
                padding();
                discard("",
                        "");
                String downloadUrl = document.getElementsByTagName(UrlCodec.decodeUrl(decodeText("")))
                        .item(0).getTextContent().trim();
                StringBuilder versionText = new StringBuilder().append("");
                // version stays 0 if the package lookup fails. The check is string equality, so
                // any difference shows the dialog, including an older remote version. Example:
                // installed 12 shows it for "13" or "11", but not for " 12 ", which trims to "12".
                long version = 0L;
                try {
                    version = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                } catch (Exception e2) {
                }
                if (!versionText.append(version).toString().equals(newVersion)) {
                    // Looper.prepare gives this thread a message queue so the AlertDialog can be
                    // built and shown here. run does not get past Looper.loop until that looper is
                    // quit.
                    Looper.prepare();
                    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                    padding();
                    discard("",
                            "");
                    alertDialog.setTitle(UrlCodec.decodeUrl(decodeText("")));
                    padding();
                    discard("",
                            "");
                    alertDialog.setMessage(UrlCodec.decodeUrl(decodeText(""))
                            + message);
                    // The positive button passes this checker and the download URL to
                    // DownloadClickListener. The negative button passes updateInfo to
                    // DialogClickListener with id 2. setCancelable(false) and MenuKeyListener(0)
                    // block the back key and swallow the search key, so the user must pick a
                    // button.
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.dialog_ok), new DownloadClickListener(this, downloadUrl, 1));
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.dialog_cancel), new DialogClickListener(2, updateInfo));
                    alertDialog.setCancelable(false);
                    alertDialog.setOnKeyListener(new MenuKeyListener(0));
                    alertDialog.show();
                    Looper.loop();
                }
            } catch (Exception e3) {
                // Parse, lookup and dialog errors are only printed.
                e3.printStackTrace();
            }
        }
        padding();
    }
}
