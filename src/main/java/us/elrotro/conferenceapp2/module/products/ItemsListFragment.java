/*
 * Shows one module's items as a list. onCreateView inflates the list layout but returns the base
 * class's view. onActivityCreated then places that layout as the content, fills the list from
 * ItemModel.getByModuleId using the table named under EXTRA_TABLE, and switches to the empty view
 * when no rows came back. In each row the description, price and photo are hidden when they are
 * empty.
 */
package us.elrotro.conferenceapp2.module.products;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import us.elrotro.conferenceapp2.module.BaseProgressFragment;
import us.elrotro.conferenceappdemo.R;

/**
 * One list of a module's items (name, description, photo, price) read from the table given in
 * the arguments, or the empty view when the module has none.
 */
public class ItemsListFragment extends BaseProgressFragment {

    /**
     * Arguments key for the table name. showList reads it with no fallback, so it must be set
     * before the fragment is shown.
     */
    public static final String EXTRA_TABLE = "table";

    protected ListView listView;
    /**
     * Inflated in onCreateView and attached in onActivityCreated. It is kept in a field because
     * onCreateView returns the base class's view, not this one.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        view = inflater.inflate(R.layout.items_list_layout, container, false);
        // The inflated layout is not returned here. It becomes the content in onActivityCreated.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(view);
        setContentShown(true);
        listView = (ListView) view.findViewById(R.id.listview);
        setupEmptyView((ViewStub) view.findViewById(R.id.empty_view), getString(R.string.common_no_items_label), R.drawable.droid_empty_data);
        // showList runs once here. A module with 0 rows shows the empty view with the no-items
        // label.
        setEmptyShown(showList() == 0);
    }

    /**
     * Fills the list and returns the number of rows.
     */
    protected int showList() {
        // mModuleId, imageLoader and listOptions are inherited from BaseProgressFragment.
        List<ItemModel> items = ItemModel.getByModuleId(getArguments().getString(EXTRA_TABLE), mModuleId);
        // The layout id 0 is never inflated, because getView is overridden and builds its own
        // rows.
        listView.setAdapter(new ArrayAdapter<ItemModel>(getActivity(), 0, items) {
            @Override
            public View getView(int position, View row, ViewGroup parent) {
                // Recycled rows are reused, so each field below, including its visibility, is set
                // again for the current item.
                if (row == null) {
                    row = LayoutInflater.from(getContext()).inflate(R.layout.items_list_row_layout, parent, false);
                }
                ItemModel item = getItem(position);
                ((TextView) row.findViewById(R.id.item_name)).setText(item.getName());
                setText((TextView) row.findViewById(R.id.item_description), item.getDescription());
                setText((TextView) row.findViewById(R.id.item_price), item.getPrice());
                ImageView photo = (ImageView) row.findViewById(R.id.item_photo);
                // Null and empty URLs both hide the image, so a recycled row never shows the
                // previous item's photo.
                boolean hasPhoto = item.getPhotoUrl() != null && !item.getPhotoUrl().equals("");
                photo.setVisibility(hasPhoto ? View.VISIBLE : View.GONE);
                if (hasPhoto) {
                    imageLoader.displayImage(item.getPhotoUrl(), photo, listOptions);
                }
                return row;
            }
        });
        return items.size();
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        // Null and empty text both hide the view, so a row without a price or description leaves
        // no gap.
        view.setVisibility(text == null || text.equals("") ? View.GONE : View.VISIBLE);
    }
}
