/*
 * Dialog key listener that consumes the search key by returning true and lets every other key
 * through by returning false. Both id branches behave the same, so id has no effect.
 */
package app.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class MenuKeyListener implements DialogInterface.OnKeyListener {
    public final int id;

    public MenuKeyListener(int id) {
        this.id = id;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (this.id) {
            case 0:
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            default:
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
        }
    }
}
