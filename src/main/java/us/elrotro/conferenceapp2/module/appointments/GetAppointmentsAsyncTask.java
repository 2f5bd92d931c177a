/*
 * Fetches the current user's appointments from the configured server in the background, hands the
 * response body to JSONParser.parseAppointments, and reports success to a listener on completion.
 * The listener is the first argument passed when the task is run and is kept in a field so
 * onPostExecute can reach it.
 */
package us.elrotro.conferenceapp2.module.appointments;

import android.util.Log;

import org.json.JSONException;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

public class GetAppointmentsAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {
    public static String TAG = GetAppointmentsAsyncTask.class.getName();
    private AsyncTaskListener callback = null;

    public GetAppointmentsAsyncTask() {
        super(TAG);
    }

    @Override
    protected Boolean doInBackground(AsyncTaskListener... params) {

        if (params != null) {
            callback = params[0];
        }

        if (!isCancelled()) {

            String url = Constant.CONFIGURATION_DOMAIN + "users/" + MainUserModel.getInstance().getUser().getId() + "/appointments?app_id=" + String.valueOf(Constant.APP_ID);
            ServerResponseModel response = ServerManager.getInstance().loadPageWithBasicAuthentication(url, "");
            // Only status 200 or 201 counts as success; a null response, any other status, a JSON
            // error, or cancellation before the request all yield false.
            if (response != null && (response.getStatusCode() == 200 || response.getStatusCode() == 201)) {
                try {
                    JSONParser.parseAppointments(response.getBody());
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
                Log.d(TAG, response.getBody());
                return true;
            } else {
                return false;
            }

        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // The listener receives false as well as true, so callers decide what a failed fetch
        // means.
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }
}
