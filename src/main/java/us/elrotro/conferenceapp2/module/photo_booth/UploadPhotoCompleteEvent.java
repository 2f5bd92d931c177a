package us.elrotro.conferenceapp2.module.photo_booth;

/**
 * Outcome of publishing a photo (upload and photo data).
 */
public class UploadPhotoCompleteEvent {

    private boolean success;

    public UploadPhotoCompleteEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
