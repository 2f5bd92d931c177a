package us.elrotro.conferenceapp2.utils.listeners;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/** Fades each full-size gallery photo in as it arrives. */
public class AnimateGalleryImageDisplayListener extends SimpleImageLoadingListener {

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null && view != null) {
            FadeInBitmapDisplayer.animate(view, 800);
        }
    }
}
