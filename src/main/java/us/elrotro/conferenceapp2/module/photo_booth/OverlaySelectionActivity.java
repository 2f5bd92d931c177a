/*
 * Shows every photo overlay in a grid and, when one is tapped, launches PhotoBoothCameraActivity
 * for a result with that overlay's id. Whatever the camera returns is passed straight back to this
 * activity's own caller, and then this activity finishes. A busy flag tracks grid scrolling: it is
 * true while the grid is moving, and each time scrolling stops the adapter is refreshed.
 */
package us.elrotro.conferenceapp2.module.photo_booth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import java.util.List;

import us.elrotro.conferenceappdemo.R;

public class OverlaySelectionActivity extends Activity implements OnScrollListener {

    /**
     * Extra key that carries the tapped overlay's id to the camera activity.
     */
    public static String SELECTED_OVERLAY_ID = "SELECTED_OVERLAY_ID";

    GridView gvOverlays = null;
    OverlayListAdapterWithCache adapterOverlays;
    List<PhotoOverlayModel> overlays;
    private boolean lvBusy = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_booth_overlays_grid);
        // The same list backs both the adapter and the click handler, so a grid position is a
        // direct index into it.
        overlays = PhotoOverlayModel.getAll();
        gvOverlays = (GridView) findViewById(R.id.grid_overlays);
        adapterOverlays = new OverlayListAdapterWithCache(this, overlays);
        gvOverlays.setAdapter(adapterOverlays);
        gvOverlays.setOnScrollListener(this);
        gvOverlays.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent takePhoto = new Intent(getApplicationContext(), PhotoBoothCameraActivity.class);
                takePhoto.putExtra(SELECTED_OVERLAY_ID, overlays.get(position).getId());
                // The request code comes from ChoosePhotoFragment. onActivityResult below never
                // checks it, so any result ends this activity.
                startActivityForResult(takePhoto, ChoosePhotoFragment.TAKE_PHOTO_CUSTOM_CAMERA);
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // The list is idle.
            case OnScrollListener.SCROLL_STATE_IDLE:
                lvBusy = false;
                // Rebinds the visible cells once motion stops, now with the busy flag cleared.
                adapterOverlays.notifyDataSetChanged();
                break;

            // The user has started touching the screen, but hasn't yet moved it far enough for scrolling to be considered so.
            case SCROLL_STATE_TOUCH_SCROLL:
                lvBusy = true;
                break;

            // The user started touching the screen and moved it far enough for the list to be in a scrolling state.
            case SCROLL_STATE_FLING:
                lvBusy = true;
                break;
        }
    }

    /**
     * Whether the list is currently being scrolled.
     */
    public boolean isLvBusy() {
        // True from the start of a touch-scroll or fling until the grid is idle again, and false
        // before any scrolling.
        return lvBusy;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-null result Intent counts as success, whatever resultCode says: its photo path
        // is copied into a fresh Intent and returned with RESULT_OK. A null Intent is reported as
        // RESULT_CANCELED. Either way the activity finishes, so the caller sees overlay selection
        // and camera as one step.
        Intent intent = new Intent();
        if (data != null) {
            intent.putExtra(PhotoBoothCameraActivity.RESULT_TAKEN_PHOTO_PATH,
                    data.getStringExtra(PhotoBoothCameraActivity.RESULT_TAKEN_PHOTO_PATH));
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

}
