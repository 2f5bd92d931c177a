package us.elrotro.conferenceapp2.module.photo_booth;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.Map;

import us.elrotro.conferenceapp2.module.ScreenModule;

/**
 * Module that opens the photo booth: the grid of the module's photos.
 */
public class PhotoBoothModule extends ScreenModule {

    public static final String TAG = "photo_booth";

    public PhotoBoothModule(String id, Map<String, String> actionParams) {
        super(TAG, id, actionParams);
    }

    @Override
    protected Fragment newFragment(Bundle args) {
        return new PhotoBoothFragment();
    }
}
