/*
 * Builds a list of check boxes, one per venue category of the module named by the "moduleId"
 * argument. Each box starts in the category's stored visibility. A toggle posts a
 * VenueFilterChangeEvent on the default EventBus with that category's type and the new state.
 */
package us.elrotro.conferenceapp2.module.venues;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import de.greenrobot.event.EventBus;

import us.elrotro.conferenceapp2.customviews.CustomCheckBox;
import us.elrotro.conferenceappdemo.R;

/**
 * Right drawer of the venues map: one check box per category of the module ("moduleId").
 */
public class VenuesFilterFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.categories_filter_layout, container, false);
		LinearLayout categoriesLayout = (LinearLayout) root.findViewById(R.id.categories_layout);
		// getArguments() must hold a "moduleId" string; with no arguments this line throws.
		for (VenueCategoryModel category : VenueCategoryModel.getByModuleId(getArguments().getString("moduleId"))) {
			// The type is copied to a final local so the listener can post it after the loop has
			// moved on.
			final String type = category.getType();
			CustomCheckBox checkBox = new CustomCheckBox(getActivity());
			checkBox.setText(category.getName());
			// The initial state is set before the listener is attached, so filling the list posts
			// no events.
			checkBox.setChecked(category.isVisible());
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					EventBus.getDefault().post(new VenueFilterChangeEvent(new VenueCategoryItem(type, isChecked)));
				}
			});
			categoriesLayout.addView(checkBox);
		}
		return root;
	}
}
