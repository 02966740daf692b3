package app.ui2;

import android.app.Activity;
import android.widget.Toast;

public final class ShowToastRunnable implements Runnable {
    public final int id;
    public final Activity activity;
    public final String message;

    public ShowToastRunnable(Activity activity, String str, int i) {
        this.id = i;
        this.activity = activity;
        this.message = str;
    }

    @Override
    public final void run() {
        switch (this.id) {
            case 0:
                Toast.makeText(this.activity, this.message, 1).show();
                return;
            default:
                Toast.makeText(this.activity, this.message, 1).show();
                return;
        }
    }
}
