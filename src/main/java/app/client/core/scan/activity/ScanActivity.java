/*
 * Runs a camera scanning screen. onCreate inflates the layout, creates the shared CameraManager
 * singleton if needed and wires the gallery, flash and back buttons to ScanClickListener. The
 * camera opens only once the activity is resumed and the preview surface exists: onResume starts
 * it at once if surfaceReady is set, and otherwise registers for surfaceCreated. onPause undoes
 * this in order: it turns the flash off, stops the preview, shuts down the decode thread and
 * releases the camera. A gallery result with request code 100 is resolved to a file path through
 * MediaStore, and processing then goes to ReloadTask behind a progress dialog.
 */
package app.client.core.scan.activity;

import app.R;

import app.task.ReloadTask;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;

import app.dialog.DecodeListener;
import app.dialog.ScanUtils;
import app.dialog.UiUtils;
import app.dialog.WebMessageHandler;

import app.browser.UrlCodec;
import app.client.core.scan.view.ScanFrameView;

import app.screen.BaseActivity;

import app.camera.CameraManager;
import app.camera.FlashlightManager;
import app.camera.FocusCallback;
import app.camera.PreviewFrameCallback;

import app.decode.DecodeThread;
import app.decode.ScanHandler;

import app.action.ScanClickListener;

public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback, DecodeListener {

    public ScanFrameView previewView;
    public ScanHandler cameraHandler;
    public RelativeLayout flashButton;
    public RelativeLayout galleryButton;
    public TextView backButton;

    /**
     * toggleFlash applies whatever this flag holds, so callers flip it before calling toggleFlash,
     * as onPause does.
     */
    public boolean flashOn = false; // 闪光灯的状态
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; onResume reads it to choose between
     * starting the camera now and waiting for the callback.
     */
    public boolean surfaceReady; // SurfaceHolder已被创建并提供给Callback
    public boolean resumed;
    public final WebMessageHandler decoderCallback = new WebMessageHandler(this);
    public ProgressDialog progressDialog; // 进度对话框
    /**
     * The file path picked from the gallery, or null when the lookup failed; it is stored before
     * ReloadTask is submitted.
     */
    public String imagePath; // 图片解码地址

    {
        getKey();
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 从相册中解码图片
        if ((resultCode == RESULT_OK) && (requestCode == 100)) {
            final Uri imageUri = data.getData(); // 获取图片的Uri
            String imagePath = null;
            final String imgDocId;
            // Any failure while resolving the path is swallowed and leaves imagePath null, for
            // example getDocumentId rejecting a Uri that is not a document Uri, or a null cursor.
            try {
                imgDocId = DocumentsContract.getDocumentId(imageUri);
                getKey();
                final String[] split = imgDocId.split(":");
                if (split != null) {
                    // Document ids of the form "image:42" give "42"; an id without a colon is used
                    // whole.
                    final String imgId = split.length > 1 ? split[1] : split[0]; // 图片ID
                    getKey();
                    logPair("", "");
                    final String[] filePathColumn = { UrlCodec.decodeUrl(decodeText("")) };
                    getKey();
                    // Looks up the external images table, projecting the single column in
                    // filePathColumn and binding imgId as the only selection argument.
                    final Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filePathColumn, UrlCodec.decodeUrl(decodeText("")), new String[] { imgId }, null);
                    final int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    // Takes the first matching row's value, or null when the query returned no
                    // rows.
                    final String path = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
                    cursor.close();
                    imagePath = path;
                }
            } catch (final Exception ignored) {
            }
            // The local is always copied to the field, so a failed pick clears any path left from
            // an earlier pick.
            this.imagePath = imagePath;

            // One dialog is created lazily and reused for later gallery picks.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            getKey();
            progressDialog.setMessage(UrlCodec.decodeUrl(decodeText("")));
            // Not cancelable, so the user cannot dismiss it while the task runs.
            progressDialog.setCancelable(false);
            progressDialog.show();

            // The task gets code 12 and this activity, and runs on the executor returned by
            // UiUtils.getRequestCallback().
            UiUtils.getRequestCallback().execute(new ReloadTask(12, this));
        }
        // super runs for every result, including other request codes and cancelled picks.
        super.onActivityResult(requestCode, resultCode, data);
        getKey();
    }

    @Override
    public final void onCreate(final Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_scan);
        final Application application = getApplication();
        // One CameraManager is shared through a static field; the first onCreate builds it from
        // the application context and later activities reuse it.
        if (CameraManager.instance == null) {
            CameraManager.instance = new CameraManager(application);
        }
        previewView = findViewById(R.id.scan_frame);
        galleryButton = findViewById(R.id.scan_gallery);
        flashButton = findViewById(R.id.scan_flash);
        backButton = findViewById(R.id.scan_back);

        // One listener class serves all three buttons, and the int argument (0, 1, 2) tells it
        // which button was pressed.
        galleryButton.setOnClickListener(new ScanClickListener(this, 0));
        flashButton.setOnClickListener(new ScanClickListener(this, 1));
        backButton.setOnClickListener(new ScanClickListener(this, 2));

        // The camera must not start before the surface exists, so the flag begins false on every
        // create.
        surfaceReady = false;
        getKey();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The flag is flipped first so toggleFlash takes its off branch, turning the flash off and
        // resetting the button icon before the camera is released below.
        if (flashOn) {
            flashOn = !flashOn;
            toggleFlash();
        }
        if (cameraHandler != null) {
            // 停止预览并结束解码线程
            cameraHandler.state = 3;
            final CameraManager cameraManager = CameraManager.instance;
            final Camera camera = CameraManager.camera;
            if (camera != null) {
                if (cameraManager.previewing) {
                    // In continuous mode the frame callback is cleared explicitly before
                    // stopPreview; in one-shot mode there is no repeating callback to clear.
                    if (!cameraManager.oneShotPreview) {
                        camera.setPreviewCallback(null);
                    }
                    CameraManager.camera.stopPreview();
                    // Clearing the handlers and message ids keeps a frame or focus result that
                    // arrives late from being posted to a handler that is about to be dropped.
                    final PreviewFrameCallback previewCallback = cameraManager.previewCallback;
                    previewCallback.previewHandler = null;
                    previewCallback.previewMessage = 0;
                    final FocusCallback focusCallback = cameraManager.focusCallback;
                    focusCallback.focusHandler = null;
                    focusCallback.focusMessage = 0;
                    cameraManager.previewing = false;
                }
            }
            final DecodeThread decodeThread = cameraHandler.decodeThread;
            try {
                // Waits until the decode thread has built its handler, because the quit message
                // below is sent to that handler.
                decodeThread.readyLatch.await();
            } catch (final InterruptedException ignored) {
            }
            // The quit message comes first, then join, which blocks this thread until the decode
            // thread has finished.
            Message.obtain(decodeThread.handler, R.id.quit).sendToTarget();
            try {
                decodeThread.join();
            } catch (final InterruptedException ignored) {
            }
            // Drops decode results that are already queued so none is handled after the pause.
            cameraHandler.removeMessages(R.id.decode_succeeded);
            cameraHandler.removeMessages(R.id.decode_failed);
            cameraHandler = null;
        }
        // 关闭闪光灯并释放相机
        if (CameraManager.camera != null) {
            final Object flashService = FlashlightManager.flashService;
            if (flashService != null) {
                FlashlightManager.invoke(FlashlightManager.setFlashMethod, flashService, new Object[] { Boolean.FALSE });
            }
            CameraManager.camera.release();
            CameraManager.camera = null;
        }
        getKey();
    }

    @Override
    public final void onResume() {
        super.onResume();
        final SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.scan_surface)).getHolder();
        // If the surface is still alive from before the pause, the camera starts at once;
        // otherwise surfaceCreated starts it. Push-buffer type is only needed on old Android
        // versions for camera preview and is ignored on newer ones.
        if (surfaceReady) {
            startCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        getKey();
        logPair("", "");
        final AudioManager audioService = (AudioManager) getSystemService(UrlCodec.decodeUrl(decodeText("")));
        audioService.getRingerMode();

        // Set only after the camera start or the callback registration above.
        resumed = true;
        getKey();
    }

    @Override
    public final void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
        getKey();
    }

    @Override
    public final void surfaceCreated(final SurfaceHolder holder) {
        // The guard stops a repeated surfaceCreated from reopening the driver without a
        // surfaceDestroyed in between.
        if (!surfaceReady) {
            surfaceReady = true;
            startCamera(holder);
        }
        getKey();
    }

    @Override
    public final void surfaceDestroyed(final SurfaceHolder holder) {
        // Cleared so the next onResume waits for the new surface rather than using this one.
        surfaceReady = false;
        getKey();
    }

    /**
     * Opens the camera driver on the given surface. On IOException or RuntimeException (for
     * example, the camera is held by another app) it shows a toast and returns without a
     * ScanHandler. A handler that already exists is kept.
     */
    public final void startCamera(final SurfaceHolder holder) {
        try {
            CameraManager.instance.openDriver(holder);
        } catch (final IOException | RuntimeException e) {
            getKey();
            ScanUtils.showToast(this, getString(R.string.no_camera));
            return;
        }
        if (cameraHandler == null) {
            cameraHandler = new ScanHandler(this);
        }
        getKey();
    }

    public final void toggleFlash() {
        // Opens the default camera if none is open, so the flash also works before scanning has
        // started.
        if (CameraManager.camera == null) {
            CameraManager.camera = Camera.open();
        }
        final Camera camera = CameraManager.camera;
        if (flashOn) {
            flashButton.setBackground(getResources().getDrawable(R.drawable.flash_on));
            final Camera.Parameters params = camera.getParameters();
            getKey();
            logPair("", "");
            params.setFlashMode(UrlCodec.decodeUrl(decodeText("")));
            camera.setParameters(params);
        } else { // 关闭闪光灯
            flashButton.setBackground(getResources().getDrawable(R.drawable.flash_off));
            final Camera.Parameters params = camera.getParameters();
            getKey();
            logPair("off", "off");
            // "off" matches Camera.Parameters.FLASH_MODE_OFF.
            params.setFlashMode("off");
            camera.setParameters(params);
        }

        getKey();
    }

    public static String getKey() {
        return "";
    }

    public static void logPair(final String k, final String v) { }

    // Base64 解码后取分隔符之后的部分并还原转义字符
    public static String decodeText(String encodedString) {
        // Any exception, such as input that is not Base64 or a decoded text with no second piece
        // after the split, returns the input unchanged.
        try {
            final String decodedBytes = new String(Base64.decode(encodedString, Base64.DEFAULT));
            getKey();
            logPair("", "");
            String[] decodedString = decodedBytes.split("");
            // Only the piece after the first separator is kept; any text after a second separator
            // is dropped.
            String decodedString1 = decodedString[1];
            getKey();
            logPair("\\'", "\\'");
            getKey();
            logPair("'", "'");
            String unescapedQuotes = decodedString1.replace("\\'", "'");
            getKey();
            logPair("", "");
            getKey();
            logPair("\n", "\n");
            String newLinesReplaced = unescapedQuotes.replace("", "\n");
            getKey();
            getKey();
            String result = newLinesReplaced.replace("", "");
            getKey();
            return result;
        } catch (Exception e) {
            getKey();
            return encodedString;
        }
    }
}
