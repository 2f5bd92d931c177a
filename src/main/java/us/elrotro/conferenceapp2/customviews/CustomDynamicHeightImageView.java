/*
 * Sizes an ImageView from its width: when a positive ratio is set, the height is width times
 * ratio, truncated, so a width of 300 and a ratio of 0.5 give 150.
 */
package us.elrotro.conferenceapp2.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView whose height follows its width times the height ratio (when one is set). */
public class CustomDynamicHeightImageView extends ImageView {

    private double heightRatio;

    public CustomDynamicHeightImageView(Context context) {
        super(context);
    }

    public CustomDynamicHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeightRatio(double ratio) {
        // Layout is requested only when the ratio actually changes.
        if (ratio != heightRatio) {
            heightRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A ratio of 0 (the default) or below falls back to ImageView's own measuring.
        if (heightRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, (int) (width * heightRatio));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
