/*
 * Adapter for the photo-booth grid. Its first cell is always an add-photo tile, and the remaining
 * cells show the module's photos in list order. Cells reuse a ViewHolder kept in the view tag, and
 * both branches of getView set the height ratio, background, image, click listener and like
 * visibility, so a recycled cell does not keep those from its previous use. Tapping the tile posts
 * an AddPhotoEvent on the bus, tapping a photo launches PhotoBoothGalleryPagerActivity, and update
 * swaps in a new list and redraws.
 */
package us.elrotro.conferenceapp2.module.photo_booth;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.List;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.customviews.CustomDynamicHeightImageView;
import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;
import us.elrotro.conferenceapp2.utils.validators.ColorValidator;
import us.elrotro.conferenceappdemo.R;

public class PhotoBoothGridViewAdapter extends BaseAdapter {

    private List<PhotoBoothPhotoModel> usersPhotos;
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    @Override
    public int getCount() {
        // One extra cell for the add tile: 3 photos give a count of 4, and an empty list still
        // gives 1.
        return usersPhotos.size() + 1;
    }

    public PhotoBoothGridViewAdapter(Context context, ImageLoader imageLoader, List<PhotoBoothPhotoModel> usersPhotos,
            DisplayImageOptions options) {
        this.usersPhotos = usersPhotos;
        this.context = context;
        this.imageLoader = imageLoader;
        this.options = options;
    }

    @Override
    public Object getItem(int position) {
        // getView builds cells straight from usersPhotos, so no item object is exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.photo_booth_grid_item_layout, parent, false);
            holder = new ViewHolder();
            holder.image = (CustomDynamicHeightImageView) view.findViewById(R.id.image);
            holder.likesCounter = (TextView) view.findViewById(R.id.likes_counter);
            holder.likeIcon = (ImageView) view.findViewById(R.id.like_icon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Position 0 is the add tile, so every photo cell is offset by one.
        if (position == 0) {
            // A recycled photo cell may still be loading its thumbnail into this view.
            imageLoader.cancelDisplayTask(holder.image);
            holder.image.setHeightRatio(1.0);
            holder.image.setBackgroundColor(Color.GRAY);
            holder.image.setImageResource(R.drawable.droid_add_01);
            holder.likeIcon.setVisibility(View.GONE);
            holder.likesCounter.setVisibility(View.GONE);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().postSticky(new AddPhotoEvent());
                }
            });
        } else {
            // Example: position 3 shows usersPhotos[2].
            final PhotoBoothPhotoModel userPhoto = usersPhotos.get(position - 1);
            holder.image.setHeightRatio(userPhoto.getRatio());

            // Width wraps the content and height comes from the model, so the cell's size is set
            // before the thumbnail arrives.
            RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, userPhoto.getHeight());
            holder.image.setLayoutParams(parms);

            holder.image.setBackgroundColor(getBackground(userPhoto.getColor()));
            imageLoader.displayImage(userPhoto.getPhotoThumbUrl(), holder.image, options, new AnimateImageDisplayListener(false));
            holder.image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The pager is launched from the main activity, and only while that activity
                    // exists and is in the foreground; otherwise the tap does nothing.
                    if (MainFragmentActivity.getActivity() != null && !MainFragmentActivity.isInBackground()) {
                        Intent intent = new Intent(MainFragmentActivity.getActivity(), PhotoBoothGalleryPagerActivity.class);
                        intent.putExtra("moduleId", userPhoto.getModuleId());
                        // Undoes the tile offset so the pager opens on the tapped photo: grid
                        // position 3 opens page 2.
                        intent.putExtra(PhotoBoothGalleryPagerActivity.EXTRA_PAGER_CURRENT_PAGE, position - 1);
                        MainFragmentActivity.getActivity().startActivity(intent);
                    }
                }
            });
            holder.likeIcon.setVisibility(View.VISIBLE);
            holder.likesCounter.setVisibility(View.VISIBLE);
            holder.likesCounter.setText(String.valueOf(userPhoto.getLikes()));
        }
        return view;
    }

    public class ViewHolder {
        public CustomDynamicHeightImageView image;
        public TextView likesCounter;
        public ImageView likeIcon;
    }

    private int getBackground(String colorValue) {
        // Falls back to white when the value is empty or fails ColorValidator, so Color.parseColor
        // only ever sees validated input.
        return !TextUtils.isEmpty(colorValue) && ColorValidator.validate(colorValue) ? Color.parseColor(colorValue) : Color.WHITE;
    }

    public void update(List<PhotoBoothPhotoModel> usersPhotos) {
        // Keeps the passed list itself rather than a copy, then redraws the grid.
        this.usersPhotos = usersPhotos;
        notifyDataSetChanged();
    }

    @Override
    public boolean isEmpty() {
        // Always reports non-empty, so the grid shows the add tile rather than an empty view even
        // when there are no photos.
        return false;
    }

}
