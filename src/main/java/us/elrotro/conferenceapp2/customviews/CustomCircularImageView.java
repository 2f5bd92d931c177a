/*
 * Draws its image clipped to a circle inside a ring, by overriding onDraw. The setters only store
 * a value and invalidate, so each change shows on the next draw, while setGray swaps the colour
 * filter instead.
 */
package us.elrotro.conferenceapp2.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A round picture with a border ring. Accent doubles the ring's width, fill accent fills the
 * circle behind the picture with the border colour, spacing is the gap between ring and picture,
 * gray shows the picture without colour.
 */
public class CustomCircularImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    /**
     * Fixed at construction as 2dp in pixels, for example 6px at density 3.
     */
    private final float borderWidth;
    private int borderColor = 0xFFFFFFFF;
    private int spacingWidth;
    private boolean accent;
    private boolean fillAccent;

    public CustomCircularImageView(Context context) {
        this(context, null);
    }

    public CustomCircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        borderWidth = 2 * density;
        // Truncated to an int, for example 3px at density 1.5.
        spacingWidth = (int) (2 * density);
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    public void setSpacingWidth(int spacingWidth) {
        this.spacingWidth = spacingWidth;
        invalidate();
    }

    public void setAccent(boolean accent) {
        this.accent = accent;
        invalidate();
    }

    public void setFillAccent(boolean fillAccent) {
        this.fillAccent = fillAccent;
        invalidate();
    }

    public void setGray(boolean gray) {
        if (gray) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            setColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            clearColorFilter();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The smaller half-side is used, so the circle fits a view that is not square.
        float radius = Math.min(cx, cy);
        float ring = accent ? 2 * borderWidth : borderWidth;
        if (fillAccent) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(borderColor);
            canvas.drawCircle(cx, cy, radius, paint);
        }
        // save and restore limit the clip to the picture, so the ring drawn afterwards is not cut
        // off.
        canvas.save();
        clip.reset();
        // For example, in a 100px view at density 2 the radius is 50, the ring is 4 (8 with
        // accent) and the spacing is 4, so the picture's circle has radius 42 (or 38). It is
        // clamped at 0 for tiny views.
        clip.addCircle(cx, cy, Math.max(0, radius - ring - spacingWidth), Path.Direction.CW);
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ring);
        paint.setColor(borderColor);
        // A stroke is centred on its path, so drawing at radius minus half the ring puts the
        // ring's outer edge exactly on the view's edge.
        canvas.drawCircle(cx, cy, radius - ring / 2, paint);
    }
}
