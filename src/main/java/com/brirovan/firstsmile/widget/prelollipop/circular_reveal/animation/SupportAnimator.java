/*
 * Each call forwards to the single Animator supplied at construction, so the interpolator and
 * duration set before start() apply to that run. addListener adapts a listener whose callbacks
 * take no arguments to the framework's Animator.AnimatorListener.
 */
package com.brirovan.firstsmile.widget.prelollipop.circular_reveal.animation;

import android.animation.Animator;
import android.view.animation.Interpolator;

/**
 * A reveal animation made by ViewAnimationUtils, with a listener that has no Animator argument.
 */
public class SupportAnimator {

    private final Animator animator;

    /**
     * Package-private: instances come from ViewAnimationUtils.createCircularReveal in this
     * package.
     */
    SupportAnimator(Animator animator) {
        this.animator = animator;
    }

    public interface AnimatorListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationRepeat();
    }

    /**
     * Each call registers a new adapter on the animator, so adding one listener twice makes it
     * hear every event twice.
     */
    public void addListener(final AnimatorListener listener) {
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.onAnimationRepeat();
            }
        });
    }

    public void setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    /**
     * The int is widened to the long milliseconds Animator takes.
     */
    public void setDuration(int duration) {
        animator.setDuration(duration);
    }

    public void start() {
        animator.start();
    }
}
