/*
 * Shades a single drawable while its view is pressed or focused. It does this by setting or
 * clearing a colour filter on each state change, not by switching between state entries.
 */
package us.elrotro.conferenceapp2.utils.state_lists;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/** One drawable that darkens while pressed or focused. */
public class PressedEffectStateListDrawable extends StateListDrawable {

    private static final int PRESSED_SHADE = 0x40000000;

    public PressedEffectStateListDrawable(Drawable normal) {
        addState(new int[0], normal);
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean pressed = false;
        for (int state : states) {
            if (state == android.R.attr.state_pressed || state == android.R.attr.state_focused) {
                pressed = true;
            }
        }
        if (pressed) {
            // SRC_ATOP lays PRESSED_SHADE only over the drawable's own non-transparent pixels.
            setColorFilter(PRESSED_SHADE, PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
        return super.onStateChange(states);
    }

    @Override
    public boolean isStateful() {
        // Forced to stateful so that views pass it state changes even though its only entry is the
        // empty set.
        return true;
    }
}
