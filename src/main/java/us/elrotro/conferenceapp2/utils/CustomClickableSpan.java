package us.elrotro.conferenceapp2.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/** A clickable span drawn in the given colour; callers implement onClick. */
public abstract class CustomClickableSpan extends ClickableSpan {

    private final int color;

    public CustomClickableSpan(int color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(color);
    }
}
