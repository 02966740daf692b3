/*
 * Exercises the QR scanning flow under Robolectric, from the browser logo click that asks for
 * camera permission and starts ScanActivity, through preview frames decoded off the main thread,
 * flash toggling, gallery picking and decoding a saved PNG. Each test builds its input from the
 * one encoded address TEXT, so a successful decode is shown by the browser activity loading TEXT.
 * CameraManager keeps its singleton and camera in static fields, which the @Before method clears.
 * The start, idle and waitFor helpers are inherited from AppTest.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import app.browser.UrlCodec;
import app.browser.WebViewActivity;
import app.camera.CameraManager;
import app.camera.PreviewFrameCallback;
import app.client.core.scan.activity.ScanActivity;
import app.decode.DecodeThread;
import app.dialog.WebMessageHandler;
import app.task.ReloadTask;
import app.ui.ButtonClickListener;

public class ScannerTest extends AppTest {
    private static final String TEXT = "http://127.0.0.1/qr";

    @Implements(Camera.class)
    public static class NoCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException();
        }
    }

    @Before
    public void noCameraYet() {
        // Static fields outlive a test in the same JVM; clearing them makes each test open its own
        // camera and gives meaning to the null checks after pause.
        CameraManager.instance = null;
        CameraManager.camera = null;
    }

    private static BitMatrix qr() throws Exception {
        // A 300 by 300 matrix in which true cells are the dark modules.
        return new QRCodeWriter().encode(TEXT, BarcodeFormat.QR_CODE, 300, 300);
    }

    private static byte[] frame(BitMatrix code) {
        // An NV21 preview frame of 640x480 is 307200 luma bytes plus half as many interleaved
        // chroma bytes, 460800 in all. Filling with 255 makes the luma plane white.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        // The null check lets frame(null) return a blank white frame. The code is centred: (640 -
        // 300) / 2 = 170 columns in and (480 - 300) / 2 = 90 rows down, so it fills columns 170 to
        // 469 and rows 90 to 389 of the luma plane only.
        for (int y = 0; code != null && y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // For x = 0, y = 0 the index is 90 * 640 + 170 = 57770.
                nv21[(y + 90) * 640 + x + 170] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        return nv21;
    }

    /**
     * The permission name is taken from the app's own decoders, so the expectation follows
     * whatever name the app requests.
     */
    private static String permission() {
        return UrlCodec.decodeUrl(ButtonClickListener.decodeString(""));
    }

    @Test
    public void logoAsksCameraPermissionAndOpensScanner() {
        WebViewActivity web = start();
        web.findViewById(R.id.logo).performClick();
        // The scanner is started in the same click, even though the test never grants the
        // permission.
        assertArrayEquals(new String[]{permission()}, shadowOf(web).getLastRequestedPermission().requestedPermissions);
        assertEquals(ScanActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(shadows = NoCamera.class)
    public void logoWithoutCameraShowsToast() {
        // Granting first means no request is expected; with Camera.open throwing, the click only
        // shows the no_camera toast and starts nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission());
        WebViewActivity web = start();
        web.findViewById(R.id.logo).performClick();
        assertNull(shadowOf(web).getLastRequestedPermission());
        assertNull(shadowOf(web).getNextStartedActivity());
        assertEquals(web.getString(R.string.no_camera), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanReadsQrFrame() throws Exception {
        WebViewActivity web = start();
        web.findViewById(R.id.logo).performClick();
        Intent open = shadowOf(web).getNextStartedActivity();
        ActivityController<ScanActivity> c = Robolectric.buildActivity(ScanActivity.class, open).create().start();
        // onResume asks for the service named by a hidden blank: null, so getRingerMode() throws
        assertThrows(NullPointerException.class, c::resume);
        ScanActivity scan = c.get();
        // Called by hand so the camera opens and the preview starts on this surface.
        scan.surfaceCreated(((SurfaceView) scan.findViewById(R.id.scan_surface)).getHolder());
        ShadowCamera cam = shadowOf(CameraManager.camera);
        assertTrue(cam.isPreviewing());
        PreviewFrameCallback frames = CameraManager.instance.previewCallback;
        // A blank frame holds no code: the handler is null right after the frame is delivered,
        // then set again once it has been processed, and the activity keeps running.
        cam.invokePreviewCallback(frame(null));
        assertNull(frames.previewHandler);
        waitFor(() -> frames.previewHandler != null);
        assertFalse(scan.isFinishing());
        // The frame with the code finishes the scanner and hands TEXT to the browser activity.
        cam.invokePreviewCallback(frame(qr()));
        waitFor(scan::isFinishing);
        assertEquals(TEXT, web.x5WebView.getUrl());
        // Captured before pause, which clears cameraHandler.
        DecodeThread decoder = scan.cameraHandler.decodeThread;
        // Pausing must stop the preview, release the camera, end the decode thread and clear both
        // references.
        c.pause();
        assertFalse(cam.isPreviewing());
        assertTrue(cam.isReleased());
        assertFalse(decoder.isAlive());
        assertNull(scan.cameraHandler);
        assertNull(CameraManager.camera);
    }

    @Test
    public void flashButtonTurnsCameraFlash() {
        // Only create runs, yet the assertions read CameraManager.camera, so the camera is open
        // after onCreate.
        ActivityController<ScanActivity> c = Robolectric.buildActivity(ScanActivity.class).create();
        ScanActivity scan = c.get();
        View flash = scan.findViewById(R.id.scan_flash);
        flash.performClick();
        assertTrue(scan.flashOn);
        assertEquals(UrlCodec.decodeUrl(ScanActivity.decodeText("")), CameraManager.camera.getParameters().getFlashMode());
        assertEquals(R.drawable.flash_on, shadowOf(flash.getBackground()).getCreatedFromResId());
        flash.performClick();
        assertFalse(scan.flashOn);
        assertEquals("off", CameraManager.camera.getParameters().getFlashMode());
        assertEquals(R.drawable.flash_off, shadowOf(flash.getBackground()).getCreatedFromResId());
        // A third click turns the flash back on, so the pause below is what must turn it off; the
        // camera is kept because pause clears the static field.
        flash.performClick();
        Camera camera = CameraManager.camera;
        c.pause();
        assertFalse(scan.flashOn);
        assertEquals("off", camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void galleryPictureWithoutPathEndsWithErrorToast() {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).create().get();
        scan.findViewById(R.id.scan_gallery).performClick();
        IntentForResult pick = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(100, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // A cancelled pick creates no progress dialog.
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(scan.progressDialog);
        // A documents-provider address for which no file path is found: imagePath stays null, the
        // dialog closes, an error toast shows and the scanner finishes.
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A7")));
        assertTrue(scan.progressDialog.isShowing());
        waitFor(scan::isFinishing);
        assertNull(scan.imagePath);
        assertFalse(scan.progressDialog.isShowing());
        assertEquals(UrlCodec.decodeUrl(WebMessageHandler.decodeBase64Text("")), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryPictureWithQrCodeIsRead() throws Exception {
        WebViewActivity web = start();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).create().get();
        BitMatrix code = qr();
        // Row-major ARGB: index i is x = i % 300, y = i / 300, so i = 301 is the cell (1, 1).
        int[] pixels = new int[300 * 300];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = code.get(i % 300, i / 300) ? 0xff000000 : 0xffffffff;
        }
        File png = new File(scan.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Setting the path and running the task on the test thread skips the picker and the
        // progress dialog.
        scan.imagePath = png.getPath();
        new ReloadTask(12, scan).run();
        assertEquals(TEXT, web.x5WebView.getUrl());
        // Runs the tasks posted to the main looper so finishing takes effect; no toast means the
        // success path was taken.
        idle(0);
        assertTrue(scan.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
