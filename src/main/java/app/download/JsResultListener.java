/*
 * Closes a page's JavaScript dialog by confirming or cancelling its JsResult.
 */
package app.download;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.JsResult;

/** Answers a page's alert (0 OK, 1 cancel) or confirm (2 OK, 3 cancel). */
public final class JsResultListener implements DialogInterface.OnClickListener {
    public final JsResult result;
    public final int kind;

    public JsResultListener(JsResult result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
            // Kinds 0 and 2 confirm and all others cancel; the page script waits until the result
            // is answered once.
            case 2:
                result.confirm();
                return;
            default:
                result.cancel();
        }
    }
}
