/*
 * Builds fade animations that last 300 ms. Each is an alpha animation, with a scale from the
 * centre added for the icon and bounce versions. The "Parent" versions fade only, for whole
 * containers.
 */
package us.elrotro.conferenceapp2.utils.graphics;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

/**
 * Fade animations: the plain ones for a progress wheel or icon (fade with a slight scale), the
 * "Parent" ones for whole containers (fade only), and a fade-in that bounces.
 */
public class CustomAnimationUtils {

    /**
     * The set's duration is passed on to every child, including the scale added after fade()
     * returns.
     */
    private static final int DURATION = 300;

    public static AnimationSet alphaAndHideAnimation() {
        AnimationSet set = fade(1f, 0f);
        // Shrinks to half size while fading out.
        set.addAnimation(scale(1f, 0.5f));
        return set;
    }

    public static AnimationSet alphaAndShowAnimation() {
        AnimationSet set = fade(0f, 1f);
        set.addAnimation(scale(0.5f, 1f));
        return set;
    }

    public static AnimationSet alphaAndHideAnimationParent() {
        return fade(1f, 0f);
    }

    public static AnimationSet alphaAndShowAnimationParent() {
        return fade(0f, 1f);
    }

    public static AnimationSet alphaAndBounceAnimation() {
        AnimationSet set = fade(0f, 1f);
        // Grows from 30% of full size while fading in.
        Animation scale = scale(0.3f, 1f);
        // Tension 3 makes the scale overshoot past full size and settle back, which gives the
        // bounce.
        scale.setInterpolator(new OvershootInterpolator(3f));
        set.addAnimation(scale);
        return set;
    }

    private static AnimationSet fade(float from, float to) {
        // false lets each child keep its own interpolator; with true the set's interpolator would
        // replace the overshoot of the bounce.
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(new AlphaAnimation(from, to));
        set.setDuration(DURATION);
        return set;
    }

    private static Animation scale(float from, float to) {
        // Both axes scale by the same amount around the view's centre (0.5 of its own width and
        // height).
        return new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
    }
}
