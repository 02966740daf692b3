/*
 * Covers what WebViewActivity applies as it starts, each part switched on through AppConfig: a
 * notice dialog, the privacy screen and its links, runtime permission requests and the Umeng init
 * that follows them, window flags and orientation, a once-a-day update check against a local HTTP
 * server, and activation expiry. Preference keys and permission names come from the app's
 * decoders, held in BLANK or decoded inline, so expectations follow the app. Umeng init is counted
 * by ShadowLog entries under the tag UMConfigure.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.browser.UrlCodec;
import app.browser.WebViewActivity;
import app.config.AppConfig;
import app.dialog.UpdateChecker;
import app.dialog.ValueCache;
import app.ui.ButtonClickListener;

public class StartupChecksTest extends AppTest {
    /**
     * Used as the stored activation date key and as every expected permission name.
     */
    private static final String BLANK = UrlCodec.decodeUrl(WebViewActivity.decodeText(""));

    @Test
    public void noticeOpensItsAddressClosesOrExits() {
        // The positive button opens noticeUrl through a VIEW intent; the negative one closes a
        // dismissible notice, and once noticeDismissible is false it exits instead.
        AppConfig.showNotice = true;
        AppConfig.noticeMessage = "Read me";
        AppConfig.noticeUrl = "http://127.0.0.1:8080/notice";
        WebViewActivity a = start();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Read me", shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(AppConfig.noticeUrl, view.getDataString());
        // Shown again so its negative button can be tested after the positive click.
        d.show();
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(d.isShowing());

        AppConfig.noticeDismissible = false;
        start();
        AlertDialog strict = ShadowAlertDialog.getLatestAlertDialog();
        assertThrows(ExitCalled.class, () -> {
            strict.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle(0);
        });
    }

    @Test
    public void privacyScreenViews() {
        // ValueCache.values is static, so an answer left by another test would change what
        // onCreate reads.
        ValueCache.values.clear();
        AppConfig.umengAppKey = "key";
        WebViewActivity a = start();
        // With blank hidden strings onCreate reads every answer as given: it never shows the frame
        assertEquals(View.GONE, a.privacyFrame.getVisibility());
        // Loading another page first lets the startsWith check prove that agreeing loads the home
        // page again.
        a.x5WebView.loadUrl("http://127.0.0.1:8080/other");
        // Cleared so exactly one UMConfigure entry, from the agree click, is counted.
        ShadowLog.clear();
        a.findViewById(R.id.privacy_agree).performClick();
        String key = UrlCodec.decodeUrl(ButtonClickListener.decodeString(""));
        String answer = ButtonClickListener.decodeString("");
        // The answer is stored both in the cache and in the preferences file of that name, under
        // the same key.
        assertEquals(answer, ValueCache.values.get(key));
        assertEquals(answer, a.getSharedPreferences(key, 0).getString(key, null));
        assertTrue(a.x5WebView.getUrl().startsWith(AppConfig.homeUrl + "?"));
        assertEquals(1, ShadowLog.getLogsForTag("UMConfigure").size());

        a.findViewById(R.id.privacy_disagree).performClick();
        assertEquals(a.getString(R.string.privacy_refused), ShadowToast.getTextOfLatestToast());

        // Both links open the web frame and load the same decoded value used as the key in the
        // system web view; the close button hides the frame again.
        for (int link : new int[]{R.id.privacy_link_one, R.id.privacy_link_two}) {
            a.findViewById(link).performClick();
            assertEquals(View.VISIBLE, a.webFrame.getVisibility());
            assertEquals(key, shadowOf(a.systemWebView).getLastLoadedUrl());
            a.findViewById(R.id.web_frame_close).performClick();
            assertEquals(View.GONE, a.webFrame.getVisibility());
        }
    }

    @Test
    public void permissionsAskedForTurnedOnGroupsNotYetGranted() {
        AppConfig.requestPermissions = true;
        AppConfig.permissionFlags = "true,false,true,true";
        AppConfig.umengAppKey = "key";
        WebViewActivity a = start();
        // location 2 + microphone 1 + storage 2 names, all hidden blank strings
        assertArrayEquals(new String[]{BLANK, BLANK, BLANK, BLANK, BLANK},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
        assertEquals(1, ShadowLog.getLogsForTag("UMConfigure").size());

        ShadowLog.clear();
        AppConfig.umengAppKey = "";
        // All five requested names equal BLANK, so granting that one name covers them all: no
        // request, and with an empty key no Umeng init.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BLANK);
        WebViewActivity granted = start();
        assertNull(shadowOf(granted).getLastRequestedPermission());
        assertTrue(ShadowLog.getLogsForTag("UMConfigure").isEmpty());
    }

    @Test
    public void windowSettings() {
        WebViewActivity plain = start();
        // A default start sets none of these three flags and leaves orientation unspecified.
        int checked = LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_KEEP_SCREEN_ON | LayoutParams.FLAG_SECURE;
        assertEquals(0, plain.getWindow().getAttributes().flags & checked);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, plain.getRequestedOrientation());

        AppConfig.fullscreen = true;
        AppConfig.statusBarColor = "#123456";
        AppConfig.orientation = "portrait";
        AppConfig.allowScreenshots = false;
        WebViewActivity a = start();
        // All three flags are set at once; FLAG_SECURE is what blocks screenshots.
        assertEquals(checked, a.getWindow().getAttributes().flags & checked);
        assertEquals(LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                a.getWindow().getAttributes().layoutInDisplayCutoutMode);
        assertEquals(Color.parseColor("#123456"), a.getWindow().getStatusBarColor());
        // The portrait name is a hidden blank string: any other value asks for landscape
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
    }

    @Test
    public void updateCheckFetchesOnceADayUnlessForced() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system pick a free port; the handler counts each request and returns a
        // body starting with a byte order mark.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            byte[] body = "\uFEFF<update><version>99</version></update>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            AppConfig.checkUpdate = true;
            AppConfig.updateUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/update.xml";
            String name = UrlCodec.decodeUrl(UpdateChecker.decodeText(""));
            // Today's date, in the default date format, stored under the decoded name, marks the
            // check as done today, so a plain start makes no request; the sleep leaves time for a
            // fetch that should not happen.
            RuntimeEnvironment.getApplication().getSharedPreferences(name, 0).edit()
                    .putString(name, DateFormat.getDateInstance().format(new Date())).commit();
            start();
            Thread.sleep(1000);
            assertEquals(0, hits.get());

            // Forcing ignores the stored date, so exactly one request arrives.
            AppConfig.forceUpdate = true;
            start();
            waitFor(() -> hits.get() == 1);
            // The sleep and idle let the response be parsed and any posted dialog reach the main
            // looper.
            Thread.sleep(1000);
            idle(0);
            // The blank tag names end the check after the parse: no dialog
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void activationExpiryAndNoticeLetNobodyPast() {
        AppConfig.activationEnabled = true;
        // getPreferences(0) uses the local class name: the full one, as the package is app.webshell
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(WebViewActivity.class.getName(), 0);
        // A past date makes the stored activation expired, which shows a dialog that cannot be
        // cancelled.
        prefs.edit().putString(BLANK, "1/1/2000").commit();
        WebViewActivity a = start();
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(expired.isShowing());
        assertFalse(shadowOf(expired).isCancelable());
        // Its button's label is a blank hidden string, so Android hides it; a click still works
        assertEquals(View.GONE, expired.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // The click replaces the expiry dialog with a different, non-cancelable activation notice.
        expired.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(expired, notice);
        assertEquals(a.getString(R.string.activation_title), shadowOf(notice).getTitle().toString());
        assertFalse(shadowOf(notice).isCancelable());

        // With a future date one toast shows, yet the activation notice still appears.
        prefs.edit().putString(BLANK, "1/1/2999").commit();
        WebViewActivity later = start();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(later.getString(R.string.activation_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
