/*
 * Builds a fixed grid of sponsor logos at construction time, with no recycling. It uses
 * PartnersListAdapter's views as cells and opens PartnerDetailsFragment on the back stack when an
 * enabled cell is tapped.
 */
package us.elrotro.conferenceapp2.customviews;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.partners.PartnerDetailsFragment;
import us.elrotro.conferenceapp2.module.partners.PartnerModel;
import us.elrotro.conferenceapp2.module.partners.PartnersListAdapter;

/**
 * The logos of one sponsors category: rows of as many logos as the level number (level 1 one
 * per row), filling widthPx. A logo of a partner with details opens them.
 */
public class CustomPartnersView extends LinearLayout {

	public CustomPartnersView(Context context, List<PartnerModel> partners, int level, ImageLoader imageLoader, DisplayImageOptions options, final String moduleId, int widthPx) {
		super(context);
		setOrientation(VERTICAL);
		PartnersListAdapter adapter = new PartnersListAdapter(context, partners, imageLoader, options);
		LinearLayout row = null;
		for (int i = 0; i < partners.size(); i++) {
			// A new row starts at each multiple of level, so 7 partners at level 3 give rows of 3,
			// 3 and 1.
			if (i % level == 0) {
				row = new LinearLayout(context);
				addView(row);
			}
			// No view is passed for reuse, so each cell is inflated anew.
			View cell = adapter.getView(i, null, row);
			// The cell width uses integer division, for example 1000 / 3 = 333, so a few pixels
			// can be left over.
			row.addView(cell, new LinearLayout.LayoutParams(widthPx / level, LayoutParams.WRAP_CONTENT));
			// Only cells the adapter marks as enabled react to taps.
			if (adapter.isEnabled(i)) {
				final String partnerId = adapter.getItem(i).getId();
				cell.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PartnerDetailsFragment fragment = new PartnerDetailsFragment();
						Bundle args = new Bundle();
						args.putString("moduleId", moduleId);
						args.putString("partner_id", partnerId);
						fragment.setArguments(args);
						CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(fragment, PartnerDetailsFragment.TAG, PartnerDetailsFragment.TAG);
					}
				});
			}
		}
	}
}
