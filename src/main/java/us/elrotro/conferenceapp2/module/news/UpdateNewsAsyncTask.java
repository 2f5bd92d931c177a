/*
 * Downloads one module's news with the ETag of its last stored download and keeps the new ETag.
 * The result is the count that JSONParser.parseNews returns. onPostExecute posts a positive count
 * with postSticky, which keeps the event so that subscribers registering later can still get it.
 * It then passes the count to the listener if one was given.
 */
package us.elrotro.conferenceapp2.module.news;

import org.json.JSONException;

import de.greenrobot.event.EventBus;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

/**
 * Downloads the news of one module, sending the module's last ETag, and stores them. When new
 * items arrive it posts their number as a NewsCounterChangeEvent (the menu row's badge). The
 * result is that number.
 */
public class UpdateNewsAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Integer> {
    public static final String TAG = UpdateNewsAsyncTask.class.getSimpleName();

    private AsyncTaskListener callback = null;
    /**
     * Must be set before executing, because it forms part of both the preference key and the
     * request address.
     */
    private String componentId;

    public UpdateNewsAsyncTask() {
        super(TAG);
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    @Override
    protected Integer doInBackground(AsyncTaskListener... params) {
        if (params != null) {
            callback = params[0];
        }
        if (!isCancelled()) {
            // One ETag per module, stored under the preference prefix followed by the module id.
            String key = MainUserModel.PREF_LAST_NEWS_DOWNLOAD + componentId;
            String lastEtag = ServerManager.getInstance().getDownloadsSharedPreferences().getString(key, "");
            ServerResponseModel resp = ServerManager.getInstance().loadPageWithBasicAuthentication(
                    Constant.CONFIGURATION_NEWS + componentId, lastEtag);
            if (!isCancelled() && resp != null && resp.getStatusCode() == 200) {
                try {
                    int newItems = JSONParser.parseNews(resp.getBody(), componentId);
                    // The ETag is stored only after the body parsed. A failed parse keeps the old
                    // one, so the next run asks for the same news again.
                    ServerManager.getInstance().getDownloadsSharedPreferences().edit().putString(key, resp.getEtag()).commit();
                    return newItems;
                } catch (JSONException e) {
                    return 0;
                }
            }
        }
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // A zero count posts nothing, so a count already posted is not replaced by zero.
        if (result > 0) {
            EventBus.getDefault().postSticky(new NewsCounterChangeEvent(result, componentId));
        }
        if (callback != null) {
            callback.onTaskFinished(result);
        }
    }
}
