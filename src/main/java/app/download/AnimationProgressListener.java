/*
 * Copies each animated integer into a progress bar and its stored progress field, so the drawn bar
 * and the remembered value stay equal; the mode given at construction decides whether the target
 * is treated as a PageTab (mode 0) or a BrowserWindow (any other mode).
 */
package app.download;

import android.animation.ValueAnimator;

public final class AnimationProgressListener implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Cast in onAnimationUpdate according to mode, so the pair passed to the constructor must
     * agree or the cast throws ClassCastException.
     */
    public final Object target;

    public final int mode;

    public AnimationProgressListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        switch (mode) {
            case 0:
                {
                    // Assumes the animator yields Integer values, as one built with
                    // ValueAnimator.ofInt does; any other value type fails this cast.
                    Integer value = (Integer) animation.getAnimatedValue();
                    PageTab tab = (PageTab) target;
                    tab.progressBar.setProgress(value);
                    tab.progress = value;
                    return;
                }
            default:
                {
                    Integer value = (Integer) animation.getAnimatedValue();
                    BrowserWindow window = (BrowserWindow) target;
                    window.progressBar.setProgress(value);
                    window.progress = value;
                    return;
                }
        }
    }
}
