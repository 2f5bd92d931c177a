/*
 * Sends the file at fileUrl as a photo upload for userId to the authorisation profile photo
 * endpoint. On a 200 answer it parses the returned profile into the main user. Both values come
 * from setters called before execution, and the listener passed to execute receives the Boolean
 * outcome.
 */
package us.elrotro.conferenceapp2.module.login;

import org.json.JSONException;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

/**
 * Uploads a local photo file as the user's profile photo and stores the returned profile, which
 * carries the photo's server URL. Reports a Boolean.
 */
public class UploadPhotoAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {
    public static final String TAG = UploadPhotoAsyncTask.class.getName();
    private AsyncTaskListener callback;
    private String userId;
    private String fileUrl;

    public UploadPhotoAsyncTask() {
        super(TAG);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** The local path, without "file://". */
    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    @Override
    protected Boolean doInBackground(AsyncTaskListener... params) {
        if (params != null) {
            callback = params[0];
        }
        if (isCancelled()) {
            return false;
        }
        // A null response, like any status other than 200, reports false and leaves the stored
        // profile as it was.
        ServerResponseModel response = ServerManager.getInstance().postImageToServer(
                Constant.CONFIGURATION_AUTHORISATION + "/profile/photo", userId, fileUrl);
        if (response == null || response.getStatusCode() != 200) {
            return false;
        }
        try {
            // Parsing this profile is what replaces a local photo path, set by
            // UpdateUserProfileAsyncTask, with the server's URLs. A malformed body reports false.
            JSONParser.parseMainUserProfile(response.getBody());
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }
}
