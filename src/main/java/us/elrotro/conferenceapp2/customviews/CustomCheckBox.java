/*
 * A plain CheckBox subclass with no behaviour of its own; both constructors pass straight through
 * to CheckBox.
 */
package us.elrotro.conferenceapp2.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class CustomCheckBox extends CheckBox {

    public CustomCheckBox(Context context) {
        super(context);
    }

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
