/*
 * One page of the photo-booth pager, showing a single photo with its description, position
 * counter, like count and navigation arrows. It receives only the photo id, total count and
 * position as arguments and loads the model itself. Its like, share and arrow taps go out as
 * sticky EventBus events, leaving the actual work to the hosting activity. When a like succeeds,
 * the activity posts LikeChangeLayoutEvent and this page re-reads the stored model to refresh its
 * like state. Views are bound in onCreateView and wired in onActivityCreated, which relies on that
 * order.
 */
package us.elrotro.conferenceapp2.module.photo_booth;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import de.greenrobot.event.EventBus;

import uk.co.senab.photoview.PhotoView;

import us.elrotro.conferenceapp2.utils.graphics.GraphicsUtils;
import us.elrotro.conferenceapp2.utils.listeners.AnimateGalleryImageDisplayListener;
import us.elrotro.conferenceapp2.utils.state_lists.PressedEffectDoubleStateListDrawable;
import us.elrotro.conferenceappdemo.R;

public class PhotoBoothPhotoFragment extends Fragment {

    public static final String TAG = PhotoBoothPhotoFragment.class.getName();
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    public static final String EXTRA_USER_PHOTO_ID = "user_photo_id";
    public static final String EXTRA_USER_PHOTO_COUNTER = "user_photo_counter";
    public static final String EXTRA_USER_PHOTO_POSITION = "user_photo_position";


    private String userPhotoId;
    private int photoPosition;
    private int photoCount;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private PhotoView imageIv;
    private TextView descriptionTv;
    private TextView photoCounterTv;
    private TextView likesCounterTv;
    private ImageView nextPhotoIv;
    private ImageView previousPhotoIv;
    private ImageView likeBtn;
    private ImageView shareBtn;
    private PhotoBoothPhotoModel userPhoto;

    /**
     * Passes the values through arguments so a recreated fragment gets the same id, count and
     * position back.
     */
    public static PhotoBoothPhotoFragment newInstance(String id, int photoCount, int photoPosition) {
        PhotoBoothPhotoFragment mFrag = new PhotoBoothPhotoFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_USER_PHOTO_ID, id);
        args.putInt(EXTRA_USER_PHOTO_COUNTER, photoCount);
        args.putInt(EXTRA_USER_PHOTO_POSITION, photoPosition);
        mFrag.setArguments(args);
        return mFrag;
    }

    public PhotoBoothPhotoFragment() {
        // Display options used by every load from this fragment: memory and disk caching,
        // transparent placeholders for loading, empty URI and failure, a 250 ms fade-in applied
        // only to images coming from the network, and RGB_565 decoding scaled exactly to the view.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageForEmptyUri(android.R.color.transparent).showImageOnLoading(android.R.color.transparent)
                .showImageOnFail(android.R.color.transparent).displayer(new FadeInBitmapDisplayer(250, true, false, false))
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the id stays null and both counters stay 0.
        if (args != null) {
            userPhotoId = args.getString(EXTRA_USER_PHOTO_ID);
            photoCount = args.getInt(EXTRA_USER_PHOTO_COUNTER);
            photoPosition = args.getInt(EXTRA_USER_PHOTO_POSITION);
        }
        // Stays registered for LikeChangeLayoutEvent for the fragment's whole life, until
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The model is looked up by id. The listeners below read this field when clicked, so they
        // see whichever instance setUpLikeButtons last reloaded.
        userPhoto = PhotoBoothPhotoModel.get(userPhotoId);

        likeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity performs the like; this page reflects the result only once
                // LikeChangeLayoutEvent arrives.
                EventBus.getDefault().postSticky(new LikePhotoEvent(userPhoto));
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventBus.getDefault().postSticky(new SharePhotoEvent(userPhoto));
            }
        });

        // Pairs the arrow drawable with a pressed state from GraphicsUtils; the format call yields
        // "#FFFFFF" as the overlay colour.
        previousPhotoIv.setImageDrawable(new PressedEffectDoubleStateListDrawable(getResources().getDrawable(
                R.drawable.droid_ankiety_strzlka_l), GraphicsUtils.maskingButtonPressedOverlayState(getResources(),
                R.drawable.droid_ankiety_strzlka_l, String.format("#%06X", 0xFFFFFF))));
        previousPhotoIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // -1 asks the activity for the previous page, and the next arrow below sends 1.
                EventBus.getDefault().postSticky(new PhotoBoothGalleryChangePageEvent(-1));
            }
        });

        nextPhotoIv.setImageDrawable(new PressedEffectDoubleStateListDrawable(getResources().getDrawable(
                R.drawable.droid_ankiety_strzlka_p), GraphicsUtils.maskingButtonPressedOverlayState(getResources(),
                R.drawable.droid_ankiety_strzlka_p, String.format("#%06X", 0xFFFFFF))));
        nextPhotoIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventBus.getDefault().postSticky(new PhotoBoothGalleryChangePageEvent(1));
            }
        });

        // Arrows are hidden at the ends. Example: with 5 photos, position 0 shows only next,
        // position 4 only previous, and position 2 both; a single photo shows neither.
        if (photoPosition == 0 && photoPosition == photoCount - 1) {
            previousPhotoIv.setVisibility(View.GONE);
            nextPhotoIv.setVisibility(View.GONE);
        } else if (photoPosition == 0 && photoPosition < photoCount - 1) {
            previousPhotoIv.setVisibility(View.GONE);
            nextPhotoIv.setVisibility(View.VISIBLE);
        } else if (photoPosition > 0 && photoPosition == photoCount - 1) {
            previousPhotoIv.setVisibility(View.VISIBLE);
            nextPhotoIv.setVisibility(View.GONE);
        } else {
            previousPhotoIv.setVisibility(View.VISIBLE);
            nextPhotoIv.setVisibility(View.VISIBLE);
        }

        // The description is shown only when it is non-null and non-empty.
        if (userPhoto.getDescription() != null && !userPhoto.getDescription().isEmpty()) {
            descriptionTv.setVisibility(View.VISIBLE);
            descriptionTv.setText(userPhoto.getDescription());
        } else
            descriptionTv.setVisibility(View.GONE);

        imageLoader.displayImage(userPhoto.getPhotoUrl(), imageIv, options, new AnimateGalleryImageDisplayListener());
        // Position is zero-based, so the first of 5 photos fills the counter format with 1 and 5.
        photoCounterTv.setText(String.format(getActivity().getString(R.string.photo_booth_photos_counter), photoPosition + 1,
                photoCount));

        likeBtn.setVisibility(View.VISIBLE);
        likesCounterTv.setVisibility(View.VISIBLE);
        setUpLikeButtons();
    }

    public void onEvent(LikeChangeLayoutEvent event) {
        // Each registered page receives the same broadcast, so events for other photos are
        // ignored.
        if (event.getUserPhotoId().equals(userPhotoId))
            setUpLikeButtons();
    }

    private void setUpLikeButtons() {
        // Re-reads the model by id so the count and liked flag reflect what likePhoto saved; the
        // icon then switches between the pressed and normal selectors according to isLiked.
        userPhoto = PhotoBoothPhotoModel.get(userPhotoId);
        likesCounterTv.setText(String.valueOf(userPhoto.getLikes()));
        if (userPhoto.isLiked())
            likeBtn.setImageResource(R.drawable.gallery_like_pressed_button_selector);
        else
            likeBtn.setImageResource(R.drawable.gallery_like_normal_button_selector);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only binds views here. All wiring waits for onActivityCreated, which assumes these
        // fields are already set.
        View view = inflater.inflate(R.layout.photo_booth_photo_fragment, container, false);
        nextPhotoIv = (ImageView) view.findViewById(R.id.next_button);
        previousPhotoIv = (ImageView) view.findViewById(R.id.previous_button);
        likeBtn = (ImageView) view.findViewById(R.id.like_icon);
        descriptionTv = (TextView) view.findViewById(R.id.description);
        imageIv = (PhotoView) view.findViewById(R.id.image);
        photoCounterTv = (TextView) view.findViewById(R.id.photo_number);
        likesCounterTv = (TextView) view.findViewById(R.id.likes_counter);
        shareBtn = (ImageView) view.findViewById(R.id.share_photo);
        return view;
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate so the bus stops delivering to this fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
