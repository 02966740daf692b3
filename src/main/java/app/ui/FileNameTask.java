/*
 * A Runnable with two modes, picked by kind. Kind 0 is built with the browser activity, a
 * dialog-hosting activity and a URL. It derives a short file name from the URL and shows a
 * confirmation dialog: the confirm button passes this task to DialogClickListener kind 0, and the
 * cancel button uses DismissOrExitListener. Kind 1 is built empty and needs activity, path and
 * owner set to a callable, a result holder and a Handler; run calls the callable and posts the
 * result back through the Handler as a DispatchTask.
 */
package app.ui;

import app.R;

import android.app.Activity;
import android.os.Handler;
import android.util.Base64;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.security.MessageDigest;
import java.util.HashMap;

import app.browser.UrlCodec;
import app.browser.WebViewActivity;
import app.dialog.ScanUtils;
import app.worker.DispatchTask;

/* Kind:0 : WebViewActivity */
/* Kind:1 : Handler */
// 两种变体
public final class FileNameTask implements Runnable {
    /**
     * What each field holds depends on kind. For 0, activity is the Activity that hosts the
     * dialog, path is the URL and owner is the WebViewActivity. For 1 they hold a
     * TaskUtils.CallableTask, a TaskUtils.TaskResultHolder and a Handler.
     */
    public Object activity;
    public Object path;
    public Object owner;
    public final int kind;

    public FileNameTask() {
        // run casts and uses activity, path and owner directly, so the caller must set all three
        // before this task runs.
        this.kind = 1;
        stamp();
    }

    // WebViewActivity.class
    public FileNameTask(WebViewActivity owner, Activity dialogActivity, String url) {
        this.kind = 0;
        this.owner = owner;
        this.activity = dialogActivity;
        this.path = url;
        stamp();
    }

    @Override
    public final void run() {
        Object result;
        switch (kind) {
            case 0:
                WebViewActivity activity = (WebViewActivity) this.owner;
                // Without storage permission run does nothing and no dialog appears.
                if (activity.checkStoragePermission()) {
                    String str = (String) this.path;
                    stamp();
                    trace("x5rHnMSPw7rHnMSPWmNlYXhJMWx3N3JFZ3k1aGNHdGx3N3JFZzJaa3hJMD3DusecxI/HlseWxJE=",
                            "x5rHnMSPw7rHnMSPWmNlYXhJMWx3N3JFZ3k1aGNHdGx3N3JFZzJaa3hJMD3DusecxI/HlseWxJE=");
                    String decodedText = UrlCodec.decodeUrl(decodeText("x5rHnMSPw7rHnMSPWmNlYXhJMWx3N3JFZ3k1aGNHdGx3N3JFZzJaa3hJMD3DusecxI/HlseWxJE="));
                    // filename starts as the full URL and is replaced only when the whole
                    // derivation succeeds. Any exception in the try leaves the full URL, which the
                    // 40-character rule below then shortens.
                    String filename = str;
                    stamp();
                    try {
                        HashMap cache = ScanUtils.cache;
                        // A name cached for this exact URL in ScanUtils.cache is used instead of
                        // deriving one.
                        if (cache != null && cache.containsKey(str)) {
                            filename = (String) ScanUtils.cache.get(str);
                        } else {
                            String substring = str.substring(str.lastIndexOf("/"));
                            byte[] bytes = str.getBytes();
                            char[] chars = "0123456789abcdef".toCharArray();
                            String string = null;
                            try {
                                stamp();
                                trace("MD5", "MD5");
                                // The MD5 hex of the URL's bytes is the fallback name when a
                                // segment holds query characters. A 16-byte digest gives 32
                                // lowercase hex characters, two per byte.
                                MessageDigest instance = MessageDigest.getInstance("MD5");
                                instance.update(bytes);
                                byte[] digest = instance.digest();
                                char[] charArray = new char[digest.length * 2];
                                int pos = 0;
                                for (int index = 0; index < digest.length; index++) {
                                    byte value = digest[index];
                                    int next = pos + 1;
                                    // The & 15 masks the sign extension of negative bytes, so byte
                                    // 0xAB (-85) gives 'a' and then 'b'.
                                    charArray[pos] = chars[(value >>> 4) & 15];
                                    pos += 2;
                                    charArray[next] = chars[value & 15];
                                }
                                string = new String(charArray);
                            } catch (Exception e) {
                            }
                            // The decoded marker is searched case-insensitively. A hit sets
                            // matched, so both extension loops are skipped.
                            boolean contains = str.toLowerCase().contains(decodedText);
                            stamp();
                            trace("&", "&");
                            stamp();
                            trace("=", "=");
                            boolean matched = contains;
                            if (contains) {
                                String lower = str.toLowerCase();
                                // The lowercased URL is cut just after the first occurrence of the
                                // match, and the result is taken from the original URL's last "/".
                                // If that "/" lies past the cut, substring throws and the outer
                                // catch keeps the full URL.
                                substring = (lower.substring(0, lower.indexOf(decodedText)) + decodedText).substring(str.lastIndexOf("/"));
                                if (substring.contains("=") || substring.contains("&")) {
                                    substring = string + decodedText;
                                }
                            }
                            if (!matched) {
                                // Image extensions are tried before video ones, and the first
                                // entry found anywhere in the lowercased URL wins. Only the first
                                // 5 image and the first 18 video entries are checked.
                                for (int i = 0; i < 5; i++) {
                                    String lowerUrl = str.toLowerCase();
                                    String[] extensions = ScanUtils.IMAGE_EXTENSIONS;
                                    if (lowerUrl.contains(extensions[i])) {
                                        String lowerMatch = str.toLowerCase();
                                        substring = (lowerMatch.substring(0, lowerMatch.indexOf(extensions[i])) + extensions[i]).substring(str.lastIndexOf("/"));
                                        if (substring.contains("=") || substring.contains("&")) {
                                            substring = string + extensions[i];
                                        }
                                        matched = true;
                                        break;
                                    }
                                }
                            }
                            if (!matched) {
                                for (int i = 0; i < 18; i++) {
                                    String lowerUrl = str.toLowerCase();
                                    String[] extensions = ScanUtils.VIDEO_EXTENSIONS;
                                    if (lowerUrl.contains(extensions[i])) {
                                        String lowerMatch = str.toLowerCase();
                                        substring = (lowerMatch.substring(0, lowerMatch.indexOf(extensions[i])) + extensions[i]).substring(str.lastIndexOf("/"));
                                        if (substring.contains("=") || substring.contains("&")) {
                                            substring = string + extensions[i];
                                        }
                                        matched = true;
                                        break;
                                    }
                                }
                            }
                            // At most the last 30 characters are kept, and then slashes are
                            // stripped. The 36-character hex name keeps its last 30 characters,
                            // and "/pic.jpg" becomes "pic.jpg".
                            filename = substring.length() > 30 ? substring.substring(substring.length() - 30) : substring;
                            stamp();
                            trace("", "");
                            filename = filename.replace("/", "");
                        }
                    } catch (Exception e) {
                    }
                    // After the 30-character cut this can only trigger for a cached name or the
                    // full URL left by an exception. It keeps the last 40 characters behind "..",
                    // so a 100-character URL shows as 42 characters.
                    if (filename.length() > 40) {
                        StringBuilder sb = new StringBuilder("..");
                        sb.append(filename.substring(filename.length() - 40));
                        stamp();
                        filename = sb.toString();
                    }
                    Activity dialogActivity = (Activity) this.activity;
                    MessageDialog messageDialog = new MessageDialog(dialogActivity, R.style.MessageDialog);
                    messageDialog.width = 0;
                    messageDialog.height = 300;
                    messageDialog.message = null;
                    messageDialog.htmlContent = null;
                    messageDialog.negativeText = null;
                    messageDialog.positiveText = null;
                    messageDialog.negativeListener = null;
                    messageDialog.positiveListener = null;
                    // Window setup failures are reported instead of thrown, and the dialog is
                    // still shown with default sizing.
                    try {
                        messageDialog.activity = dialogActivity;
                        dialogActivity.getResources();
                        Window window = messageDialog.getWindow();
                        // The width comes from R.dimen.dialog_width and is written to both the
                        // dialog and its window attributes; the height wraps the content.
                        int width = messageDialog.width = dialogActivity.getResources().getDimensionPixelSize(R.dimen.dialog_width);
                        messageDialog.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        WindowManager.LayoutParams attributes = window.getAttributes();
                        attributes.width = width;
                        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        window.setAttributes(attributes);
                        messageDialog.setCanceledOnTouchOutside(true);
                        messageDialog.setCancelable(true);
                    } catch (Exception e) {
                        MessageDialog.showError(dialogActivity, e.getLocalizedMessage());
                    }
                    messageDialog.message = activity.getString(R.string.download_title);
                    // This overrides the setCancelable(true) above, so back presses and outside
                    // touches don't close the dialog and a button must be used.
                    messageDialog.setCancelable(false);
                    messageDialog.htmlContent = String.format(dialogActivity.getString(R.string.download_file), filename);
                    String negativeLabel = dialogActivity.getString(R.string.dialog_ok);
                    // The dialog_ok label goes in the negative slot with DialogClickListener kind
                    // 0, which reads this task's path and activity. The dialog_cancel label goes
                    // in the positive slot.
                    DialogClickListener dialogClickListener = new DialogClickListener(0, this);
                    messageDialog.negativeText = negativeLabel;
                    messageDialog.negativeListener = dialogClickListener;
                    String positiveLabel = dialogActivity.getString(R.string.dialog_cancel);
                    DismissOrExitListener dismissOrExitListener = new DismissOrExitListener(2);
                    messageDialog.positiveText = positiveLabel;
                    messageDialog.positiveListener = dismissOrExitListener;
                    messageDialog.show();
                }
                stamp();
                return;
            default:
                try {
                    // Any exception, including a failed cast of activity, becomes a null result,
                    // so the holder is still notified.
                    TaskUtils.CallableTask callableTask = (TaskUtils.CallableTask) this.activity;
                    result = callableTask.call();
                } catch (Exception e) {
                    result = null;
                }
                // The DispatchTask is posted, not run here, so the result is delivered on the
                // Handler's thread.
                DispatchTask dispatchTask = new DispatchTask((TaskUtils.TaskResultHolder) this.path, result, 11, false);
                ((Handler) this.owner).post(dispatchTask);
                stamp();
        }
    }

    // Base64 解码后取分隔符之后的部分，并还原转义字符
    public static String decodeText(String str) {
        try {
            String decoded = new String(Base64.decode(str, 0));
            stamp();
            String splitPart = decoded.split("\u00fa\u01dc\u010f")[1];
            stamp();
            stamp();
            trace("'", "'");
            String noQuotes = splitPart.replace("\\'", "'");
            stamp();
            trace("\\n", "\\n");
            stamp();
            String noNewLines = noQuotes.replace("\\n", "\n");
            stamp();
            trace("\\r", "\\r");
            stamp();
            trace("", "");
            String result = noNewLines.replace("\\r", "");
            stamp();
            return result;
        } catch (Exception e) {
            stamp();
            return str;
        }
    }

    public static void trace(String label, String value) {
    }

    public static String stamp() {
        return "z7uvd6i2cqpei07xhbkd";
    }
}
