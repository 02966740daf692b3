/*
 * Drives WebViewActivity through browsing in Robolectric: the address bar, toolbar buttons, page
 * client callbacks for both the X5 and the system web view, back and exit handling,
 * pull-to-refresh, long-press blocking and EventBus messages. Each test starts from AppConfig
 * defaults through AppTest and changes the settings it needs before start(). It then reads results
 * from views, shadows, toasts and started intents. The Scripts shadow records javascript instead
 * of running it, so tests can check what the page was given.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.browser.StartupApplication;
import app.browser.WebViewActivity;
import app.config.AppConfig;
import app.dialog.TextHolder;
import app.download.BrowserChromeClient;
import app.ui.BrowserWebViewClient;
import app.ui.ConsumeLongClickListener;
import app.ui.MessageDialog;
import app.ui.TabWebViewClient;

@Config(shadows = BrowsingTest.Scripts.class)
public class BrowsingTest extends AppTest {
    static final String A = "http://127.0.0.1:8080/a", B = "http://127.0.0.1:8080/b";

    @Implements(WebView.class)
    public static class Scripts extends ShadowWebView {
        /**
         * The list is static and shared by all tests, so each test clears it before the calls it
         * checks.
         */
        static List<String> run = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            run.add(script);
        }
    }

    static void click(WebViewActivity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Returns the shadow of the X5 wrapper's inner android WebView, which holds its history and
     * reload counts.
     */
    static ShadowWebView inner(WebViewActivity a) {
        return shadowOf((WebView) a.x5WebView.getView());
    }

    @Test
    public void addressBar() {
        WebViewActivity a = start();
        a.urlInput.setText(A);
        // Enter in the address field loads the field's text.
        a.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(A, a.x5WebView.getUrl());
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        a.urlInput.requestFocus();
        // Focusing the field empties it for typing.
        assertEquals("", a.urlInput.getText().toString());
        imm.showSoftInput(a.urlInput, 0);
        a.urlInput.clearFocus();
        // Losing focus shows the first 15 characters of A followed by three dots, and hides the
        // soft keyboard that was shown just before.
        assertEquals("http://127.0.0...", a.urlInput.getText().toString());
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void toolbar() {
        WebViewActivity a = start();
        // Two history entries let back and forward be tested without loading real pages.
        inner(a).pushEntryToHistory(A);
        inner(a).pushEntryToHistory(B);
        click(a, R.id.back);
        assertEquals(A, a.x5WebView.getUrl());
        click(a, R.id.forward);
        assertEquals(B, a.x5WebView.getUrl());
        click(a, R.id.home);
        assertEquals(a.currentUrl, a.x5WebView.getUrl());
        click(a, R.id.menu);
        // The button with id menu reloads the page, and the shadow counts that reload once.
        assertEquals(1, inner(a).getReloadInvocations());
        a.x5WebView.getWebViewClient().onPageFinished(a.x5WebView, a.currentUrl);
        // After a finished page, back shows at full alpha 255 since history lies behind, and
        // forward is dimmed to 120 with nothing ahead.
        assertEquals(255, a.backButton.getImageAlpha());
        assertEquals(120, a.forwardButton.getImageAlpha());
        // Zeroing the last back-press time makes this click count as a first press, which shows
        // the press-again toast instead of exiting.
        WebViewActivity.lastBackPressTime = 0;
        click(a, R.id.refresh);
        assertEquals(a.getString(R.string.press_again), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageEventsX5() {
        // Both settings must be set before start() so that the clients pick them up.
        AppConfig.injectedScript = "init()";
        AppConfig.allowedUrlParts = "127.0.0.1";
        WebViewActivity a = start();
        Scripts.run.clear();
        TabWebViewClient client = (TabWebViewClient) a.x5WebView.getWebViewClient();
        client.onPageFinished(a.x5WebView, a.currentUrl);
        // onPageFinished runs the injected script and queues message 0 on uiHandler.
        assertEquals("init()", Scripts.run.get(0));
        assertTrue(a.uiHandler.hasMessages(0));
        // An address outside the allowed parts and a tel: link are both taken out of the web view
        // and handed to another activity.
        outside(a, "http://other.test/", url -> client.shouldOverrideUrlLoading(a.x5WebView, url));
        outside(a, "tel:123", url -> client.shouldOverrideUrlLoading(a.x5WebView, url));
        assertFalse(client.shouldOverrideUrlLoading(a.x5WebView, A));

        BrowserChromeClient chrome = (BrowserChromeClient) a.x5WebView.getWebChromeClient();
        idle(500);
        // With no real progress reported, the bar climbs to 95 within 500 ms and stays there until
        // the page reports 100.
        assertEquals(95, a.loadProgress.getProgress());
        chrome.onProgressChanged(a.x5WebView, 100);
        idle(200);
        assertEquals(100, a.loadProgress.getProgress());
        // At 100 the bar fills and is hidden after the next 200 ms.
        assertEquals(View.GONE, a.loadProgress.getVisibility());
        chrome.onReceivedTitle(a.x5WebView, "Page");
        // A received title replaces the address shown in the field.
        assertEquals("Page", a.urlInput.getText().toString());
        assertEquals("", a.x5WebView.getUrl());
    }

    @Test
    public void pageEventsSystem() {
        // The same checks, run against the system WebView.
        AppConfig.useX5 = false;
        AppConfig.injectedScript = "init()";
        AppConfig.allowedUrlParts = "127.0.0.1";
        WebViewActivity a = start();
        Scripts.run.clear();
        BrowserWebViewClient client = (BrowserWebViewClient) shadowOf(a.sysWebHolder).getWebViewClient();
        client.onPageFinished(a.sysWebHolder, a.currentUrl);
        assertEquals("init()", Scripts.run.get(0));
        assertTrue(a.uiHandler.hasMessages(0));
        // With no history, the back arrow starts dimmed at 120.
        assertEquals(120, a.backButton.getImageAlpha());
        outside(a, "http://other.test/", url -> client.shouldOverrideUrlLoading(a.sysWebHolder, url));
        assertFalse(client.shouldOverrideUrlLoading(a.sysWebHolder, A));
        // tel: handling is checked through openIntentUri directly, which starts an activity with
        // the number as its data.
        WebViewActivity.openIntentUri(a, "tel:123");
        assertEquals("tel:123", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void progressFollowsEachPageSystem() {
        AppConfig.useX5 = false;
        WebViewActivity a = start();
        android.webkit.WebViewClient client = shadowOf(a.sysWebHolder).getWebViewClient();
        android.webkit.WebChromeClient chrome = shadowOf(a.sysWebHolder).getWebChromeClient();
        for (String url : new String[]{A, B}) {
            if (url.equals(B)) {
                // Navigating to B is kept in place and restarts the simulated progress, which
                // again reaches 95 within 500 ms before the page starts.
                assertFalse(client.shouldOverrideUrlLoading(a.sysWebHolder, B));
                idle(500);
                assertEquals(95, a.loadProgress.getProgress());
            }
            client.onPageStarted(a.sysWebHolder, url, null);
            // Each started page shows its address in the field, a mid-load progress shows the bar,
            // and the finished page hides the bar and shows the page title.
            assertEquals(url, a.urlInput.getText().toString());
            chrome.onProgressChanged(a.sysWebHolder, 50);
            assertEquals(View.VISIBLE, a.loadProgress.getVisibility());
            client.onPageFinished(a.sysWebHolder, url);
            assertEquals(View.GONE, a.loadProgress.getVisibility());
            assertEquals(a.sysWebHolder.getTitle(), a.urlInput.getText().toString());
        }
    }

    private static void outside(WebViewActivity a, String url, WebViewClientCall call) {
        // Registers one resolvable activity, inside this app's own application, for an intent with
        // empty action and category. It then checks that the override returns true and starts an
        // activity carrying url.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "browser.pkg";
        info.activityInfo.name = "Browser";
        info.activityInfo.applicationInfo = a.getApplicationInfo();
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent("").addCategory(""), info);
        assertTrue(call.shouldOverride(url));
        assertEquals(url, shadowOf(a).getNextStartedActivity().getDataString());
    }

    interface WebViewClientCall {
        boolean shouldOverride(String url);
    }

    @Test
    public void backAndExit() {
        WebViewActivity a = start();
        inner(a).pushEntryToHistory(A);
        inner(a).pushEntryToHistory(B);
        // With history behind, back navigates to the previous page instead of exiting.
        a.onBackPressed();
        assertEquals(A, a.x5WebView.getUrl());
        inner(a).setCanGoBack(false);
        AppConfig.confirmExit = true;
        // With no history and confirmExit on, back opens a MessageDialog, and its negative button
        // only closes it.
        a.onBackPressed();
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_negative).performClick();
        assertFalse(dialog.isShowing());
        a.onBackPressed();
        MessageDialog confirm = (MessageDialog) ShadowDialog.getLatestDialog();
        // The positive button exits, which AppTest's security manager turns into ExitCalled.
        assertThrows(ExitCalled.class, () -> confirm.positiveListener.onClick(confirm, 0));
        AppConfig.confirmExit = false;
        WebViewActivity.lastBackPressTime = 0;
        // Without confirmation, the first back press shows the press-again toast and a second
        // press right after it exits.
        a.onBackPressed();
        assertEquals(a.getString(R.string.press_again), ShadowToast.getTextOfLatestToast());
        assertThrows(ExitCalled.class, a::onBackPressed);
    }

    @Test
    public void pullToRefresh() throws Exception {
        AppConfig.pullToRefresh = true;
        // Runs once per engine; each start() builds a new activity that reads the engine setting.
        for (boolean x5 : new boolean[]{true, false}) {
            AppConfig.useX5 = x5;
            WebViewActivity a = start();
            PtrFrameLayout frame = a.findViewById(x5 ? R.id.x5_refresh : R.id.system_refresh);
            assertEquals(View.VISIBLE, frame.getVisibility());
            // The web view in use sits inside the visible refresh frame for that engine.
            assertSame(a.findViewById(x5 ? R.id.x5_refresh_web : R.id.system_refresh_web), a.webHost);
            // mPtrHandler is private in PtrFrameLayout, so it is read by reflection; passing null
            // only reads it.
            PtrHandler handler = (PtrHandler) field(frame, "mPtrHandler", null);
            assertTrue(handler.checkCanDoRefresh(frame, a.webHost, null));
            // Puts the frame into its loading state with a start time one second in the past, so
            // the frame treats the load as already a second old.
            field(frame, "mStatus", PtrFrameLayout.PTR_STATUS_LOADING);
            field(frame, "mLoadingStartTime", System.currentTimeMillis() - 1000);
            handler.onRefreshBegin(frame);
            // Beginning a refresh reloads the page once.
            assertEquals(1, shadowOf(x5 ? (WebView) a.x5WebView.getView() : a.sysWebHolder).getReloadInvocations());
            idle(900);
            // The frame is still refreshing at 900 ms and done by 1100 ms, so completion lands in
            // between.
            assertTrue(frame.isRefreshing());
            idle(200);
            assertFalse(frame.isRefreshing());
        }
    }

    /**
     * Reads a private PtrFrameLayout field, setting it first when value isn't null; because of
     * that, this helper can't write null.
     */
    static Object field(PtrFrameLayout frame, String name, Object value) throws Exception {
        Field f = PtrFrameLayout.class.getDeclaredField(name);
        f.setAccessible(true);
        if (value != null) {
            f.set(frame, value);
        }
        return f.get(frame);
    }

    @Test
    public void longPressOff() {
        AppConfig.longPressEnabled = false;
        WebViewActivity a = start();
        // With longPressEnabled off, the X5 view's inner view gets a ConsumeLongClickListener that
        // reports every long press as handled.
        View.OnLongClickListener listener = shadowOf(a.x5WebView.getView()).getOnLongClickListener();
        assertTrue(listener instanceof ConsumeLongClickListener);
        assertTrue(listener.onLongClick(a.x5WebView.getView()));
        // The clipboard service's name is a hidden blank: clearClipboard finds no service
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText("secret");
        // Waits out the 2000 ms that RepeatingTask leaves between clipboard clearings.
        idle(2000);
        assertEquals("secret", clip.getText().toString());
    }

    @Test
    public void events() {
        WebViewActivity a = start();
        // A TextHolder with code 33221 loads its label in the page.
        TextHolder load = new TextHolder(33221);
        load.label = A;
        EventBus.getDefault().post(load);
        assertEquals(A, a.x5WebView.getUrl());
        // With StartupApplication.enabled set, code 332341 locks the screen to portrait within 100
        // ms.
        StartupApplication.enabled = true;
        EventBus.getDefault().post(new TextHolder(332341));
        idle(100);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        ActivityController<WebViewActivity> gone = Robolectric.buildActivity(WebViewActivity.class).setup();
        // A second activity taken through to destroy must leave EventBus. It is not in AppTest's
        // started list, so this checks the activity's own cleanup.
        gone.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(gone.get()));
    }
}
