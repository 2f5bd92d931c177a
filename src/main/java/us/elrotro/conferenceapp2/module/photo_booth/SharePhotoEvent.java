/*
 * Event that carries one photo booth photo, stored exactly as given.
 */
package us.elrotro.conferenceapp2.module.photo_booth;

public class SharePhotoEvent {

    private PhotoBoothPhotoModel userPhoto;

    public SharePhotoEvent(PhotoBoothPhotoModel userPhoto) {
        this.userPhoto = userPhoto;
    }

    public PhotoBoothPhotoModel getUserPhoto() {
        return userPhoto;
    }
}
