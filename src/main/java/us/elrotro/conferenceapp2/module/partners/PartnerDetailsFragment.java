/*
 * Builds one partner's detail screen from the stored partner whose id comes in the "partner_id"
 * argument. The logo gets the category colour as its background and is loaded through the image
 * loader, then the texts are set. Each non-empty link gets a button that opens it with
 * ACTION_VIEW.
 */
package us.elrotro.conferenceapp2.module.partners;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import us.elrotro.conferenceapp2.module.BaseNormalFragment;
import us.elrotro.conferenceappdemo.R;

/**
 * One partner ("partner_id"): logo, name, subname, description and its links, each opening its
 * intent (web page, mail, dialler, social page).
 */
public class PartnerDetailsFragment extends BaseNormalFragment {

	public static final String TAG = PartnerDetailsFragment.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBarHelper.setLeftFlag(1);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.partner_details_fragment_layout, container, false);
		// Requires arguments holding the id of a stored partner.
		PartnerModel partner = PartnerModel.get(getArguments().getString("partner_id"));
		ImageView logo = (ImageView) view.findViewById(R.id.logo);
		// The colour must be in a form Color.parseColor accepts, such as #RRGGBB.
		logo.setBackgroundColor(Color.parseColor(partner.getColor()));
		imageLoader.displayImage(partner.getLogoUrl(), logo, options);
		((TextView) view.findViewById(R.id.name)).setText(partner.getName());
		((TextView) view.findViewById(R.id.subname)).setText(partner.getSubname());
		((TextView) view.findViewById(R.id.description)).setText(partner.getDescription());
		String[] links = { partner.getWebsite(), partner.getEmail(), partner.getPhone(), partner.getFacebookUrl(), partner.getGooglePlusUrl(),
				partner.getLinkedinUrl(), partner.getTwitterUrl() };
		// Parallel to links by index: email gets mailto: and phone gets tel:, and the others are
		// used as given. Example: a phone of 5550100 becomes tel:5550100, which opens the dialler.
		String[] schemes = { "", "mailto:", "tel:", "", "", "", "" };
		LinearLayout linksLayout = (LinearLayout) view.findViewById(R.id.links_layout);
		for (int i = 0; i < links.length; i++) {
			// An empty string means the partner has no such link, so no button is made. Buttons
			// keep the order of the links array.
			if (!links[i].equals("")) {
				final Uri uri = Uri.parse(schemes[i] + links[i]);
				Button link = new Button(getActivity());
				// The button shows the link without the added scheme.
				link.setText(links[i]);
				link.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					}
				});
				linksLayout.addView(link);
			}
		}
		return view;
	}
}
