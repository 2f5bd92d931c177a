/*
 * Runs without a layout. onCreate starts the system camera right away and asks it to write the
 * picture to a new file, which onActivityResult picks up. It then loads the overlay named by the
 * SELECTED_OVERLAY_ID extra, blends it over a downscaled copy of the picture in an AsyncTaskBase,
 * and saves the result as a JPEG. It finishes with RESULT_OK and the path under
 * RESULT_TAKEN_PHOTO_PATH, or with RESULT_CANCELED when the capture, the overlay or the save
 * fails.
 */
package us.elrotro.conferenceapp2.module.photo_booth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.utils.FileUtils;

/**
 * Takes a picture with the system camera, lays the chosen overlay (extra SELECTED_OVERLAY_ID) over
 * it and returns the saved file's path under RESULT_TAKEN_PHOTO_PATH.
 */
public class PhotoBoothCameraActivity extends Activity {

    public static final String TAG = PhotoBoothCameraActivity.class.getName();
    public static final String RESULT_TAKEN_PHOTO_PATH = "RESULT_TAKEN_PHOTO_PATH";
    private static final int TAKE_PICTURE = 1;
    /**
     * The longest side, in pixels, that the decoded picture may keep before it is halved.
     */
    private static final int MAX_PICTURE_SIZE = 1600;

    private String picturePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The timestamp gives each camera file a new name. The path is kept in the field because
        // the result Intent is not read; the picture is found again by this path.
        picturePath = FileUtils.getDirectory(".meetingapplication") + File.separator + "camera_" + System.currentTimeMillis() + ".jpg";
        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePicture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picturePath)));
        startActivityForResult(takePicture, TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed capture ends here with RESULT_CANCELED.
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final PhotoOverlayModel overlay = PhotoOverlayModel.get(getIntent().getStringExtra(OverlaySelectionActivity.SELECTED_OVERLAY_ID));
        new AsyncTaskBase<Void, Void, String>(TAG) {
            @Override
            protected String doInBackground(Void... params) {
                return overlayPicture(overlay);
            }

            @Override
            protected void onPostExecute(String path) {
                if (path != null) {
                    Intent result = new Intent();
                    result.putExtra(RESULT_TAKEN_PHOTO_PATH, path);
                    setResult(RESULT_OK, result);
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        }.executeTask();
    }

    /** Lays the overlay, stretched to the picture's size, over the picture and saves it; null on failure. */
    private String overlayPicture(PhotoOverlayModel overlay) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the width and height and allocates no pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picturePath, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Mutable so that setPixels can write into the decoded bitmap.
        options.inMutable = true;
        options.inSampleSize = 1;
        // Doubles the sample size until the longest side fits. For a 4000x3000 picture, 4000 >
        // 1600 gives 2, 2000 > 1600 gives 4, and 1000 fits, so it decodes at about 1000x750. A
        // failed bounds read leaves 0 and 0, so the loop stops at 1.
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_PICTURE_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap picture = BitmapFactory.decodeFile(picturePath, options);
        Bitmap overlayImage = overlay != null ? ImageLoader.getInstance().loadImageSync(overlay.getUrl()) : null;
        // A missing picture, a missing overlay model or a failed overlay load all give null, which
        // onPostExecute turns into RESULT_CANCELED.
        if (picture == null || overlayImage == null) {
            return null;
        }
        int width = picture.getWidth();
        int height = picture.getHeight();
        // Two int arrays the size of the picture are held at once, at 4 bytes per pixel each.
        int[] pixels = new int[width * height];
        int[] overlayPixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        // The overlay is stretched to exactly the picture's size, whatever its own aspect ratio,
        // so both arrays line up pixel for pixel.
        Bitmap.createScaledBitmap(overlayImage, width, height, true).getPixels(overlayPixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int alpha = Color.alpha(overlayPixels[i]);
            // The shifts move red (bits 16-23) and green (bits 8-15) into the low byte, and mix
            // masks off the rest. Color.rgb gives every result pixel full alpha.
            pixels[i] = Color.rgb(mix(overlayPixels[i] >> 16, pixels[i] >> 16, alpha), mix(overlayPixels[i] >> 8, pixels[i] >> 8, alpha),
                    mix(overlayPixels[i], pixels[i], alpha));
        }
        picture.setPixels(pixels, 0, width, 0, 0, width, height);
        String path = FileUtils.getDirectory(".meetingapplication") + File.separator + "photo_booth_" + System.currentTimeMillis() + ".jpg";
        try {
            FileOutputStream out = new FileOutputStream(path);
            // Saved as JPEG at quality 90; the new timestamped name keeps it apart from the camera
            // file.
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return path;
    }

    /** One colour channel (the low byte) of the overlay over the picture, at the overlay's alpha. */
    private static int mix(int overlay, int picture, int alpha) {
        // A weighted average with integer division rounding down. Overlay red 255 at alpha 128
        // over picture red 0 gives 255*128/255 = 128. Alpha 255 keeps the overlay value and alpha
        // 0 keeps the picture value.
        return ((overlay & 0xFF) * alpha + (picture & 0xFF) * (255 - alpha)) / 255;
    }
}
