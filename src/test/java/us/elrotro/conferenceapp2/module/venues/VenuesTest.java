/*
 * Opens the Venues row and checks the map's markers, the category filter, the marker info windows
 * that lead to details, the plans, the partners or a navigation intent, and the removal of the map
 * observer. markers() counts the ImageView children of the map fragment's view, and tapWindow
 * takes its last child as the info window that a marker tap opened. A configuration update is made
 * by changing the server's data, then calling downloadConfiguration and waiting on the sticky
 * progress event.
 */
package us.elrotro.conferenceapp2.module.venues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.greenrobot.event.EventBus;

import server.ConferenceServer;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.configuration.UpdateDownloadingProgressEvent;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.partners.PartnersListFragment;
import us.elrotro.conferenceapp2.module.tutorial.TutorialDialog;
import us.elrotro.conferenceapp2.testutil.TestApp;
import us.elrotro.conferenceappdemo.R;

@RunWith(RobolectricTestRunner.class)
public class VenuesTest {

    @Test
    public void venuesRowShowsMarkersAndTheCategoryFilterRemovesThem() {
        // The observer count is taken before the app starts, so the last check compares with this
        // baseline and not with a fixed number.
        int mapObservers = MapObserver.getInstance().countObservers();
        MainFragmentActivity activity = TestApp.start();
        TestApp.openMenuRow(activity, "Venues");
        VenuesFragment venues = (VenuesFragment) CustomFragmentManager.getInstance().getCurrentFragment();
        assertNotNull(venues.getChildFragmentManager().findFragmentByTag(TutorialDialog.TAG));
        // Three venues give three markers; the second category box in the drawer is expected to
        // remove one of them.
        assertEquals(3, markers().size());

        ViewGroup boxes = (ViewGroup) MainFragmentActivity.getDrawerContent().getView().findViewById(R.id.categories_layout);
        boxes.getChildAt(1).performClick();
        TestApp.settle();
        assertEquals(2, markers().size());

        // another row ends the venues screen, which leaves the map observer
        TestApp.openMenuRow(activity, "Welcome");
        assertEquals(mapObservers, MapObserver.getInstance().countObservers());
    }

    @Test
    public void markerWindowOpensDetailsWithPlansAndPartnersOrNavigation() {
        MainFragmentActivity activity = TestApp.start();
        TestApp.openMenuRow(activity, "Venues");
        View venues = CustomFragmentManager.getInstance().getCurrentFragment().getView();
        tapWindow(0, "Main Hall");
        // Tapping the window of the first marker shows the details layout with that venue's
        // address.
        assertEquals(View.VISIBLE, venues.findViewById(R.id.details_layout).getVisibility());
        assertEquals("1 Congress Square", ((TextView) venues.findViewById(R.id.address)).getText().toString());

        venues.findViewById(R.id.plans_button).performClick();
        animate();
        assertTrue(CustomFragmentManager.getInstance().getCurrentFragment() instanceof VenuePlansFragment);
        // The action bar navigation list selects the plan; the two plans are told apart by the
        // width of their bitmaps, 96 for item 1 and 64 for item 0.
        activity.getActionBar().setSelectedNavigationItem(1);
        animate();
        assertEquals(96, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.plan_image)).getDrawable()).getBitmap().getWidth());
        activity.getActionBar().setSelectedNavigationItem(0);
        animate();
        assertEquals(64, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.plan_image)).getDrawable()).getBitmap().getWidth());
        // a plan added by a configuration update is offered in the spinner too
        JsonArray plans = ConferenceServer.start().data("partners").getAsJsonObject("configuration").getAsJsonArray("venue_plans");
        // The copy keeps the added plan apart from the existing one, so its new id changes only
        // the copy; appending it to the server data gives three plans.
        JsonObject plan = plans.get(1).getAsJsonObject().deepCopy();
        plan.addProperty("id", "5213");
        plans.add(plan);
        ConfigurationManager.getInstance().downloadConfiguration();
        // Progress 100 on the sticky UpdateDownloadingProgressEvent marks the end of the download;
        // getStickyEvent would give null if no such event had been posted yet.
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return EventBus.getDefault().getStickyEvent(UpdateDownloadingProgressEvent.class).getProgress() == 100;
            }
        });
        assertEquals(3, activity.getActionBar().getNavigationItemCount());

        // Back returns from plans to the venues screen, where the terrain button is expected to
        // switch the map to satellite.
        activity.onBackPressed();
        animate();
        CustomFragmentManager.getInstance().getCurrentFragment().getView().findViewById(R.id.map_terrain_type_button).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, ((SupportMapFragment) CustomFragmentManager.getInstance().getCurrentFragment()
                .getChildFragmentManager().findFragmentById(R.id.map)).getMap().getMapType());
        tapWindow(0, "Main Hall");
        // The partners button lists only the levels of partners tied to this venue: GOLD and
        // BRONZE, no SILVER.
        CustomFragmentManager.getInstance().getCurrentFragment().getView().findViewById(R.id.partners_button).performClick();
        animate();
        assertTrue(CustomFragmentManager.getInstance().getCurrentFragment() instanceof PartnersListFragment);
        ViewGroup levels = (ViewGroup) activity.findViewById(R.id.sponsors_layout);
        assertEquals(2, levels.getChildCount());
        assertEquals("GOLD", ((TextView) levels.getChildAt(0).findViewById(R.id.category_name)).getText().toString());
        assertEquals("BRONZE", ((TextView) levels.getChildAt(1).findViewById(R.id.category_name)).getText().toString());

        activity.onBackPressed();
        animate();
        // The third marker's window does not open details but starts a navigation VIEW intent with
        // the venue's coordinates.
        tapWindow(2, "Corner Bistro");
        Intent navigation = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        assertEquals("google.navigation:q=52.22,21.0", navigation.getDataString());
    }

    /** Lets the looper's clock run so animations end. */
    private static void animate() {
        // Moving the main looper's clock 1 s ahead lets delayed work such as running animations
        // finish before the settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestApp.settle();
    }

    private static ViewGroup map() {
        VenuesFragment venues = (VenuesFragment) CustomFragmentManager.getInstance().getCurrentFragment();
        // The markers and the info window are children of the SupportMapFragment's view inside the
        // current VenuesFragment.
        return (ViewGroup) ((SupportMapFragment) venues.getChildFragmentManager().findFragmentById(R.id.map)).getView();
    }

    private static List<View> markers() {
        List<View> markers = new ArrayList<View>();
        // map() is looked up on every pass, so the count always reflects the current screen's map.
        for (int i = 0; i < map().getChildCount(); i++) {
            if (map().getChildAt(i) instanceof ImageView) {
                markers.add(map().getChildAt(i));
            }
        }
        return markers;
    }

    /** Taps a marker, checks its info window and taps the window. */
    private static void tapWindow(int marker, String name) {
        markers().get(marker).performClick();
        // The info window is expected to be added as the last child when the marker is clicked,
        // after all the markers.
        View window = map().getChildAt(map().getChildCount() - 1);
        assertEquals(name, ((TextView) window.findViewById(R.id.name)).getText().toString());
        window.performClick();
        TestApp.settle();
    }
}
