/*
 * Collects profile fields through the setters into one JSONObject. doInBackground then adds the
 * app id and the main user's id, posts the object to the authorisation profile endpoint and, on a
 * 200 answer, parses the returned profile into the main user. Only keys whose setters were called
 * are sent. When a local photo URL was given, it then overwrites both photo fields of the stored
 * user, so the new picture shows before the upload has finished.
 */
package us.elrotro.conferenceapp2.module.login;

import org.json.JSONException;
import org.json.JSONObject;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.module.networking.UserModel;
import us.elrotro.conferenceapp2.network.ServerManager;

/**
 * Sends the main user's profile to the server and stores the answer. A chosen local photo
 * ("file://...") is shown as the user's photo until UploadPhotoAsyncTask has sent it. Reports a
 * Boolean.
 */
public class UpdateUserProfileAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {
    public static final String TAG = UpdateUserProfileAsyncTask.class.getName();
    private AsyncTaskListener callback;
    private final JSONObject data = new JSONObject();
    /**
     * Never sent to the server; it is applied to the stored user after parsing. Null keeps
     * whatever photo URLs the server returned.
     */
    private String staticPhotoUrl;

    public UpdateUserProfileAsyncTask() {
        super(TAG);
    }

    public void setStaticPhotoUrl(String staticPhotoUrl) {
        this.staticPhotoUrl = staticPhotoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        put("photo_url", photoUrl);
    }

    public void setPhotoThumbUrl(String photoThumbUrl) {
        put("photo_thumb_url", photoThumbUrl);
    }

    public void setName(String name) {
        put("name", name);
    }

    public void setOrganization(String organization) {
        put("organization", organization);
    }

    public void setRole(String role) {
        put("role", role);
    }

    public void setBio(String bio) {
        put("bio", bio);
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

    public void setTwitterUserId(String id) {
        put("twitter_id", id);
    }

    public void setTwitterProfileUrl(String url) {
        put("twitter_profile_url", url);
    }

    public void setTwitterFollowersCounter(int counter) {
        put("twitter_followers_counter", counter);
    }

    public void setLinkedInUserId(String id) {
        put("linkedin_id", id);
    }

    public void setLinkedInProfileUrl(String url) {
        put("linkedin_profile_url", url);
    }

    public void setLinkedInConnectionsCounter(int counter) {
        put("linkedin_connections_counter", counter);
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
     * Lets the setters skip try blocks. Under org.json a null value removes the key, so a null
     * argument leaves that field out of the request.
     */
    private void put(String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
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
            // These two keys identify the app and the user whose profile changes. The user id is
            // read at this point, so a main user must already be stored.
            data.put("app_id", String.valueOf(Constant.APP_ID));
            data.put("user_id", MainUserModel.getInstance().getId());
            ServerResponseModel response = ServerManager.getInstance().postJSONToServer(
                    Constant.CONFIGURATION_AUTHORISATION + "/profile",
                    ServerManager.prepareJSONDataString(data), true);
            // Unlike registration, only 200 counts here. A 201 or a null response reports false
            // and leaves the stored profile unchanged.
            if (response == null || response.getStatusCode() != 200) {
                return false;
            }
            JSONParser.parseMainUserProfile(response.getBody());
            if (staticPhotoUrl != null) {
                UserModel user = MainUserModel.getInstance().getUser();
                user.setPhotoUrl(staticPhotoUrl);
                user.setPhotoThumbUrl(staticPhotoUrl);
                user.save();
            }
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
