/*
 * Holds a DialogParams tied to the given context; callers fill its public fields, then call
 * create, which builds a CustomDialog from them.
 */
package app.alert;

import android.content.Context;

import app.dialog.CustomDialog;
import app.dialog.DialogParams;

public final class DialogBuilder {
    public final DialogParams params;

    public DialogBuilder(Context context) {
        this.params = new DialogParams(context);
    }

    public CustomDialog create() {
        return new CustomDialog(this.params);
    }
}
