package us.elrotro.conferenceapp2.module.login.twitter;

import android.app.Activity;

import com.twitter.TwitterStandIn;

import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;

/**
 * Fetches a Twitter request token from the SDK stand-in and reports it (a String) to the callback.
 */
public class GetTwitterTokenAsyncTask extends AsyncTaskBase<Void, Void, String> {
    public static final String TAG = GetTwitterTokenAsyncTask.class.getName();
    private AsyncTaskListener callback;

    public GetTwitterTokenAsyncTask() {
        super(TAG);
    }

    /** The stand-in needs no activity to make the token. */
    public void setActivity(Activity activity) {
    }

    public void setCallback(AsyncTaskListener callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {
        return isCancelled() ? null : TwitterStandIn.requestToken();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }
}
