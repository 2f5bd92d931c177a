/*
 * Sends the user's email and password, with the app id, as JSON to the authorisation endpoint's
 * /login/email path in the background. On a 200 or 201 reply it hands the body to
 * JSONParser.parseMainUserProfile. Callers set email and password before executing and pass an
 * AsyncTaskListener as the first execute argument. onPostExecute reports the outcome to that
 * listener. Cancellation, a null response, any other status or a parse failure yields false.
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

public class EmailLoginAsyncTask extends
        AsyncTaskBase<AsyncTaskListener, String, Boolean> {
    public static final String TAG = EmailLoginAsyncTask.class.getName();
    private String email;
    private String password;
    /**
     * Taken from the execute arguments in doInBackground and read in onPostExecute.
     */
    private AsyncTaskListener callback = null;

    public EmailLoginAsyncTask() {
        super(TAG);
    }

    public EmailLoginAsyncTask(boolean isRegistrable) {
        super(TAG, isRegistrable);
    }

    public EmailLoginAsyncTask(boolean isRegistrable,
                               boolean canWait) {
        super(TAG, isRegistrable, canWait);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    protected Boolean doInBackground(AsyncTaskListener... params) {
        // Only the first listener is kept. With none, the request still runs but its result is not
        // reported.
        if (params != null && params.length > 0) {
            callback = params[0];
        }

        // Stays null while there is no outcome, for example when the task is cancelled or no
        // response arrives. The final return turns that null into false.
        Boolean success = null;

        // Checking if the task was canceled.
        if (!isCancelled()) {
            String bodyString = null;
            try {
                bodyString = ServerManager.prepareJSONDataString(prepareJSONObject());
            } catch (final JSONException e) {
                return success;
            }

            // Checking one more time if the task was canceled.
            if (!isCancelled()) {
                // Making synchronous HTTP request to server and passing it the json data.
                final ServerResponseModel response = ServerManager.getInstance()
                        .postJSONToServer(
                                Constant.CONFIGURATION_AUTHORISATION + "/login/email",
                                bodyString, true);

                if (response != null) {
                    // Only 200 and 201 count as success. The profile is parsed before success is
                    // set, so a body that fails to parse reports false.
                    if ((response.getStatusCode() == 200 || response.getStatusCode() == 201)) {
                        try {
                            JSONParser.parseMainUserProfile(response.getBody());
                            success = true;
                        } catch (final JSONException e) {
                            e.printStackTrace();
                            success = false;
                        }
                    } else {
                        // Setting success as false.
                        success = false;
                    }
                }
            }
        }

        return success != null ? success : false;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // AsyncTask skips onPostExecute for a cancelled task, so a cancelled login never reaches
        // the listener.
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }

    /**
     * A private method used to prepare a {@link org.json.JSONObject} with the data necessary for a request used
     * to log in a user.
     *
     * @return - {@link org.json.JSONObject}
     * @throws org.json.JSONException
     */
    private JSONObject prepareJSONObject() throws JSONException {
        // The body holds app_id as a string, plus email and password. With org.json, putting a
        // null value removes the key, so an unset email or password is left out of the body.
        final JSONObject data = new JSONObject();

        data.put("app_id", String.valueOf(Constant.APP_ID));
        data.put("email", email);
        data.put("password", password);

        return data;
    }
}
