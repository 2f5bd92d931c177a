/*
 * Sends one like or unlike for a photo booth photo to the server, as JSON holding the likes count.
 * Call all four setters before the task runs, because doInBackground only reads the fields. like
 * chooses POST or DELETE on the same likes URL. The listener passed at execution gets the Boolean
 * result.
 */
package us.elrotro.conferenceapp2.module.photo_booth;

import org.json.JSONException;
import org.json.JSONObject;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

/**
 * Likes (POST) or unlikes (DELETE) a photo for the main user; the result is true on success.
 */
public class LikeUserPhotoAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {

    public static final String TAG = LikeUserPhotoAsyncTask.class.getName();
    private AsyncTaskListener callback = null;
    private String componentId;
    private String uploadPhotoId;
    private boolean like;
    /**
     * Sent unchanged as the likes value of the request body; the task does not compute it.
     */
    private int likes;

    public LikeUserPhotoAsyncTask() {
        super(TAG);
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    public void setUploadPhotoId(String uploadPhotoId) {
        this.uploadPhotoId = uploadPhotoId;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    @Override
    protected Boolean doInBackground(AsyncTaskListener... params) {
        if (params != null) {
            callback = params[0];
        }
        if (!isCancelled()) {
            try {
                JSONObject data = new JSONObject();
                data.put("likes", likes);
                // For component 7 and photo 42, the path ends in photo_booth/7/photos/42/likes.
                String url = Constant.CONFIGURATION_DOMAIN + "photo_booth/" + componentId + "/photos/" + uploadPhotoId + "/likes";
                String json = ServerManager.prepareJSONDataString(data);
                ServerResponseModel resp = like ? ServerManager.getInstance().postJSONToServer(url, json, true)
                        : ServerManager.getInstance().deleteJSONToServer(url, json, true);
                // Both 200 and 201 count as success; a null response or any other status gives
                // false.
                return resp != null && (resp.getStatusCode() == 200 || resp.getStatusCode() == 201);
            } catch (JSONException e) {
                e.printStackTrace();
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
