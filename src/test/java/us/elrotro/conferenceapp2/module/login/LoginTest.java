/*
 * Robolectric tests of the account flow: email, LinkedIn and Facebook login, registration,
 * password reset, the authorization dialog, the profile editor, and the profile screen with log
 * out. Screens are reached by clicking a button and then building the activity from the intent the
 * previous one started, through next, so each step checks which activity was requested. Results
 * come back asynchronously from the local conference server, so dialogResult and TestApp.waitFor
 * poll until the dialog or the model shows an outcome. main is set by openAccount and read by
 * headerName and chooseOverflow, so those need openAccount to have run first.
 */
package us.elrotro.conferenceapp2.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import server.ConferenceServer;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.model.MainUserModel;
import us.elrotro.conferenceapp2.module.events.EventModel;
import us.elrotro.conferenceapp2.module.favourites.FavouriteModel;
import us.elrotro.conferenceapp2.module.menu.MenuManager;
import us.elrotro.conferenceapp2.module.menu.MenuModel;
import us.elrotro.conferenceapp2.testutil.TestApp;
import us.elrotro.conferenceappdemo.BuildConfig;
import us.elrotro.conferenceappdemo.R;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Set only by openAccount; headerName and chooseOverflow throw a NullPointerException in a
     * test that never called it.
     */
    MainFragmentActivity main;

    /** Taps the menu header while logged out: the account screen opens, not skippable. */
    AccountActivity openAccount() {
        main = TestApp.start();
        // The header is clicked while logged out, so the app starts the account activity for a
        // result rather than opening the profile.
        main.findViewById(R.id.user_profile).performClick();
        return next(main, AccountActivity.class);
    }

    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next activity started for a result from the shadow's record. If nothing was
        // started, .intent fails here, so a missing navigation shows up at this point.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        // Comparing class names puts both the expected and the actual target in the failure
        // message.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume with the real intent, so its
        // views exist for findViewById.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static LoginActivity loginScreen(AccountActivity account) {
        account.findViewById(R.id.login_button).performClick();
        return next(account, LoginActivity.class);
    }

    static void type(Activity activity, int id, String text) {
        EditText field = (EditText) activity.findViewById(id);
        // Focus is set before the text, so code that reads the activity's current focus sees this
        // field, as after a tap on a device. editorUpdatesWhenNoViewHoldsFocus covers the case
        // where nothing is focused.
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    /** Waits until the authorization dialog shows a result and returns the text of this view. */
    static String dialogResult(final int id) {
        // The latest dialog is taken once, before the wait, so the poll keeps watching that dialog
        // even if another one opens.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A result counts as shown when the result icon is VISIBLE (0 is View.VISIBLE),
                // the progress view is not, and the skip or cancel button is on screen. Only then
                // is the text read, so it is never the in-progress text.
                return dialog.findViewById(R.id.result_icon).getVisibility() == 0
                        && dialog.findViewById(R.id.progress_view).getVisibility() != 0
                        && (dialog.findViewById(R.id.skip_button).isShown() || dialog.findViewById(R.id.cancel_button).isShown());
            }
        });
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static LoginActivity loggedIn(AccountActivity account, String email, String password) {
        LoginActivity login = loginScreen(account);
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        login.findViewById(R.id.send).performClick();
        // Asserting success here lets callers assume a logged-in user and an open result dialog.
        assertEquals("You are logged in!", dialogResult(R.id.result_text));
        return login;
    }

    String headerName() {
        // The name label sits inside the menu header view, so it is looked up within user_profile.
        return ((TextView) main.findViewById(R.id.user_profile).findViewById(R.id.user_name)).getText().toString();
    }

    static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    void chooseOverflow(String title) throws Exception {
        // Only submenus of the options menu are searched, so an item placed directly on the action
        // bar is never found.
        Menu menu = shadowOf(main).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            SubMenu sub = menu.getItem(i).getSubMenu();
            for (int j = 0; sub != null && j < sub.size(); j++) {
                MenuItem item = sub.getItem(j);
                if (item.getTitle().toString().equals(title)) {
                    // Calls the item's public invoke method by reflection, which runs its click
                    // handling; getMethod throws if the runtime class has no such method.
                    item.getClass().getMethod("invoke").invoke(item);
                    TestApp.settle();
                    return;
                }
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    @Test
    public void emptyEmailIsRefusedAndWrongPasswordShowsTheFailureDialog() {
        LoginActivity login = loginScreen(openAccount());
        // Only the password is typed, so sending must refuse the empty email with an inline field
        // error.
        type(login, R.id.password, "anna2016");
        login.findViewById(R.id.send).performClick();
        assertEquals("This field cannot be empty", ((EditText) login.findViewById(R.id.email)).getError().toString());

        type(login, R.id.email, "anna@example.com");
        type(login, R.id.password, "wrong");
        login.findViewById(R.id.send).performClick();
        assertEquals("Login failed", dialogResult(R.id.result_text));
        // The wrong password reaches the server and fails, and the model stays logged out.
        assertFalse(MainUserModel.getInstance().isLogged());
    }

    @Test
    public void rightPasswordLogsInShowsTheNameInTheMenuAndOpensTheEditorAndTheProfile() {
        AccountActivity account = openAccount();
        // Before login the header shows the prompt string.
        assertEquals(main.getString(R.string.auth_menu_profile_log_in_to_use_features_label), headerName());
        LoginActivity login = loggedIn(account, "anna@example.com", "anna2016");
        // Skip closes the result dialog and goes on to the profile editor, which next expects as
        // the next started activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.skip_button).performClick();
        TestApp.settle();

        MainUserEditProfileActivity editor = next(login, MainUserEditProfileActivity.class);
        assertEquals("Anna Kowalska", ((EditText) editor.findViewById(R.id.user_name)).getText().toString());
        // The editor field and the menu header both show the name the server returned.
        assertEquals("Anna Kowalska", headerName());
        assertTrue(CustomFragmentManager.getInstance().getCurrentFragment() instanceof MainUserProfileFragment);

        // back on the main screen, the profile's menu icon opens the drawer
        editor.findViewById(R.id.cancel_profile_button).performClick();
        // Robolectric does not resume the main activity when the editor finishes, so onResume is
        // called by hand before the home item is sent.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        TestApp.settle();
        // android.R.id.home is the action bar's home button id, sent here as a menu item built by
        // the test.
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        TestApp.settle();
        // the drawer moves on the next frame
        MainFragmentActivity.getDrawerLayout().computeScroll();
        assertTrue(MainFragmentActivity.getDrawerLayout().isDrawerVisible(Gravity.START));
    }

    @Test
    public void forgotPasswordReportsSuccessForAKnownEmailOnly() {
        LoginActivity login = loginScreen(openAccount());
        // First an unknown address, then a known one. Each round resets the toasts, so the wait
        // below sees only that round's toast.
        for (String email : new String[]{"nobody@example.com", "ben@example.com"}) {
            ShadowToast.reset();
            login.findViewById(R.id.forgot_password).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText(email);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestApp.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowToast.getLatestToast() != null;
                }
            });
            assertEquals(email.startsWith("ben") ? "Check your email to reset your password"
                    : "Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void loginAndPasswordResetTasksRunWithoutAListener() throws Exception {
        // reset gives a fresh app state, and both tasks are built directly with no listener
        // attached. get waits up to ten seconds for each task's Boolean result and throws
        // TimeoutException if a task hangs.
        TestApp.reset();
        EmailLoginAsyncTask login = new EmailLoginAsyncTask();
        login.setEmail("anna@example.com");
        login.setPassword("anna2016");
        login.executeTask();
        ForgotPasswordAsyncTask reset = new ForgotPasswordAsyncTask();
        reset.setEmail("ben@example.com");
        reset.executeTask();
        assertTrue(login.get(10, TimeUnit.SECONDS));
        assertTrue(reset.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void aReusedDialogForgetsItsSuccessAndANewLoginScreenReleasesTheOldDialog() {
        AccountActivity account = openAccount();
        loggedIn(account, "anna@example.com", "anna2016");
        AuthorizationDialog old = AuthorizationDialog.getInstance();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Showing the same dialog again must not keep the share text of the earlier success.
        old.show();
        assertEquals(View.GONE, dialog.findViewById(R.id.share_text).getVisibility());
        dialog.cancel();
        TestApp.settle();
        // Cancelling leaves a sticky AuthorizationResultEvent, whose result code is checked as it
        // stands.
        assertEquals(1, EventBus.getDefault().getStickyEvent(AuthorizationResultEvent.class).getResult());

        loginScreen(account);
        // Opening a new login screen must unregister the earlier dialog from the EventBus, so it
        // no longer receives events.
        assertFalse(EventBus.getDefault().isRegistered(old));
    }

    @Test
    public void shareAfterLoginWithoutAStoredConfigOpensTheEditorAndTheChooser() {
        TestApp.reset();
        // The login screen is built directly, with no account screen or main activity behind it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.email, "anna@example.com");
        type(login, R.id.password, "anna2016");
        login.findViewById(R.id.send).performClick();
        assertEquals("You are logged in!", dialogResult(R.id.result_text));
        ShadowDialog.getLatestDialog().findViewById(R.id.share_button).performClick();
        // the chooser opens over the editor
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(login).getNextStartedActivity().getAction());
        assertEquals(MainUserEditProfileActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linkedInLoginWhoseSubscriptionFailsShowsTheFailure() throws Exception {
        LoginActivity login = loginScreen(openAccount());
        login.findViewById(R.id.login_linkedin).performClick();
        // the connection is lost after the LinkedIn login is answered, before the subscription
        for (int i = 0; i < 500 && !MainUserModel.getInstance().getMail().equals("ben@example.com"); i++) {
            Thread.sleep(20);
        }
        ConferenceServer.stop();
        assertEquals("Login failed", dialogResult(R.id.result_text));
        // isAuthorised stays false even though the login step itself was answered.
        assertFalse(MainUserModel.getInstance().isAuthorised());
    }

    @Test
    public void registrationCreatesAParticipantAndRefusesKnownEmailsAndOutsiders() {
        AccountActivity account = openAccount();
        account.findViewById(R.id.register_button).performClick();
        RegisterActivity register = next(account, RegisterActivity.class);
        // Each case pairs an email with the expected refusal; an empty message means registration
        // should succeed.
        String[][] cases = {
                {"mallory@example.org", "This email address is not on the list of registered participants."},
                {"anna@example.com", "An account with this email already exists."},
                {"frank@example.com", ""}};
        for (String[] c : cases) {
            type(register, R.id.user_name, "Frank Miller");
            type(register, R.id.email, c[0]);
            type(register, R.id.user_organization, "Miller Ltd");
            register.findViewById(R.id.send).performClick();
            // A refusal shows its text in success_text, and cancel closes that dialog so the next
            // case types into the same form.
            if (c[1].isEmpty()) {
                assertEquals("Your account has been created!", dialogResult(R.id.result_text));
            } else {
                assertEquals(c[1], dialogResult(R.id.success_text));
                ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
            }
        }
        JsonObject frank = ConferenceServer.start().userByEmail("frank@example.com");
        // The server's stored record for the new email shows that the organization field was sent.
        assertEquals("Miller Ltd", frank.get("organization").getAsString());
        assertEquals("Frank Miller", MainUserModel.getInstance().getName());
        // without a stored configuration, Share opens the chooser over the editor
        Database.getInstance().getDatabase().delete(ConfigModel.TABLE_NAME, null, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_button).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(register).getNextStartedActivity().getAction());
        assertEquals(MainUserEditProfileActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void facebookLoginThroughItsStandInLogsInTheKnownUser() {
        LoginActivity login = loginScreen(openAccount());
        login.findViewById(R.id.login_facebook).performClick();
        // The button ends in the same known account that the email tests use.
        assertEquals("You are logged in!", dialogResult(R.id.result_text));
        assertEquals("Anna Kowalska", MainUserModel.getInstance().getName());
    }

    @Test
    public void editorSendsTheChangedNameAndTheChosenPhotoToTheServer() throws Exception {
        LoginActivity login = loggedIn(openAccount(), "ben@example.com", "ben2016");
        ShadowDialog.getLatestDialog().findViewById(R.id.skip_button).performClick();
        final MainUserEditProfileActivity editor = next(login, MainUserEditProfileActivity.class);

        type(editor, R.id.user_name, "Benjamin Carter");
        editor.findViewById(R.id.user_photo).performClick();
        // The photo click opens a choice dialog, and its positive button leads to a pick intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A real 40 by 30 PNG is written to a temp file so the returned image can be decoded.
        File picture = File.createTempFile("photo", ".png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Feeds the file back as if the content picker had returned it with RESULT_OK.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the photo view carries a tag before pressing update, so the chosen
                // photo is part of the update.
                return editor.findViewById(R.id.user_photo).getTag() != null;
            }
        });

        editor.findViewById(R.id.update_profile_button).performClick();
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The update counts as done once the model's photo URL points under the server's
                // files path.
                return MainUserModel.getInstance().getPhotoUrl().startsWith(BuildConfig.SERVER_URL + "files/");
            }
        });
        JsonObject ben = ConferenceServer.start().user("2");
        assertEquals("Benjamin Carter", ben.get("name").getAsString());
        // The server record holds the new name and the same photo URL as the model, and the editor
        // has finished.
        assertEquals(ben.get("photo_url").getAsString(), MainUserModel.getInstance().getPhotoUrl());
        assertEquals("Benjamin Carter", MainUserModel.getInstance().getName());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void editorUpdatesWhenNoViewHoldsFocus() {
        LoginActivity login = loggedIn(openAccount(), "ben@example.com", "ben2016");
        ShadowDialog.getLatestDialog().findViewById(R.id.skip_button).performClick();
        final MainUserEditProfileActivity editor = next(login, MainUserEditProfileActivity.class);
        // Nothing was typed, so no view holds focus, and update must still finish the editor.
        editor.findViewById(R.id.update_profile_button).performClick();
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return editor.isFinishing();
            }
        });
    }

    @Test
    public void profileShowsTheUserAndFavouritesEditOpensTheEditorAndLogoutReturnsToThePrompt() throws Exception {
        AccountActivity account = openAccount();
        // marked before logging in: the login moves it to the user
        FavouriteModel.create(MainUserModel.getInstance().getId(), "222");
        loggedIn(account, "anna@example.com", "anna2016");
        ShadowDialog.getLatestDialog().findViewById(R.id.skip_button).performClick();
        // Now that the user is logged in, the header click opens the profile fragment in the main
        // activity instead of the account screen.
        main.findViewById(R.id.user_profile).performClick();
        TestApp.settle();

        Fragment profile = CustomFragmentManager.getInstance().getCurrentFragment();
        assertTrue(profile instanceof MainUserProfileFragment);
        assertEquals("Anna Kowalska", text(profile, R.id.user_name));
        assertEquals("Organiser", text(profile, R.id.user_role));
        assertEquals("Elrotro", text(profile, R.id.user_organization));
        assertEquals("I organise the Demo Conference and love good coffee.", text(profile, R.id.user_description));
        ListView favourites = (ListView) profile.getView().findViewById(R.id.list);
        assertEquals(2, favourites.getAdapter().getCount());
        assertEquals("Building mobile apps", ((EventModel) favourites.getAdapter().getItem(1)).getName());

        chooseOverflow("Edit profile");
        assertTrue(CustomFragmentManager.getInstance().getCurrentFragment() instanceof MainUserEditProfileFragment);
        // Back leaves the editor fragment, so the profile's overflow menu is present again.
        main.onBackPressed();
        TestApp.settle();

        chooseOverflow("Log out");
        assertFalse(MainUserModel.getInstance().isLogged());
        assertEquals(main.getString(R.string.auth_menu_profile_log_in_to_use_features_label), headerName());
        // Log out returns the menu selection to the default row and replaces the profile fragment.
        MenuModel selected = MenuManager.getInstance().getMenuRows().get(MenuManager.getInstance().getSelectedMenuRowPosition());
        assertEquals(MenuModel.getDefaultMenuRow().getLabel(), selected.getLabel());
        assertFalse(CustomFragmentManager.getInstance().getCurrentFragment() instanceof MainUserProfileFragment);
    }
}
