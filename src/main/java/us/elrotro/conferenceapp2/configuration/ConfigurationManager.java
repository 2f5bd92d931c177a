/*
 * Keeps the app's configuration current as a lazily created singleton that is also a
 * java.util.Observable. downloadConfiguration starts a background task that fetches the
 * configuration with the last stored ETag, replaces the configuration tables inside one
 * transaction, saves the logo and records the new ETag. Back on the main thread, a changed
 * configuration reloads the menu and notifies observers. Sticky progress events at 0 and 100
 * bracket each run, and the news feed is refreshed every time.
 */
package us.elrotro.conferenceapp2.configuration;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.github.kevinsawicki.http.HttpRequest;

import org.json.JSONException;

import java.io.IOException;
import java.util.Observable;

import de.greenrobot.event.EventBus;
import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.ModuleManager;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.module.menu.MenuManager;
import us.elrotro.conferenceapp2.module.menu.MenuModel;
import us.elrotro.conferenceapp2.module.menu.MenuObserver;
import us.elrotro.conferenceapp2.module.news.NewsModule;
import us.elrotro.conferenceapp2.module.news.UpdateNewsAsyncTask;
import us.elrotro.conferenceapp2.network.ServerManager;
import us.elrotro.conferenceapp2.utils.CustomLog;
import us.elrotro.conferenceapp2.utils.FileUtils;

/**
 * Downloads the app's configuration, fills the configuration tables and tells the menu and its
 * observers when it changed. The last ETag is kept in the downloads preferences, so an unchanged
 * configuration is answered with 304 and nothing is touched.
 */
public class ConfigurationManager extends Observable {

    private static final String LOG_TAG = ConfigurationManager.class.getSimpleName();
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ConfigurationManager instance;

    /**
     * The last started download task. It is used only to refuse a second download while one is
     * still running.
     */
    private DownloadConfigurationAsyncTask task;

    public static ConfigurationManager getInstance() {
        if (instance == null) {
            instance = new ConfigurationManager();
        }
        return instance;
    }

    /**
     * Called at start: opens the stored default menu row while no screen is shown (before the
     * first download, the one the download brings), and downloads the configuration in the
     * background.
     */
    public void downloadConfiguration() {
        // A task that is pending or running blocks a new one, while a finished task is simply
        // replaced.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        launchDefaultMenuRowIfNothingShown();
        EventBus.getDefault().postSticky(new UpdateDownloadingProgressEvent(0));
        task = new DownloadConfigurationAsyncTask();
        task.executeTask(new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object result) {
                // Boolean.TRUE.equals treats false and null the same way, as "nothing new stored".
                if (Boolean.TRUE.equals(result)) {
                    onConfigurationChanged();
                }
                // Posted whether or not anything changed, so progress listeners always see the run
                // end.
                EventBus.getDefault().postSticky(new UpdateDownloadingProgressEvent(100));
                updateNews();
            }
        });
    }

    /**
     * Downloads the social feed's news; the menu counts the new items on the module's row.
     */
    private void updateNews() {
        // With no news module configured there is nothing to refresh.
        ModuleModel news = ModuleModel.getByType(NewsModule.TAG);
        if (news != null) {
            UpdateNewsAsyncTask newsTask = new UpdateNewsAsyncTask();
            newsTask.setComponentId(news.getId());
            // The cast picks the varargs element type, so one null listener is passed instead of a
            // null array.
            newsTask.executeTask((AsyncTaskListener) null);
        }
    }

    /**
     * The menu data is reloaded before anyone is notified. setChanged must come before
     * notifyObservers, or Observable delivers nothing.
     */
    private void onConfigurationChanged() {
        MenuManager.getInstance().reload();
        MenuObserver.getInstance().notifyMenuChanged();
        setChanged();
        notifyObservers();
        // After a first download no screen may be shown yet, so the new default row is opened now.
        launchDefaultMenuRowIfNothingShown();
    }

    public void launchDefaultMenuRowIfNothingShown() {
        MenuModel defaultRow = MenuModel.getDefaultMenuRow();
        if (defaultRow != null && CustomFragmentManager.getInstance().getCurrentFragment() == null) {
            ModuleManager.getInstance().launchModuleAndFindSelection(defaultRow.getAction());
        }
    }

    /**
     * Returns true when a new configuration was stored.
     */
    private static class DownloadConfigurationAsyncTask extends AsyncTaskBase<AsyncTaskListener, Void, Boolean> {

        /**
         * Taken from the task's parameters so that onPostExecute can report the result on the main
         * thread.
         */
        private AsyncTaskListener callback;

        DownloadConfigurationAsyncTask() {
            super(LOG_TAG);
        }

        @Override
        protected Boolean doInBackground(AsyncTaskListener... params) {
            // executeTask always passes exactly one listener, so index 0 is it.
            callback = params[0];
            SharedPreferences prefs = ServerManager.getInstance().getDownloadsSharedPreferences();
            // The stored ETag, or "" on the first run, goes with the request. A null response ends
            // the run with false and leaves the tables and the ETag as they were.
            ConfigurationResponse response = ServerManager.getInstance().get(Constant.CONFIGURATION_URL,
                    prefs.getString(MainUserModel.PREF_LAST_CONF_DOWNLOAD, ""));
            if (response == null) {
                return false;
            }
            try {
                String body = response.readBody();
                SQLiteDatabase db = Database.getInstance().getDatabase();
                // Clearing and reparsing are one unit: if parsing throws, endTransaction runs
                // without setTransactionSuccessful, the work is rolled back and the old
                // configuration stays.
                db.beginTransaction();
                try {
                    Database.getInstance().prepareToUpdate();
                    JSONParser.parseConfiguration(body);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // Runs after the commit, so ConfigModel reads the row just stored. A failed logo
                // download does not change the true result.
                saveLogo();
                // The ETag is saved only after a successful store, so a failed parse leads to a
                // full download next time.
                prefs.edit().putString(MainUserModel.PREF_LAST_CONF_DOWNLOAD, response.getEtag()).commit();
                return true;
            } catch (IOException | JSONException e) {
                CustomLog.debug(LOG_TAG, "Configuration not stored: " + e);
                return false;
            }
        }

        /**
         * Stores the logo under the name MenuFragment reads it from.
         */
        private void saveLogo() {
            ConfigModel conf = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
            if (conf == null || conf.getLogoUrl() == null || conf.getLogoUrl().equals("")) {
                return;
            }
            try {
                HttpRequest request = HttpRequest.get(conf.getLogoUrl());
                if (request.ok()) {
                    // The file name is the decimal hashCode of the URL, which can be negative, for
                    // example "-" followed by digits.
                    FileUtils.saveFile(String.valueOf(conf.getLogoUrl().hashCode()), request.bytes());
                }
            } catch (HttpRequest.HttpRequestException e) {
                CustomLog.debug(LOG_TAG, "Logo not downloaded: " + e);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so the listener can touch the UI and the
            // menu.
            callback.onTaskFinished(result);
        }
    }
}
