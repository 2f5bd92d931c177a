/*
 * Shows the web-view categories stored for one module as a searchable list and opens the chosen
 * one in a WebViewFragment. The layout is inflated in onCreateView, then attached and wired in
 * onActivityCreated, which loads rows through WebViewCategoryModel.getByModuleId and sets the
 * adapter and click handler. The search box filters the full loaded list on every keystroke, and a
 * ConfigurationManager notification reloads it from the database. The observer is registered in
 * onCreate and removed in onDestroy, and the list's scroll state is kept in a field between
 * onSaveInstanceState and onResume.
 */
package us.elrotro.conferenceapp2.module.webview;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.managers.GoogleAnalyticsManager;
import us.elrotro.conferenceapp2.module.BaseProgressFragment;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.utils.UIUtils;
import us.elrotro.conferenceappdemo.R;

public class WebViewCategoryListFragment extends BaseProgressFragment implements Observer {

    public static final String TAG = WebViewCategoryListFragment.class.getName();
    /**
     * Full, unfiltered list for the module; each search filters from this list, so deleting query
     * characters widens the results again.
     */
    private List<WebViewCategoryModel> webViewCategories;
    private WebViewCategoryListAdapter listAdapter;
    private ViewStub emptyView;
    private ListView listView;
    private View view;
    /**
     * Held only in this field and never written to the saved Bundle, so the position lasts only as
     * long as this fragment instance.
     */
    private Parcelable listViewScrollPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigurationManager.getInstance().addObserver(this);
        actionBarHelper.setRightFlag(ActionBarHelper.RIGHT_SEARCH);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView runs before this method and has already inflated view, so it is non-null
        // here; the base fragment then hosts it as its content.
        setContentView(view);
        setContentShown(true);

        emptyView = ((ViewStub) view.findViewById(R.id.empty_view));
        listView = (ListView)view.findViewById(R.id.listview);

        setupEmptyView(emptyView, getString(R.string.common_no_items_label), R.drawable.droid_empty_data);

        // Must come after the findViewById calls, because generateList uses both listView and
        // emptyView.
        generateList();

        actionBarHelper.setmOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering runs on every text change; returning false from both callbacks leaves
                // the SearchView's own handling in place, and submit adds nothing.
                findWebViewCategories(newText);
                return false;
            }
        });
    }

    private void generateList() {
        webViewCategories = WebViewCategoryModel.getByModuleId(mModuleId);
        // An empty result switches to the empty-state stub instead of the list.
        if(webViewCategories.size() == 0){
            setupEmptyView(emptyView, getString(R.string.common_no_items_label), R.drawable.droid_empty_data);
            setEmptyShown(true);
        }else{
            setEmptyShown(false);
        }

        listAdapter = new WebViewCategoryListAdapter(getActivity(), webViewCategories);

        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes the adapter's current items, which may be a filtered
                // subset, not webViewCategories.
                WebViewCategoryModel webViewCategory = listAdapter.getItem(position);
                if(webViewCategory != null)
                    showWebView(webViewCategory);
            }
        });
    }

    private void showWebView(WebViewCategoryModel webViewCategory) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(WebViewFragment.EXTRA_WEBVIEW_CONTENT, webViewCategory.getContent());
        bundle.putString("moduleId", mModuleId);
        bundle.putString(WebViewFragment.EXTRA_WEBVIEW_CATEGORY_ID, webViewCategory.getId());
        // False marks a page opened from this list, so WebViewFragment sets its left action-bar
        // flag and looks up its title from the category id.
        bundle.putBoolean(WebViewFragment.EXTRA_IS_SINGLE_WEBVIEW, false);
        fragment.setArguments(bundle);
        CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(fragment, WebViewFragment.TAG, WebViewFragment.TAG);
    }

    @Override
    public void onStart() {
        GoogleAnalyticsManager.logScreen(getActivity(), "WebViews - Category List");
        super.onStart();
    }

    private void findWebViewCategories(String text) {
        GoogleAnalyticsManager.logEvent(getActivity(), "WebViews - Category List - Search", text);

        List<WebViewCategoryModel> webViewCategoriesNew = new ArrayList<WebViewCategoryModel>();
        for (WebViewCategoryModel category : webViewCategories) {
            // Case-insensitive substring match of the name against the trimmed query. For example,
            // "  Map" becomes "map" and matches "Venue Maps"; an empty or blank query matches
            // every category, because contains("") is true.
            if(category.getName().toLowerCase(Locale.getDefault()).contains(text.toLowerCase(Locale.getDefault()).trim()))
                webViewCategoriesNew.add(category);
        }

        if(webViewCategoriesNew.size() == 0){
            setupEmptyView(emptyView, getString(R.string.common_no_items_label), R.drawable.droid_empty_data);
            setEmptyShown(true);
        }else{
            setEmptyShown(false);
        }

        // Only the adapter's data changes; webViewCategories stays whole for the next search.
        listAdapter.setWebViewCategories(webViewCategoriesNew);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is kept in a field and attached later through setContentView; the view
        // returned here is the base fragment's own.
        view = inflater.inflate(R.layout.webview_categories_list_layout, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Makes the activity rebuild its options menu once this fragment, which asked for the
        // search item, is gone.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void update(Observable observable, Object data) {
        if(observable instanceof ConfigurationManager){
            // If the module has been removed by the new configuration, the deleted-content dialog
            // is shown and nothing is reloaded.
            if(ModuleModel.get(mModuleId) == null){
                UIUtils.showContentDeletedDialog();
            }else{
                // Reloading resets the adapter to the full list, so any search text still in the
                // box no longer matches what is shown.
                webViewCategories = WebViewCategoryModel.getByModuleId(mModuleId);
                listAdapter.setWebViewCategories(webViewCategories);
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores a position only if one was captured earlier for this instance.
        if(listViewScrollPosition != null && listView != null)
            listView.onRestoreInstanceState(listViewScrollPosition);
    }

    @Override
    public void onDestroy() {
        // Pairs with addObserver in onCreate; until this runs, update can still be called while
        // the view is detached.
        ConfigurationManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(listView != null)
            listViewScrollPosition = listView.onSaveInstanceState();
    }
}
