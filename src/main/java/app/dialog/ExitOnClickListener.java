/*
 * Dialog button listener that always dismisses the dialog and, when built with dismissible false,
 * also ends the process through System.exit(0).
 */
package app.dialog;

import android.content.DialogInterface;

public final class ExitOnClickListener implements DialogInterface.OnClickListener {
    public final boolean dismissible;

    public ExitOnClickListener(boolean dismissible) {
        this.dismissible = dismissible;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (!this.dismissible) {
            System.exit(0);
        }
    }
}
