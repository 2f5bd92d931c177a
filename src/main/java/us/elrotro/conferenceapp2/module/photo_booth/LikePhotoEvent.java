/*
 * Wraps the photo booth photo model that a like action refers to, read back through getUserPhoto.
 */
package us.elrotro.conferenceapp2.module.photo_booth;

public class LikePhotoEvent {

    private PhotoBoothPhotoModel userPhoto;

    public LikePhotoEvent(PhotoBoothPhotoModel userPhoto) {
        this.userPhoto = userPhoto;
    }

    public PhotoBoothPhotoModel getUserPhoto() {
        return userPhoto;
    }
}
