/*
 * Runs fragment transactions on the content frame of the activity that
 * MainFragmentActivity.getActivity() returns, through one shared instance. Screens enter by
 * replace plus a back stack entry, so Back restores the previous one.
 */
package us.elrotro.conferenceapp2.managers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceappdemo.R;

/**
 * Shows the module screens in the main activity's content frame, each on the back stack.
 */
public class CustomFragmentManager {

    private static CustomFragmentManager instance;

    public static CustomFragmentManager getInstance() {
        if (instance == null) {
            instance = new CustomFragmentManager();
        }
        return instance;
    }

    private FragmentManager getManager() {
        // Looked up on each call, so transactions follow whichever activity getActivity returns at
        // that moment.
        return MainFragmentActivity.getActivity().getSupportFragmentManager();
    }

    /**
     * Empties the back stack, so the next screen shown starts it anew.
     */
    public void clearStack() {
        FragmentManager manager = getManager();
        if (manager.getBackStackEntryCount() > 0) {
            // Popping to the first entry inclusively drops every entry in one step; an empty stack
            // is left alone.
            manager.popBackStack(manager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public void replaceAndAddToBackStack(Fragment fragment, String tag, String backStackName) {
        // Unlike commit, this does not throw after the activity has saved its state; such a change
        // may be lost on restore.
        getManager().beginTransaction().replace(R.id.content_frame, fragment, tag).addToBackStack(backStackName).commitAllowingStateLoss();
    }

    public void replaceWithAnimationAndAddToBackStack(Fragment fragment, String tag, String backStackName) {
        getManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.content_frame, fragment, tag).addToBackStack(backStackName).commitAllowingStateLoss();
    }

    /**
     * Closes a screen: the one shown goes back to the previous screen.
     */
    public void remove(Fragment fragment) {
        if (getCurrentFragment() == fragment) {
            // The shown screen is popped so that its back stack entry goes too; any other fragment
            // is removed directly.
            getManager().popBackStack();
        } else {
            getManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    public Fragment getCurrentFragment() {
        return getManager().findFragmentById(R.id.content_frame);
    }
}
