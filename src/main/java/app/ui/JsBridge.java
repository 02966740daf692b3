package app.ui;

import app.browser.BrowserActivity;

/** The object BrowserActivity hands its page's scripts. */
public final class JsBridge {
    public final BrowserActivity activity;

    public JsBridge(BrowserActivity activity) {
        this.activity = activity;
    }
}
