/*
 * Follows an animator's lifecycle for either a PageTab (mode 0) or a BrowserWindow (any other
 * mode). When the animation ends it strips every update and lifecycle listener from the target's
 * animator. The start, cancel and repeat callbacks route to private hooks whose bodies are empty,
 * so they have no visible effect.
 */
package app.download;

import android.animation.Animator;

public final class AnimatorCallback implements Animator.AnimatorListener {

    /**
     * Must be a PageTab when mode is 0 and a BrowserWindow otherwise, because onAnimationEnd casts
     * it on that basis.
     */
    public final Object target;
    public final int mode;

    public AnimatorCallback(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override public void onAnimationStart(Animator animator) {
        switch (mode) {
            case 0:
                onStartAnimator(animator);
            default:
                onStartAnimator(animator);
        }
    }

    /**
     * Clearing both listener lists detaches this callback and any progress listener, so listeners
     * attached for one run do not fire again when the same animator is started later.
     */
    @Override public void onAnimationEnd(Animator animator) {
        switch (mode) {
            case 0:
                {
                    PageTab tab = (PageTab) target;
                    tab.animator.removeAllUpdateListeners();
                    tab.animator.removeAllListeners();
                    return;
                }
            default:
                {
                    BrowserWindow window = (BrowserWindow) target;
                    window.animator.removeAllUpdateListeners();
                    window.animator.removeAllListeners();
                    return;
                }
        }
    }

    @Override public void onAnimationCancel(Animator animator) {
        switch (mode) {
            case 0:
                onCancelAnimator(animator);
            default:
                onCancelAnimator(animator);
        }
    }

    @Override public void onAnimationRepeat(Animator animator) {
        switch (mode) {
            case 0:
                onRepeatAnimator(animator);
            default:
                onRepeatAnimator(animator);
        }
    }

    /**
     * Empty hooks reached from the start, cancel and repeat callbacks in every mode; code placed
     * here runs for both kinds of target.
     */
    private void onStartAnimator(Animator animator) {

    }

    private void onEndAnimator(Animator animator) {

    }

    private void onCancelAnimator(Animator animator) {

    }

    private void onRepeatAnimator(Animator animator) {

    }

    private void onPauseAnimator(Animator animator) {

    }

    private void onResumeAnimator(Animator animator) {

    }

}
