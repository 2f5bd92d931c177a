/*
 * Switches between two drawables according to the pressed state.
 */
package us.elrotro.conferenceapp2.utils.state_lists;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/** The second drawable while pressed, the first otherwise. */
public class PressedEffectDoubleStateListDrawable extends StateListDrawable {

    public PressedEffectDoubleStateListDrawable(Drawable normal, Drawable pressed) {
        // This entry comes before the empty set, which matches every state, because the first
        // matching entry wins.
        addState(new int[]{android.R.attr.state_pressed}, pressed);
        addState(new int[0], normal);
    }
}
