package us.elrotro.conferenceapp2.utils.listeners;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Fades a loaded image in: every time when animateAlways is set, otherwise only the first time
 * that image is shown (later displays, e.g. of recycled list rows, appear at once).
 */
public class AnimateImageDisplayListener extends SimpleImageLoadingListener {

    private static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());
    private final boolean animateAlways;

    public AnimateImageDisplayListener(boolean animateAlways) {
        this.animateAlways = animateAlways;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null && view != null) {
            boolean firstDisplay = displayedImages.add(imageUri);
            if (animateAlways || firstDisplay) {
                FadeInBitmapDisplayer.animate(view, 500);
            }
        }
    }
}
