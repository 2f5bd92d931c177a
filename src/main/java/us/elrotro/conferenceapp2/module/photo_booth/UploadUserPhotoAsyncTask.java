/*
 * Uploads a photo file as the first part of publishing. setFileUrl must be called before execute.
 * doInBackground then posts the file with the main user's id to photo_booth/uploads, and Gson
 * reads a 200 or 201 reply into a PhotoBoothObject. onPostExecute hands that object, or null, to
 * the listener given to execute.
 */
package us.elrotro.conferenceapp2.module.photo_booth;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

/**
 * Uploads the main user's photo file; the result is the server's PhotoBoothObject, or null.
 */
public class UploadUserPhotoAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, PhotoBoothObject> {

    public static final String TAG = UploadUserPhotoAsyncTask.class.getName();
    private AsyncTaskListener callback = null;
    private String fileUrl;

    public UploadUserPhotoAsyncTask() {
        super(TAG);
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    @Override
    protected PhotoBoothObject doInBackground(AsyncTaskListener... params) {
        if (params != null) {
            // Only the first listener given to execute is kept.
            callback = params[0];
        }
        // A task that is already cancelled skips the upload. AsyncTask then calls onCancelled, so
        // the listener gets no result.
        if (!isCancelled()) {
            ServerResponseModel resp = ServerManager.getInstance().postImageToServer(Constant.CONFIGURATION_DOMAIN + "photo_booth/uploads",
                    MainUserModel.getInstance().getId(), fileUrl);
            // A missing response or any status other than 200 or 201 gives null.
            if (resp != null && (resp.getStatusCode() == 200 || resp.getStatusCode() == 201)) {
                return JSONParser.GSON.fromJson(resp.getBody(), PhotoBoothObject.class);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(PhotoBoothObject result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }
}
