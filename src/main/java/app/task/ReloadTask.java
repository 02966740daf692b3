/*
 * Runs one of two jobs chosen by kind. For 12 it decodes a QR code from the picture at the
 * ScanActivity's imagePath and reports the outcome through ScanHandler and the activity's
 * decoderCallback. For any other kind it ends the refresh on the target PullRefreshGuard's frame.
 * Each branch casts target, so its type must match the kind.
 */
package app.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import app.client.core.scan.activity.ScanActivity;
import app.decode.ScanHandler;
import app.ui.PullRefreshGuard;

/**
 * 8 and 9 end a pull-to-refresh; 12 decodes the picture that ScanActivity picked and answers its
 * handler with 101 and the text, or 102 where the picture holds no code.
 */
public final class ReloadTask implements Runnable {
    public final int kind;
    public final Object target;

    public ReloadTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 12:
                ScanActivity activity = (ScanActivity) target;
                String text = decodePicture(activity.imagePath);
                if (text != null) {
                    ScanHandler.deliver(text);
                    // A found code goes to ScanHandler.deliver first, then to the callback as
                    // message 101 with the text as its obj.
                    activity.decoderCallback.obtainMessage(101, text).sendToTarget();
                } else {
                    activity.decoderCallback.obtainMessage(102).sendToTarget();
                }
                return;
            default:
                ((PullRefreshGuard) target).frame.refreshComplete();
        }
    }

    private static String decodePicture(String path) {
        // decodeFile gives null for a file it can't read or decode, so a null path, a missing file
        // and a non-image all end as message 102.
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            // The pixels are read row by row with stride width as ARGB ints, binarized and read
            // only as a QR code; ReaderException covers both no code found and a code that fails
            // to decode.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
