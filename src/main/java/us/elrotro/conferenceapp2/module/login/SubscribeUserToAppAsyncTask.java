/*
 * Posts the app id and the main user's id to the authorisation subscribe endpoint and reports
 * whether the server accepted the request. The user id is read from MainUserModel when the task
 * runs, so the task belongs after a profile has been stored, for example by RegisterAsyncTask or
 * LinkedInLoginAsyncTask.
 */
package us.elrotro.conferenceapp2.module.login;

import org.json.JSONException;
import org.json.JSONObject;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

/**
 * Subscribes the logged-in main user to this app on the server. Reports a Boolean.
 */
public class SubscribeUserToAppAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {
    public static final String TAG = SubscribeUserToAppAsyncTask.class.getName();
    private AsyncTaskListener callback;

    public SubscribeUserToAppAsyncTask() {
        super(TAG);
    }

    @Override
    protected Boolean doInBackground(AsyncTaskListener... params) {
        if (params != null) {
            callback = params[0];
        }
        // A task cancelled before the request sends nothing and reports false.
        if (isCancelled()) {
            return false;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("app_id", String.valueOf(Constant.APP_ID));
            data.put("user_id", MainUserModel.getInstance().getId());
            ServerResponseModel response = ServerManager.getInstance().postJSONToServer(
                    Constant.CONFIGURATION_AUTHORISATION + "/subscribe",
                    ServerManager.prepareJSONDataString(data), true);
            // Success is 200 or 201 only. A null response or any other status, for example 403,
            // yields false, and the response body is never read.
            return response != null && (response.getStatusCode() == 200 || response.getStatusCode() == 201);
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
