package us.elrotro.conferenceapp2.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's font (assets/fonts/Roboto-Regular.ttf). setFont picks the face by index:
 * 1 and 2 regular (body text, details), 9 and 12 bold (titles, names), 10 italic (labels).
 */
public class CustomTextView extends TextView {

    private static Typeface appFont;

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFont(int font) {
        if (appFont == null) {
            appFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
        }
        int style;
        switch (font) {
            case 9:
            case 12:
                style = Typeface.BOLD;
                break;
            case 10:
                style = Typeface.ITALIC;
                break;
            default:
                style = Typeface.NORMAL;
        }
        setTypeface(Typeface.create(appFont, style));
    }
}
