/*
 * Builds a registration request body through the setter calls, then in doInBackground adds the app
 * id, posts the body to the authorisation register endpoint and turns the HTTP status into an
 * AuthorisationModule code. onPostExecute hands that code to the listener passed to execute. The
 * setters and doInBackground share the one JSONObject, so every setter must be called before the
 * task runs, and keys that were never set are not sent.
 */
package us.elrotro.conferenceapp2.module.login;

import org.json.JSONException;
import org.json.JSONObject;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

/**
 * Registers the user (by email, or by a Facebook or Google+ id) and stores and logs in the
 * returned profile. Reports an Integer: 1 created or logged in, 3 email not on the participants
 * list, 4 user exists, 2 anything else.
 */
public class RegisterAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Integer> {
    public static final String TAG = RegisterAsyncTask.class.getName();
    private AsyncTaskListener callback;
    /**
     * Shared by the setters and doInBackground, so one task instance carries one user's fields;
     * setting the same key twice keeps the last value.
     */
    private final JSONObject data = new JSONObject();

    public RegisterAsyncTask() {
        super(TAG);
    }

    public void setName(String name) {
        put("name", name);
    }

    public void setEmail(String email) {
        put("email", email);
    }

    public void setPhotoUrl(String photoUrl) {
        put("photo_url", photoUrl);
    }

    public void setPhotoThumbUrl(String photoThumbUrl) {
        put("photo_thumb_url", photoThumbUrl);
    }

    public void setOrganization(String organization) {
        put("organization", organization);
    }

    public void setOrganizationRole(String role) {
        put("role", role);
    }

    public void setFacebookUserId(String id) {
        put("facebook_id", id);
    }

    public void setFacebookProfileUrl(String url) {
        put("facebook_profile_url", url);
    }

    public void setFacebookFriendsCounter(int counter) {
        put("facebook_friends_counter", counter);
    }

    public void setGooglePlusUserId(String id) {
        put("google_plus_id", id);
    }

    public void setGooglePlusProfileUrl(String url) {
        put("google_plus_profile_url", url);
    }

    public void setGooglePlusFriendsCounter(int counter) {
        put("google_plus_friends_counter", counter);
    }

    /**
     * Setter values pass through here so callers need no try block. Under org.json a null value
     * removes the key, so a null argument leaves that field out of the request instead of failing.
     */
    private void put(String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Integer doInBackground(AsyncTaskListener... params) {
        // The listener is the first execute argument; when the array is null, no listener is kept
        // and onPostExecute reports nothing.
        if (params != null) {
            callback = params[0];
        }
        // Starts as failed, so this code is reported for a cancelled task, a null response, a JSON
        // error or a status with no case below, such as 500.
        int result = AuthorisationModule.AUTHORIZATION_FAILED;
        if (!isCancelled()) {
            try {
                // Added at run time, after all the setters.
                data.put("app_id", String.valueOf(Constant.APP_ID));
                ServerResponseModel response = ServerManager.getInstance().postJSONToServer(
                        Constant.CONFIGURATION_AUTHORISATION + "/register",
                        ServerManager.prepareJSONDataString(data), true);
                if (response != null) {
                    // Both 200 and 201 count as success. The profile is parsed before result is
                    // set, so if parsing throws, the catch leaves the failed code: a 201 with a
                    // malformed body reports failure.
                    if (response.getStatusCode() == 200 || response.getStatusCode() == 201) {
                        JSONParser.parseMainUserProfile(response.getBody());
                        result = AuthorisationModule.AUTHORIZATION_SUCCESS;
                    } else if (response.getStatusCode() == 403) {
                        // Neither 403 nor 409 reads the body, so the stored profile is left as it
                        // was.
                        result = AuthorisationModule.AUTHORIZATION_NOT_ON_WHITELIST;
                    } else if (response.getStatusCode() == 409) {
                        result = AuthorisationModule.AUTHORIZATION_USER_EXISTS;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // The listener receives the Integer code unchanged; with no listener the result is
        // dropped.
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }
}
