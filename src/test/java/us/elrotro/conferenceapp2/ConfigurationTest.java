/*
 * Drives the app end to end against the local conference server under Robolectric. The tests check
 * how the downloaded configuration turns into menu rows, web-view categories and pages. Each test
 * starts the app through TestApp. It then edits the JSON that ConferenceServer.data returns, or
 * the local database, and calls download, which waits for the progress event to reach 100 before
 * anything is asserted. The helpers read the screen through CustomFragmentManager's current
 * fragment: pageShown returns the HTML last loaded into a WebViewFragment, and categoriesShown
 * returns the category names held by the list adapter.
 */
package us.elrotro.conferenceapp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import de.greenrobot.event.EventBus;
import server.ConferenceServer;
import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.configuration.ConfigurationResponse;
import us.elrotro.conferenceapp2.configuration.UpdateDownloadingProgressEvent;
import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.module.menu.MenuManager;
import us.elrotro.conferenceapp2.module.menu.MenuModel;
import us.elrotro.conferenceapp2.module.products.ItemsListTest;
import us.elrotro.conferenceapp2.module.webview.WebViewCategoryListFragment;
import us.elrotro.conferenceapp2.module.webview.WebViewCategoryModel;
import us.elrotro.conferenceapp2.module.webview.WebViewFragment;
import us.elrotro.conferenceapp2.network.ServerManager;
import us.elrotro.conferenceapp2.testutil.TestApp;
import us.elrotro.conferenceappdemo.R;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    @Test
    public void startShowsServerMenuAndDefaultPageAndWebviewsRowListsSearchesAndOpensPages() {
        MainFragmentActivity activity = TestApp.start();
        TreeMap<Integer, String> serverRows = new TreeMap<Integer, String>();
        // A TreeMap keyed by each server row's sort value yields the labels in ascending sort
        // order, and the drawer rows must match that exactly. Two server rows with the same sort
        // would collapse into one entry here.
        for (JsonElement row : ConferenceServer.start().configuration().getAsJsonArray("menu")) {
            serverRows.put(row.getAsJsonObject().get("sort").getAsInt(), row.getAsJsonObject().get("label").getAsString());
        }
        List<String> labels = new ArrayList<String>();
        for (MenuModel row : MenuManager.getInstance().getMenuRows()) {
            labels.add(row.getLabel());
        }
        assertEquals(new ArrayList<String>(serverRows.values()), labels);
        // The default screen is a WebViewFragment whose loaded HTML holds the welcome text.
        assertTrue(pageShown().contains("Welcome to the Demo Conference"));

        TestApp.openMenuRow(activity, "Practical information");
        assertTrue(CustomFragmentManager.getInstance().getCurrentFragment() instanceof WebViewCategoryListFragment);
        assertEquals("[Getting there, Wi-Fi, Code of conduct]", categoriesShown(activity).toString());

        Menu menu = shadowOf(activity).getOptionsMenu();
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Each query refilters the list. The empty string in the middle restores the full list,
        // and the final miss must leave it empty, so the empty view is shown.
        for (String query : new String[]{"xylophone", "", "zebra"}) {
            search.setQuery(query, false);
        }
        assertEquals("No items", ItemsListTest.emptyText());
        // The lower-case query "wi" leaves only the Wi-Fi category.
        search.setQuery("wi", false);
        assertEquals("[Wi-Fi]", categoriesShown(activity).toString());

        ListView list = (ListView) activity.findViewById(R.id.listview);
        // Position 0 is the first row of the filtered list, so this opens the Wi-Fi page.
        list.performItemClick(null, 0, 0);
        TestApp.settle();
        assertTrue(pageShown().contains("password: welcome2016"));

        // A page opened from the list goes back to it; a ma:// link in a page opens its module.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        TestApp.settle();
        assertTrue(CustomFragmentManager.getInstance().getCurrentFragment() instanceof WebViewCategoryListFragment);
        // The list's view is made anew, and its empty view shows its text again.
        ((SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView()).setQuery("xylophone", false);
        assertEquals("No items", ItemsListTest.emptyText());
        TestApp.openMenuRow(activity, "Welcome");
        // The WebView is the first child of the fragment's root view.
        WebView page = (WebView) ((ViewGroup) CustomFragmentManager.getInstance().getCurrentFragment().getView()).getChildAt(0);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "ma://webviews/11");
        TestApp.settle();
        assertTrue(CustomFragmentManager.getInstance().getCurrentFragment() instanceof WebViewCategoryListFragment);
        // Back on a module's first screen leaves the app.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sameEtagChangesNothingAndChangedConfigurationReplacesCategories() {
        TestApp.start();
        // Held in a one-element array so that the anonymous observer can increment it.
        final int[] notified = {0};
        ConfigurationManager.getInstance().addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                notified[0]++;
            }
        });
        // With category 110 deleted locally, any re-applied configuration would show, because 110
        // would come back.
        WebViewCategoryModel.delete("110");
        download();
        // An unchanged configuration gives no notification and no rewrite, so 110 stays deleted.
        assertEquals(0, notified[0]);
        assertNull(WebViewCategoryModel.get("110"));

        JsonArray categories = ConferenceServer.start().data("config").getAsJsonObject("configuration").getAsJsonArray("webview_categories");
        // Removing the fourth category changes the configuration the server serves.
        categories.remove(3);
        download();
        // There is exactly one notification, and the categories are replaced as a whole: module 11
        // drops to two, and the locally deleted 110 is restored.
        assertEquals(1, notified[0]);
        assertEquals(2, WebViewCategoryModel.getByModuleId("11").size());
        assertEquals("Getting there", WebViewCategoryModel.get("110").getName());
    }

    @Test
    public void rowOfUnknownModuleTypeLaunchesNothing() {
        MainFragmentActivity activity = TestApp.start();
        int selected = MenuManager.getInstance().getSelectedMenuRowPosition();
        // A module of the type "chat" gets a menu row, and reload makes MenuManager read the new
        // row.
        ModuleModel.create(new ModuleModel("19", "Chat", "chat"));
        MenuModel.create("Chat", "chat/19", "19", 0, "info", 19, "chat");
        MenuManager.getInstance().reload();

        TestApp.openMenuRow(activity, "Chat");
        // Opening that row neither moves the selection nor opens a fragment.
        assertEquals(selected, MenuManager.getInstance().getSelectedMenuRowPosition());
        assertNull(CustomFragmentManager.getInstance().getCurrentFragment());
    }

    @Test
    public void olderDatabaseKeepsUserDataRebuildsConfigurationAndDownloadsAgain() throws Exception {
        TestApp.reset();
        // Recording the current configuration's ETag as the last download means a plain restart
        // would find nothing new, so any download on restart must come from the database upgrade.
        ConfigurationResponse known = ServerManager.getInstance().get(Constant.CONFIGURATION_URL, "");
        known.readBody();
        ServerManager.getInstance().getDownloadsSharedPreferences().edit().putString(MainUserModel.PREF_LAST_CONF_DOWNLOAD, known.getEtag()).commit();
        SQLiteDatabase db = Database.getInstance().getDatabase();
        ContentValues user = new ContentValues();
        user.put("_id", "u1");
        user.put("name", "Ann");
        // A user row that the upgrade must keep.
        db.insert("user", null, user);
        // A menu row the server does not send; rebuilding the configuration must drop it.
        MenuModel.create("Old row", "webviews/99", "99", 0, "info", 1, "webviews");
        // A file at 57 has no is_blocked column yet: the upgrade adds it.
        db.execSQL("ALTER TABLE user DROP COLUMN is_blocked");
        db.setVersion(57);

        TestApp.restart();
        db = Database.getInstance().getDatabase();
        // The restart upgrades the file from 57 to 64, removes the old row, writes the server's
        // rows and brings back is_blocked without losing the user row.
        assertEquals(64, db.getVersion());
        assertTrue(MenuModel.getByAction("webviews/99").isEmpty());
        assertFalse(MenuModel.getByAction("webviews/10").isEmpty());
        assertEquals(1, db.rawQuery("SELECT is_blocked FROM user WHERE _id = ?", new String[]{"u1"}).getCount());
        // Connecting again after a disconnect opens the same file.
        Database.getInstance().disconnect();
        assertTrue(Database.getInstance().connect());
        assertFalse(MenuModel.getByAction("webviews/10").isEmpty());
    }

    private static void download() {
        // An answer 304 posts 100 before the last download ends, and a running download ignores the call.
        TestApp.settle();
        ConfigurationManager.getInstance().downloadConfiguration();
        // Polls the sticky progress event, which relies on one having already been posted, since
        // getStickyEvent gives null when there is none.
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return EventBus.getDefault().getStickyEvent(UpdateDownloadingProgressEvent.class).getProgress() == 100;
            }
        });
    }

    /**
     * Fails unless the current fragment is a WebViewFragment, and returns the data of its last
     * loadDataWithBaseURL call rather than any URL it loaded.
     */
    private static String pageShown() {
        Fragment page = CustomFragmentManager.getInstance().getCurrentFragment();
        assertTrue(page instanceof WebViewFragment);
        WebView webView = (WebView) ((ViewGroup) page.getView()).getChildAt(0);
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Reads the adapter rather than the child views, so rows scrolled off screen are counted too.
     */
    private static List<String> categoriesShown(MainFragmentActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.listview);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((WebViewCategoryModel) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void pdfPageStaysInTheViewerAndItsStoredUrlAfterChangesAndUnhandledLinkShowsMessage() {
        MainFragmentActivity activity = TestApp.start();
        JsonArray categories = ConferenceServer.start().data("config").getAsJsonObject("configuration").getAsJsonArray("webview_categories");
        JsonObject welcome = categories.get(0).getAsJsonObject();
        // Points the first category at a PDF address on the server side.
        welcome.addProperty("url", "http://conference.example/welcome.pdf");
        download();
        TestApp.openMenuRow(activity, "Practical information");
        TestApp.openMenuRow(activity, "Welcome");
        // A second, unrelated change triggers another download while the PDF page is open.
        categories.remove(3);
        download();
        WebView page = (WebView) ((ViewGroup) CustomFragmentManager.getInstance().getCurrentFragment().getView()).getChildAt(0);
        // After that download the open page still shows the PDF through a viewer URL that wraps
        // the raw address.
        assertEquals("http://drive.google.com/viewerng/viewer?embedded=true&url=http://conference.example/welcome.pdf", shadowOf(page).getLastLoadedUrl());

        // The stored row equals its unchanged category, and an update keeps the url as create does.
        WebViewCategoryModel category = new Gson().fromJson(welcome, WebViewCategoryModel.class);
        assertTrue(WebViewCategoryModel.get("100").compare(category));
        category.setName("Hello");
        WebViewCategoryModel.get("100").update(category);
        // Content keeps the raw PDF address, not the viewer URL.
        assertEquals("http://conference.example/welcome.pdf", WebViewCategoryModel.get("100").getContent());

        // With checkActivities on, Robolectric throws when no activity resolves a started intent,
        // so the unhandled conference: link takes the failure path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "conference:schedule");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // That failure path shows an alert with the cannot-open-website message.
        assertEquals(activity.getString(R.string.common_cannot_open_website), shadowOf(dialog).getMessage().toString());
    }
}
