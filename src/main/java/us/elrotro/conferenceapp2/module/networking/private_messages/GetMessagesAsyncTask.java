/*
 * Builds the messages address from the logged-in user's id and the app id, and loads it with basic
 * authentication in the background. It hands the body to JSONParser.parseMessages, then reports
 * the Boolean outcome to the listener on the UI thread.
 */
package us.elrotro.conferenceapp2.module.networking.private_messages;

import org.json.JSONException;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

/**
 * Downloads the logged-in user's messages into the message table. The result is true when they
 * were stored.
 */
public class GetMessagesAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {
    public static final String TAG = GetMessagesAsyncTask.class.getName();
    /**
     * Taken from the first parameter of executeTask. onPostExecute calls it without a null check,
     * so a listener must always be passed.
     */
    private AsyncTaskListener callback;

    public GetMessagesAsyncTask() {
        super(TAG);
    }

    @Override
    protected Boolean doInBackground(AsyncTaskListener... params) {
        callback = params[0];
        String url = Constant.CONFIGURATION_USERS + "/" + MainUserModel.getInstance().getId() + "/messages?app_id=" + Constant.APP_ID;
        ServerResponseModel response = ServerManager.getInstance().loadPageWithBasicAuthentication(url, "");
        // True only when the task was not cancelled, a response came back with status 200 and its
        // body parsed. A JSONException is printed and gives false.
        if (!isCancelled() && response != null && response.getStatusCode() == 200) {
            try {
                JSONParser.parseMessages(response.getBody());
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        callback.onTaskFinished(result);
    }
}
