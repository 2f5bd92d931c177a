/*
 * Robolectric tests of the timetable, favourites, speakers and About menu rows, run through
 * TestApp against the conference server's data. The helpers read whatever fragment
 * CustomFragmentManager holds as current, so each assertion sees the screen that the last menu tap
 * or item click opened. TestApp.settle follows each click so that fragment is in place before the
 * helpers look. The first test also shows that a favourite marked while logged out reaches the
 * account only when updateFavouritesAfterLogin runs after login.
 */
package us.elrotro.conferenceapp2.module.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.ModuleManager;
import us.elrotro.conferenceapp2.module.webview.WebViewFragment;
import us.elrotro.conferenceapp2.testutil.TestApp;
import us.elrotro.conferenceappdemo.R;

import static us.elrotro.conferenceapp2.module.products.ItemsListTest.emptyText;
import static us.elrotro.conferenceapp2.module.products.ItemsListTest.rows;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /**
     * Each call looks up the current fragment again, so the helpers follow navigation instead of
     * holding an old view.
     */
    private static View screen() {
        return CustomFragmentManager.getInstance().getCurrentFragment().getView();
    }

    private static ListView list() {
        return (ListView) screen().findViewById(R.id.listview);
    }

    /** Title and info line of each event row. */
    private static List<String> events() {
        List<String> events = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row, so rows can be read
            // without the list being laid out.
            View row = list().getAdapter().getView(i, null, list());
            String info = ((TextView) row.findViewById(R.id.info)).getText().toString();
            // Keeps the title plus the info text from " ||" onward and drops whatever comes before
            // it. For an info of "X || Main hall" the entry is the title followed by " || Main
            // hall". A row whose info has no " ||" makes indexOf return -1, and substring then
            // throws.
            events.add(((TextView) row.findViewById(R.id.title)).getText() + info.substring(info.indexOf(" ||")));
        }
        return events;
    }

    private static String text(int id) {
        return ((TextView) screen().findViewById(id)).getText().toString();
    }

    @Test
    public void timetableEventShowsSpeakersAndMarkedFavouriteShowsInFavourites() {
        MainFragmentActivity activity = TestApp.start();
        TestApp.openMenuRow(activity, "Timetable");
        assertEquals("[Opening keynote || Main hall, Building mobile apps || Room B, Closing panel || Main hall]", events().toString());

        // Position 2 is the third row of the list asserted above, the closing panel; the id
        // argument repeats the position.
        list().performItemClick(null, 2, 2);
        TestApp.settle();
        assertEquals("Closing panel", text(R.id.event_name));
        assertEquals("Main hall", text(R.id.event_place));
        assertEquals("Questions from the audience.", text(R.id.event_note));
        LinearLayout speakers = (LinearLayout) screen().findViewById(R.id.event_speakers);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < speakers.getChildCount(); i++) {
            names.add(((TextView) speakers.getChildAt(i)).getText().toString());
        }
        // Checks membership, not order, so the speakers may appear in any order; on failure the
        // message lists the names found.
        assertTrue(names.toString(), names.contains("Anna Novak (CEO, Example Ltd)") && names.contains("Ben Smith (Developer, Apps Inc)"));
        CheckBox favourite = (CheckBox) screen().findViewById(R.id.event_favourite);
        assertEquals(false, favourite.isChecked());
        favourite.performClick();

        TestApp.openMenuRow(activity, "My favourites");
        // Only the event ticked above is in the favourites list.
        assertEquals("[Closing panel || Main hall]", events().toString());

        // a favourite made before login moves to the user who logs in
        MainUserModel.getInstance().login("501");
        // Right after login the new user has no favourites; the earlier one arrives only through
        // the explicit update call below.
        assertEquals(0, MainUserModel.getInstance().getFavourites().size());
        MainUserModel.getInstance().updateFavouritesAfterLogin();
        assertEquals("Closing panel", MainUserModel.getInstance().getFavourites().get(0).getName());
    }

    @Test
    public void speakersAndAboutRowsShowServerDataAndATimetableWithoutEventsShowsTheEmptyView() {
        MainFragmentActivity activity = TestApp.start();
        TestApp.openMenuRow(activity, "Speakers");
        // rows() and emptyText() are shared helpers of the items list test, reused here on the
        // current list screen.
        assertEquals("[Anna Novak | CEO, Example Ltd, Ben Smith | Developer, Apps Inc]", rows().toString());

        TestApp.openMenuRow(activity, "About");
        Fragment about = CustomFragmentManager.getInstance().getCurrentFragment();
        // The About fragment carries its HTML in its arguments, so the page can be checked as a
        // string without loading a web view.
        String page = about.getArguments().getString(WebViewFragment.EXTRA_WEBVIEW_CONTENT);
        assertTrue(page, about instanceof WebViewFragment && page.startsWith("<h1>Demo Conference</h1>")
                && page.contains("href=\"mailto:info@conference.example\"") && page.contains("href=\"tel:+1555010100\""));

        // Launching by selection string skips the menu. The timetable it names has no events, so
        // the list is empty and the empty view text shows.
        assertTrue(ModuleManager.getInstance().launchModuleAndFindSelection("timetables/24"));
        TestApp.settle();
        assertEquals(0, list().getAdapter().getCount());
        assertEquals("No items", emptyText());
    }
}
