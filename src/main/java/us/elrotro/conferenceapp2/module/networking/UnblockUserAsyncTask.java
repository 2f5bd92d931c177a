/*
 * Mirror of the block task. It sends a PUT to the unblock path for the current main user and
 * userId, and on 200 or 201 clears the local UserModel's blocked flag and saves it. setUserId must
 * be called before running, and the boolean result goes to the listener from execute in
 * onPostExecute.
 */
package us.elrotro.conferenceapp2.module.networking;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

public class UnblockUserAsyncTask  extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {
    public static final String TAG = UnblockUserAsyncTask.class.getName();
    private AsyncTaskListener callback = null;
    private String userId;

    public UnblockUserAsyncTask() {
        super(TAG);
    }

    public UnblockUserAsyncTask(boolean isRegistrable) {
        super(TAG, isRegistrable);
    }

    public UnblockUserAsyncTask(boolean isRegistrable, boolean canWait) {
        super(TAG, isRegistrable, canWait);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(AsyncTaskListener... params) {
        // Only params[0] is kept as the listener. execute needs at least one argument, which may
        // be null.
        if (params != null) {
            callback = params[0];
        }
        if (!isCancelled()) {
            // The request body is null. Both ids travel in the path, as in /global/unblock/{main
            // user id}/{userId} under the users configuration URL.
            ServerResponseModel resp = ServerManager.getInstance().putToPageWithBasicAuthentication(Constant.CONFIGURATION_USERS + "/global/unblock/" + MainUserModel.getInstance().getId() + "/" + this.userId, null);
            // A null response or a status other than 200 or 201 returns false without touching the
            // stored user.
            if (resp != null && (resp.getStatusCode() == 200 || resp.getStatusCode() == 201)) {
                UserModel userModel = UserModel.get(this.userId);
                userModel.setBlocked(false);
                userModel.save();
                return true;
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
