/*
 * Draws a square, centred ring from three paints: a translucent rim, a thin contour along each
 * edge of the rim, and a bar arc on top. The bar shows either a fixed sweep of progress degrees
 * or, while spinning, a 90-degree arc that moves with the system clock and keeps itself redrawing.
 */
package us.elrotro.conferenceapp2.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress indicator: a faint rim with thin contour lines and a bar that either shows
 * the progress (0-360 degrees) or, while spinning, turns around the rim.
 */
public class CustomProgressWheel extends View {

    private static final int SPIN_BAR_LENGTH = 90;
    /**
     * At this speed one full turn takes one second.
     */
    private static final int DEGREES_PER_SECOND = 360;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint contourPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final float barWidth;
    private int progress;
    private boolean spinning;

    public CustomProgressWheel(Context context) {
        this(context, null);
    }

    public CustomProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Bar width is 4dp in pixels, and every paint shares it until the contour is narrowed.
        barWidth = 4 * context.getResources().getDisplayMetrics().density;
        for (Paint paint : new Paint[]{barPaint, rimPaint, contourPaint}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(barWidth);
        }
        contourPaint.setStrokeWidth(1);
        setBarColor(0xFF5588FF);
        setRimColor(0xFF5588FF);
        setContourColor(0xFF5588FF);
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    /** The rim is drawn in the colour at a quarter of its opacity. */
    public void setRimColor(int color) {
        rimPaint.setColor((color & 0x00FFFFFF) | 0x40000000);
        invalidate();
    }

    /** The contour is drawn in the colour at half of its opacity. */
    public void setContourColor(int color) {
        contourPaint.setColor((color & 0x00FFFFFF) | 0x80000000);
        invalidate();
    }

    /** The wheel shows no text, so the text colour changes nothing. */
    public void setTextColor(int color) {
    }

    /**
     * The value is the sweep in degrees, drawn clockwise from the top, so 180 fills half the ring.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Uses the smaller padded side, so the ring stays round in a view that is not square.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        // Centres the square inside the padding and insets it by one bar width, so the stroke
        // stays inside the view.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2 + barWidth;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2 + barWidth;
        bounds.set(left, top, left + size - 2 * barWidth, top + size - 2 * barWidth);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // Moving out half a bar puts the first contour on the rim's outer edge, a full bar in puts
        // the second on its inner edge, and the last step returns to the rim's own path for the
        // bar.
        bounds.inset(-barWidth / 2, -barWidth / 2);
        canvas.drawOval(bounds, contourPaint);
        bounds.inset(barWidth, barWidth);
        canvas.drawOval(bounds, contourPaint);
        bounds.inset(-barWidth / 2, -barWidth / 2);
        if (spinning) {
            // For example, an uptime of 12345 ms gives 12345 * 360 / 1000 = 4444, and 4444 % 360 =
            // 124 degrees.
            long angle = SystemClock.uptimeMillis() * DEGREES_PER_SECOND / 1000 % 360;
            // Canvas angles start at three o'clock, so subtracting 90 starts the arc at the top.
            canvas.drawArc(bounds, angle - 90, SPIN_BAR_LENGTH, false, barPaint);
            // Asks for the next frame about 16 ms later, so spinning goes on until stopSpinning
            // clears the flag.
            postInvalidateDelayed(16);
        } else {
            canvas.drawArc(bounds, -90, progress, false, barPaint);
        }
    }
}
