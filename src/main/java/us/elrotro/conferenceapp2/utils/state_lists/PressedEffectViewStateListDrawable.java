/*
 * Maps three one-state entries to the same highlight drawable, so pressed, focused or selected on
 * its own is enough to show it.
 */
package us.elrotro.conferenceapp2.utils.state_lists;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/** The second drawable while pressed, focused or selected, the first otherwise. */
public class PressedEffectViewStateListDrawable extends StateListDrawable {

    public PressedEffectViewStateListDrawable(Drawable normal, Drawable pressed) {
        addState(new int[]{android.R.attr.state_pressed}, pressed);
        addState(new int[]{android.R.attr.state_focused}, pressed);
        addState(new int[]{android.R.attr.state_selected}, pressed);
        // Added last because it is the catch-all.
        addState(new int[0], normal);
    }
}
