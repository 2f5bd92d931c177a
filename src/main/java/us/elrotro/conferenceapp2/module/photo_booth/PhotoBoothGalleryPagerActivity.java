/*
 * Full-screen pager over the photos of one photo-booth module, opened at a given page.
 * PhotoBoothPhotoFragment posts sticky EventBus events for navigation, likes and shares, and the
 * onEvent handlers here turn them into page moves, like toggles sent through
 * LikeUserPhotoAsyncTask, or a share of the downloaded image. After a successful like, the saved
 * model change is announced with LikeChangeLayoutEvent so the page showing that photo can refresh
 * itself. As an Observer the activity also reacts to configuration changes and forwarded activity
 * results, and onDestroy undoes the bus and manager registrations made in onCreate.
 */
package us.elrotro.conferenceapp2.module.photo_booth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.customviews.CustomViewPager;
import us.elrotro.conferenceapp2.managers.GoogleAnalyticsManager;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.utils.ActivityResult;
import us.elrotro.conferenceapp2.utils.FileUtils;
import us.elrotro.conferenceapp2.utils.OnActivityResultObserver;
import us.elrotro.conferenceapp2.utils.UIUtils;
import us.elrotro.conferenceapp2.utils.graphics.ZoomOutPageTransformer;
import us.elrotro.conferenceappdemo.R;

public class PhotoBoothGalleryPagerActivity extends FragmentActivity implements Observer {

    public static final String TAG = PhotoBoothGalleryPagerActivity.class.getName();
    public static final String EXTRA_PAGER_CURRENT_PAGE = "pager_current_page";
    /**
     * Request code for the share chooser started in sharePhoto.
     */
    public static final int SHARE_PHOTO = 1123;

    private CustomViewPager viewPager;
    private PhotoBoothGalleryPagerAdapter adapter;
    private List<PhotoBoothPhotoModel> usersPhotos = new ArrayList<PhotoBoothPhotoModel>();
    private int currentPage;
    private String mModuleId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_booth_gallery_fragment_activity);
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Both registrations must be matched in onDestroy; otherwise the manager and the bus keep
        // delivering to a destroyed activity.
        ConfigurationManager.getInstance().addObserver(this);
        EventBus.getDefault().register(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras the module id stays null and the pager opens at page 0.
            mModuleId = bundle.getString("moduleId");
            currentPage = bundle.getInt(EXTRA_PAGER_CURRENT_PAGE);
        }

        // The pages are this module's photos in the order getByModuleId returns them, and the page
        // index passed in is an index into this list.
        usersPhotos = PhotoBoothPhotoModel.getByModuleId(mModuleId);
        viewPager = (CustomViewPager) findViewById(R.id.pager);
        viewPager.setPageTransformer(false, new ZoomOutPageTransformer());
        // Keeps one page alive on each side of the current one, so the neighbour reached by next
        // or previous is usually already built.
        viewPager.setOffscreenPageLimit(1);
        adapter = new PhotoBoothGalleryPagerAdapter(getSupportFragmentManager(), usersPhotos);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPage);
    }

    public void nextPage() {
        // Animated move by one page. The fragment hides whichever arrow would step past either
        // end.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
    }

    public void previousPage() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
    }

    public void likePhoto(final PhotoBoothPhotoModel userPhoto) {
        LikeUserPhotoAsyncTask task = new LikeUserPhotoAsyncTask();
        // The request carries the opposite of the current liked state, so the same button both
        // likes and unlikes.
        task.setLike(!userPhoto.isLiked());
        task.setLikes(1);
        task.setComponentId(mModuleId);
        task.setUploadPhotoId(userPhoto.getId());
        // Captured before the task runs so the callback applies the state that was requested.
        final boolean like = !userPhoto.isLiked();
        task.executeTask(new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object result) {
                // The task result must be a Boolean, and true means the change succeeded.
                boolean res = (Boolean) result;
                if (res) {
                    // Example: a photo that is not liked and has 4 likes gives like = true, so on
                    // success the count becomes 5 and liked becomes true. A later tap sends false
                    // and brings the count back to 4.
                    userPhoto.setLikes(userPhoto.getLikes() + (like ? 1 : -1));
                    userPhoto.setLiked(!like ? false : true);
                    userPhoto.save();
                    // Posted sticky so the page fragment, which re-reads the saved model by id,
                    // refreshes even if it registers after the post.
                    EventBus.getDefault().postSticky(new LikeChangeLayoutEvent(userPhoto.getId()));
                } else
                    Toast.makeText(PhotoBoothGalleryPagerActivity.this, R.string.common_something_went_wrong, Toast.LENGTH_SHORT)
                            .show();
            }
        });
    }

    public void sharePhoto(final PhotoBoothPhotoModel userPhoto) {
        final ImageLoader imageLoader = ImageLoader.getInstance();
        // Fetches the full-size image, not the thumbnail, so the shared file matches what the page
        // displays.
        imageLoader.loadImage(userPhoto.getPhotoUrl(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                // The file is named by photo id, so sharing the same photo again overwrites the
                // earlier copy.
                String pathToFile = FileUtils.getDirectory(".meetingapplication") + File.separator + userPhoto.getId() + ".jpg";
                File pictureFile = new File(pathToFile);

                try {
                    FileOutputStream fos = new FileOutputStream(pictureFile);
                    // Written as JPEG at quality 100. If writing fails, the user sees a toast and
                    // no share is started.
                    loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(PhotoBoothGalleryPagerActivity.this, R.string.common_something_went_wrong, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Create the share intent
                ConfigModel config = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                // The share text fills the label with the app's configured name, or an empty
                // string when no config exists for this app id, plus a fixed link.
                shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.photo_booth_share_dialog_after_share_label),
                        (config != null ? config.getName() : ""), "http://conference.example"));
                // The attached stream is a file URI built from the absolute path just written.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + pictureFile.getAbsolutePath()));
                startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.photo_booth_share_dialog_title)), SHARE_PHOTO);
            }
        });
    }

    public void onEvent(PhotoBoothGalleryChangePageEvent event) {
        // Only 1 and -1 move the pager; any other value is ignored.
        switch (event.getChangePage()) {
        case 1:
            nextPage();
            break;
        case -1:
            previousPage();
            break;
        }
    }

    public void onEvent(LikePhotoEvent event) {
        likePhoto(event.getUserPhoto());
    }

    public void onEvent(SharePhotoEvent event) {
        sharePhoto(event.getUserPhoto());
    }

    @Override
    public void update(Observable observable, Object data) {
        // Results delivered by an OnActivityResultObserver are replayed through onActivityResult
        // as if this activity had received them directly.
        if (observable instanceof OnActivityResultObserver) {
            if (data instanceof ActivityResult) {
                ActivityResult activityResult = (ActivityResult) data;
                onActivityResult(activityResult.requestCode, activityResult.resultCode, activityResult.intent);
            }
        } else if (observable instanceof ConfigurationManager) {
            // A configuration change may remove this module. If it can no longer be loaded, the
            // user is told its content was deleted.
            ModuleModel module = ModuleModel.get(mModuleId);
            if (module == null) {
                UIUtils.showContentDeletedDialog();
            }
        }
    }

    @Override
    public void onStart() {
        GoogleAnalyticsManager.logScreen(this, "Photo Booth - Expand Photo");
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The action-bar home arrow just closes the pager, returning to whatever started it.
        case android.R.id.home:
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        ConfigurationManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

}
