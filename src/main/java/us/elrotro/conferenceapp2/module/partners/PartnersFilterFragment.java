/*
 * Builds a column of check boxes, one per stored category of the module named by the moduleId
 * argument, each ticked from that category's saved visible flag. Toggling a box posts a
 * PartnerFilterChangeEvent with the category name and its new state on the default EventBus. The
 * fragment writes nothing to the database itself.
 */
package us.elrotro.conferenceapp2.module.partners;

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
 * Right drawer of the exhibitors grid: one check box per category of the module ("moduleId").
 */
public class PartnersFilterFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.categories_filter_layout, container, false);
		LinearLayout categoriesLayout = (LinearLayout) root.findViewById(R.id.categories_layout);
		// The arguments must hold moduleId; categories appear in their sort order.
		for (PartnersCategoryModel category : PartnersCategoryModel.getByModuleId(getArguments().getString("moduleId"))) {
			final String name = category.getName();
			CustomCheckBox checkBox = new CustomCheckBox(getActivity());
			checkBox.setText(name);
			// The initial tick is set before the listener is attached, so building the list posts
			// no events.
			checkBox.setChecked(category.isVisible());
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					EventBus.getDefault().post(new PartnerFilterChangeEvent(new PartnerFilterItem(name, isChecked)));
				}
			});
			categoriesLayout.addView(checkBox);
		}
		return root;
	}
}
