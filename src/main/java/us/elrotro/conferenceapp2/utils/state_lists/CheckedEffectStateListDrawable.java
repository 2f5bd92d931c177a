package us.elrotro.conferenceapp2.utils.state_lists;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/** A check box button: the first drawable when checked, the second when not. */
public class CheckedEffectStateListDrawable extends StateListDrawable {

    public CheckedEffectStateListDrawable(Drawable checked, Drawable unchecked) {
        addState(new int[]{android.R.attr.state_checked}, checked);
        addState(new int[0], unchecked);
    }
}
