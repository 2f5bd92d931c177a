/*
 * Exercises the appointments module against the local conference server. It covers the lists of
 * invitations received and sent, sending a new invitation, accepting and declining, and the login
 * gate in front of Invitations and Meetings. Each test drives the UI through TestApp, then checks
 * the screens by polling with waitFor and the appointments stored in the server's networking data.
 * The helpers all work on CustomFragmentManager's current fragment, so they read whichever screen
 * is showing at the moment they are called.
 */
package us.elrotro.conferenceapp2.module.appointments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.ConferenceServer;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.login.AccountActivity;
import us.elrotro.conferenceapp2.module.login.LoginActivity;
import us.elrotro.conferenceapp2.module.login.LoginTest;
import us.elrotro.conferenceapp2.module.login.MainUserEditProfileActivity;
import us.elrotro.conferenceapp2.module.menu.MenuManager;
import us.elrotro.conferenceapp2.module.networking.UserModel;
import us.elrotro.conferenceapp2.module.networking.UsersListFragment;
import us.elrotro.conferenceapp2.testutil.TestApp;
import us.elrotro.conferenceappdemo.R;

@RunWith(RobolectricTestRunner.class)
public class AppointmentsTest {

    @Test
    public void invitationsShowServerListsAndTheButtonSendsANewInvitation() {
        MainFragmentActivity activity = TestApp.startLoggedIn("anna@example.com", "anna2016");
        TestApp.openMenuRow(activity, "Invitations");
        // The logged-in account starts with two invitations received and one sent.
        waitForCounts(2, 1);
        // getView with no recycled view builds the first sent row afresh, so its place text can be
        // read.
        assertEquals("Lobby", ((android.widget.TextView) list(R.id.appointments_invitations_by_me_list).getAdapter()
                .getView(0, null, null).findViewById(R.id.appointment_place)).getText().toString());

        // The button opens the user list to pick an invitee, and the wait covers that list loading
        // all four users.
        current().getView().findViewById(R.id.appointments_invitations_fab).performClick();
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return current() instanceof UsersListFragment && current().getView() != null
                        && list(R.id.listview).getAdapter().getCount() == 4;
            }
        });
        ListView users = list(R.id.listview);
        // Clicks every row whose name matches, without stopping after the first.
        for (int i = 0; i < users.getAdapter().getCount(); i++) {
            if (((UserModel) users.getAdapter().getItem(i)).getName().equals("David Smith")) {
                users.performItemClick(null, i, i);
            }
        }
        // Lets the new-invitation screen open before its fields are filled.
        TestApp.settle();
        ((EditText) current().getView().findViewById(R.id.new_invitation_message)).setText("Let us talk business");
        ((EditText) current().getView().findViewById(R.id.new_invitation_room)).setText("Room C");
        current().getView().findViewById(R.id.new_invitation_send_button).performClick();
        // The sent count rises from one to two once the invitation is sent.
        waitForCounts(2, 2);

        JsonObject sent = appointment("Let us talk business");
        // The server stored the logged-in user as the source, the picked user as the target, and
        // the typed room as the first venue.
        assertEquals("1", sent.get("source_user_id").getAsString());
        assertEquals("4", sent.get("target_user_id").getAsString());
        assertEquals("Room C", sent.getAsJsonArray("appointment_venues").get(0).getAsJsonObject().get("room").getAsString());
    }

    @Test
    public void acceptMovesToMeetingsDeclineRemovesAndNoneShowsIntro() {
        MainFragmentActivity activity = TestApp.startLoggedIn("anna@example.com", "anna2016");
        TestApp.openMenuRow(activity, "Invitations");
        waitForCounts(2, 1);

        // Accepting the first received invitation removes it from the received list and leaves the
        // sent list unchanged.
        answerFirstReceived(R.id.preview_accept_button);
        waitForCounts(1, 1);
        assertEquals("accepted", appointment("Coffee after the panel?").get("status").getAsString());
        TestApp.openMenuRow(activity, "Meetings");
        // The accepted invitation now appears as the only meeting.
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return current() instanceof MeetingsFragment && list(R.id.appointments_meetings_list).getAdapter().getCount() == 1;
            }
        });

        TestApp.openMenuRow(activity, "Invitations");
        waitForCounts(1, 1);
        // Declining removes the remaining received invitation and the server marks it declined.
        answerFirstReceived(R.id.preview_decline_button);
        waitForCounts(0, 1);
        assertEquals("declined", appointment("Shall we talk about the mobile workshop?").get("status").getAsString());

        // A second account sees the intro views on both screens instead of lists.
        TestApp.login("david@example.com", "david2016");
        TestApp.openMenuRow(activity, "Meetings");
        waitForIntro(R.id.appointments_meetings_intro);
        TestApp.openMenuRow(activity, "Invitations");
        waitForIntro(R.id.appointments_invitations_intro);
        // While the intro is shown, the main list container is hidden.
        assertEquals(View.GONE, current().getView().findViewById(R.id.appointments_main_container).getVisibility());
    }

    @Test
    public void loggedOutInvitationsOpenTheAccountScreenThenTheListAfterLogin() {
        MainFragmentActivity activity = TestApp.start();
        // Opening Sponsors first shows that back from the account screen returns to the default
        // screen rather than to the previous one.
        TestApp.openMenuRow(activity, "Sponsors");
        TestApp.openMenuRow(activity, "Invitations");
        // Back on the account screen: the default screen with its row
        LoginTest.next(activity, AccountActivity.class).onBackPressed();
        TestApp.settle();
        assertEquals("Welcome", activity.getActionBar().getTitle().toString());
        assertEquals("Welcome", MenuManager.getInstance().getMenuRows().get(MenuManager.getInstance().getSelectedMenuRowPosition()).getLabel());

        TestApp.openMenuRow(activity, "Invitations");
        // Logging in from the account screen, skipping the dialog and passing the profile screen
        // should end on the invitations list.
        LoginActivity login = LoginTest.loggedIn(LoginTest.next(activity, AccountActivity.class), "anna@example.com", "anna2016");
        ShadowDialog.getLatestDialog().findViewById(R.id.skip_button).performClick();
        LoginTest.next(login, MainUserEditProfileActivity.class);
        waitForCounts(2, 1);

        // a header login's gate ends with it: a later Meetings login opens the meetings
        MainUserModel.getInstance().logout(activity);
        activity.findViewById(R.id.user_profile).performClick();
        login = LoginTest.loggedIn(LoginTest.next(activity, AccountActivity.class), "david@example.com", "david2016");
        ShadowDialog.getLatestDialog().findViewById(R.id.skip_button).performClick();
        LoginTest.next(login, MainUserEditProfileActivity.class);
        MainUserModel.getInstance().logout(activity);
        TestApp.openMenuRow(activity, "Meetings");
        login = LoginTest.loggedIn(LoginTest.next(activity, AccountActivity.class), "ben@example.com", "ben2016");
        ShadowDialog.getLatestDialog().findViewById(R.id.skip_button).performClick();
        LoginTest.next(login, MainUserEditProfileActivity.class).findViewById(R.id.cancel_profile_button).performClick();
        // The main activity is resumed by hand, as on return from the login screens, before its
        // screen is checked.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        TestApp.settle();
        assertTrue(current() instanceof MeetingsFragment);
        assertEquals("Meetings", activity.getActionBar().getTitle().toString());
        assertEquals("Meetings", MenuManager.getInstance().getMenuRows().get(MenuManager.getInstance().getSelectedMenuRowPosition()).getLabel());
    }

    /**
     * Polls until the intro view exists and is visible; both the fragment's view and the intro are
     * missing until the fragment has created them.
     */
    private static void waitForIntro(final int intro) {
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View view = current().getView() == null ? null : current().getView().findViewById(intro);
                return view != null && view.getVisibility() == View.VISIBLE;
            }
        });
    }

    /**
     * Opens the first received invitation and settles so that its preview becomes the current
     * fragment, then clicks the given button on it.
     */
    private static void answerFirstReceived(int button) {
        list(R.id.appointments_invitations_to_me_list).performItemClick(null, 0, 0);
        TestApp.settle();
        current().getView().findViewById(button).performClick();
    }

    /**
     * Finds a stored appointment by its exact message, and fails the test when no appointment
     * matches.
     */
    private static JsonObject appointment(String message) {
        for (JsonElement a : ConferenceServer.start().data("networking").getAsJsonArray("appointments")) {
            if (a.getAsJsonObject().get("message").getAsString().equals(message)) {
                return a.getAsJsonObject();
            }
        }
        throw new AssertionError("no appointment " + message);
    }

    private static Fragment current() {
        return CustomFragmentManager.getInstance().getCurrentFragment();
    }

    /**
     * Needs the current fragment to have a view already; callers poll or settle before calling it.
     */
    private static ListView list(int id) {
        return (ListView) current().getView().findViewById(id);
    }

    /**
     * Both counts must match at the same time on a created InvitationsFragment. Checking the
     * fragment type and its view first keeps the list lookups from failing while screens are
     * switching.
     */
    private static void waitForCounts(final int toMe, final int byMe) {
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return current() instanceof InvitationsFragment && current().getView() != null
                        && list(R.id.appointments_invitations_to_me_list).getAdapter().getCount() == toMe
                        && list(R.id.appointments_invitations_by_me_list).getAdapter().getCount() == byMe;
            }
        });
    }
}
