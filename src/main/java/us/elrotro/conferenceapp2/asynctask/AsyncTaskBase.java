package us.elrotro.conferenceapp2.asynctask;

import android.os.AsyncTask;

import us.elrotro.conferenceapp2.utils.CustomLog;

/**
 * Base of the app's background tasks. Tasks run on the shared thread pool, so several can run at once.
 */
public abstract class AsyncTaskBase<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected final String tag;

    public AsyncTaskBase(String tag) {
        this(tag, false);
    }

    public AsyncTaskBase(String tag, boolean isRegistrable) {
        this(tag, isRegistrable, true);
    }

    public AsyncTaskBase(String tag, boolean isRegistrable, boolean canWait) {
        this.tag = tag;
    }

    @SafeVarargs
    public final void executeTask(Params... params) {
        CustomLog.debug(tag, "execute");
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public void cancelTask() {
        cancel(true);
    }
}
