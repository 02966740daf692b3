/*
 * Reacts to focus changes for one of two targets, picked by kind. For kind 0 the target is the
 * browser activity. Gaining focus empties the address field when the current web view has a URL,
 * and losing focus writes back the page title and hides the soft keyboard. Any other kind treats
 * the target as a SearchView and passes the event to the listener held in its ㅋu field.
 */
package app.ui;

import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;

import app.browser.UrlCodec;
import app.browser.WebViewActivity;
import app.webview.base.BaseWebView;

// 焦点变化监听器
public final class FocusChangeHandler implements View.OnFocusChangeListener {
    public final int kind;
    public final KeyEvent.Callback target;

    public FocusChangeHandler(KeyEvent.Callback view, int type) {
        this.kind = type;
        this.target = view;
        stamp();
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (kind) {
            case 0:
                WebViewActivity activity = (WebViewActivity) target;
                // While webHost is null, neither focus branch runs.
                if (activity.webHost != null) {
                    if (hasFocus) {
                        // When webHost is a BaseWebView, x5WebView supplies the URL and the title;
                        // otherwise sysWebHolder supplies both.
                        if (activity.webHost instanceof BaseWebView) {
                            if (activity.x5WebView.getUrl() != null) {
                                stamp();
                                trace("", "");
                                activity.urlInput.setText("");
                            }
                        } else if (activity.sysWebHolder.getUrl() != null) {
                            stamp();
                            trace("", "");
                            activity.urlInput.setText("");
                        }
                    } else {
                        String title;
                        if (activity.webHost instanceof BaseWebView) {
                            title = activity.x5WebView.getTitle();
                        } else {
                            title = activity.sysWebHolder.getTitle();
                        }
                        // Titles of at most 14 characters, and a null title, are set as they are.
                        // Longer ones keep their first 14 characters plus "...", so a 20-character
                        // title shows as 17 characters.
                        if (title == null || title.length() <= 14) {
                            activity.urlInput.setText(title);
                        } else {
                            stamp();
                            trace("...", "...");
                            activity.urlInput.setText(title.subSequence(0, 14) + "...");
                        }
                        // The system service is looked up by a decoded name and cast to
                        // InputMethodManager. Flag 0 asks for no special hide behaviour.
                        stamp();
                        trace("w7zFq8STx5RlxJF3N25GcThTUFpjTzZ4SU5wYm5CMWRGOXRaWFJvYjJSbHc3ckVnOGVheDV6RWtRPT3HlGXEkceUZcST",
                                "w7zFq8STx5RlxJF3N25GcThTUFpjTzZ4SU5wYm5CMWRGOXRaWFJvYjJSbHc3ckVnOGVheDV6RWtRPT3HlGXEkceUZcST");
                        ((InputMethodManager) activity.getSystemService(UrlCodec.decodeUrl(decodeText("w7zFq8STx5RlxJF3N25GcThTUFpjTzZ4SU5wYm5CMWRGOXRaWFJvYjJSbHc3ckVnOGVheDV6RWtRPT3HlGXEkceUZcST")))).hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                stamp();
                return;
            default:
                SearchView searchView = (SearchView) target;
                View.OnFocusChangeListener onFocusChangeListener = searchView.ㅋu;
                if (onFocusChangeListener != null) {
                    // The SearchView itself is passed on, not the view that changed focus. When
                    // the field is null, nothing is called.
                    onFocusChangeListener.onFocusChange(searchView, hasFocus);
                }
                stamp();
                return;
        }
    }

    // Base64 解码后取分隔符之后的部分，并还原转义字符
    public static String decodeText(String str) {
        try {
            String decoded = new String(Base64.decode(str, 0));
            stamp();
            trace("\u01d4e\u0111", "\u01d4e\u0111");
            // Only the text up to any second delimiter is kept. A missing delimiter or invalid
            // Base64 ends in the catch, which returns the input unchanged.
            String splitPart = decoded.split("\u01d4e\u0111")[1];
            stamp();
            trace("\\'", "\\'");
            stamp();
            String noQuotes = splitPart.replace("\\'", "'");
            stamp();
            trace("\\n", "\\n");
            stamp();
            String noNewLines = noQuotes.replace("\\n", "\n");
            stamp();
            stamp();
            // A literal backslash-r is removed outright instead of being turned into a character,
            // so "a\rb" written with a backslash becomes "ab".
            String result = noNewLines.replace("\\r", "");
            stamp();
            return result;
        } catch (Exception e) {
            stamp();
            return str;
        }
    }

    public static void trace(String label, String value) {
    }

    public static String stamp() {
        return "szf4h7lv85rshorlxo4j2r49lomir7w7l7zkfst6hqw18";
    }
}
