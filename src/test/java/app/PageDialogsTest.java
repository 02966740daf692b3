/*
 * Drives the page-facing chrome client of a started WebViewActivity through its dialog,
 * permission, file-chooser and fullscreen callbacks, and checks what reaches the page. Each test
 * fires a callback, then works the latest shown dialog or started activity through the small
 * helpers here. The page-side stubs log their outcomes into the shared seen list, and most tests
 * compare that list with an exact expected sequence. File choosers are exercised on both the X5
 * view and the system WebView.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.browser.WebViewActivity;
import app.config.AppConfig;
import app.dialog.CustomDialog;
import app.download.BrowserChromeClient;
import app.ui.MessageDialog;

public class PageDialogsTest extends AppTest {
    /**
     * Outcomes in arrival order; comparing the whole list means an extra or missing callback fails
     * the test, and JUnit gives each test method a fresh list.
     */
    final List<Object> seen = new ArrayList<>();

    /**
     * Casts the client of the X5 view, so it needs an activity started with that engine;
     * fileUploadSystem reads the system view's client instead.
     */
    static BrowserChromeClient chrome(WebViewActivity a) {
        return (BrowserChromeClient) a.x5WebView.getWebChromeClient();
    }

    /**
     * The cast fails the test if the newest dialog is of any other type.
     */
    static MessageDialog dialog() {
        return (MessageDialog) ShadowDialog.getLatestDialog();
    }

    static void press(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    /**
     * A stub that logs which of its two methods the dialog called, so a test can tell which button
     * resolved the script dialog.
     */
    JsResult result() {
        return new JsResult() {
            public void cancel() {
                seen.add("cancel");
            }

            public void confirm() {
                seen.add("confirm");
            }
        };
    }

    @Test
    public void alertAndConfirm() {
        WebViewActivity a = start();
        chrome(a).onJsAlert(a.x5WebView, "", "Hello", result());
        assertEquals("Hello", ((TextView) dialog().findViewById(R.id.dialog_html)).getText().toString());
        press(dialog(), R.id.dialog_positive);
        chrome(a).onJsConfirm(a.x5WebView, "", "Sure?", result());
        assertEquals("Sure?", dialog().htmlContent);
        press(dialog(), R.id.dialog_negative);
        assertEquals(Arrays.asList("confirm", "cancel"), seen);
        assertFalse(dialog().isShowing());
        MessageDialog.showError(a, "boom");
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("boom", shadowOf(error).getMessage().toString());
        // A type below FIRST_SYSTEM_WINDOW means the error dialog is an ordinary application
        // window, not a system overlay.
        assertTrue(error.getWindow().getAttributes().type < LayoutParams.FIRST_SYSTEM_WINDOW);
    }

    @Test
    public void geolocation() {
        WebViewActivity a = start();
        // Joins the three arguments into one entry; origin "o", allow true and retain false give
        // "otruefalse".
        GeolocationPermissionsCallback callback = (origin, allow, retain) -> seen.add(origin + allow + retain);
        chrome(a).onGeolocationPermissionsShowPrompt("o", callback);
        assertTrue(dialog().htmlContent.contains("127.0.0.1"));
        press(dialog(), R.id.dialog_positive);
        // The positive button must report nothing to the page; the second prompt's negative button
        // must send allow true with retain false.
        assertTrue(seen.isEmpty());
        chrome(a).onGeolocationPermissionsShowPrompt("o", callback);
        press(dialog(), R.id.dialog_negative);
        assertEquals(Arrays.asList("otruefalse"), seen);
    }

    @Test
    public void pagePermission() throws Exception {
        WebViewActivity a = start();
        PermissionRequest request = new PermissionRequest() {
            public Uri getOrigin() {
                return null;
            }

            public String[] getResources() {
                return new String[]{RESOURCE_VIDEO_CAPTURE};
            }

            public void grant(String[] resources) {
                // Logs the resource only when called on the main looper, otherwise "off main", so
                // the entry shows which thread granted it.
                seen.add(Looper.myLooper() == Looper.getMainLooper() ? resources[0] : "off main");
            }

            public void deny() {
            }
        };
        // The request arrives on a background thread that is joined first; seen stays empty until
        // the main looper runs, so the grant has to be posted rather than made inline.
        Thread page = new Thread(() -> chrome(a).onPermissionRequest(request));
        page.start();
        page.join();
        assertTrue(seen.isEmpty());
        idle(10);
        assertEquals(Arrays.asList(PermissionRequest.RESOURCE_VIDEO_CAPTURE), seen);
    }

    /**
     * Chooser entries are the children of the content view's first child; 0 starts the camera with
     * request 11, 1 a picker with request 10000, and 2 answers the page with null.
     */
    static void item(int which) {
        CustomDialog menu = (CustomDialog) ShadowDialog.getLatestDialog();
        ViewGroup list = (ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, list.getChildCount());
        list.getChildAt(which).performClick();
    }

    /**
     * Replies with -1, Activity.RESULT_OK, and returns the sent request so the caller can inspect
     * its intent.
     */
    IntentForResult answer(WebViewActivity a, int request, Intent data) {
        IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(request, sent.requestCode);
        shadowOf(a).receiveResult(sent.intent, -1, data);
        return sent;
    }

    @Test
    public void fileUploadX5() {
        WebViewActivity a = start();
        Uri picked = Uri.parse("content://files/1");
        chrome(a).onShowFileChooser(a.x5WebView, v -> seen.add(v == null ? null : v[0]), null);
        item(0);
        // The camera reply carries no data; the page must still get pendingImageUri, the content
        // URI the activity passed as EXTRA_OUTPUT.
        IntentForResult photo = answer(a, 11, null);
        assertEquals("content", a.pendingImageUri.getScheme());
        assertEquals(a.pendingImageUri, photo.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        chrome(a).onShowFileChooser(a.x5WebView, v -> seen.add(v == null ? null : v[0]), null);
        item(1);
        answer(a, 10000, new Intent().setData(picked));
        // The older entry point hands its callback a single Uri, not an array.
        chrome(a).openFileChooser(v -> seen.add(v), "", "");
        item(2);
        chrome(a).onShowFileChooser(a.x5WebView, v -> seen.add(v), null);
        // Cancelling the chooser must also answer null once the looper has run, giving the fourth
        // list entry.
        ShadowDialog.getLatestDialog().cancel();
        idle(10);
        assertEquals(Arrays.asList(a.pendingImageUri, picked, null, null), seen);
    }

    @Test
    public void fileUploadSystem() {
        // Set before start so the activity builds the system WebView.
        AppConfig.useX5 = false;
        WebViewActivity a = start();
        android.webkit.WebChromeClient client = shadowOf(a.sysWebHolder).getWebChromeClient();
        client.onShowFileChooser(a.sysWebHolder, v -> seen.add(v == null ? null : v[0]), null);
        item(0);
        answer(a, 11, null);
        client.onShowFileChooser(a.sysWebHolder, v -> seen.add(v == null ? null : v[0]), null);
        item(1);
        answer(a, 10000, new Intent().setData(Uri.parse("content://files/2")));
        client.onShowFileChooser(a.sysWebHolder, v -> seen.add(v), null);
        item(2);
        assertEquals(Arrays.asList(a.pendingImageUri, Uri.parse("content://files/2"), null), seen);
    }

    @Test
    public void fullscreenVideo() {
        AppConfig.orientation = "portrait";
        WebViewActivity a = start();
        int startOrientation = a.getRequestedOrientation();
        BrowserChromeClient chrome = chrome(a);
        View video = new FrameLayout(a);
        chrome.onShowCustomView(video, () -> seen.add("hidden"));
        // The video view is attached straight to the decor view while both bars are hidden.
        assertSame(a.getWindow().getDecorView(), video.getParent());
        assertEquals(View.GONE, a.findViewById(R.id.top_bar).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.bottom_bar).getVisibility());
        PopupWindow popup = a.menuPopup;
        assertTrue(popup.isShowing());
        idle(600);
        // After 600 ms the activity requests orientation 0, SCREEN_ORIENTATION_LANDSCAPE; the
        // popup buttons switch between 1, portrait, and 0.
        assertEquals(0, a.getRequestedOrientation());
        popup.getContentView().findViewById(R.id.popup_portrait).performClick();
        assertEquals(1, a.getRequestedOrientation());
        popup.getContentView().findViewById(R.id.popup_landscape).performClick();
        assertEquals(0, a.getRequestedOrientation());
        // The popup closes by itself within 3000 ms of idle time.
        idle(3000);
        assertFalse(popup.isShowing());
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(Arrays.asList("hidden"), seen);
        // Leaving fullscreen detaches the view, runs its callback exactly once and goes back to
        // portrait.
        assertEquals(1, a.getRequestedOrientation());
        assertEquals(View.VISIBLE, a.findViewById(R.id.top_bar).getVisibility());

        chrome.onShowCustomView(new FrameLayout(a), () -> { });
        // The back key also leaves fullscreen and restores the orientation the activity started
        // with.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(startOrientation, a.getRequestedOrientation());
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_bar).getVisibility());
        View loading = chrome.getVideoLoadingProgressView();
        assertNotNull(loading);
        // The loading view is created once and the same object is returned on later calls.
        assertSame(loading, chrome.getVideoLoadingProgressView());
    }
}
