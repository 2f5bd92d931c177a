/*
 * Hosts the whole app in one activity and makes that activity, its drawer layout and its lifecycle
 * flags reachable through static getters for code without a reference to it. On a fresh start it
 * puts the menu fragment in the left drawer, maps the router's two- and three-segment paths to
 * ModuleManager, and starts the configuration download. Screens put their filters in the end
 * drawer through setDrawerContent, which unlocks that drawer, and clearDrawerContent locks it
 * again. Activity results are passed on to OnActivityResultObserver, so fragments can receive
 * them.
 */
package us.elrotro.conferenceapp2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.Window;

import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.managers.Router;
import us.elrotro.conferenceapp2.module.ModuleManager;
import us.elrotro.conferenceapp2.module.menu.MenuFragment;
import us.elrotro.conferenceapp2.utils.ActivityResult;
import us.elrotro.conferenceapp2.utils.OnActivityResultObserver;
import us.elrotro.conferenceappdemo.R;

/**
 * The main screen: the menu in the left drawer, the module screens in the content frame and a
 * screen's filters in the right drawer.
 */
public class MainFragmentActivity extends FragmentActivity {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this instance, so
     * destroying an old instance does not wipe a newer one.
     */
    private static MainFragmentActivity activity;
    private static DrawerLayout drawerLayout;
    private static boolean running;
    /**
     * True from onPause until the next onResume.
     */
    private static boolean inBackground;

    public static MainFragmentActivity getActivity() {
        return activity;
    }

    public static Context getContext() {
        return activity;
    }

    public static DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public static boolean isRunning() {
        return running;
    }

    public static boolean isInBackground() {
        return inBackground;
    }

    public static Fragment getDrawerContent() {
        // Null before the first onCreate and after the instance is destroyed.
        return activity == null ? null : activity.getSupportFragmentManager().findFragmentById(R.id.drawer_content);
    }

    /**
     * Puts a screen's filters into the right drawer; null empties and locks it.
     */
    public static void setDrawerContent(Fragment fragment) {
        Fragment content = getDrawerContent();
        if (fragment == null) {
            clearDrawerContent(content);
        } else if (content != fragment) {
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.drawer_content, fragment).commitAllowingStateLoss();
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
        }
    }

    public static void clearDrawerContent(Fragment fragment) {
        if (fragment != null && activity != null) {
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView adds any content.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        activity = this;
        running = true;
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The end drawer stays locked closed until a screen supplies filters.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        Router.sharedRouter().map(":menuType/:moduleType", ModuleManager.getInstance());
        Router.sharedRouter().map(":menuType/:moduleType/:actionType", ModuleManager.getInstance());
        // On a recreate the fragment manager restores the menu itself, so the menu is added and
        // the download started only on a fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.left_drawer, new MenuFragment()).commit();
            ConfigurationManager.getInstance().downloadConfiguration();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        inBackground = false;
        // A screen of another activity may have set this bar: the shown screen sets it again.
        invalidateOptionsMenu();
    }

    @Override
    protected void onPause() {
        inBackground = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        running = false;
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    /**
     * Back on a module's first screen leaves the app; deeper screens go back one step.
     */
    @Override
    public void onBackPressed() {
        // One entry means the module's first screen is shown, so back finishes the activity. Two
        // or more entries pop one step.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            ActionBarHelper.onHomeSelected(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the latest result is handed on, wrapped, for fragments that watch for it.
        OnActivityResultObserver.setActivityResult(new ActivityResult(requestCode, resultCode, data));
    }
}
