package us.elrotro.conferenceapp2.module.photo_booth;

import android.os.Bundle;

import java.util.Map;

import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseModule;

/**
 * Module that opens the photo booth: the grid of the module's photos.
 */
public class PhotoBoothModule extends BaseModule {

    public static final String TAG = "photo_booth";

    public PhotoBoothModule(String id, Map<String, String> actionParams) {
        super(TAG, id, actionParams);
    }

    @Override
    protected void prepareModule(String mode) {
    }

    @Override
    protected void prepareModule() {
        if (id == null || id.equals(""))
            throw new NullPointerException("id cannot be null");
    }

    @Override
    public boolean launch() throws ModuleNotPreparedException {
        if (id == null || id.equals(""))
            throw new ModuleNotPreparedException("id cannot be null");
        PhotoBoothFragment fragment = new PhotoBoothFragment();
        Bundle args = new Bundle();
        args.putString("moduleId", id);
        args.putIntegerArrayList("features", features);
        fragment.setArguments(args);
        CustomFragmentManager.getInstance().replaceAndAddToBackStack(fragment, PhotoBoothFragment.TAG, id);
        launched = true;
        return true;
    }

    @Override
    public boolean setFeature(int feature) {
        return false;
    }
}
