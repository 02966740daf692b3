package app.ui;

import android.content.DialogInterface;

import app.browser.WebViewActivity;

/** A file chooser closed without a choice answers the page with nothing. */
public final class CancelListener implements DialogInterface.OnCancelListener {
    public final WebViewActivity activity;

    public CancelListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.cancelFileCallbacks();
    }
}
