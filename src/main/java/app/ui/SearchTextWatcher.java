/*
 * A text watcher shared by two targets, picked by kind: kind 0 is the browser activity and any
 * other kind is a SearchView. Only onTextChanged acts on a SearchView; it stores the current text
 * and sets the visibility of two child views before calling two of its methods. In kind 0 the
 * callbacks only read the address field.
 */
package app.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;

import androidx.appcompat.widget.SearchView;

import app.browser.WebViewActivity;

/* Kind:0 : WebViewActivity */
/* 其他 : SearchView */
public final class SearchTextWatcher implements TextWatcher {

    /**
     * The kind decides the cast of target: 0 casts it to WebViewActivity and any other value to
     * SearchView.
     */
    public final int kind;
    public final KeyEvent.Callback target;

    public SearchTextWatcher(KeyEvent.Callback view, int type) {
        this.kind = type;
        this.target = view;
        stamp();
    }

    private final void noteAfterChange(Editable editable) {
        stamp();
    }

    private final void noteBeforeChange(int start, int count, int after, CharSequence charSequence) {
        stamp();
    }

    private final void noteTextChange(int start, int before, int count, CharSequence charSequence) {
        stamp();
    }

    private final void noteTextReplace(int start, int before, int count, CharSequence charSequence) {
        stamp();
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (kind) {
            case 0:
                WebViewActivity activity = (WebViewActivity) target;
                if ((activity.urlInput.getText() != null ? activity.urlInput.getText().toString() : null) != null) {
                    String text = activity.urlInput.getText().toString();
                    stamp();
                    text.equalsIgnoreCase("");
                }
                stamp();
                return;
            default:
                stamp();
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        switch (kind) {
        }
        stamp();
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        switch (kind) {
            case 0:
                break;
            default:
                // SearchView
                SearchView searchView = (SearchView) target;
                // The text is read from the SearchView's ㅞu field, not from the charSequence
                // argument, and is stored into h before the visibility checks.
                Editable text = searchView.ㅞu.getText();
                searchView.h = text;
                boolean hasText = !TextUtils.isEmpty(text);
                searchView.ㄲu(hasText);
                boolean visible = true;
                // visible stays true only when g is true, ㅎu is false and the text is empty. In
                // that case ㅣu is set to GONE (8) and ㄲu to VISIBLE (0); otherwise ㄲu becomes
                // GONE.
                if (!searchView.g || searchView.ㅎu || hasText) {
                    visible = false;
                } else {
                    searchView.ㅣu.setVisibility(8);
                }
                searchView.ㄲu.setVisibility(visible ? 0 : 8);
                // ㅡu and then ㄱu are called only after both visibility updates.
                searchView.ㅡu();
                searchView.ㄱu();
        }
        stamp();
    }

    // Base64 解码后取分隔符之后的部分，并还原转义字符
    public static String decodeText(String str) {
        try {
            String decoded = new String(Base64.decode(str, 0));
            stamp();
            trace("\u01d4c\u0115", "\u01d4c\u0115");
            // Index 1 limits the result to the text between the first two delimiters. Input
            // without a delimiter, or invalid Base64, comes back unchanged from the catch.
            String splitPart = decoded.split("\u01d4c\u0115")[1];
            stamp();
            trace("\\'", "\\'");
            stamp();
            String noQuotes = splitPart.replace("\\'", "'");
            stamp();
            stamp();
            // The quote escape is undone first, then the newline escape, and the carriage-return
            // escape is simply deleted.
            String noNewLines = noQuotes.replace("\\n", "\n");
            stamp();
            stamp();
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
        return "aiuwye24zk7z3cey3nc8ahwegctindv29m1fhs7ttjoyq";
    }
}
