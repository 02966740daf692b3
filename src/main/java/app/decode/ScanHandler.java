package app.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.greenrobot.eventbus.EventBus;

import app.R;
import app.camera.CameraManager;
import app.client.core.scan.activity.ScanActivity;
import app.dialog.TextHolder;

/**
 * Drives a scan on the main thread: asks for preview frames until DecodeThread reads a code, then
 * hands its text to the browser and ends the scanner. state is 1 while scanning, 2 once a code
 * was read, 3 once the scanner stops.
 */
public final class ScanHandler extends Handler {
    public final ScanActivity activity;
    public final DecodeThread decodeThread;
    public int state;

    public ScanHandler(ScanActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.decodeThread = new DecodeThread(this);
        decodeThread.start();
        state = 1;
        CameraManager.instance.startPreview();
        requestFrame();
        CameraManager.instance.requestAutoFocus(this, R.id.auto_focus);
    }

    /** A decoded text goes to WebViewActivity, which loads it. */
    public static void deliver(String text) {
        TextHolder holder = new TextHolder(33221);
        holder.label = text;
        EventBus.getDefault().post(holder);
    }

    private void requestFrame() {
        try {
            decodeThread.readyLatch.await();
        } catch (InterruptedException e) {
            return;
        }
        CameraManager.instance.requestPreviewFrame(decodeThread.handler, R.id.decode);
    }

    @Override
    public void handleMessage(Message message) {
        if (state != 1) {
            return;
        }
        if (message.what == R.id.decode_succeeded) {
            state = 2;
            deliver((String) message.obj);
            activity.finish();
        } else if (message.what == R.id.decode_failed) {
            requestFrame();
        } else if (message.what == R.id.auto_focus) {
            CameraManager.instance.requestAutoFocus(this, R.id.auto_focus);
        }
    }
}
