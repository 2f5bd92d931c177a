/*
 * A plain ViewPager subclass adding no behaviour of its own; both of its constructors pass
 * straight to ViewPager.
 */
package us.elrotro.conferenceapp2.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class CustomParalaxViewPager extends ViewPager {

    public CustomParalaxViewPager(Context context) {
        super(context);
    }

    public CustomParalaxViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
