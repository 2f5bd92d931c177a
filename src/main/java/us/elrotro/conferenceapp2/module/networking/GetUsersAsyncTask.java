/*
 * Downloads the app's global user list in the background and hands the body to
 * JSONParser.parseUsers. It uses an etag to skip lists that have not changed, kept in the
 * downloads shared preferences under a key that includes componentId. The result is true only when
 * a new list was parsed and its etag stored, and the listener from execute receives it in
 * onPostExecute. setComponentId should be called first, otherwise the key ends in "null".
 */
package us.elrotro.conferenceapp2.module.networking;

import org.json.JSONException;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

public class GetUsersAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {
    public static final String TAG = GetUsersAsyncTask.class.getSimpleName();

    private AsyncTaskListener callback = null;
    private String componentId;

    public GetUsersAsyncTask() {
        super(TAG);
    }


    public GetUsersAsyncTask(boolean isRegistrable) {
        super(TAG, isRegistrable);
    }


    public GetUsersAsyncTask(boolean isRegistrable, boolean canWait) {
        super(TAG, isRegistrable, canWait);
    }

    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(AsyncTaskListener... params) {
        if (params != null) {
            callback = params[0];
        }
        if (!isCancelled()) {
            // On the first run, or after the key has been removed, no etag is stored and "" is
            // sent.
            String usersLastEtag = ServerManager.getInstance().getDownloadsSharedPreferences().getString("PREF_LAST_USERS_DOWNLOAD_" + componentId, "");
            ServerResponseModel usersResp = ServerManager.getInstance().loadPageWithBasicAuthentication(Constant.CONFIGURATION_USERS + "/global/" + Constant.APP_ID, usersLastEtag);
            // Only status 200 leads to parsing. Any other status, a null response, or a cancel
            // during the request makes the task return false.
            if (!isCancelled() && usersResp != null && usersResp.getStatusCode() == 200) {
                try {
                    String etag = usersResp.getEtag();
                    // A 200 whose etag equals the stored one is treated as unchanged: nothing is
                    // parsed and the task returns false.
                    if (etag == null || !etag.equals(usersLastEtag)) {
                        // The etag is saved after parsing, so a list that fails to parse is
                        // downloaded again. Passing a null etag to putString removes the key, so
                        // the next run sends "" again.
                        JSONParser.parseUsers(usersResp.getBody());
                        ServerManager.getInstance().getDownloadsSharedPreferences().edit().putString("PREF_LAST_USERS_DOWNLOAD_" + componentId, etag).commit();
                        return true;
                    }
                } catch (JSONException e) {
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }
}
