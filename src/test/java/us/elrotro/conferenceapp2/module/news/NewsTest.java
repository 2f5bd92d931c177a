/*
 * Robolectric tests of the News row: the list loaded from the conference server, source filter
 * boxes in the drawer that persist across restart, the new-items badge on the menu row, offline
 * refresh and the Post action. openNews taps the row and waits for an expected item count because
 * the list fills asynchronously. list returns null until the fragment has a view, which keeps
 * those polls from throwing. Filter boxes are found by label among the drawer's source_layout
 * children, and the badge is read by building the News menu row through the menu adapter.
 */
package us.elrotro.conferenceapp2.module.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.ConferenceServer;
import us.elrotro.conferenceapp2.HomeApplication;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.module.menu.MenuManager;
import us.elrotro.conferenceapp2.module.menu.MenuModel;
import us.elrotro.conferenceapp2.testutil.TestApp;
import us.elrotro.conferenceappdemo.R;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Test
    public void newsRowShowsServerNewsAndUntickedTypeStaysHiddenAfterRestart() {
        // Four server items are expected at first.
        MainFragmentActivity activity = openNews(TestApp.start(), 4);
        assertEquals("[Welcome, @conference, Conference page, Last year's keynote]", titles().toString());
        View row = list().getAdapter().getView(0, null, list());
        assertEquals("Registration opens at 8:00 in the main hall.", ((TextView) row.findViewById(R.id.text)).getText().toString());
        // Only checks that a date was rendered.
        assertTrue(((TextView) row.findViewById(R.id.date)).getText().length() > 0);

        // the linked twitter item opens its URL
        list().performItemClick(null, 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://conference.example/news/402", opened.getDataString());

        // Unticking the Twitter box drops its one item from the list right away.
        filterBox("Twitter").performClick();
        TestApp.settle();
        assertEquals("[Welcome, Conference page, Last year's keynote]", titles().toString());

        // After restart only three items load, so the unticked filter was stored, while the
        // Facebook box stays ticked.
        openNews(TestApp.restart(), 3);
        assertEquals("[Welcome, Conference page, Last year's keynote]", titles().toString());
        assertFalse(filterBox("Twitter").isChecked());
        assertTrue(filterBox("Facebook").isChecked());
    }

    @Test
    public void startDownloadCountsNewServerItemsOnTheMenuBadgeUntilNewsIsOpened() {
        MainFragmentActivity activity = TestApp.start();
        // On start the download counts all four server items as new on the badge, and opening News
        // clears it.
        waitForBadge("4");
        openNews(activity, 4);
        waitForBadge(null);

        // Adds one more news item to the server's data, dated now.
        JsonObject item = new JsonObject();
        item.addProperty("id", "499");
        item.addProperty("component_id", "40");
        item.addProperty("date", System.currentTimeMillis());
        item.addProperty("type", "rss");
        item.addProperty("title", "Room change");
        item.addProperty("text", "The workshop moves to room B.");
        ConferenceServer.start().data("news").getAsJsonArray("news").add(item);
        activity = TestApp.restart();
        // After restart only the added item counts as new.
        waitForBadge("1");

        openNews(activity, 5);
        // The five items now include the new one at the top.
        assertEquals("Room change", titles().get(0));
        waitForBadge(null);
    }

    @Test
    public void offlineWithStoredNewsShowsStoredListAndInternetMessage() {
        openNews(TestApp.start(), 4);
        ConnectivityManager cm = (ConnectivityManager) HomeApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);

        ((NewsListFragment) CustomFragmentManager.getInstance().getCurrentFragment()).onRefresh();
        assertEquals(HomeApplication.getContext().getString(R.string.common_internet_error), ShadowToast.getTextOfLatestToast());
        // Refreshing offline shows the internet error toast and keeps the four stored items.
        assertEquals(4, list().getAdapter().getCount());
    }

    @Test
    public void backToNewsKeepsOneBoxPerSourceAndPostWithoutConfigOffersTheSocialApp() {
        MainFragmentActivity activity = openNews(TestApp.startLoggedIn("anna@example.com", "anna2016"), 4);
        // Counts the filter boxes before leaving, to check that returning adds no duplicates.
        int boxes = ((ViewGroup) MainFragmentActivity.getDrawerContent().getView().findViewById(R.id.source_layout)).getChildCount();
        // a networking row opens on top of the news, and Back returns to them
        TestApp.openMenuRow(activity, "Attendees");
        activity.onBackPressed();
        TestApp.settle();
        assertEquals(boxes, ((ViewGroup) MainFragmentActivity.getDrawerContent().getView().findViewById(R.id.source_layout)).getChildCount());

        // Registers an app that answers ACTION_SEND with text/plain, so the Post action has a
        // target.
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.android.ComposerActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
        // With the config table empty, Post has to offer the installed app through a chooser.
        Database.getInstance().clearTable(ConfigModel.TABLE_NAME);
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Matches the Post item by its title string and performs it by id.
            if (menu.getItem(i).getTitle().toString().equals(activity.getString(R.string.actionbar_post))) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            }
        }
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the send intent, which targets the registered app's package.
        assertEquals("com.twitter.android", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getComponent().getPackageName());
    }

    private static MainFragmentActivity openNews(MainFragmentActivity activity, final int count) {
        TestApp.openMenuRow(activity, "News");
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // list() is null until the fragment has a view, so it is checked before the
                // adapter is read.
                return list() != null && list().getAdapter().getCount() == count;
            }
        });
        return activity;
    }

    private static ListView list() {
        View view = CustomFragmentManager.getInstance().getCurrentFragment().getView();
        return view == null ? null : (ListView) view.findViewById(R.id.listview);
    }

    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            titles.add(((NewsModel) list().getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    private static CheckBox filterBox(String label) {
        ViewGroup boxes = (ViewGroup) MainFragmentActivity.getDrawerContent().getView().findViewById(R.id.source_layout);
        for (int i = 0; i < boxes.getChildCount(); i++) {
            View box = boxes.getChildAt(i);
            // Only CheckBox children count; any other views in source_layout are skipped.
            if (box instanceof CheckBox && ((CheckBox) box).getText().toString().equals(label)) {
                return (CheckBox) box;
            }
        }
        throw new AssertionError("no filter " + label);
    }

    /** The badge text of the News menu row, or null when no badge shows. */
    private static void waitForBadge(final String count) {
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String badge = newsBadge();
                // A null count waits for the badge to disappear; otherwise it waits for that exact
                // text.
                return count == null ? badge == null : count.equals(badge);
            }
        });
    }

    private static String newsBadge() {
        ListView menu = (ListView) MainFragmentActivity.getActivity().findViewById(R.id.lista);
        List<MenuModel> rows = MenuManager.getInstance().getMenuRows();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getLabel().equals("News")) {
                // Adapter positions include the header views, so the menu row index is shifted by
                // their count.
                View row = menu.getAdapter().getView(i + menu.getHeaderViewsCount(), null, menu);
                TextView badge = (TextView) row.findViewById(R.id.badge);
                // A row without a badge view gives null, the same as having no News row at all.
                return badge == null ? null : badge.getText().toString();
            }
        }
        return null;
    }
}
