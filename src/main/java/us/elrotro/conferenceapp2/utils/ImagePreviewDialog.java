/*
 * A full-screen dialog that shows one picture loaded by URL through Universal Image Loader. A
 * progress wheel in the caller's colour spins at the centre until the load finishes or fails. The
 * picture then fades in, and a tap anywhere on the frame dismisses the dialog.
 */
package us.elrotro.conferenceapp2.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import us.elrotro.conferenceapp2.customviews.CustomProgressWheel;

/**
 * Shows one picture full screen, with a wheel in the given colour while it loads. A tap closes it.
 */
public class ImagePreviewDialog extends Dialog {

    public ImagePreviewDialog(Context context, String imageUrl, int color) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(context);
        final CustomProgressWheel progress = new CustomProgressWheel(context);
        // Bar, rim and contour all take the same colour, so the wheel is drawn in one colour.
        progress.setBarColor(color);
        progress.setRimColor(color);
        progress.setContourColor(color);
        // 48 dp converted to pixels: at density 2.0 the wheel is 96 by 96 pixels.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        root.addView(progress, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        // The image is added after the wheel, so it sits on top; it stays empty until loaded, so
        // the wheel shows through until then.
        ImageView image = new ImageView(context);
        root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The ImageView has no click listener of its own, so taps on the picture reach the frame
        // and close the dialog.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(root);

        // The wheel starts before the load is requested, so it is already spinning if a cached
        // image returns at once.
        progress.spin();
        ImageLoader.getInstance().displayImage(imageUrl, image, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Completion and failure both hide the wheel; on failure the screen is left empty
                // until the user taps.
                stopProgress(progress);
                FadeInBitmapDisplayer.animate(view, 500);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                stopProgress(progress);
            }
        });
    }

    /**
     * Static and given the wheel as a parameter, so both listener callbacks share it.
     */
    private static void stopProgress(CustomProgressWheel progress) {
        progress.stopSpinning();
        progress.setVisibility(View.GONE);
    }
}
