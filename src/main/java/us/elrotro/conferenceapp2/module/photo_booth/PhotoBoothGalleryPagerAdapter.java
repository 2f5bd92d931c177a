/*
 * Builds gallery pages on demand. getItem makes a PhotoBoothPhotoFragment from the photo's id, the
 * list size and the page index, and getCount reads the same list.
 */
package us.elrotro.conferenceapp2.module.photo_booth;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * One PhotoBoothPhotoFragment page per photo, in the order of the list.
 */
public class PhotoBoothGalleryPagerAdapter extends FragmentStatePagerAdapter {

    private List<PhotoBoothPhotoModel> usersPhotos;

    public PhotoBoothGalleryPagerAdapter(FragmentManager fm, List<PhotoBoothPhotoModel> usersPhotos) {
        super(fm);
        // The list is kept as passed and is not copied, so the page count follows later changes to
        // it.
        this.usersPhotos = usersPhotos;
    }

    @Override
    public Fragment getItem(int position) {
        return PhotoBoothPhotoFragment.newInstance(usersPhotos.get(position).getId(), usersPhotos.size(), position);
    }

    @Override
    public int getCount() {
        return usersPhotos.size();
    }
}
