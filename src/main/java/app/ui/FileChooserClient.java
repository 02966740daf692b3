/*
 * Routes web view file-chooser requests to a FileChooserActivity. Each entry point stores a
 * callback in the host's filePathCallback and then asks the activity to open its picker, which
 * later hands the chosen Uris to that callback. A static helper Base64-decodes a string, keeps the
 * part after a fixed separator and unescapes some sequences.
 */
package app.ui;

import android.net.Uri;
import android.util.Base64;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import app.browser.FileChooserActivity;

public final class FileChooserClient extends WebChromeClient
{
  public final FileChooserActivity host;

  public FileChooserClient(FileChooserActivity activity)
  {
    host = activity;
    marker();
  }

  public static String marker()
  {
    return "k0ojfipj47jx7f7jpggylbjgpjeq3i1xfna";
  }

  public final void openFileChooser(ValueCallback callback, String acceptType, String capture)
  {
    FileChooserActivity host = this.host;
    // Throws NullPointerException here if the host is null, before any callback is stored.
    host.getClass();
    // The older callback takes one Uri, so it gets the first of the picked files.
    host.filePathCallback = uris -> callback.onReceiveValue(uris == null ? null : ((Uri[]) uris)[0]);

    FileChooserActivity.openFileChooser(host);
    marker();
  }

  public final boolean onShowFileChooser(WebView web, ValueCallback filePathCallback, WebChromeClient.FileChooserParams fileChooserParams)
  {
    FileChooserActivity host = this.host;
    host.filePathCallback = filePathCallback;
    FileChooserActivity.openFileChooser(host);
    // Returning true tells the web view the request is handled and the callback will be invoked.
    return true;
  }

  public static void noOp(String type, String expectedType)
  {
  }

  public static String decodePayload(String input)
  {
    String decoded = "";
    try
    {
      // Flag 0 is Base64.DEFAULT, and the bytes become a String in the platform default charset.
      decoded = new String(Base64.decode(input, 0));
      marker();
      noOp("\u00f9b\u0107", "\u00f9b\u0107");
      // Keeps the text between the first and second separator. With no separator, index 1 is out
      // of range and the catch returns the input unchanged; bad Base64 does the same.
      decoded = decoded.split("\u00f9b\u0107")[1];
    } catch (Exception e) {
      marker();
      return input;
    }
    marker();
    noOp("\\'", "\\'");
    marker();
    // Backslash-quote, backslash-n and backslash-r pairs become a quote, a real newline and
    // nothing, in that order.
    decoded = decoded.replace("\\'", "'");
    marker();
    noOp("\\n", "\\n");
    marker();
    noOp("\n", "\n");
    decoded = decoded.replace("\\n", "\n");
    marker();
    noOp("\\r", "\\r");
    marker();
    noOp("", "");
    decoded = decoded.replace("\\r", "");
    marker();
    return decoded;
  }
}
