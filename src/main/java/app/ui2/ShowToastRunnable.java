/*
 * Shows message as a long toast on activity, and both id branches do the same. Toast.makeText
 * needs a thread with a Looper, such as the UI thread.
 */
package app.ui2;

import android.app.Activity;
import android.widget.Toast;

public final class ShowToastRunnable implements Runnable {
    public final int id;
    public final Activity activity;
    public final String message;

    public ShowToastRunnable(Activity activity, String message, int id) {
        this.id = id;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (this.id) {
            case 0:
                Toast.makeText(this.activity, this.message, Toast.LENGTH_LONG).show();
                return;
            default:
                Toast.makeText(this.activity, this.message, Toast.LENGTH_LONG).show();
                return;
        }
    }
}
