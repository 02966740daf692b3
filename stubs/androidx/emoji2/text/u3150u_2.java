// Stand-in for the androidx helper that the app calls under this name: lets a fullscreen
// window draw into the display cut-out.
package androidx.emoji2.text;

import android.view.WindowManager;

public final class u3150u_2 {
    public static void ㅝu(WindowManager.LayoutParams params) {
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
