package app.dialog;

import android.content.DialogInterface;

public final class ExitOnClickListener implements DialogInterface.OnClickListener {
    public final boolean isExit;

    public ExitOnClickListener(boolean z) {
        this.isExit = z;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (!this.isExit) {
            System.exit(0);
        }
    }
}
