/*
 * Builds background-color animations for a view and wraps each one in a controller that can bounce
 * the color back and forth, stop on a requested color and report that color. createAnimator and
 * createReversedAnimator choose the start color and hand both ends to buildColorAnimator, which
 * registers an AnimationController as the animator's listener and returns it as the handle. start
 * stores the controller in the view's tag. A later caller can read it from there, set a
 * FrameListener, then call setFrames. Repeating runs alternate forward and reverse through a
 * main-thread Handler.
 */
package com.selrodor.live.utils.helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.vectordrawable.graphics.drawable.ArgbEvaluator;

public class ColorAnimations {
    /**
     * Runs from the override, or from defaultColor when the override is null, to endColor; e.g. a
     * null override, default 0xFF000000 and end 0xFFFFFFFF animate black to white.
     */
    static AnimationHandle createAnimator(View view, ColorSpec spec, int defaultColor) {
        int from = (spec.startOverride != null) ? spec.startOverride : defaultColor;

        return buildColorAnimator(view, from, spec.endColor, spec.durationMs, spec.holdMs, spec.repeat);
    }

    /**
     * Same endpoints as createAnimator but swapped, so the color moves from endColor back to the
     * override or default.
     */
    static AnimationHandle createReversedAnimator(View view, ColorSpec spec, int defaultColor) {
        int from = (spec.startOverride != null) ? spec.startOverride : defaultColor;

        return buildColorAnimator(view, spec.endColor, from, spec.durationMs, spec.holdMs, spec.repeat);
    }

    @SuppressLint("RestrictedApi")
    private static AnimationHandle buildColorAnimator(View view, int from, int to, long durationMs, long holdMs, boolean repeat) {
        // Drives the view's backgroundColor property and interpolates each ARGB channel
        // separately.
        ObjectAnimator result = ObjectAnimator.ofObject(view, "backgroundColor",
                new ArgbEvaluator(),
                from, to).setDuration(durationMs);

        result.setInterpolator(new LinearInterpolator());

        // Cancel other running animators on the same target and property
        result.setAutoCancel(true);

        // The pause between bounces is the hold time minus the run time; e.g. holdMs 1500 with
        // durationMs 500 waits 1000 ms after each run.
        final long holdDelay = holdMs - durationMs;

        AnimationController animationController = new AnimationController(result, holdDelay, repeat);

        // The controller is both listener and handle, so end and cancel events update the same
        // running flag that callers query.
        result.addListener(animationController);

        return animationController;
    }

    public static class ColorSpec {
        public final Integer startOverride;
        public final int endColor;
        public final long durationMs;
        public final long holdMs;
        public final boolean repeat;

        public ColorSpec(Integer startOverride, int endColor, long durationMs) {
            this(startOverride, endColor, durationMs, 0, false);
        }

        public ColorSpec(Integer startOverride, int endColor, long durationMs, long holdMs, boolean repeat) {
            this.startOverride = startOverride;
            this.endColor = endColor;
            this.durationMs = durationMs;
            this.holdMs = holdMs;
            this.repeat = repeat;
        }
    }

    /**
     * setFrames lists colors at which a running animation should halt; the FrameListener receives
     * the color it halted or ended on.
     */
    public interface AnimationHandle {
        void start(View view);

        boolean isRunning();

        void setListener(FrameListener listener);

        void setFrames(int[] colors);

        interface FrameListener {
            void onValue(int color);
        }
    }

    private static class AnimationController extends AnimatorListenerAdapter
            implements AnimationHandle {
        private final long holdDelayMs;
        private final boolean repeat;
        private final Handler handler = new Handler(Looper.getMainLooper());

        private final ObjectAnimator animator;

        private FrameListener listener;
        private boolean running;
        /**
         * False means the next bounce plays in reverse; it flips after every bounce.
         */
        private boolean reversed = false;
        private int[] frames;

        AnimationController(ObjectAnimator androidAnim, long holdDelayMs, boolean repeat) {
            this.animator = androidAnim;
            this.holdDelayMs = holdDelayMs;
            this.repeat = repeat;
        }

        @Override
        public boolean isRunning() {
            return running;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // A newer animator on the same view took over, so a repeating one bounces no more.
            running = false;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animation.setStartDelay(0);

            if (repeat) {
                // Once stopped at a requested frame or cancelled, it is not restarted.
                if (running) {
                    // The next run waits holdDelayMs, and bounceTask checks the frames first, so a
                    // stop request takes effect at a run boundary.
                    handler.postDelayed(bounceTask, holdDelayMs);
                }
            } else {
                running = false;

                if (listener != null) {
                    // This is the last animated value, which is the run's end color unless the run
                    // was cancelled.
                    Integer frameColor = (Integer) animator.getAnimatedValue();

                    listener.onValue(frameColor);
                }
            }
        }

        @Override
        public void setListener(FrameListener listener) {
            this.listener = listener;
        }

        @Override
        public void start(View view) {
            Log.d("LightShowUtils", "start");
            // Must be set before starting, because onAnimationEnd schedules a bounce only while it
            // is true.
            running = true;

            animator.start();

            // Store controller
            view.setTag(this);
        }

        @Override
        public void setFrames(int[] frames) {
            this.frames = frames;

            // Checks at once, so a view already showing a requested color stops now rather than at
            // the next bounce.
            checkFrameReached();
        }

        private boolean checkFrameReached() {
            if (this.frames == null) {
                return false;
            }

            int currentColor = (Integer) animator.getAnimatedValue();
            boolean found = false;
            for (int frame : this.frames) {
                if (currentColor == frame) {
                    found = true;
                    break;
                }
            }

            if (found) {
                // Reached a requested stop color
                running = false;

                if (listener != null) {
                    listener.onValue(currentColor);
                }

                // Drops any pending bounce so the halted animation does not restart.
                handler.removeCallbacksAndMessages(null);

                return true;
            }

            return false;
        }

        /**
         * Runs after each hold. It halts if a requested frame is showing; otherwise it plays the
         * opposite direction from the last run.
         */
        private final Runnable bounceTask = new Runnable() {
            @Override
            public void run() {
                if (checkFrameReached()) {
                    // Stopped at a requested color
                    return;
                }

                if (reversed) {
                    animator.start();
                } else {
                    animator.reverse();
                }

                reversed = !reversed;
            }
        };
    }
}
