/*
 * A plain holder in which only the context is fixed; a null title, message, button text or items
 * array makes CustomDialog leave that part out.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;

/** What a CustomDialog shows: its texts, buttons and items with their listeners. */
public final class DialogParams {
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveButtonText;
    public DialogInterface.OnClickListener positiveButtonListener;
    public CharSequence negativeButtonText;
    public DialogInterface.OnClickListener negativeButtonListener;
    public CharSequence[] items;
    /**
     * Gets the clicked item's index as its which argument.
     */
    public DialogInterface.OnClickListener itemsListener;
    public DialogInterface.OnCancelListener onCancelListener;

    public DialogParams(Context context) {
        this.context = context;
    }
}
