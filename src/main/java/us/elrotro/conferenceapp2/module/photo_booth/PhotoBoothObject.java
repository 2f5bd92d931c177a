package us.elrotro.conferenceapp2.module.photo_booth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a photo upload: the id the photo data is then sent with.
 */
public class PhotoBoothObject {

    @Expose
    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }
}
