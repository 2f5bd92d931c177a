package us.elrotro.conferenceapp2.utils.graphics;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Colours the app's images at run time: an icon drawn in one colour, an image over a coloured
 * mask or background, and the rounded button backgrounds.
 */
public class GraphicsUtils {

    /** The image's opaque part drawn in the colour. */
    public static Drawable maskingImageWithoutLayerDrawable(Resources res, int imageRes, int color) {
        return filtered(res, imageRes, new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }

    public static Drawable maskingButtonNormalState(Resources res, int imageRes, int color) {
        return maskingImageWithoutLayerDrawable(res, imageRes, color);
    }

    /** The image with a half-transparent layer of the colour ("#RRGGBB") over its opaque part. */
    public static Drawable maskingButtonPressedOverlayState(Resources res, int imageRes, String color) {
        int overlay = (Color.parseColor(color) & 0x00FFFFFF) | 0x80000000;
        return filtered(res, imageRes, new PorterDuffColorFilter(overlay, PorterDuff.Mode.SRC_ATOP));
    }

    /** The mask drawn in the colour with the image over it, at the image's size. */
    public static Bitmap maskingImage(Resources res, int imageRes, int maskRes, int color) {
        Bitmap result = newBitmap(res, imageRes);
        Canvas canvas = new Canvas(result);
        draw(res, canvas, maskRes, new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        draw(res, canvas, imageRes, null);
        return result;
    }

    public static Drawable maskingImageDrawable(Resources res, int imageRes, int maskRes, int color) {
        return new BitmapDrawable(res, maskingImage(res, imageRes, maskRes, color));
    }

    /** The image over a background filled with the colour. */
    public static Bitmap backgroundColorImage(Resources res, int imageRes, int color) {
        Bitmap result = newBitmap(res, imageRes);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(color);
        draw(res, canvas, imageRes, null);
        return result;
    }

    /** A rounded rectangle filled with the colour: a button's normal state. */
    public static Drawable createNormalState(Resources res, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(4 * res.getDisplayMetrics().density);
        return drawable;
    }

    public static Drawable createNormalState(Resources res, String color) {
        return createNormalState(res, Color.parseColor(color));
    }

    /** The colour, at half opacity while pressed, focused or selected. */
    public static ColorStateList createTextColorSelector(Resources res, int color) {
        int pressed = (color & 0x00FFFFFF) | 0x80000000;
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_focused},
                        new int[]{android.R.attr.state_selected},
                        new int[0]
                },
                new int[]{pressed, pressed, pressed, color});
    }

    private static Drawable filtered(Resources res, int imageRes, ColorFilter filter) {
        Bitmap result = newBitmap(res, imageRes);
        draw(res, new Canvas(result), imageRes, filter);
        return new BitmapDrawable(res, result);
    }

    private static Bitmap newBitmap(Resources res, int drawableRes) {
        Drawable d = res.getDrawable(drawableRes);
        return Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()),
                Bitmap.Config.ARGB_8888);
    }

    private static void draw(Resources res, Canvas canvas, int drawableRes, ColorFilter filter) {
        Drawable d = res.getDrawable(drawableRes).mutate();
        d.setColorFilter(filter);
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);
    }
}
