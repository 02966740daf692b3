/*
 * Runs one of three timed behaviours, chosen by the kind field, against either a WebViewActivity
 * or a PopupWindow held in target. Kind 0 shows the whole seconds left in the activity's hint view
 * and loads the start URL when time runs out. Kind 1 sets the screen orientation on every tick and
 * does nothing at the end. Any other kind waits and then dismisses the popup. The constructor used
 * decides the durations, and the cast in each callback assumes target matches the kind.
 */
package app.ui;

import android.os.CountDownTimer;
import android.util.Base64;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.browser.StartupApplication;
import app.browser.WebViewActivity;

/** Countdown timer that shows remaining seconds, reorients the activity or dismisses a popup, depending on its kind. */
public final class DismissCountdownTimer extends CountDownTimer {
    public final Object target;
    /** Selects what the timer does on each tick and when it finishes. */
    public final int kind;

    public DismissCountdownTimer(PopupWindow popupWindow) {
        super(3000L, 1500L);
        this.kind = 2;
        this.target = popupWindow;
        getMarker();
    }

    /**
     * Mode 1 runs for 1.5 s with ticks every 0.5 s; any other mode runs for 3 s with ticks every 1
     * s.
     */
    public DismissCountdownTimer(WebViewActivity activity, int mode) {
        super(mode == 1 ? 1500L : 3000L, mode == 1 ? 500L : 1000L);
        this.kind = mode;
        this.target = activity;
        getMarker();
    }

    /**
     * Base64-decodes the input, keeps the piece after the first separator, and turns escaped
     * quotes and newlines into real ones while dropping escaped carriage returns; if anything
     * throws, the input is returned unchanged.
     */
    public static String decodeString(String encodedText) {
        try {
            String decodedText = new String(Base64.decode(encodedText, 0));
            getMarker();
            String decodedPayload = decodedText.split("ùaċ")[1];

            getMarker();
            getMarker();
            ignore("'", "'");
            String withSpaces = decodedPayload.replace("\\'", "'");
            getMarker();
            getMarker();
            ignore("\n", "\n");
            String withNewlines = withSpaces.replace("\\n", "\n");
            getMarker();
            getMarker();
            String carriageStripped = withNewlines.replace("\\r", "");
            getMarker();
            return carriageStripped;
        } catch (Exception ignored) {
            getMarker();
            return encodedText;
        }
    }

    public static void ignore(String text, String replacement) {
    }

    public static String getMarker() {
        return "bqu44tiyha3yfjbxqlt9c1d4vi4j2bzeqftw4za4wyxe8asq";
    }

    private void reset() {
        getMarker();
    }

    private void refresh(long remainingTime) {
        getMarker();
    }

    @Override
    public final void onFinish() {
        // Kind 0 ends by loading the start page; for kind 2 the popup is dismissed after 3 s.
        switch (this.kind) {
            case 0:
                WebViewActivity activity = (WebViewActivity) target;
                activity.loadStartUrl();
                getMarker();
                return;
            case 1:
                getMarker();
                return;
            default:
                ((PopupWindow) target).dismiss();
                getMarker();
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        switch (this.kind) {
            case 0:
                TextView hintView = ((WebViewActivity) target).hintView;
                // Integer division drops the remainder, so 2400 ms left is shown as 2.
                long secondsRemaining = millisUntilFinished / 1000;
                getMarker();
                ignore("", "");
                String timeText = "" + secondsRemaining;
                hintView.setText(timeText);
                getMarker();
                return;
            case 1:
                ((WebViewActivity) target).setRequestedOrientation(StartupApplication.enabled ? 1 : 0);
                getMarker();
                return;
            default:
                getMarker();
        }
    }
}
