package app.ui;

import android.content.DialogInterface;

/**
 * Closes the dialog it answers: 0 the storage notice, 1 the exit question, 2 the download
 * question, 3 an error, 4 the location question.
 */
public final class DismissOrExitListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DismissOrExitListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
