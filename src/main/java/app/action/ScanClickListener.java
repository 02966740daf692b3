/*
 * Dispatches a click on the scanner screen by a kind fixed at construction, so one listener class
 * serves several buttons, and each branch acts only through the ScanActivity it holds.
 */
package app.action;

import android.content.Intent;
import android.view.View;

import app.client.core.scan.activity.ScanActivity;

/** The scanner's buttons: 0 picks a picture to decode (request 100), 1 turns the flash, 2 leaves. */
public final class ScanClickListener implements View.OnClickListener {
    public final ScanActivity activity;
    public final int kind;

    public ScanClickListener(ScanActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                activity.startActivityForResult(pick, 100);
                return;
            case 1:
                // The flag is flipped before toggleFlash runs, so toggleFlash reads the newly
                // wanted state.
                activity.flashOn = !activity.flashOn;
                activity.toggleFlash();
                return;
            default:
                activity.finish();
        }
    }
}
