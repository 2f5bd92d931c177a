/*
 * Runs the photo booth against the ConferenceServer test server with a logged-in user: the grid of
 * server photos, paging and likes in the gallery, publishing a picked image, the overlay camera
 * path and a cancelled capture. Each test first calls openPhotoBooth, which sets the shared
 * activity field and waits until the grid holds four cells, cell 0 being the add tile. Server
 * state is read back through serverPhoto. Work runs off the main thread in several steps, so
 * results are awaited with TestApp.waitFor, which polls a condition, instead of being asserted
 * right away. Activities that the screens start are built by hand from the captured intents, and
 * their results are passed back up the chain with receiveResult.
 */
package us.elrotro.conferenceapp2.module.photo_booth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;


import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.ConferenceServer;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.tutorial.TutorialDialog;
import us.elrotro.conferenceapp2.testutil.TestApp;
import us.elrotro.conferenceappdemo.R;

@RunWith(RobolectricTestRunner.class)
public class PhotoBoothTest {

    /**
     * Set by openPhotoBooth and used by the test bodies to read started intents and to deliver
     * results, so it is only valid after that call.
     */
    private MainFragmentActivity activity;

    /** The bus outlives Robolectric's applications: earlier tests' screens would still get the events. */
    @Test
    public void gridShowsServerPhotosAndGalleryPagesLikesAndUnlikes() {
        // Passing true leaves the tutorial flag unset, so the TutorialDialog child fragment is
        // expected on this screen.
        openPhotoBooth(true);
        assertNotNull(CustomFragmentManager.getInstance().getCurrentFragment().getChildFragmentManager().findFragmentByTag(TutorialDialog.TAG));
        // most liked first, after the add tile
        assertEquals("2", ((TextView) cell(1).findViewById(R.id.likes_counter)).getText().toString());
        // Cell 3 is the last of the four cells and holds the least-liked photo, with 0 likes.
        assertEquals("0", ((TextView) cell(3).findViewById(R.id.likes_counter)).getText().toString());

        // Robolectric only records the started gallery activity, so its intent is taken from the
        // shadow and a PhotoBoothGalleryPagerActivity is built and set up from it.
        cell(1).findViewById(R.id.image).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        PhotoBoothGalleryPagerActivity gallery = Robolectric.buildActivity(PhotoBoothGalleryPagerActivity.class, intent).setup().get();
        final ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
        // The settle comes before page() so that the pager's page fragments and their views exist.
        TestApp.settle();
        // Next moves from page 0 to 1 and previous back to 0, so the following like acts on the
        // photo that was opened, which has 2 likes.
        page(pager).findViewById(R.id.next_button).performClick();
        assertEquals(1, pager.getCurrentItem());
        page(pager).findViewById(R.id.previous_button).performClick();
        assertEquals(0, pager.getCurrentItem());

        // A first tap likes the photo (2 becomes 3, in the screen and on the server), a second tap
        // takes the like back (3 becomes 2); waitForLikes polls because the counter need not
        // change within the click.
        page(pager).findViewById(R.id.like_icon).performClick();
        waitForLikes(pager, "3");
        assertEquals(3, serverPhoto("Opening keynote").get("likes").getAsInt());
        page(pager).findViewById(R.id.like_icon).performClick();
        waitForLikes(pager, "2");
        assertEquals(2, serverPhoto("Opening keynote").get("likes").getAsInt());
    }

    @Test
    public void publishingChosenImageNeedsDescriptionThenAddsItToServerAndGrid() throws Exception {
        openPhotoBooth(false);
        // No stored app configuration: the photo is published all the same.
        Database.getInstance().getDatabase().delete(ConfigModel.TABLE_NAME, null, null);
        // Cell 0 is the add tile; tapping it opens ChoosePhotoFragment as the current fragment.
        cell(0).findViewById(R.id.image).performClick();
        TestApp.settle();
        final ChoosePhotoFragment choose = (ChoosePhotoFragment) CustomFragmentManager.getInstance().getCurrentFragment();
        choose.getView().findViewById(R.id.photo).performClick();
        // The positive button of the choice dialog leads to picking an existing image, which
        // starts an activity for result; chooseCamera uses the negative button instead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The pick is answered with RESULT_OK and the file URI of a green JPEG, the way a gallery
        // returns its choice.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image(Color.GREEN))));
        // The photo view's tag is set once the chosen image is taken in, as the last check of the
        // overlay test also shows, so a non-null tag marks that the picture is ready.
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return choose.getView().findViewById(R.id.photo).getTag() != null;
            }
        });
        // The terms box is checked first so that the empty description is the only field to fail
        // on the first publish.
        choose.getView().findViewById(R.id.accept_terms_checkbox).performClick();
        EditText description = (EditText) choose.getView().findViewById(R.id.description);
        View publish = choose.getView().findViewById(R.id.publish_button);

        // This publish is expected to stop at validation, putting the message on the description
        // field instead of sending anything.
        publish.performClick();
        assertEquals("This field cannot be empty", description.getError().toString());

        description.setText("Our team");
        // Tasks after the first (the upload) wait for a permit, 5 s at most: the screen must run on
        // while the photo data is sent, not wait for its answer.
        final Semaphore permits = new Semaphore(1);
        // Every AsyncTask now runs on its own new thread behind the semaphore; with one permit the
        // first task gets it at once and later ones block until it is released or 5 s pass.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(final Runnable task) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The result of tryAcquire is ignored, so after the 5 s a blocked task
                            // runs without a permit: it is held back but not dropped.
                            permits.tryAcquire(5, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            // Runnable.run cannot throw the checked InterruptedException, so it is
                            // wrapped in an unchecked exception.
                            throw new IllegalStateException(e);
                        }
                        task.run();
                    }
                }).start();
            }
        });
        publish.performClick();
        // This turns true only once a second task waits on the semaphore while the first still
        // holds the only permit, showing that a later task was started before the upload finished.
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return permits.hasQueuedThreads();
            }
        });
        // The default executor is put back before the release, so tasks started from here on no
        // longer pass through the gate; the release then lets the waiting task run.
        ShadowPausedAsyncTask.overrideExecutor(null);
        permits.release();
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the server record and the shown second button of ShareDialog are awaited,
                // since the upload and the dialog update can finish in either order.
                return serverPhoto("Our team") != null && ShareDialog.getInstance().findViewById(R.id.second_button).isShown();
            }
        });
        assertEquals("Your photo is published.", ((TextView) ShareDialog.getInstance().findViewById(R.id.message)).getText().toString());
        ShareDialog.getInstance().findViewById(R.id.first_button).performClick();
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Five cells means the four from before plus the newly published photo, and the
                // first button must have led back to PhotoBoothFragment.
                return CustomFragmentManager.getInstance().getCurrentFragment() instanceof PhotoBoothFragment && grid().getAdapter().getCount() == 5;
            }
        });
    }

    @Test
    public void overlayCameraReturnsPictureWithTheOverlay() throws Exception {
        openPhotoBooth(false);
        // With overlays in the database the camera choice first starts OverlaySelectionActivity
        // for result, read from the shadow below.
        ChoosePhotoFragment choose = chooseCamera();

        ShadowActivity.IntentForResult toOverlays = shadowOf(activity).getNextStartedActivityForResult();
        OverlaySelectionActivity overlays = Robolectric.buildActivity(OverlaySelectionActivity.class, toOverlays.intent).setup().get();
        GridView grid = (GridView) overlays.findViewById(R.id.grid_overlays);
        // The view built by the adapter for position 0 is passed as the clicked view, with
        // position 0 and id 0, to choose the first overlay.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent toCamera = shadowOf(overlays).getNextStartedActivityForResult().intent;
        final PhotoBoothCameraActivity camera = Robolectric.buildActivity(PhotoBoothCameraActivity.class, toCamera).setup().get();
        // The camera activity starts a capture intent whose EXTRA_OUTPUT URI tells where the
        // picture file is to be written.
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A red JPEG is moved to that output path, so the camera activity finds a picture there
        // when the OK result arrives; renameTo returns false if the move fails.
        assertTrue(image(Color.RED).renameTo(new File(output.getPath())));
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        // isFinishing becomes true once the camera activity has set its result and called finish,
        // so its result intent can be read afterwards.
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return camera.isFinishing();
            }
        });

        String path = shadowOf(camera).getResultIntent().getStringExtra(PhotoBoothCameraActivity.RESULT_TAKEN_PHOTO_PATH);
        Bitmap result = BitmapFactory.decodeFile(path);
        // The corner pixel keeps the captured red, while the test expects the overlay colour at
        // the centre; assertColor allows for JPEG error.
        assertColor(Color.RED, result.getPixel(1, 1));
        assertColor(Color.parseColor("#FFC107"), result.getPixel(result.getWidth() / 2, result.getHeight() / 2));

        // The results are passed back by hand: from the camera to the overlay chooser, then from
        // the chooser to the main activity, each through the intent it started.
        shadowOf(overlays).receiveResult(toCamera, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        shadowOf(activity).receiveResult(toOverlays.intent, shadowOf(overlays).getResultCode(), shadowOf(overlays).getResultIntent());
        assertEquals("file://" + path, choose.getView().findViewById(R.id.photo).getTag());
    }

    @Test
    public void cancelledCaptureLetsTheUserChooseAgain() {
        openPhotoBooth(false);
        // Without overlays the chooser's camera capture is used.
        Database.getInstance().getDatabase().delete(PhotoOverlayModel.TABLE_NAME, null, null);
        ChoosePhotoFragment choose = chooseCamera();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        // Without overlay rows the chooser starts ACTION_IMAGE_CAPTURE directly instead of the
        // overlay screen.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        // the loading dialog is gone and a tap offers the choice again
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        choose.getView().findViewById(R.id.photo).performClick();
        // The choice dialog shows the dialog_choose_photo string again, so the cancel left the
        // screen ready for a new choice.
        assertEquals(activity.getString(R.string.dialog_choose_photo), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Opens the add cell's screen and taps the photo, then the camera in the offered choice. */
    private ChoosePhotoFragment chooseCamera() {
        cell(0).findViewById(R.id.image).performClick();
        TestApp.settle();
        ChoosePhotoFragment choose = (ChoosePhotoFragment) CustomFragmentManager.getInstance().getCurrentFragment();
        choose.getView().findViewById(R.id.photo).performClick();
        // The negative button of the choice dialog is the camera choice, the positive one the
        // gallery pick.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.settle();
        return choose;
    }

    private void openPhotoBooth(boolean tutorial) {
        // Each test logs in anew, and the activity field is replaced by this run's activity.
        activity = TestApp.startLoggedIn("anna@example.com", "anna2016");
        if (!tutorial) {
            // Storing the tutorial flag before the row is opened keeps the tutorial dialog from
            // being shown.
            MainUserModel.getInstance().storePhotoBoothTutorialShowed();
        }
        TestApp.openMenuRow(activity, "Photo booth");
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Four cells are the add tile plus the photos from the server; the count is polled
                // because the photos load after the screen opens.
                return grid().getAdapter().getCount() == 4;
            }
        });
    }

    private GridView grid() {
        return (GridView) CustomFragmentManager.getInstance().getCurrentFragment().getView().findViewById(R.id.gridview);
    }

    private View cell(int position) {
        // A fresh view is built through the adapter with no recycled view, so clicks reach the
        // listeners that getView sets, not a child of the on-screen grid.
        return grid().getAdapter().getView(position, null, grid());
    }

    private static View page(ViewPager pager) {
        // instantiateItem for the current item gives the page fragment at that position, whose
        // view holds the buttons and the counter.
        return ((PhotoBoothPhotoFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private static void waitForLikes(final ViewPager pager, final String likes) {
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) page(pager).findViewById(R.id.likes_counter)).getText().toString().equals(likes);
            }
        });
    }

    private static JsonObject serverPhoto(String description) {
        // A linear search of the "photos" array in the server's photobooth data; the first photo
        // whose description matches is returned, and null when none does.
        for (JsonElement photo : ConferenceServer.start().data("photobooth").getAsJsonArray("photos")) {
            if (photo.getAsJsonObject().get("description").getAsString().equals(description)) {
                return photo.getAsJsonObject();
            }
        }
        return null;
    }

    /** A 100 x 100 JPEG of one colour, as a camera or the gallery would give. */
    private static File image(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("picture", ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        // JPEG at quality 100 still loses some detail, which is why colours are compared with a
        // tolerance.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return file;
    }

    private static void assertColor(int expected, int actual) {
        // Each of red, green and blue must differ by less than 16 and alpha is not compared; for
        // example an expected red of 255 passes with 243 (difference 12) but fails with 239
        // (difference 16); the message is the actual colour in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 16
                && Math.abs(Color.green(expected) - Color.green(actual)) < 16 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
    }
}
