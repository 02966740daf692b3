/*
 * Keeps one camera shared through a static field, attaches it to a surface, starts the preview and
 * routes single preview frames and autofocus answers to whichever Handler asked for them. Calls
 * must come in order: openDriver, then startPreview, then the request methods, which do nothing
 * while the camera is missing or not previewing. Each request stores its handler and message id in
 * a reusable callback object, so a new request replaces the one before.
 */
package app.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/** Opens the camera on the scanner's surface and hands preview frames and focus answers on. */
public final class CameraManager {
    public static CameraManager instance;
    public static Camera camera;

    public final PreviewFrameCallback previewCallback = new PreviewFrameCallback();
    public final FocusCallback focusCallback = new FocusCallback();
    public boolean previewing;
    public boolean oneShotPreview = true;

    public CameraManager(Context context) {
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        // A camera opened earlier is reused; only the surface is bound again.
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
        }
        camera.setPreviewDisplay(holder);
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    /** The next preview frame goes to handler as message, with its width and height. */
    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            previewCallback.previewHandler = handler;
            previewCallback.previewMessage = message;
            // In the default one-shot mode the camera sends a single frame and then drops the
            // callback, and the callback also clears its handler, so each frame needs a new
            // request.
            if (oneShotPreview) {
                camera.setOneShotPreviewCallback(previewCallback);
            } else {
                camera.setPreviewCallback(previewCallback);
            }
        }
    }

    public void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing) {
            focusCallback.focusHandler = handler;
            focusCallback.focusMessage = message;
            try {
                camera.autoFocus(focusCallback);
            } catch (RuntimeException e) {
                // With the handler cleared, the callback sends nothing if it still fires after
                // autoFocus failed.
                focusCallback.focusHandler = null;
            }
        }
    }
}
