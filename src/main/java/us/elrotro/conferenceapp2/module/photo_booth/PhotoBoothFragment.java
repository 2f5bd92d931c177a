/*
 * Shows a photo booth module's photos in a grid, first from the local table and then refreshed
 * from the server. onActivityCreated fills the adapter from PhotoBoothPhotoModel and, when the
 * network is up, starts GetUserPhotosAsyncTask; when the task reports new photos, the adapter is
 * reloaded from the table. An AddPhotoEvent from the EventBus opens ChoosePhotoFragment for the
 * same module. onDestroy releases the EventBus registration made in onCreate and cancels a running
 * download.
 */
package us.elrotro.conferenceapp2.module.photo_booth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import de.greenrobot.event.EventBus;

import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.managers.GoogleAnalyticsManager;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.BaseNormalFragment;
import us.elrotro.conferenceapp2.module.tutorial.TutorialDialog;
import us.elrotro.conferenceapp2.network.NetworkUtils;
import us.elrotro.conferenceappdemo.R;

/**
 * The photo booth grid: the add tile and the module's photos, downloaded from the server. The add
 * tile opens ChoosePhotoFragment.
 */
public class PhotoBoothFragment extends BaseNormalFragment {

    public static final String TAG = PhotoBoothFragment.class.getName();

    private GridView gridView;
    private PhotoBoothGridViewAdapter adapter;
    /**
     * Kept so that onDestroy can cancel a download that is still running.
     */
    private GetUserPhotosAsyncTask downloadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registered in onCreate and unregistered in onDestroy, so events can arrive while the
        // view is not shown; onEvent therefore checks visibility before acting.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        GoogleAnalyticsManager.logScreen(getActivity(), "Photo Booth - Photos");
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_booth_fragment, container, false);
        gridView = (GridView) view.findViewById(R.id.gridview);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stored photos are shown at once, before any download.
        adapter = new PhotoBoothGridViewAdapter(getActivity(), imageLoader, PhotoBoothPhotoModel.getByModuleId(mModuleId), listOptions);
        gridView.setAdapter(adapter);
        downloadPhotos();
        if (MainUserModel.getInstance().showPhotoBoothTutorial()) {
            TutorialDialog.newInstance(TutorialDialog.PHOTO_BOOTH_TUTORIAL_TYPE).show(getChildFragmentManager(), TutorialDialog.TAG);
        }
    }

    private void downloadPhotos() {
        // Offline, the grid keeps the stored photos and no progress indicator is shown.
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        actionBarHelper.showActionBarProgress();
        downloadTask = new GetUserPhotosAsyncTask();
        downloadTask.setComponentId(mModuleId);
        downloadTask.executeTask(new AsyncTaskListener() {
            @Override
            public void onTaskFinished(Object result) {
                // The task can finish after the fragment has left the screen, so the progress bar
                // and adapter are touched only while it is visible.
                if (isFragmentVisible()) {
                    actionBarHelper.hideActionBarProgress();
                    // false (no 200 response, a parse error or cancellation) keeps the current
                    // list.
                    if ((Boolean) result) {
                        adapter.update(PhotoBoothPhotoModel.getByModuleId(mModuleId));
                    }
                }
            }
        });
    }

    public void onEvent(AddPhotoEvent event) {
        if (isFragmentVisible()) {
            ChoosePhotoFragment fragment = new ChoosePhotoFragment();
            Bundle args = new Bundle();
            args.putString("moduleId", mModuleId);
            fragment.setArguments(args);
            CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(fragment, ChoosePhotoFragment.TAG, ChoosePhotoFragment.TAG);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering stops further events from reaching a destroyed fragment, and the pending
        // download is cancelled so its listener is not called later.
        EventBus.getDefault().unregister(this);
        if (downloadTask != null) {
            downloadTask.cancelTask();
        }
        super.onDestroy();
    }
}
