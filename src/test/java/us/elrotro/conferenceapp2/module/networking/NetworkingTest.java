/*
 * Robolectric tests of the attendees and inbox lists for a logged-in user, run against the local
 * conference server. The lists load asynchronously, so checks go through waitForNames, which polls
 * the current fragment's list. After ConferenceServer.stop the same rows must still come back,
 * from what the app stored while online. Rows are built through the adapter's getView, so text and
 * colour are read from freshly inflated row views.
 */
package us.elrotro.conferenceapp2.module.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ConferenceServer;
import us.elrotro.conferenceapp2.HomeApplication;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.tutorial.TutorialDialog;
import us.elrotro.conferenceapp2.network.ServerManager;
import us.elrotro.conferenceapp2.testutil.TestApp;
import us.elrotro.conferenceappdemo.R;

@RunWith(RobolectricTestRunner.class)
public class NetworkingTest {

    @Test
    public void attendeesShowTutorialOnceThenServerUsersAndStoredOnesOffline() {
        MainFragmentActivity activity = TestApp.startLoggedIn("anna@example.com", "anna2016");
        TestApp.openMenuRow(activity, "Attendees");
        DialogFragment tutorial = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(TutorialDialog.TAG);
        Button next = (Button) tutorial.getView().findViewById(R.id.next_button);
        // Two Next clicks reach the last tutorial page, where the button reads Done; the third
        // click closes the dialog.
        next.performClick();
        next.performClick();
        TestApp.settle();
        assertEquals("Done", next.getText().toString());
        next.performClick();
        TestApp.settle();
        // Either state passes, because the fragment may still be in removal when the check runs.
        assertTrue(tutorial.isRemoving() || !tutorial.isAdded());

        // online users first; David is blocked in the server's list
        waitForNames("[Ben Carter, Eva Green, Carla Diaz, David Smith]");
        int gray = HomeApplication.getContext().getResources().getColor(R.color.gray_color);
        // A blocked user's name is drawn in the gray colour; the fourth row holds the blocked one.
        assertEquals(gray, nameColor(3));
        assertEquals("Acme Corp, Speaker", ((TextView) row(0).findViewById(R.id.user_info)).getText().toString());

        ConferenceServer.stop();
        TestApp.openMenuRow(activity, "Attendees");
        // The tutorial is shown only once, so reopening the row finds no dialog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(TutorialDialog.TAG));
        waitForNames("[Ben Carter, Eva Green, Carla Diaz, David Smith]");
    }

    @Test
    public void longPressBlocksAndUnblocksOnTheServer() {
        MainFragmentActivity activity = TestApp.startLoggedIn("anna@example.com", "anna2016");
        // Marks the tutorial as seen, so no dialog covers the list.
        MainUserModel.getInstance().storeNetworkingTutorialShowed();
        TestApp.openMenuRow(activity, "Attendees");
        waitForNames("[Ben Carter, Eva Green, Carla Diaz, David Smith]");
        final int gray = HomeApplication.getContext().getResources().getColor(R.color.gray_color);

        longPressAndConfirm(0, "Block Ben Carter?");
        // The colour changes asynchronously after confirmation, so the test waits for it before
        // reading the server.
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return nameColor(0) == gray;
            }
        });
        assertTrue(ConferenceServer.start().user("2").get("is_blocked").getAsBoolean());

        longPressAndConfirm(0, "Unblock Ben Carter?");
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return nameColor(0) != gray;
            }
        });
        assertTrue(!ConferenceServer.start().user("2").get("is_blocked").getAsBoolean());
    }

    @Test
    public void inboxListsServerConversationsWithLastMessageAndStoredOnesOffline() {
        MainFragmentActivity activity = TestApp.startLoggedIn("anna@example.com", "anna2016");
        TestApp.openMenuRow(activity, "Inbox");
        waitForNames("[Ben Carter, Carla Diaz]");
        assertEquals("Great, I will keep you a seat.", ((TextView) row(0).findViewById(R.id.user_info)).getText().toString());
        assertEquals("Could you share your slides?", ((TextView) row(1).findViewById(R.id.user_info)).getText().toString());
        // Loading the inbox sets the new-message flag in the downloads preferences.
        assertTrue(ServerManager.getInstance().getDownloadsSharedPreferences().getBoolean(MainUserModel.PREF_IS_NEW_INBOX_MESSAGE, false));

        ConferenceServer.stop();
        // Switching to another row and back builds a fresh inbox fragment, which must then load
        // with the server stopped.
        TestApp.openMenuRow(activity, "Who is here");
        TestApp.openMenuRow(activity, "Inbox");
        waitForNames("[Ben Carter, Carla Diaz]");
    }

    private static void longPressAndConfirm(int position, String question) {
        // Calls the long-click listener directly and passes the position as the row id as well.
        list().getOnItemLongClickListener().onItemLongClick(list(), row(position), position, position);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation names the action and the row's person; the positive button then sends
        // it.
        assertEquals(question, org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static ListView list() {
        return (ListView) CustomFragmentManager.getInstance().getCurrentFragment().getView().findViewById(R.id.listview);
    }

    private static android.view.View row(int position) {
        // A null convertView means each call inflates a new row from the adapter's current data.
        return list().getAdapter().getView(position, null, list());
    }

    private static int nameColor(int position) {
        return ((TextView) row(position).findViewById(R.id.user_name)).getCurrentTextColor();
    }

    private static void waitForNames(final String names) {
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Right after a menu tap the fragment may have no view yet; returning false keeps
                // polling instead of throwing.
                if (CustomFragmentManager.getInstance().getCurrentFragment().getView() == null) {
                    return false;
                }
                List<String> shown = new ArrayList<>();
                for (int i = 0; i < list().getAdapter().getCount(); i++) {
                    shown.add(((UserModel) list().getAdapter().getItem(i)).getName());
                }
                // The names are compared as one list string, so order matters.
                return shown.toString().equals(names);
            }
        });
    }
}
