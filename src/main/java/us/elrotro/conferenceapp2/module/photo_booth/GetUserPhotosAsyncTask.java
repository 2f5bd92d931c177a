/*
 * Fetches a photo booth module's photo list for the current user and stores it through JSONParser,
 * keeping one ETag per module in the downloads preferences. setComponentId must be called before
 * the task runs. The listener passed at execution is kept and called with the Boolean result when
 * the task finishes. The result is true only after a 200 response was parsed without error.
 */
package us.elrotro.conferenceapp2.module.photo_booth;

import org.json.JSONException;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

/**
 * Downloads the photos of a photo booth module (with the main user's likes) into
 * photo_booth_photo. The result is true when new photos were stored.
 */
public class GetUserPhotosAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {

    public static final String TAG = GetUserPhotosAsyncTask.class.getName();
    private AsyncTaskListener callback = null;
    private String componentId;

    public GetUserPhotosAsyncTask() {
        super(TAG);
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    @Override
    protected Boolean doInBackground(AsyncTaskListener... params) {
        if (params != null) {
            // Only the first listener is kept.
            callback = params[0];
        }
        if (!isCancelled()) {
            // The key ends in the component id, so each module keeps its own ETag; when none is
            // stored, an empty string is sent.
            String prefKey = MainUserModel.PREF_LAST_USERS_PHOTOS_DOWNLOAD + componentId;
            String lastEtag = ServerManager.getInstance().getDownloadsSharedPreferences().getString(prefKey, "");
            String url = Constant.CONFIGURATION_DOMAIN + "photo_booth/" + componentId + "/photos?app_id=" + Constant.APP_ID
                    + "&user_id=" + MainUserModel.getInstance().getId();
            ServerResponseModel resp = ServerManager.getInstance().loadPageWithBasicAuthentication(url, lastEtag);
            // Any other status, a null response or cancellation returns false and stores nothing.
            if (resp != null && resp.getStatusCode() == 200) {
                try {
                    JSONParser.parsePhotoBoothPhotos(resp.getBody(), componentId);
                    // The ETag is saved only after parsing succeeds, so a failed parse keeps the
                    // old one and the next run asks again.
                    ServerManager.getInstance().getDownloadsSharedPreferences().edit().putString(prefKey, resp.getEtag()).commit();
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }
}
