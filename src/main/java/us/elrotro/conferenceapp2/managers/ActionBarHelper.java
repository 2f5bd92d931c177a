/*
 * Builds the action bar of one screen from three flags and the items set on it. A screen fills the
 * helper through the setters, then calls onCreate. onCreate applies the bar and invalidates the
 * options menu so it is rebuilt. apply sets the home indicator, the title or list spinner, and the
 * filter drawer content; onCreateOptionsMenu clears the menu and adds the right-hand items. Both
 * paths make this helper the static current one, which onHomeSelected reads to choose between
 * going back and toggling the menu drawer. Clicks reach each item's own listener, except the
 * filter item, which onOptionsItemSelected handles.
 */
package us.elrotro.conferenceapp2.managers;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.SearchView;
import android.widget.SpinnerAdapter;

import java.util.Map;
import java.util.TreeMap;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceappdemo.R;

/**
 * Sets up the action bar for one screen. Left flag: 1 back, 2 drawer. Central flag: 1 title,
 * 2 spinner. Right flag bits: 1 search, 2 overflow, 4 default, 8 filter drawer, 16 custom item,
 * 32 share.
 */
public class ActionBarHelper {

    /**
     * Bits of rightFlag, tested with &, so they combine: RIGHT_SEARCH | RIGHT_FILTER is 9 and
     * shows both the search field and the filter item; bit 4 has no constant and no code here
     * tests it.
     */
    public static final int RIGHT_SEARCH = 1;
    public static final int RIGHT_OVERFLOW = 2;
    public static final int RIGHT_FILTER = 8;
    public static final int RIGHT_CUSTOM = 16;
    public static final int RIGHT_SHARE = 32;

    /**
     * Receives the overflow submenu item the user picked; there is one instance per title in
     * overflowActions.
     */
    public interface OnCustomMenuItemSelected {
        void onMenuSelected(MenuItem item);
    }

    /** The helper of the screen shown last; the activity asks it what the home button does. */
    private static ActionBarHelper current;

    private final Activity activity;
    /**
     * 1 makes the home button go back in onHomeSelected and 2 shows the drawer icon in apply; any
     * other value keeps the theme's up indicator and the drawer toggle.
     */
    private int leftFlag;
    private int centralFlag;
    private int rightFlag;
    private String title;
    private SearchView.OnQueryTextListener mOnQueryTextListener;
    /**
     * The search item of the last menu built with the search bit; closeSearchView collapses it and
     * hideSearchView drops it.
     */
    private MenuItem searchItem;
    private Fragment drawerContent;
    private int shareIcon;
    private String shareTitle;
    private MenuItem.OnMenuItemClickListener shareListener;
    private int customIcon;
    private String customTitle;
    private MenuItem.OnMenuItemClickListener customListener;
    private String overflowTitle;
    /**
     * Titles mapped to actions; because it is a TreeMap, the submenu lists them in the sorted
     * order of their titles, not in insertion order.
     */
    private TreeMap<String, OnCustomMenuItemSelected> overflowActions;
    private SpinnerAdapter mCentralSpinnerAdapter;
    private ActionBar.OnNavigationListener mCentralSpinnerListener;

    public ActionBarHelper(Activity activity) {
        this.activity = activity;
    }

    public void setLeftFlag(int leftFlag) {
        this.leftFlag = leftFlag;
    }

    public void setCentralFlag(int centralFlag) {
        this.centralFlag = centralFlag;
    }

    public void setRightFlag(int rightFlag) {
        this.rightFlag = rightFlag;
    }

    /**
     * ORs the bit in, so repeating a flag changes nothing: with rightFlag 9,
     * addRightFlag(RIGHT_SHARE) gives 41.
     */
    public void addRightFlag(int flag) {
        this.rightFlag |= flag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Resolves the string resource now; the text is kept, not the id.
     */
    public void setTitle(int resId) {
        this.title = activity.getString(resId);
    }

    public void setmOnQueryTextListener(SearchView.OnQueryTextListener listener) {
        this.mOnQueryTextListener = listener;
    }

    public void setDrawerContent(Fragment fragment) {
        this.drawerContent = fragment;
    }

    /**
     * onCreateOptionsMenu adds the share item only when the share bit is set and the listener is
     * not null.
     */
    public void setUpShare(int icon, String title, MenuItem.OnMenuItemClickListener listener) {
        shareIcon = icon;
        shareTitle = title;
        shareListener = listener;
    }

    /**
     * Same rule as share: the custom item needs both RIGHT_CUSTOM and a listener that is not null.
     */
    public void setUpCustomMenu(int icon, String title, MenuItem.OnMenuItemClickListener listener) {
        customIcon = icon;
        customTitle = title;
        customListener = listener;
    }

    /**
     * Changes only the icon, which appears when the menu is next built.
     */
    public void setUpCustomMenuIcon(int icon) {
        customIcon = icon;
    }

    public void setOverflowMenu(String title, TreeMap<String, OnCustomMenuItemSelected> actions) {
        overflowTitle = title;
        overflowActions = actions;
    }

    public void setmCentralSpinnerAdapter(SpinnerAdapter adapter, ActionBar.OnNavigationListener listener) {
        mCentralSpinnerAdapter = adapter;
        mCentralSpinnerListener = listener;
        // Reapplies at once only when this helper is the current one. An adapter that arrives
        // after onCreate then updates this screen's bar without taking the bar from a newer
        // screen; otherwise the adapter is used at the next apply.
        if (current == this) {
            apply();
        }
    }

    /**
     * Shows this screen's bar: home button, title or spinner; the right items follow in
     * onCreateOptionsMenu.
     */
    public void onCreate() {
        apply();
        activity.invalidateOptionsMenu();
    }

    private void apply() {
        // Set before the null check, so a screen without an action bar still becomes the one that
        // onHomeSelected reads.
        current = this;
        ActionBar bar = activity.getActionBar();
        if (bar == null) {
            return;
        }
        bar.setDisplayHomeAsUpEnabled(true);
        // A resource of 0 restores the theme's default up indicator, so only left flag 2 shows the
        // drawer icon.
        bar.setHomeAsUpIndicator(leftFlag == 2 ? R.drawable.ic_drawer : 0);
        // The spinner needs both flag 2 and an adapter; with flag 2 and no adapter yet, the title
        // shows until setmCentralSpinnerAdapter supplies one.
        if (centralFlag == 2 && mCentralSpinnerAdapter != null) {
            bar.setDisplayShowTitleEnabled(false);
            bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            bar.setListNavigationCallbacks(mCentralSpinnerAdapter, mCentralSpinnerListener);
        } else {
            // Standard mode undoes a list mode left by an earlier screen, because the activity's
            // bar is shared.
            bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            bar.setDisplayShowTitleEnabled(true);
            bar.setTitle(title);
        }
        // Passes this screen's filter content only when the filter bit is set, and null otherwise,
        // so every apply sets the drawer content anew.
        MainFragmentActivity.setDrawerContent((rightFlag & RIGHT_FILTER) != 0 ? drawerContent : null);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reapplies first so that the bar and current match the helper building the menu, then
        // clears the items of the previous screen.
        apply();
        menu.clear();
        // Search needs only its bit; if the listener is null, the field still opens but reports no
        // queries.
        if ((rightFlag & RIGHT_SEARCH) != 0) {
            SearchView searchView = new SearchView(activity);
            searchView.setOnQueryTextListener(mOnQueryTextListener);
            searchItem = menu.add(Menu.NONE, R.id.action_search, Menu.NONE, R.string.actionbar_search)
                    .setIcon(android.R.drawable.ic_menu_search).setActionView(searchView);
            // A collapsible action view: the field expands from the icon and can be collapsed
            // again, which is what closeSearchView relies on.
            searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
        // Items are added in the order search, share, custom, filter, overflow, and they appear in
        // that order.
        if ((rightFlag & RIGHT_SHARE) != 0 && shareListener != null) {
            menu.add(shareTitle).setIcon(shareIcon).setOnMenuItemClickListener(shareListener)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        if ((rightFlag & RIGHT_CUSTOM) != 0 && customListener != null) {
            menu.add(customTitle).setIcon(customIcon).setOnMenuItemClickListener(customListener)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        // The filter item carries R.id.action_filter, the id that onOptionsItemSelected checks;
        // the share, custom and overflow items carry their own listeners instead.
        if ((rightFlag & RIGHT_FILTER) != 0 && drawerContent != null) {
            menu.add(Menu.NONE, R.id.action_filter, Menu.NONE, R.string.actionbar_filter)
                    .setIcon(R.drawable.ic_filter).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        if ((rightFlag & RIGHT_OVERFLOW) != 0 && overflowActions != null) {
            SubMenu overflow = menu.addSubMenu(overflowTitle).setIcon(R.drawable.ic_overflow);
            // The submenu shows as one icon, and its entries open from it.
            overflow.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            for (final Map.Entry<String, OnCustomMenuItemSelected> action : overflowActions.entrySet()) {
                overflow.add(action.getKey()).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The entry is final so that each listener calls its own action; returning
                        // true marks the click as handled.
                        action.getValue().onMenuSelected(item);
                        return true;
                    }
                });
            }
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles only the filter item, opening the drawer at the end edge; false for any other
        // item leaves it to other handlers.
        if (item.getItemId() == R.id.action_filter) {
            MainFragmentActivity.getDrawerLayout().openDrawer(Gravity.END);
            return true;
        }
        return false;
    }

    /**
     * The home button: back on screens with left flag 1, otherwise the menu drawer.
     */
    public static void onHomeSelected(Activity activity) {
        // Uses the helper applied last, not one passed in. With no helper yet, or a left flag
        // other than 1, the start drawer toggles: it closes if open and opens if closed.
        if (current != null && current.leftFlag == 1) {
            activity.onBackPressed();
        } else if (MainFragmentActivity.getDrawerLayout().isDrawerOpen(Gravity.START)) {
            MainFragmentActivity.getDrawerLayout().closeDrawer(Gravity.START);
        } else {
            MainFragmentActivity.getDrawerLayout().openDrawer(Gravity.START);
        }
    }

    public void showActionBarProgress() {
        // Both progress methods act on the activity, not on this helper, so any helper of the same
        // activity can hide what another one showed.
        activity.setProgressBarIndeterminateVisibility(true);
    }

    public void hideActionBarProgress() {
        activity.setProgressBarIndeterminateVisibility(false);
    }

    /**
     * Collapses the search field and forgets it (the screen's view is going).
     */
    public void hideSearchView() {
        // Collapses before forgetting the item, because after the null assignment closeSearchView
        // would do nothing.
        closeSearchView();
        searchItem = null;
    }

    public void closeSearchView() {
        // Keeps the item, so the field can be closed again later; does nothing before a menu with
        // search has been built.
        if (searchItem != null) {
            searchItem.collapseActionView();
        }
    }
}
