/*
 * A dialog button listener that opens the stored address with a VIEW intent, started from the
 * UpdateChecker's activity.
 */
package app.download;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.dialog.UpdateChecker;

/** Opens the new version's download address. */
public final class DownloadClickListener implements DialogInterface.OnClickListener {
    public final UpdateChecker checker;
    public final String url;
    public final int kind;

    public DownloadClickListener(UpdateChecker checker, String url, int kind) {
        this.checker = checker;
        this.url = url;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // kind and which are ignored, so every click opens the same address.
        checker.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
