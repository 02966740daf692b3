/*
 * Sends one preview frame's bytes to the waiting handler, with the preview width as arg1 and the
 * height as arg2, which DecodeThread reads.
 */
package app.camera;

import android.hardware.Camera;
import android.os.Handler;

public final class PreviewFrameCallback implements Camera.PreviewCallback {
    public Handler previewHandler;
    public int previewMessage;

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (previewHandler != null) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewHandler.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
            // Only the first frame after a request is sent; later frames are dropped until a
            // handler is set again.
            previewHandler = null;
        }
    }
}
