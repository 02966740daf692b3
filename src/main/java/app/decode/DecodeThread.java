/*
 * Runs its own Looper on a worker thread and takes decode messages that carry a YUV preview frame,
 * with the width in arg1 and the height in arg2. It tries to read a QR code from the whole frame
 * and reports either the text or a failure to the ScanHandler. Other threads must wait on
 * readyLatch before using handler, because handler is only set once run has prepared the Looper. A
 * quit message stops the loop.
 */
package app.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.concurrent.CountDownLatch;

import app.R;

/** Decodes preview frames off the main thread and answers the ScanHandler. */
public final class DecodeThread extends Thread {
    public final CountDownLatch readyLatch = new CountDownLatch(1);
    public final ScanHandler scanHandler;
    public Handler handler;
    private final QRCodeReader reader = new QRCodeReader();

    public DecodeThread(ScanHandler scanHandler) {
        this.scanHandler = scanHandler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler(Looper.myLooper(), this::handle);
        readyLatch.countDown();
        Looper.loop();
    }

    private boolean handle(Message message) {
        if (message.what == R.id.quit) {
            Looper.myLooper().quit();
        } else if (message.what == R.id.decode) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        }
        // Returns true for every message, unknown ones included, so no further handling runs.
        return true;
    }

    private void decode(byte[] data, int width, int height) {
        String text = null;
        try {
            // The crop covers the full frame from offset 0,0; data too short for width by height
            // throws IllegalArgumentException, which is treated as no code.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException | IllegalArgumentException e) {
            // No code in this frame
        } finally {
            // Runs even when decoding throws, so each frame starts with a cleared reader.
            reader.reset();
        }
        if (text != null) {
            Message.obtain(scanHandler, R.id.decode_succeeded, text).sendToTarget();
        } else {
            Message.obtain(scanHandler, R.id.decode_failed).sendToTarget();
        }
    }
}
