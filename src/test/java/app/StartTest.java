/*
 * Checks how WebViewActivity chooses and loads its first page: the start page countdown, taps that
 * skip it, the X5 or system web view, addresses from VIEW intents, several comma-separated home
 * addresses, and the activation notice. Expected addresses are rebuilt with query(), which joins
 * the identifiers the activity appends. Activities from startEarly are kept so the @After method
 * can unregister them from the process-wide default EventBus.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import app.browser.UrlCodec;
import app.browser.WebViewActivity;
import app.config.AppConfig;
import app.dialog.UiUtils;

public class StartTest extends AppTest {
    /**
     * Activities registered on the default EventBus by startEarly, unregistered after each test.
     */
    private final List<WebViewActivity> early = new ArrayList<>();

    /** Starts WebViewActivity and stops 100 ms in: engine built, countdown running. */
    private WebViewActivity startEarly() {
        // setup() runs create, start and resume; idle(100) then moves the clock 100 ms, before the
        // first countdown tick.
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        early.add(a);
        idle(100);
        return a;
    }

    @After
    public void leave() {
        early.forEach(EventBus.getDefault()::unregister);
    }

    /** The query loadStartUrl adds: a hidden name, then the raw id its blank hash name leaves. */
    private static String query(WebViewActivity a) {
        String blank = UrlCodec.decodeUrl(WebViewActivity.decodeText(""));
        // Joined with no separators: the decoded name, the secure setting read under that same
        // name, the package name, then Build.SERIAL.
        return blank + Settings.Secure.getString(a.getContentResolver(), blank) + a.getPackageName() + Build.SERIAL;
    }

    @Test
    public void startPageCountsDownThenLoadsHomeInX5() {
        WebViewActivity a = startEarly();
        assertEquals(View.VISIBLE, a.hintView.getVisibility());
        // At 100 ms the count shows 2, at 1100 ms it shows 1 with nothing loaded yet, and by 4100
        // ms the home page with its query has loaded.
        assertEquals("2", a.hintView.getText().toString());
        idle(1000);
        assertEquals("1", a.hintView.getText().toString());
        assertNull(a.x5WebView.getUrl());
        idle(3000);
        assertEquals(AppConfig.homeUrl + "?" + query(a), a.x5WebView.getUrl());
    }

    @Test
    public void systemViewLoadsHome() {
        // With the X5 engine off no X5 view exists, so the address is read from the system web
        // view's shadow.
        AppConfig.useX5 = false;
        WebViewActivity a = start();
        assertNull(a.x5WebView);
        assertEquals(AppConfig.homeUrl + "?" + query(a), shadowOf(a.sysWebHolder).getLastLoadedUrl());
    }

    @Test
    public void tapOnStartImageOrCountdownLoadsAtOnce() {
        // Each target gets a fresh activity 100 ms in; a tap loads the home page without any
        // further idling.
        for (int id : new int[]{R.id.start_image, R.id.hint}) {
            WebViewActivity a = startEarly();
            a.findViewById(id).performClick();
            assertEquals(AppConfig.homeUrl + "?" + query(a), a.x5WebView.getUrl());
        }
    }

    @Test
    public void intentAddressLoadedInsteadAndLaterIntents() {
        // An intent address loads as given, without the query; a later intent replaces it, but a
        // tel: address is ignored and the previous page stays.
        WebViewActivity a = start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8080/a")));
        assertEquals("http://127.0.0.1:8080/a", a.x5WebView.getUrl());
        a.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8080/b")));
        assertEquals("http://127.0.0.1:8080/b", a.x5WebView.getUrl());
        a.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:1")));
        assertEquals("http://127.0.0.1:8080/b", a.x5WebView.getUrl());
    }

    @Test
    public void activationNoticeShowsDeviceIdAndOnlyExits() {
        AppConfig.activationEnabled = true;
        Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "dev42");
        WebViewActivity a = start();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals("dev42", UiUtils.getDeviceId(a));
        assertTrue(shadowOf(d).getMessage().toString().contains("dev42"));
        assertFalse(shadowOf(d).isCancelable());
        // Only the negative button stays visible, and its click ends in ExitCalled.
        assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        assertThrows(ExitCalled.class, () -> {
            d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle(0);
        });
    }

    @Test
    public void startRules() {
        // Several addresses: one is picked; a query already there gets "&"; bad intent data is ignored
        String one = "http://127.0.0.1:1/?a=1", two = "http://127.0.0.1:2/?a=1";
        // Either address may be chosen, so both are accepted; each already has "?a=1", so the
        // query follows "&". The tel: intent is ignored, so the home page loads.
        AppConfig.homeUrl = one + "," + two;
        WebViewActivity a = start(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:1")));
        String url = a.x5WebView.getUrl();
        assertTrue(url, url.equals(one + "&" + query(a)) || url.equals(two + "&" + query(a)));

        // Without the start page the home page still loads
        AppConfig.startPageEnabled = false;
        // With the start page off the page is GONE and the home page loads without a countdown.
        AppConfig.homeUrl = one;
        WebViewActivity direct = start();
        assertEquals(View.GONE, direct.startPage.getVisibility());
        assertEquals(one + "&" + query(direct), direct.x5WebView.getUrl());
    }
}
