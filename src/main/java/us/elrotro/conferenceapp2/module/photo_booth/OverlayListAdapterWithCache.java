/*
 * Turns a list of overlays into square image cells for an AbsListView, loading each overlay's URL
 * through the shared ImageLoader. The display options cache images in memory and on disk, so
 * scrolling back or reopening the list reuses earlier downloads. The list is kept as given and
 * read on every call.
 */
package us.elrotro.conferenceapp2.module.photo_booth;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import us.elrotro.conferenceappdemo.R;

/**
 * Overlay pictures of the grid, loaded once and kept in the image loader's memory and disk cache.
 */
public class OverlayListAdapterWithCache extends BaseAdapter {

    private Context context;
    private List<PhotoOverlayModel> overlays;
    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

    public OverlayListAdapterWithCache(Context context, List<PhotoOverlayModel> overlays) {
        this.context = context;
        this.overlays = overlays;
    }

    @Override
    public int getCount() {
        return overlays.size();
    }

    @Override
    public Object getItem(int position) {
        return overlays.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an item's id changes if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = (ImageView) convertView;
        // A recycled view already has its size and style, so only a new ImageView is set up. The
        // cast assumes every recycled view came from this method.
        if (view == null) {
            view = new ImageView(context);
            int size = context.getResources().getDimensionPixelSize(R.dimen.photo_booth_overlay_size);
            view.setLayoutParams(new AbsListView.LayoutParams(size, size));
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.setBackgroundColor(context.getResources().getColor(R.color.photo_booth_overlay_background));
        }
        // Runs for new and recycled views alike, so a reused cell is pointed at the overlay for
        // its current position.
        ImageLoader.getInstance().displayImage(overlays.get(position).getUrl(), view, options);
        return view;
    }
}
