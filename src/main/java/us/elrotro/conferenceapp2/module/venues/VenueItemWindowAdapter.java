/*
 * Supplies Google Maps info-window contents for venue markers, finding each marker's VenueModel in
 * the map given to the constructor or to updateMaps. getInfoContents fills one reusable view with
 * the name, the address, a navigation hint and an optional thumbnail. The thumbnail loads
 * asynchronously. When it arrives, the color placeholder is cleared and getInfoWindow hides and
 * re-shows the remembered marker, so Maps redraws the window with the image. getInfoWindow always
 * returns null, which keeps the default frame around these contents.
 */
package us.elrotro.conferenceapp2.module.venues;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;

import us.elrotro.conferenceappdemo.R;

public class VenueItemWindowAdapter implements GoogleMap.InfoWindowAdapter {
	/**
	 * Inflated once and reused for every marker, so each call overwrites what the previous marker
	 * set.
	 */
	private View view;
	private ImageLoader imageLoader;
	/**
	 * Looked up by marker on every getInfoContents; updateMaps replaces it wholesale.
	 */
	private HashMap<Marker, VenueModel> maps;

	/**
	 * Cached in memory and on disk, so the repeat displayImage call made when the window is
	 * re-shown can serve the same URL from cache; it fades in over 250 ms.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.displayer(new FadeInBitmapDisplayer(250, true, false, false))
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY)
			.resetViewBeforeLoading(true).build();

	private ImageView imageIv;
	private TextView nameTv, addressTv, navigationTv;

	// keep the show marker to use it for refreshing its infoWindows when
	// loading its photoThumb
	private Marker showedMarker;

	public VenueItemWindowAdapter(Activity activity, ImageLoader imageLoader,
			HashMap<Marker, VenueModel> maps) {
		this.imageLoader = imageLoader;
		this.maps = maps;
		this.view = activity.getLayoutInflater().inflate(
				R.layout.venues_marker_window_layout, null);
	}

	@Override
	public View getInfoContents(final Marker marker) {
		// Remembered so getInfoWindow can refresh this marker's window once its thumbnail loads.
		showedMarker = marker;

		VenueModel map = maps.get(marker);
		View contentView;
		// An unknown marker yields null, and Maps then falls back to its default contents.
		if (map != null) {
			// Getting view from the layout file

			imageIv = (ImageView) view.findViewById(R.id.image);
			nameTv = (TextView) view.findViewById(R.id.name);
			addressTv = (TextView) view.findViewById(R.id.address);
			navigationTv = (TextView) view.findViewById(R.id.navigation);

			// A null or empty thumbnail URL hides the image view altogether.
			if (map.getPhotoThumbUrl() == null
					|| map.getPhotoThumbUrl().equals("")) {
				imageIv.setVisibility(View.GONE);
			} else {
				imageIv.setVisibility(View.VISIBLE);
				// set the color always before loading promo
				imageIv.setBackgroundColor(Color.parseColor(map.getColor()));

				imageLoader.displayImage(map.getPhotoThumbUrl(), imageIv,
						this.options, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// Maps draws an info window as a static snapshot, so after the
								// image loads the placeholder color is removed and the window is
								// refreshed.
								super.onLoadingComplete(imageUri, view,
										loadedImage);
								// we have now to remove the background color
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
									((ImageView) view).setBackground(null);
								} else {
									((ImageView) view).setBackgroundDrawable(null);
								}

								//We must refresh the marker to update taking into account the loaded image.. so we recall its getInfoWindow() method
								getInfoWindow(marker);
							}
						});
			}

			// The hint shows only when the venue has no description, address, photo URL or plans;
			// for example, a venue with just a name shows it.
			if ((map.getDescription() != null && !map.getDescription().equals(""))
					|| (map.getAddress() != null && !map.getAddress().equals("")) 
					|| (map.getPhotoUrl() != null && !map.getPhotoUrl().equals("")) 
					|| map.isHasPlans())
				navigationTv.setVisibility(View.GONE);
			else
				navigationTv.setVisibility(View.VISIBLE);

			nameTv.setText(map.getName());

			// The address row collapses when there is no address.
			if (map.getAddress() != null && !map.getAddress().equals("")) {
				addressTv.setVisibility(View.VISIBLE);
				addressTv.setText(map.getAddress());
			} else
				addressTv.setVisibility(View.GONE);
			contentView = view;
		} else
			contentView = null;

		return contentView;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Only a window still on screen is re-shown, so a late image load doesn't reopen a closed
		// window.
		if (showedMarker != null && showedMarker.isInfoWindowShown()){
			showedMarker.hideInfoWindow();
			showedMarker.showInfoWindow();
		}

		return null;
	}

	/**
	 * Takes effect on the next getInfoContents call; a window already open keeps its old contents
	 * until it is redrawn.
	 */
	public void updateMaps(HashMap<Marker, VenueModel> maps) {
		this.maps = maps;
	}

}
