package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import app.browser.StartupApplication;
import app.browser.WebViewActivity;
import app.config.AppConfig;
import app.dialog.CustomDialog;
import app.dialog.ScanUtils;
import app.download.JsBridge;
import app.download.X5JsBridge;
import app.files.FileExtensions;
import app.state.StateHolder;
import app.ui.FileNameTask;
import app.ui.MessageDialog;
import app.ui2.MediaScanner;

public class DownloadsTest extends AppTest {
    static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
    HttpServer server;
    String base;
    CountDownLatch gate = new CountDownLatch(0);

    @Before
    public void serve() throws Exception {
        ShadowEnvironment.addExternalDir("ext");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            byte[] body = new byte[20000];
            System.arraycopy(PNG, 0, body, 0, 8);
            x.sendResponseHeaders(200, body.length);
            OutputStream out = x.getResponseBody();
            out.write(body, 0, 10000);
            out.flush();
            try {
                gate.await();
            } catch (InterruptedException e) {
            }
            out.write(body, 10000, 10000);
            out.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        gate.countDown();
        server.stop(0);
    }

    static WebView page(WebViewActivity a) {
        return a.x5WebView != null ? (WebView) a.x5WebView.getView() : a.sysWebHolder;
    }

    static String loaded(WebViewActivity a) {
        return shadowOf(page(a)).getLastLoadedUrl();
    }

    static File downloads(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
    }

    static Dialog fileNameDialog(WebViewActivity a, String url) {
        new FileNameTask(a, a, url).run();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void linkDownloadReachesHandleUrlOnBothEngines() {
        String url = base + "/f.zip";
        WebViewActivity a = null;
        for (boolean x5 : new boolean[] {true, false}) {
            AppConfig.useX5 = x5;
            WebViewActivity b = a = start();
            shadowOf(page(a)).getDownloadListener().onDownloadStart(url, "", "", "", 9);
            waitFor(() -> (url + url).equals(loaded(b)));
            assertEquals(a.getString(0x7f0c004b), ShadowToast.getTextOfLatestToast());
        }
        AppConfig.downloadsEnabled = false;
        shadowOf(page(a)).getDownloadListener().onDownloadStart(base + "/g", "", "", "", 9);
        String off = a.getString(0x7f0c003c);
        waitFor(() -> off.equals(ShadowToast.getTextOfLatestToast()));
        idle(100);
        assertEquals(url + url, loaded(a));
    }

    @Test
    public void dataAddressRunsItsEscapedScriptInThePage() {
        WebViewActivity a = start();
        assertTrue(a.handleUrl(a, "data:a;b,c="));
        idle(10);
        String e = "data:a\\u003bb\\u002cc\\u003d";
        assertEquals(e + e, a.x5WebView.getUrl());
    }

    @Test
    public void longPressOnImageGoesThroughHandleUrlOnBothEngines() {
        String url = base + "/i.png";
        for (boolean x5 : new boolean[] {true, false}) {
            AppConfig.useX5 = x5;
            WebViewActivity a = start();
            View view = x5 ? a.x5WebView.getView() : a.sysWebHolder;
            View.OnLongClickListener press = shadowOf(view).getOnLongClickListener();
            shadowOf(page(a)).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, url));
            assertFalse(press.onLongClick(view));
            shadowOf(page(a)).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
            assertTrue(press.onLongClick(view));
            waitFor(() -> (url + url).equals(loaded(a)));
        }
    }

    @Test
    public void confirmedDownloadLandsInDownloadsAndIsOfferedToOpen() throws Exception {
        WebViewActivity a = start();
        String url = base + "/d/pic.png";
        ScanUtils.cacheKeyValue(url, "[attachment; filename=\"offer.png\"]");
        MessageDialog d = (MessageDialog) fileNameDialog(a, url);
        assertEquals(String.format(a.getString(R.string.download_file), "offer.png"), d.htmlContent);
        d.findViewById(R.id.dialog_negative).performClick();
        assertEquals(View.VISIBLE, a.overlayView.getVisibility());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        File f = downloads("offer.png");
        assertEquals(20000, Files.readAllBytes(f.toPath()).length);
        assertEquals(f.getPath(), a.statusView.getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(10);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals("content", open.getData().getScheme());
        assertTrue(open.getData().getPath().endsWith(f.getPath()));
        assertEquals("image/png", open.getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void overlayButtonsStopTheDownload() {
        gate = new CountDownLatch(1);
        WebViewActivity a = start();
        fileNameDialog(a, base + "/slow.bin").findViewById(R.id.dialog_negative).performClick();
        waitFor(() -> "50%".contentEquals(a.statusView.getText()));
        a.rightButton.performClick();
        assertNull(StateHolder.running);
        assertTrue(a.leftButton.isEnabled());
        a.leftButton.performClick();
        waitFor(() -> "50%".contentEquals(a.statusView.getText()));
        a.bottomButton.performClick();
        assertNull(StateHolder.running);
        assertEquals(View.GONE, a.overlayView.getVisibility());
        gate.countDown();
        String failed = a.getString(R.string.download_failed);
        waitFor(() -> failed.contentEquals(a.statusView.getText()) && !downloads("slow.bin").exists());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    static View button(Dialog d, int fromEnd) {
        ViewGroup l = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        return l.getChildAt(l.getChildCount() - fromEnd);
    }

    @Test
    public void missingStorageAccessAsksFirstAndTheDownloadWaits() {
        WebViewActivity a = start();
        shadowOf(a.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                a.getApplicationInfo().uid, a.getPackageName(), AppOpsManager.MODE_IGNORED);
        Dialog d = fileNameDialog(a, base + "/p.png");
        assertTrue(d instanceof CustomDialog);
        assertFalse(a.storagePermissionGranted);
        button(d, 1).performClick();
        idle(10);
        assertFalse(d.isShowing());
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, i.getAction());
        assertEquals("package:" + a.getPackageName(), i.getDataString());
        d = fileNameDialog(a, base + "/p.png");
        button(d, 2).performClick();
        idle(10);
        assertFalse(d.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            assertFalse(a.checkStoragePermission());
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
            d = fileNameDialog(a, base + "/p.png");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        button(d, 1).performClick();
        idle(10);
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(1, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[] {0});
        assertTrue(a.storagePermissionGranted);
    }

    @Test
    public void pageHandsFilesOverThroughBothBridges() throws Exception {
        String data = "data:image/png;base64," + Base64.encodeToString(PNG, Base64.NO_WRAP);
        File named = new File(".pnga.png..pngp.pngn.pngg.png");
        for (boolean x5 : new boolean[] {true, false}) {
            AppConfig.useX5 = x5;
            WebViewActivity a = start();
            Object bridge = shadowOf(page(a)).getJavascriptInterface("android");
            Method down = bridge.getClass().getMethod("down", String.class, String.class);
            try {
                down.invoke(bridge, data, "a.png");
                assertArrayEquals(PNG, Files.readAllBytes(named.toPath()));
                assertFalse(new File("a.png").exists());
                assertEquals(a.getString(R.string.file_path_notification, named.getPath()), ShadowToast.getTextOfLatestToast());
                assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(named.getPath()));
                int toasts = ShadowToast.shownToastCount();
                down.invoke(bridge, data, "../x.png");
                assertEquals(toasts + 1, ShadowToast.shownToastCount());
                assertEquals("", ShadowToast.getTextOfLatestToast());
                assertFalse(new File("../x.png").exists());
                down.invoke(bridge, data, "");
                assertEquals(toasts + 2, ShadowToast.shownToastCount());
                assertEquals("", ShadowToast.getTextOfLatestToast());
            } finally {
                named.delete();
                new File("a.png").delete();
            }
            String first = x5 ? X5JsBridge.decodeSplitText("7p+IZMSDYWLEg3RydWVhYsSDYmLEhQ==")
                    : JsBridge.decodeString("w7jlaDPWsEimoLU1hdXms3sCphBIk6xFftIE");
            String second = x5 ? X5JsBridge.decodeSplitText("x5oNurUFXIDUr4OkmFHeZJMYf7MTgvFK")
                    : JsBridge.decodeString("YciysZJQxFdgqDThEOkwUvF7c4kSy7DVdBSA");
            Method getSource = bridge.getClass().getMethod("getSource", String.class);
            StartupApplication.enabled = false;
            getSource.invoke(bridge, "other");
            assertFalse(StartupApplication.enabled);
            getSource.invoke(bridge, first);
            assertTrue(StartupApplication.enabled);
            getSource.invoke(bridge, second);
            assertFalse(StartupApplication.enabled);
        }
    }

    @Test
    public void fileNameDerivation() {
        WebViewActivity a = start();
        String f = a.getString(R.string.download_file);
        String[][] cases = {
                {"http://h/a/Pic.JPG?x=1", "pic.jpg"},
                {"http://h/img?id=5&t=.png", "fb813c340985104afacad0a308.png"},
                {"http://h/v/clip.mp4?t=1", "clip.mp4"},
                {"http://h/dir/file", "file"},
                {"http://h/0123456789012345678901234567890123456789.gif", "45678901234567890123456789.gif"},
                {"http://h/long", "..456789012345678901234567890123456789.bin"},
        };
        ScanUtils.cacheKeyValue("http://h/long", "xxxxxxxxxx0123456789012345678901234567890123456789.bin");
        for (String[] c : cases) {
            assertEquals(c[0], String.format(f, c[1]), ((MessageDialog) fileNameDialog(a, c[0])).htmlContent);
        }
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.dialog_positive).performClick();
        assertFalse(d.isShowing());
        assertNotEquals(View.VISIBLE, a.overlayView.getVisibility());
    }

    @Test
    public void cacheKeepsTheFirstOfferedName() {
        ScanUtils.cacheKeyValue("k", "[attachment; filename=\"a b.txt\"]");
        ScanUtils.cacheKeyValue("k", "[attachment; filename=c.txt]");
        ScanUtils.cacheKeyValue("j", "[inline]");
        assertEquals("a b.txt", ScanUtils.cache.get("k"));
        assertEquals("[inline]", ScanUtils.cache.get("j"));
    }

    @Test
    public void extensionFromLeadingBytes() throws Exception {
        File f = File.createTempFile("sig", null);
        String[][] cases = {{"\u0089PNG", "png"}, {"\u00ff\u00d8\u00ff\u00e0", "jpg"}, {"GIF89a", "gif"}, {"BM", "bmp"},
                {"%PDF-1", "pdf"}, {"PK\u0003\u0004", "zip"}, {"ID3", "mp3"}, {"PK", "bin"}, {"", "bin"}};
        for (String[] c : cases) {
            Files.write(f.toPath(), c[0].getBytes("ISO-8859-1"));
            assertEquals(c[0], c[1], FileExtensions.getExtension(f));
        }
        f.delete();
        assertEquals("bin", FileExtensions.getExtension(f));
    }

    @Test
    public void mimeTypeFromTheName() {
        assertEquals("image/png", MediaScanner.getMimeType(new File("d/A.PNG")));
        assertEquals("video/mp4", MediaScanner.getMimeType(new File("x.y.mp4")));
        assertEquals("*/*", MediaScanner.getMimeType(new File("README")));
    }
}
