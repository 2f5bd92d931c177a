/*
 * Opens five list-type menu rows in turn and compares the text of each row built by the list
 * adapter, then opens a products selection with no items and expects the empty view. rows() and
 * emptyText() are public and static, and they read whatever fragment is current, so they hold only
 * after the screen has been opened and settled.
 */
package us.elrotro.conferenceapp2.module.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.ModuleManager;
import us.elrotro.conferenceapp2.testutil.TestApp;
import us.elrotro.conferenceappdemo.R;

@RunWith(RobolectricTestRunner.class)
public class ItemsListTest {

    /** The texts of each list row: name, then description and price when shown. */
    public static List<String> rows() {
        // The list is read from the current fragment's view, so it must be called after the menu
        // row or module has been opened.
        View screen = CustomFragmentManager.getInstance().getCurrentFragment().getView();
        ListView list = (ListView) screen.findViewById(R.id.listview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built with no recycled view, so its texts come from the adapter
            // data and not from views on screen.
            View row = list.getAdapter().getView(i, null, list);
            String text = ((TextView) row.findViewById(R.id.item_name)).getText().toString();
            for (int id : new int[]{R.id.item_description, R.id.item_price}) {
                TextView view = (TextView) row.findViewById(id);
                // Only visible fields are joined, each with " | ": a shop row gives "Conference
                // T-shirt | Cotton, all sizes. | 15.00 EUR", a media row just its name.
                if (view.getVisibility() == View.VISIBLE) {
                    text += " | " + view.getText();
                }
            }
            rows.add(text);
        }
        return rows;
    }

    /** The empty view of the current list screen, or null when it is not shown. */
    public static String emptyText() {
        TextView empty = (TextView) CustomFragmentManager.getInstance().getCurrentFragment().getView().findViewById(R.id.empty_text);
        // Null both when the screen has no empty_text view and when it is not shown because it, or
        // a parent, is hidden.
        return empty != null && empty.isShown() ? empty.getText().toString() : null;
    }

    @Test
    public void eachMenuRowListsItsServerItemsAndAModuleWithoutItemsShowsTheEmptyView() {
        MainFragmentActivity activity = TestApp.start();
        TestApp.openMenuRow(activity, "Survey");
        assertEquals("[Rate the conference | Five questions about the two days.]", rows().toString());
        TestApp.openMenuRow(activity, "Media");
        assertEquals("[Photos of day one, Keynote videos]", rows().toString());
        TestApp.openMenuRow(activity, "Consultants");
        assertEquals("[Carla Jones | Business advice]", rows().toString());
        TestApp.openMenuRow(activity, "Shop");
        assertEquals("[Conference T-shirt | Cotton, all sizes. | 15.00 EUR]", rows().toString());
        // The Shop list has items, so its empty view must not be shown.
        assertEquals(null, emptyText());
        TestApp.openMenuRow(activity, "Products");
        assertEquals("[Analytics suite | Reports for your sales team.]", rows().toString());

        // The selection string opens the products module directly instead of going through the
        // menu; the call returns true when the launch succeeds, and the settle lets the new screen
        // become current.
        assertTrue(ModuleManager.getInstance().launchModuleAndFindSelection("products/75"));
        TestApp.settle();
        assertEquals("[]", rows().toString());
        assertEquals("No items", emptyText());
    }
}
