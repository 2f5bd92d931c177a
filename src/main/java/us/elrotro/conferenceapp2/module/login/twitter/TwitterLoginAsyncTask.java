package us.elrotro.conferenceapp2.module.login.twitter;

import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;

/**
 * Declared by the login screens, which only cancel it; Twitter login there only caches the
 * account, so nothing starts this task.
 */
public class TwitterLoginAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Boolean> {
    public static final String TAG = TwitterLoginAsyncTask.class.getName();

    public TwitterLoginAsyncTask() {
        super(TAG);
    }

    @Override
    protected Boolean doInBackground(AsyncTaskListener... params) {
        return false;
    }
}
