package us.elrotro.conferenceapp2.utils.listeners;

/** Fades each full-size gallery photo in as it arrives. */
public class AnimateGalleryImageDisplayListener extends AnimateImageDisplayListener {

    public AnimateGalleryImageDisplayListener() {
        super(true);
    }
}
