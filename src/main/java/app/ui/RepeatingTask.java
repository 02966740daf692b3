/*
 * Each run clears the activity's clipboard and then reposts itself on the given handler 2000 ms
 * later. It keeps going until that handler's callbacks for it are removed.
 */
package app.ui;

import android.os.Handler;

import app.browser.WebViewActivity;

/** Clears the clipboard now and every two seconds after. */
public final class RepeatingTask implements Runnable {
    public final WebViewActivity activity;
    public final Handler handler;
    public final int kind;

    public RepeatingTask(WebViewActivity activity, Handler handler, int kind) {
        this.activity = activity;
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public final void run() {
        activity.clearClipboard();
        handler.postDelayed(this, 2000L);
    }
}
