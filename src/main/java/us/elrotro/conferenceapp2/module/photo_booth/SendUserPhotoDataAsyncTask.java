/*
 * Sends the second part of publishing a photo. The three setters must supply the module id, the
 * upload id and the description before execute. doInBackground then posts them as JSON to the
 * module's photos endpoint and parses a 200 or 201 reply into a PhotoBoothPhotoModel.
 * onPostExecute passes that model, or null when the status is different or the JSON cannot be
 * parsed, to the listener given to execute.
 */
package us.elrotro.conferenceapp2.module.photo_booth;

import org.json.JSONException;
import org.json.JSONObject;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

/**
 * Publishes an uploaded photo in a photo booth module with its description. The result is the
 * stored photo, or null.
 */
public class SendUserPhotoDataAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, PhotoBoothPhotoModel> {

    public static final String TAG = SendUserPhotoDataAsyncTask.class.getName();
    private AsyncTaskListener callback = null;
    private String componentId;
    private String uploadPhotoId;
    private String description;

    public SendUserPhotoDataAsyncTask() {
        super(TAG);
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    public void setUploadPhotoId(String uploadPhotoId) {
        this.uploadPhotoId = uploadPhotoId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    protected PhotoBoothPhotoModel doInBackground(AsyncTaskListener... params) {
        if (params != null) {
            // Only the first listener given to execute is kept, and only that listener later
            // receives the result.
            callback = params[0];
        }
        // A task cancelled before this point sends nothing. AsyncTask then calls onCancelled
        // instead of onPostExecute, so the listener is not called.
        if (!isCancelled()) {
            try {
                JSONObject data = new JSONObject();
                data.put("upload_id", uploadPhotoId);
                data.put("description", description);
                // The URL is the configuration domain followed by
                // photo_booth/<componentId>/photos. For module 42 that ends in
                // photo_booth/42/photos.
                ServerResponseModel resp = ServerManager.getInstance().postJSONToServer(Constant.CONFIGURATION_DOMAIN + "photo_booth/" + componentId + "/photos",
                        ServerManager.prepareJSONDataString(data), true);
                // A missing response or any status other than 200 or 201 falls through to the null
                // result.
                if (resp != null && (resp.getStatusCode() == 200 || resp.getStatusCode() == 201)) {
                    return JSONParser.parsePhotoBoothPhoto(new JSONObject(resp.getBody()), componentId);
                }
            } catch (JSONException e) {
                // A reply body that is not valid JSON is only logged, and the task returns null.
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(PhotoBoothPhotoModel result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }
}
