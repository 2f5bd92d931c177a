/*
 * A plain ImageView subclass with no behaviour of its own; both constructors pass straight to
 * ImageView.
 */
package us.elrotro.conferenceapp2.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomImageView extends ImageView {

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
