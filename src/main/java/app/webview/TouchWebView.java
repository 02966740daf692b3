/*
 * X5 WebView subclass with the same drag-handling rules as ClickableWebView. Every event asks
 * parents not to intercept, and ACTION_MOVE relaxes this only for gestures that started at or
 * right of a fifth of ScanUtils.counter. An optional listener sees each event first, and
 * canScrollHorizontally works from the scroll offsets. BaseWebView's constructor already sets
 * clickability and the no-op touch listener.
 */
package app.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import app.browser.WebViewActivity;
import app.webview.base.BaseWebView;
import app.dialog.ScanUtils;

public class TouchWebView extends BaseWebView {
    /**
     * Set through setOnTouchListenerWebview and called from dispatchTouchEvent before the default
     * handling.
     */
    public View.OnTouchListener touchListener;
    /**
     * Raw X of the last ACTION_DOWN, kept for the threshold check on moves.
     */
    public float startX;

    public TouchWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getKey2();
    }

    @Override
    public final void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        getKey2();
    }

    public void setWebViewPage(WebViewActivity webViewPage) {
        getKey2();
    }

    public void setOnTouchListenerWebview(final OnTouchListener touchListener) {
        this.touchListener = touchListener;
        getKey2();
    }

    public void setParent(final int scrollRange) {
        getKey2();
    }

    @Override
    public final boolean canScrollHorizontally(final int direction) {
        final int offset = computeHorizontalScrollOffset();
        // Scrollable width is the content width minus the visible width; if that is 0, both
        // directions report false.
        final int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        if (range == 0) {
            return false;
        }
        // Negative direction means left, possible while offset > 0; to the right, offset must stay
        // below range - 1.
        return direction < 0 ? offset > 0 : offset < range - 1;
    }

    @Override
    public final void dispatchDraw(final Canvas canvas) {
        super.dispatchDraw(canvas);
        getKey2();
    }

    @Override
    public final boolean dispatchTouchEvent(final MotionEvent event) {
        // Each event first claims it from the parents; the switch below can release that claim on
        // moves.
        requestDisallowInterceptTouchEvent(true);
        if (touchListener != null) {
            touchListener.onTouch(this, event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // With counter 1080 the threshold is 216: starting at x = 100 lets the parent take
                // the drag, and starting at x = 400 keeps it here.
                requestDisallowInterceptTouchEvent(startX >= ScanUtils.counter * 1f / 5);
                break;
            case MotionEvent.ACTION_DOWN:
                startX = event.getRawX();
                break;
        }

        // The outside listener's result does not stop the event; the view always handles it too.
        return super.dispatchTouchEvent(event);
    }

    public static String getKey2() {
        return "hzyd70kafr8n2xalhzfcfpcnncx4p8ltbz";
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes it
    public static String decodeText2(String encodedString) {
        try {
            // Any exception returns the original input. Otherwise it takes the second piece after
            // the separator, turns \' into ', turns literal \n into a newline and removes literal
            // \r.
            String decodedBytes = new String(Base64.decode(encodedString, Base64.DEFAULT));
            getKey2();
            logPair2("\u01d6\u00fa\u0103", "\u01d6\u00fa\u0103");
            String[] decodedString = decodedBytes.split("\u01d6\u00fa\u0103");
            String decodedString1 = decodedString[1];
            getKey2();
            logPair2("\\'", "\\'");
            getKey2();
            String unescapedQuotes = decodedString1.replace("\\'", "'");
            getKey2();
            logPair2("\\n", "\\n");
            getKey2();
            String newLinesReplaced = unescapedQuotes.replace("\\n", "\n");
            getKey2();
            getKey2();
            logPair2("", "");
            String result = newLinesReplaced.replace("\\r", "");
            getKey2();
            return result;
        } catch (Exception e) {
            getKey2();
            return encodedString;
        }
    }

    public static void logPair2(String first, String second) {
    }
}
