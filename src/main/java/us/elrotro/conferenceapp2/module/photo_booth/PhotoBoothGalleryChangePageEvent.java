package us.elrotro.conferenceapp2.module.photo_booth;

/**
 * Asks the gallery to turn the page: -1 previous, 1 next.
 */
public class PhotoBoothGalleryChangePageEvent {

    private int changePage;

    public PhotoBoothGalleryChangePageEvent(int changePage) {
        this.changePage = changePage;
    }

    public int getChangePage() {
        return changePage;
    }
}
