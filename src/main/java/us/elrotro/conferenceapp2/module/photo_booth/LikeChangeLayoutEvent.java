package us.elrotro.conferenceapp2.module.photo_booth;

/**
 * The like state of this photo changed; its page redraws the like button and counter.
 */
public class LikeChangeLayoutEvent {

    private String userPhotoId;

    public LikeChangeLayoutEvent(String userPhotoId) {
        this.userPhotoId = userPhotoId;
    }

    public String getUserPhotoId() {
        return userPhotoId;
    }
}
