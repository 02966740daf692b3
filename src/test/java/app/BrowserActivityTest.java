/*
 * Checks BrowserActivity and FileChooserActivity as pages in a web view. The first loads its start
 * address and exposes a JsBridge bound to itself. The second passes each chooser request's result
 * back to the page exactly once. The expected address and bridge name are computed with decodeText
 * and UrlCodec.decodeUrl rather than written out.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import app.browser.BrowserActivity;
import app.browser.FileChooserActivity;
import app.browser.UrlCodec;
import app.ui.FileChooserClient;
import app.ui.JsBridge;

public class BrowserActivityTest extends AppTest {
    @Test
    public void showsPageWithJsBridge() {
        BrowserActivity a = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        assertSame(a.webView, a.findViewById(R.id.webView));
        // isShown is true only when the view and all its ancestors are visible and attached to a
        // window.
        assertTrue(a.webView.getView().isShown());
        assertEquals(UrlCodec.decodeUrl(BrowserActivity.decodeText("x5pmxIPHlGHEg1pXTEVrMlhEdXNTRFptbHNaVG92THk5aGJtUnliMmxrWDJGemMyVjBMM2RsWW5CaFoyVXZablZzYkhOamNtVmxibFpwWkdWdkxtaDBiV3hsdzdyRWc4TzVaY1NUx5RhxINhxavEhQ==")),
                a.webView.getUrl());
        // The bridge is looked up by the name it was registered under in the page.
        Object bridge = shadowOf((WebView) a.webView.getView()).getJavascriptInterface(
                UrlCodec.decodeUrl(BrowserActivity.decodeText("YsO8xIXHlGHEg1ptSEVsV1hEdXNTRFFXNWtjbTlwWkdYRHVzU0R3N2xpeElFPceUYcSDZMWrxIc=")));
        assertSame(a, ((JsBridge) bridge).activity);
    }

    @Test
    public void fileInputGetsPickedFileOnce() {
        FileChooserActivity a = Robolectric.buildActivity(FileChooserActivity.class).setup().get();
        assertEquals(UrlCodec.decodeUrl(FileChooserActivity.decodeText("Ye6fiMSTZsO6xIt4NVR1bjRqRWlXWER1c1NEWm1sc1pUb3ZMeTloYm1SeWIybGtYMkZ6YzJWMEwzZGxZbkJoWjJVdlptbHNaVU5vYjI5elpYSXVhSFJ0YkdYRHVzU0R4NVppeElzPWbDusSLxavDucST")),
                a.webView.getUrl());
        WebView page = (WebView) a.webView.getView();
        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        List<Uri[]> answers = new ArrayList<>();
        ValueCallback<Uri[]> callback = answers::add;
        // Returning true tells the web view that the chooser has taken the callback and will
        // answer it.
        assertTrue(chrome.onShowFileChooser(page, callback, null));
        IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(0, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri file = Uri.parse("content://files/1");
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        // The same result delivered twice must reach the page once, so the callback is dropped
        // after its first answer.
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(1, answers.size());
        assertArrayEquals(new Uri[]{file}, answers.get(0));

        chrome.onShowFileChooser(page, callback, null);
        // A cancelled pick answers null, not an empty array, so the page's file input is not left
        // waiting.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, answers.size());
        assertNull(answers.get(1));

        List<Object> single = new ArrayList<>();
        ((FileChooserClient) a.webView.getWebChromeClient()).openFileChooser(single::add, "", "");
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(List.of(file), single);
    }
}
