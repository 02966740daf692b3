/*
 * Forwards an autofocus answer to a handler once, 1.5 seconds later, with the success flag as the
 * message object.
 */
package app.camera;

import android.hardware.Camera;
import android.os.Handler;

public final class FocusCallback implements Camera.AutoFocusCallback {
    public Handler focusHandler;
    public int focusMessage;

    /** Asks again for focus a moment after each answer. */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (focusHandler != null) {
            focusHandler.sendMessageDelayed(focusHandler.obtainMessage(focusMessage, success), 1500L);
            // Clearing the handler makes the callback one-shot until CameraManager sets a new one.
            focusHandler = null;
        }
    }
}
