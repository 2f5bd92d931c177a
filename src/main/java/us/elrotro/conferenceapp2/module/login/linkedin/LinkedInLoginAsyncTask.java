/*
 * Posts the app id, email and LinkedIn profile id to the authorisation LinkedIn login endpoint. On
 * a 200 answer it parses the returned profile into the main user. The setters only store the two
 * values in fields that doInBackground reads when it builds the request, so they must be called
 * before the task is executed.
 */
package us.elrotro.conferenceapp2.module.login.linkedin;

import org.json.JSONException;
import org.json.JSONObject;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

/**
 * Logs in the user known to the server by this LinkedIn id (or email) and stores the returned
 * profile. Reports a Boolean.
 */
public class LinkedInLoginAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {
    public static final String TAG = LinkedInLoginAsyncTask.class.getName();
    private AsyncTaskListener callback;
    private String email;
    private String profileId;

    public LinkedInLoginAsyncTask() {
        super(TAG);
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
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
            // If email or profileId is null, org.json drops that key, and the server receives only
            // the other identifier.
            data.put("email", email);
            data.put("linkedin_id", profileId);
            ServerResponseModel response = ServerManager.getInstance().postJSONToServer(
                    Constant.CONFIGURATION_AUTHORISATION + "/login/linkedin",
                    ServerManager.prepareJSONDataString(data), true);
            // Only 200 counts as success. A null response, a 201 or any error status reports false
            // without touching the stored profile.
            if (response == null || response.getStatusCode() != 200) {
                return false;
            }
            // If the body is not the expected JSON, parsing throws and the task reports false.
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
