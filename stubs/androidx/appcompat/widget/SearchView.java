// Stand-in for androidx.appcompat's SearchView, which no registry here serves: only the members
// that SearchTextWatcher and FocusChangeHandler read in their SearchView branches.
package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SearchView extends LinearLayout {
    /** The query field. */
    public final EditText ㅞu;
    /** The clear button, shown while there is text. */
    public final ImageView ㅣu;
    /** The search hint icon, shown in the empty iconified field. */
    public final ImageView ㄲu;
    /** The submit button. */
    public final ImageView submitButton;
    /** The listener the app set for the query field's focus. */
    public View.OnFocusChangeListener ㅋu;
    /** The last query text. */
    public CharSequence h;
    /** Whether the field shows as an icon when empty. */
    public boolean g;
    /** Whether the view is collapsed to its icon. */
    public boolean ㅎu;

    public SearchView(Context context) {
        super(context);
        ㅞu = new EditText(context);
        ㅣu = new ImageView(context);
        ㄲu = new ImageView(context);
        submitButton = new ImageView(context);
        addView(ㄲu);
        addView(ㅞu);
        addView(ㅣu);
        addView(submitButton);
    }

    /** Shows the submit button where there is text to send. */
    public void ㄲu(boolean hasText) {
        submitButton.setVisibility(hasText && !ㅎu ? VISIBLE : GONE);
    }

    /** Shows the clear button where there is text or the view is expanded. */
    public void ㅡu() {
        boolean hasText = ㅞu.getText().length() > 0;
        ㅣu.setVisibility(hasText || !g ? VISIBLE : GONE);
    }

    /** Keeps the query field's focus with its text. */
    public void ㄱu() {
        ㅞu.setSelection(ㅞu.getText().length());
    }
}
