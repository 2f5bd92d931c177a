/*
 * Binds a list of PartnerModel objects to rows inflated from partners_child_list_row. Each row
 * shows the partner's name, a subname only when it is non-empty, and a logo that ImageLoader
 * fetches asynchronously over the partner's colour. Row views are recycled through a ViewHolder
 * kept in the view's tag. isEnabled marks a row clickable only when the partner has some detail to
 * show.
 */
package us.elrotro.conferenceapp2.module.partners;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import us.elrotro.conferenceapp2.utils.listeners.AnimateImageDisplayListener;
import us.elrotro.conferenceappdemo.R;

public class PartnersListAdapter extends BaseAdapter {

	/**
	 * The caller's list reference is stored as given, so later changes to that same list appear at
	 * the next redraw; setPartners swaps in a different list.
	 */
	private List<PartnerModel> partners;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private Context context;

	public PartnersListAdapter(Context context, List<PartnerModel> partners, ImageLoader imageLoader, DisplayImageOptions options) {
		this.partners = partners;
		this.options = options;
		this.imageLoader = imageLoader;
		this.context = context;
	}

	public int getCount() {
		return partners.size();
	}

	public PartnerModel getItem(int position) {
		return partners.get(position);
	}

	/**
	 * The position doubles as the id, so an id refers to a different partner once the list is
	 * filtered or replaced.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		PartnerModel partner = partners.get(position);
		// A fresh row is inflated only when no recycled view is offered; the holder in its tag
		// means each row view runs findViewById just once.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.partners_child_list_row, parent, false);

			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.subname = (TextView) convertView.findViewById(R.id.subname);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(partner.getName());
		// getSubname() must not return null here. Both branches set visibility because a recycled
		// row may still carry the previous partner's state.
		if (!partner.getSubname().equals("")) {
			holder.subname.setVisibility(View.VISIBLE);
			holder.subname.setText(partner.getSubname());
		} else {
			holder.subname.setVisibility(View.GONE);
		}

		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
		// getColor() must hold a valid colour.
		holder.image.setBackgroundColor(Color.parseColor(partner.getColor()));

		imageLoader.displayImage(partner.getLogoUrl(), holder.image, options, new AnimateImageDisplayListener(true));

		return convertView;
	}

	public void setPartners(List<PartnerModel> partners) {
		this.partners = partners;
		// notifyDataSetChanged makes the attached grid re-query getCount and getView for the new
		// list.
		notifyDataSetChanged();
	}

	@Override
	public boolean isEnabled(int position) {
		// A row is enabled if any one of the eight detail fields is non-empty; a partner with only
		// a name and logo returns false, so the grid ignores clicks on it.
		PartnerModel partner = partners.get(position);
		return !partner.getDescription().equals("") || !partner.getWebsite().equals("") || !partner.getEmail().equals("") || !partner.getPhone().equals("")
				|| !partner.getFacebookUrl().equals("") || !partner.getGooglePlusUrl().equals("") || !partner.getLinkedinUrl().equals("")
				|| !partner.getTwitterUrl().equals("");
	}

	private class ViewHolder {
		private TextView title, subname;
		private ImageView image;
	}
}
