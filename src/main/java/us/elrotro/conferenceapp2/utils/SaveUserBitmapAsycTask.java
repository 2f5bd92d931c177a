/*
 * Saves a bitmap set with setBitmap() as a JPEG file on external storage in a background task,
 * then hands the path to a listener. setBitmap() must be called before the task runs. The
 * listener, passed as the task's first parameter, gets the path in onPostExecute, or null.
 */
package us.elrotro.conferenceapp2.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;

/**
 * Saves the user's chosen picture as a JPEG in the ".meetingapplication" folder. The result is the
 * file's path, or null when there is no bitmap or the file could not be written.
 */
public class SaveUserBitmapAsycTask extends AsyncTaskBase<AsyncTaskListener, Void, String> {

    public static final String TAG = SaveUserBitmapAsycTask.class.getName();
    /**
     * Set in doInBackground and read in onPostExecute; stays null when no listener is passed, and
     * then the result is dropped.
     */
    private AsyncTaskListener callback = null;
    private Bitmap bitmap;

    public SaveUserBitmapAsycTask() {
        super(TAG);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    protected String doInBackground(AsyncTaskListener... params) {
        if (params != null && params.length > 0) {
            callback = params[0];
        }
        // A missing bitmap or a cancelled task skips the write.
        if (bitmap == null || isCancelled()) {
            return null;
        }
        // The millisecond timestamp gives each save its own name, "user_<millis>.jpg", so earlier
        // pictures are not overwritten.
        File file = new File(FileUtils.getDirectory(".meetingapplication"), "user_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 90 of 100; compress() returns false when encoding fails, which gives a null
            // result.
            boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return saved ? file.getAbsolutePath() : null;
        } catch (IOException e) {
            CustomLog.debug(TAG, "Cannot save " + file + ": " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }
}
