/*
 * Sends the current main user's block request for userId to the users endpoint in the background.
 * When the server answers 200 or 201, it marks the locally stored UserModel as blocked and saves
 * it. setUserId has to be called before the task runs, since the id goes into the request path.
 * The true or false outcome reaches the listener passed to execute once onPostExecute runs.
 */
package us.elrotro.conferenceapp2.module.networking;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

public class BlockUserAcyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {

    public static final String TAG = BlockUserAcyncTask.class.getName();
    private AsyncTaskListener callback = null;
    private String userId;
    public BlockUserAcyncTask() {
        super(TAG);
    }

    public BlockUserAcyncTask(boolean isRegistrable) {
        super(TAG, isRegistrable);
    }

    public BlockUserAcyncTask(boolean isRegistrable, boolean canWait) {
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
        // Only the first listener is used. execute must be given at least one argument, which may
        // itself be null to skip the callback.
        if (params != null) {
            callback = params[0];
        }
        if (!isCancelled()) {
            ServerResponseModel resp = ServerManager.getInstance().postToPageWithBasicAuthentication(Constant.CONFIGURATION_USERS + "/global/block/" + MainUserModel.getInstance().getId() + "/" + this.userId, null);
            // Both 200 and 201 count as success. A null response or any other status leaves the
            // local user untouched and returns false.
            if (resp != null && (resp.getStatusCode() == 200 || resp.getStatusCode() == 201)) {
                UserModel userModel = UserModel.get(this.userId);
                userModel.setBlocked(true);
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
