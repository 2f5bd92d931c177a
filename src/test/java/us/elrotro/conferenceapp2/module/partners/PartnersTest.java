/*
 * Drives the Sponsors and Exhibitors menu rows of a started MainFragmentActivity under Robolectric
 * and checks what the partner screens draw and where taps lead. Every check reads the view of
 * whatever fragment CustomFragmentManager reports as current, so the helpers only give the right
 * screen after the navigation step and TestApp.settle() that come before them. The sponsors test
 * walks levels, then rows, then logo cells, opens a detail screen and clicks each link. The
 * exhibitors test narrows the grid by search text and then by a drawer category, and opens details
 * from the narrowed grid.
 */
package us.elrotro.conferenceapp2.module.partners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.testutil.TestApp;
import us.elrotro.conferenceappdemo.R;

@RunWith(RobolectricTestRunner.class)
public class PartnersTest {

    @Test
    public void sponsorsShowLevelsAndALogoOpensDetailsWithWorkingLinks() {
        MainFragmentActivity activity = TestApp.start();
        TestApp.openMenuRow(activity, "Sponsors");
        ViewGroup levels = (ViewGroup) current().findViewById(R.id.sponsors_layout);
        // texts() reads category_name from the children of sponsors_layout in child order, so the
        // expected list also fixes the order: GOLD at 0, SILVER at 1, BRONZE at 2.
        assertEquals("[GOLD, SILVER, BRONZE]", texts(levels, R.id.category_name).toString());
        // level 2 puts two logos in a row; the partner with no details is no button
        ViewGroup silver = (ViewGroup) ((ViewGroup) levels.getChildAt(1).findViewById(R.id.logo_layout)).getChildAt(0);
        // Path to the count: level 1 (SILVER), then logo_layout, then its only child holding the
        // rows, then row 0, whose child count is the number of logos in that row.
        assertEquals(2, ((ViewGroup) silver.getChildAt(0)).getChildCount());
        List<View> bronze = logos(levels.getChildAt(2));
        assertTrue(bronze.get(0).hasOnClickListeners());
        assertFalse(bronze.get(1).hasOnClickListeners());

        // The first GOLD logo is tapped; the settle is needed before the current fragment is
        // checked, so the detail screen has replaced the list.
        logos(levels.getChildAt(0)).get(0).performClick();
        TestApp.settle();
        assertTrue(CustomFragmentManager.getInstance().getCurrentFragment() instanceof PartnerDetailsFragment);
        assertEquals("Northwind Systems", ((TextView) current().findViewById(R.id.name)).getText().toString());
        assertEquals("Cloud services for events.", ((TextView) current().findViewById(R.id.description)).getText().toString());
        ViewGroup links = (ViewGroup) current().findViewById(R.id.links_layout);
        List<String> opened = new ArrayList<String>();
        // Each click must start exactly one activity: getNextStartedActivity takes the next
        // started intent from the shadow, so an extra or a missing start would shift the pairing
        // or give null here.
        for (int i = 0; i < links.getChildCount(); i++) {
            links.getChildAt(i).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            opened.add(intent.getDataString());
        }
        // The order is the child order of links_layout: website, e-mail as a mailto URI, phone as
        // a tel URI, then the two social links.
        assertEquals("[http://northwind.example, mailto:hello@northwind.example, tel:+48 22 100 200, http://facebook.example/northwind, "
                + "http://twitter.example/northwind]", opened.toString());
    }

    @Test
    public void exhibitorsGridNarrowsBySearchAndCategoryAndSkipsPartnersWithoutDetails() {
        MainFragmentActivity activity = TestApp.start();
        TestApp.openMenuRow(activity, "Exhibitors");
        // Position 3 is listed but its adapter entry is disabled, so a partner without details
        // shows in the grid and cannot be tapped.
        assertEquals("[Nimbus Apps, ByteWorks, Circuit House, Silent Stand]", names().toString());
        assertFalse(grid().getAdapter().isEnabled(3));

        ((SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView()).setQuery("  BYTE", false);
        assertEquals("[ByteWorks]", names().toString());

        // The category check boxes live in the drawer fragment's view, not in the current
        // fragment, so they are reached through MainFragmentActivity.getDrawerContent().
        ViewGroup boxes = (ViewGroup) MainFragmentActivity.getDrawerContent().getView().findViewById(R.id.categories_layout);
        assertEquals("Software", ((CheckBox) boxes.getChildAt(0)).getText().toString());
        boxes.getChildAt(0).performClick();
        TestApp.settle();
        assertEquals("[Circuit House, Silent Stand]", names().toString());

        // The click goes by adapter position in the narrowed list, so position 0 is Circuit House
        // here and not Nimbus Apps; the null view is enough for the listener that the test relies
        // on.
        grid().performItemClick(null, 0, 0);
        TestApp.settle();
        assertEquals("Circuit House", ((TextView) current().findViewById(R.id.name)).getText().toString());
    }

    private static View current() {
        return CustomFragmentManager.getInstance().getCurrentFragment().getView();
    }

    private static GridView grid() {
        return (GridView) current().findViewById(R.id.gridview);
    }

    /**
     * grid() is looked up again on every pass, so the names always come from the current screen's
     * adapter, read as PartnerModel items in adapter order.
     */
    private static List<String> names() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid().getAdapter().getCount(); i++) {
            names.add(((PartnerModel) grid().getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static List<String> texts(ViewGroup parent, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            texts.add(((TextView) parent.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The logo cells of one category level, row by row. */
    private static List<View> logos(View level) {
        // The first child of logo_layout holds the rows and each row holds the cells, so the list
        // is filled row by row: index 0 is the first cell of the first row.
        ViewGroup rows = (ViewGroup) ((ViewGroup) level.findViewById(R.id.logo_layout)).getChildAt(0);
        List<View> logos = new ArrayList<View>();
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                logos.add(row.getChildAt(i));
            }
        }
        return logos;
    }
}
