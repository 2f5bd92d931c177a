/*
 * Shows the module's visible news in a swipe-to-refresh list and keeps it in step with the server,
 * the filter drawer and the share actions. onCreate puts a NewsFilterFragment in the drawer and
 * registers on the default EventBus. onActivityCreated wires the list, adapter, scroll handling
 * and post action, and onResume starts a refresh whose result chooses between the list, the empty
 * view and an error toast. Filter toggles arrive as NewsFilterChangeEvent and are stored in the
 * downloads preferences before the list is refiltered; row share buttons arrive as ShareNewsEvent.
 * onDestroy cancels a running update and unregisters.
 */
package us.elrotro.conferenceapp2.module.news;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.ActionBarHelper;
import us.elrotro.conferenceapp2.managers.GoogleAnalyticsManager;
import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.module.BaseProgressFragment;
import us.elrotro.conferenceapp2.network.NetworkUtils;
import us.elrotro.conferenceapp2.network.ServerManager;
import us.elrotro.conferenceapp2.utils.StringUtils;
import us.elrotro.conferenceappdemo.R;

public class NewsListFragment extends BaseProgressFragment implements
        SwipeRefreshLayout.OnRefreshListener {

  public static final String TAG = NewsListFragment.class.getName();
  /**
   * Request code passed with the share chooser in onEvent(ShareNewsEvent).
   */
  public static final int SHARE_NEWS = 34;
  private ListView listView;
  private NewsListAdapter adapter;
  private UpdateNewsAsyncTask updateTask;
  private ViewStub emptyView;
  private View view;
  private SwipeRefreshLayout swipeToRefreshLayout;
  private static final int MAX_LIST_SIZE = 30;
  // List scroll position, saved with the instance state and restored in onResume.
  private Parcelable listViewScrollPosition;

  @Override
  public void onCreate(final Bundle savedInstance) {
    super.onCreate(savedInstance);
    // The drawer fragment gets this module's id under "moduleId", the key NewsFilterFragment
    // reads, and the action bar gets both the filter and the share flags.
    setUpFiltersDrawer();
    // Registered here and unregistered in onDestroy; the onEvent methods below receive filter and
    // share events for the whole time in between.
    EventBus.getDefault().register(this);
  }

  private void setUpFiltersDrawer() {
    final NewsFilterFragment filterFragment = new NewsFilterFragment();
    final Bundle args = new Bundle();
    args.putString("moduleId", mModuleId);
    filterFragment.setArguments(args);
    actionBarHelper.setDrawerContent(filterFragment);
    actionBarHelper.addRightFlag(ActionBarHelper.RIGHT_FILTER | ActionBarHelper.RIGHT_SHARE);
  }

  @Override
  public void onStart() {
    GoogleAnalyticsManager.logScreen(getActivity(), "Notifications - News List");
    super.onStart();
  }

  /**
   * Returns every visible news item of the module as given by NewsModel.getVisible.
   */
  private List<NewsModel> getNews(final int start, final int end) {
    return NewsModel.getVisible(mModuleId);
  }

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // view was inflated in onCreateView and is placed as the content here, inside the container
    // the base class built.
    setContentView(view);
    // If there are no stored news yet, show the loading progress
    // until the list is retrieved.
    if (getNews(0, MAX_LIST_SIZE).size() == 0) {
      setContentShown(false);
    } else {
      setContentShown(true);
    }
    swipeToRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_to_refresh);
    swipeToRefreshLayout.setOnRefreshListener(this);
    swipeToRefreshLayout.setColorSchemeResources(R.color.meetingapp_color);
    listView = (ListView) view.findViewById(R.id.listview);
    // Image loading pauses while the list scrolls and while it flings (both flags true), and
    // scroll callbacks are passed on to the listener given here.
    final PauseOnScrollListener listener = new PauseOnScrollListener( imageLoader, true, true,
    		new AbsListView.OnScrollListener() {
		
    			@Override
    			public void onScrollStateChanged(AbsListView view, int scrollState) {
    			}
		
    			@Override
    			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    				// Swipe-to-refresh stays enabled only while the first child's top is at or
    				// below the list's top edge. Example: a first child at top -40 px disables it,
    				// and an empty list gives 0 and keeps it enabled, so a downward drag in a
    				// scrolled list scrolls instead of refreshing.
    				int topRowVerticalPosition = (listView == null || listView.getChildCount() == 0) ? 0 : listView.getChildAt(0).getTop();
    				  swipeToRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
    			  }
		  });
    listView.setOnScrollListener(listener);
    emptyView = (ViewStub) view.findViewById(R.id.empty_view);
    adapter = new NewsListAdapter(getActivity(), getNews(0, MAX_LIST_SIZE),
        imageLoader, listOptions);
    listView.setAdapter(adapter);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(final AdapterView<?> adapter, final View view,
          final int position, final long id) {

        final NewsModel n = (NewsModel) adapter.getItemAtPosition(position);

        GoogleAnalyticsManager.logEvent(getActivity(),
            "Notifications - News List - News Click", null);

        // Same test as NewsListAdapter.isEnabled: an item of type "news" or one without a URL does
        // nothing beyond the analytics event.
        if (n != null && !n.getType().equals("news") && n.getUrl() != null
            && !n.getUrl().equals("")) {

          showNews(n);
        }
      }
    });

    // Setup post action
    actionBarHelper.setUpShare(R.drawable.actionbar_write, getString(R.string.actionbar_post), new MenuItem.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        GoogleAnalyticsManager.logEvent(getActivity(), "Notifications - News List - Post Click", null);
        postNews();
        return false;
      }
    });
    setHasOptionsMenu(true);
  }

  private void showNews(final NewsModel n) {
    final Intent i = new Intent(Intent.ACTION_VIEW);
    // When no installed app handles the URL, a message says so.
    i.setData(Uri.parse(n.getUrl()));
    try {
      startActivity(i);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(getActivity(), getString(R.string.common_cannot_open_website), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Offers only installed ACTION_SEND targets whose package name contains one of the three
   * strings, each prefilled with the hashtag when a config record is stored. The first becomes the
   * chooser's main intent and the rest are added as initial intents. If none match, nothing is
   * shown.
   */
  private void postNews() {
    PackageManager pm = getActivity().getPackageManager();
    Intent sendIntent = new Intent(Intent.ACTION_SEND);
    sendIntent.setType("text/plain");

    List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
    List<Intent> targetedShareIntents = new ArrayList<Intent>();
    Intent intent;

    for (int i = 0; i < resInfo.size(); i++) {
      ResolveInfo ri = resInfo.get(i);
      String packageName = ri.activityInfo.packageName;

      if (packageName.contains("twitter")
          || packageName.contains("facebook")
          || packageName.contains("com.google.android.apps.plus")) {
        intent = new Intent();
        intent.setComponent(new ComponentName(packageName,
            ri.activityInfo.name));

        // The config record is looked up once per matching target; when none exists the intent
        // carries no text.
        ConfigModel config = ConfigModel.getByAppId(String.valueOf(Constant.APP_ID));
        if (config != null) {
          intent.putExtra(android.content.Intent.EXTRA_TEXT, config.getHashtag());
        }

        intent.setAction(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        targetedShareIntents.add(intent);
      }
    }

    if (targetedShareIntents.size() > 0) {
      // remove(0) takes the first target out of the list before the rest become the
      // initial-intents array, so that target does not appear twice.
      Intent chooserIntent = Intent.createChooser(
          targetedShareIntents.remove(0),
          getString(R.string.news_post_dialog_title));
      chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
          targetedShareIntents.toArray(new Parcelable[] {}));
      startActivity(chooserIntent);

    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Show the refresh indicator when the user returns to the list
    // instead of showing just the progress
    if (getNews(0, MAX_LIST_SIZE).size() > 0) {
      swipeToRefreshLayout.setRefreshing(true);
    }
    // Each resume starts a network update, and the scroll position kept earlier is then reapplied
    // to the adapter's current contents.
    refreshList();
    if (listViewScrollPosition != null && listView != null) {
      listView.onRestoreInstanceState(listViewScrollPosition);
    }
  }

  private void refreshList() {
    // Nothing is done unless the fragment is visible.
    if (isFragmentVisible()) {
      if (NetworkUtils.isNetworkAvailable()) {
        updateTask = new UpdateNewsAsyncTask();
        updateTask.setComponentId(mModuleId);
        // Visibility is checked again in the callback because the fragment may have been hidden
        // while the task ran.
        updateTask.executeTask(new AsyncTaskListener() {

          @Override
          public void onTaskFinished(final Object result) {
            if (isFragmentVisible()) {
              setContentShown(true);
              swipeToRefreshLayout.setRefreshing(false);
              // With news stored, a sticky NewsCounterClearEvent carrying the module id is posted
              // and the adapter reloads the visible items; with none, the empty view shows the
              // no-news message.
              if (getNews(0, MAX_LIST_SIZE).size() > 0) {
                EventBus.getDefault().postSticky(new NewsCounterClearEvent(mModuleId));
                setEmptyShown(false);
                adapter.setNews(getNews(0, MAX_LIST_SIZE));
              } else {
                setupEmptyView(emptyView, getString(R.string.news_no_items),
                    R.drawable.empty_standard);
                setEmptyShown(true);
              }
            }
          }
        });
      } else if (isFragmentVisible()) {
        // Offline: an empty list shows the empty view, while a non-empty one keeps its items and
        // shows the internet error toast.
        swipeToRefreshLayout.setRefreshing(false);
        if (getNews(0, MAX_LIST_SIZE).size() == 0) {
          setContentShown(true);
          setupEmptyView(emptyView, getString(R.string.news_no_items),
              R.drawable.empty_standard);
          setEmptyShown(true);
        } else {
          Toast.makeText(getActivity(), StringUtils.getInternetError(),
              Toast.LENGTH_SHORT).show();
        }
      }
    }
  }

  @Override
  public void onDestroy() {

    // Only a task in the RUNNING state is cancelled; a pending or finished one is left alone.
    if (updateTask != null
        && updateTask.getStatus() == AsyncTask.Status.RUNNING) {
      updateTask.cancelTask();
      updateTask = null;
    }
    EventBus.getDefault().unregister(this);
    // The drawer content is cleared only while a main activity instance exists.
    if(MainFragmentActivity.getActivity() != null) {
      MainFragmentActivity.clearDrawerContent(MainFragmentActivity.getDrawerContent());
    }
    super.onDestroy();
  }

  @Override
  public View onCreateView(final LayoutInflater inflater,
                           final ViewGroup container, final Bundle savedInstanceState) {

    view = inflater.inflate(R.layout.news_list_fragment, container, false);

    // The returned view is the one built by the base class; the news layout joins it through
    // setContentView in onActivityCreated.
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  /**
   * EventBus matches this method by its parameter type; the events come from the checkboxes in
   * NewsFilterFragment.
   */
  public void onEvent(NewsFilterChangeEvent event) {
    NewsFilterItem item = event.getItem();
    refreshNewsSources(item);
  }

  public void onEvent(ShareNewsEvent event) {
    final ConfigModel configModel = ConfigModel.getByAppId(String
        .valueOf(Constant.APP_ID));
    final Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");

    // The text is the hashtag plus ": " when a config exists, then at most the first 99 characters
    // of the news text, then the share account string. Example: a 150-character text contributes
    // characters 0 to 98, and a 40-character one is used whole.
    final StringBuilder sb = new StringBuilder();
    if (configModel != null) {
      sb.append(configModel.getHashtag() + ": ");
    }

    sb.append(event.getNews().getText().substring(0,
        event.getNews().getText().length() < 99 ? event.getNews()
                .getText().length() : 99));
    sb.append(getString(R.string.common_share_twitter_account));
    shareIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
    final String shareTitle = getString(R.string.events_share_dialog_title);
    startActivityForResult(Intent.createChooser(shareIntent, shareTitle),
        SHARE_NEWS);
  }

  public void refreshNewsSources(NewsFilterItem item) {
    // The flag is written under the item name, the same key NewsFilterFragment reads with default
    // true. commit writes it synchronously, so a rebuilt filter panel reads the new value.
    if (item.isChecked()) {
      SharedPreferences.Editor editor = ServerManager.getInstance()
          .getDownloadsSharedPreferences().edit();
      editor.putBoolean(item.getName(), true);
      editor.commit();
    } else {
      SharedPreferences.Editor editor = ServerManager.getInstance()
          .getDownloadsSharedPreferences().edit();
      editor.putBoolean(item.getName(), false);
      editor.commit();
    }

    // Visibility changes for every news item of that type, then the visible list is reloaded; an
    // empty result shows the search-style empty view rather than the no-news one.
    NewsModel.setVisibilityForType(item.getName(), item.isChecked());
    List<NewsModel> news = NewsModel.getVisible(mModuleId);

    if (news.size() == 0) {
      setupEmptyView(emptyView, getString(R.string.common_no_items_label),
          R.drawable.empty_search);
      setEmptyShown(true);
    } else {
      setEmptyShown(false);
    }
    adapter.setNews(news);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // save listview position
    if (listView != null) {
      // The position is kept in the field, not in outState, so onResume can reapply it only while
      // this fragment instance lives.
      listViewScrollPosition = listView.onSaveInstanceState();
    }
  }

  @Override
  public void onRefresh() {
    // A swipe runs the same update as onResume.
    refreshList();
  }
}
