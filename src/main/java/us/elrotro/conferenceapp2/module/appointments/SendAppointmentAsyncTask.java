/*
 * Runs one JSON request off the main thread and reports success to a listener. The listener
 * arrives as the first execute parameter and doInBackground stores it in a field. onPostExecute
 * then calls it on the main thread with the result.
 */
package us.elrotro.conferenceapp2.module.appointments;

import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

/**
 * Sends an invitation (POST) or the answer to one (PUT) as JSON. The result is true on 200 or 201.
 */
public class SendAppointmentAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {
    public static final String TAG = SendAppointmentAsyncTask.class.getName();
    private final String url;
    private final String json;
    private final boolean put;
    private AsyncTaskListener callback;

    public SendAppointmentAsyncTask(String url, String json, boolean put) {
        super(TAG);
        this.url = url;
        this.json = json;
        this.put = put;
    }

    @Override
    protected Boolean doInBackground(AsyncTaskListener... params) {
        // Only the first listener is used; executing with no parameter fails here.
        callback = params[0];
        // The third argument true is passed to both ServerManager calls.
        ServerResponseModel response = put ? ServerManager.getInstance().putJSONToServer(url, json, true)
                : ServerManager.getInstance().postJSONToServer(url, json, true);
        // A null response counts as failure, as does any status other than 200 or 201, such as 204
        // or 400.
        return response != null && (response.getStatusCode() == 200 || response.getStatusCode() == 201);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        callback.onTaskFinished(result);
    }
}
