/*
 * Builds the news filter panel for the module named by the "moduleId" argument: one checkbox per
 * source of a handled type, each ticked from a stored per-type flag that defaults to true.
 * onCreate loads the sources and starts observing ConfigurationManager, onCreateView supplies the
 * container, and onActivityCreated fills it through addSources. Toggling a box updates its
 * NewsFilterItem and posts a sticky NewsFilterChangeEvent, which NewsListFragment handles by
 * storing the flag and refiltering its list. A configuration change either rebuilds the whole
 * panel or, when the module no longer exists, shows the content-deleted dialog; onDestroy stops
 * observing.
 */
package us.elrotro.conferenceapp2.module.news;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.customviews.CustomCheckBox;
import us.elrotro.conferenceapp2.managers.GoogleAnalyticsManager;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.network.ServerManager;
import us.elrotro.conferenceapp2.utils.UIUtils;
import us.elrotro.conferenceapp2.utils.state_lists.CheckedEffectStateListDrawable;
import us.elrotro.conferenceappdemo.R;

public class NewsFilterFragment extends Fragment implements Observer {

    public static final String TAG = NewsFilterFragment.class.getName();

    /**
     * One item per checkbox, in the order the checkboxes are added; it is cleared before every
     * rebuild so items are not added twice.
     */
    private List<NewsFilterItem> newsFilters = new ArrayList<>();
    /**
     * Sources of the module, loaded in onCreate and reloaded on each configuration change; with no
     * arguments moduleId stays null and the lookup is made with null.
     */
    private List<NewsSourcesModel> sources;
    private String moduleId;
    /**
     * Container for the checkboxes and dividers, set in onCreateView, so addSources and update
     * rely on the view having been created.
     */
    private LinearLayout sourcesLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Observation starts before the sources are read, so any configuration change after this
        // point reaches update; the matching deleteObserver is in onDestroy.
        ConfigurationManager.getInstance().addObserver(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            moduleId = bundle.getString("moduleId");
        }

        sources = NewsSourcesModel.getByModuleId(moduleId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.news_source_fragment_layout,
                container, false);
        sourcesLayout = (LinearLayout) root.findViewById(R.id.source_layout);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here rather than in onCreate because it needs sourcesLayout from onCreateView. The
        // new layout is empty, so only the items of an earlier view are cleared.
        newsFilters.clear();
        addSources();
    }

    /**
     * Works in two passes: first each source becomes a NewsFilterItem, then each item becomes one
     * checkbox plus one divider appended to sourcesLayout. A source whose type is none of the six
     * handled strings gets no item and no checkbox.
     */
    private void addSources() {
        for (final NewsSourcesModel newsSource : sources) {
            if (newsSource.getType().equals("news")) {

                // The item name is the source type and the label is the source name; the checked
                // state comes from the downloads preferences keyed by type, defaulting to true, so
                // a type never toggled shows ticked. Two sources of the same type get separate
                // checkboxes but read one shared flag.
                newsFilters.add(new NewsFilterItem(
                        "news",
                        newsSource.getName(),
                        ServerManager
                                .getInstance()
                                .getDownloadsSharedPreferences()
                                .getBoolean(
                                        "news", true)));
            } else if (newsSource.getType().equals("facebook")) {

                newsFilters.add(new NewsFilterItem(
                        "facebook",
                        newsSource.getName(),
                        ServerManager
                                .getInstance()
                                .getDownloadsSharedPreferences()
                                .getBoolean(
                                        "facebook", true)));
            } else if (newsSource.getType().equals("twitter")) {
                newsFilters.add(new NewsFilterItem(
                        "twitter",
                        newsSource.getName(),
                        ServerManager
                                .getInstance()
                                .getDownloadsSharedPreferences()
                                .getBoolean(
                                        "twitter", true)));
            } else if (newsSource.getType().equals("youtube")) {

                newsFilters.add(new NewsFilterItem(
                        "youtube",
                        newsSource.getName(),
                        ServerManager
                                .getInstance()
                                .getDownloadsSharedPreferences()
                                .getBoolean(
                                        "youtube", true)));
            } else if (newsSource.getType().equals("rss")) {
                newsFilters.add(new NewsFilterItem(
                        "rss",
                        newsSource.getName(),
                        ServerManager
                                .getInstance()
                                .getDownloadsSharedPreferences()
                                .getBoolean(
                                        "rss", true)));
            } else if (newsSource.getType().equals("instagram")) {
                newsFilters.add(new NewsFilterItem(
                        "instagram",
                        newsSource.getName(),
                        ServerManager
                                .getInstance()
                                .getDownloadsSharedPreferences()
                                .getBoolean(
                                        "instagram", true)));
            }
        }

        // Each item yields a checkbox followed by a 1-pixel divider, appended in source order.
        for (final NewsFilterItem item : newsFilters) {
            CustomCheckBox checkBox = new CustomCheckBox(getActivity());
            checkBox.setText(item.getLabel());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                checkBox.setPadding(
                        (int) getResources().getDimension(R.dimen.main_side_margin),
                        0, 0, 0);
            } else {
                checkBox.setPadding(
                        (int) getResources().getDimension(R.dimen.custom_checkbutton_size_and_margin),
                        0, 0, 0);
            }

            // The branch is chosen by the item name, which equals the source type set above; each
            // type supplies two images to a CheckedEffectStateListDrawable.
            if (item.getName().equals("news")) {
                checkBox.setButtonDrawable(new CheckedEffectStateListDrawable(
                        getResources().getDrawable(
                                R.drawable.andro_news_checkbox_app_01),
                        getResources().getDrawable(
                                R.drawable.andro_news_checkbox_app_02)));
            } else if (item.getName().equals("facebook")) {
                checkBox.setButtonDrawable(new CheckedEffectStateListDrawable(
                        getResources().getDrawable(
                                R.drawable.news_checkbox_fb_01),
                        getResources().getDrawable(
                                R.drawable.news_checkbox_fb_02)));
            } else if (item.getName().equals("twitter")) {
                checkBox.setButtonDrawable(new CheckedEffectStateListDrawable(
                        getResources().getDrawable(
                                R.drawable.news_checkbox_twitt_01),
                        getResources().getDrawable(
                                R.drawable.news_checkbox_twitt_02)));
            } else if (item.getName().equals("youtube")) {
                checkBox.setButtonDrawable(new CheckedEffectStateListDrawable(
                        getResources().getDrawable(
                                R.drawable.news_checkbox_youtube_01),
                        getResources().getDrawable(
                                R.drawable.news_checkbox_youtube_02)));
            } else if (item.getName().equals("rss")) {
                checkBox.setButtonDrawable(new CheckedEffectStateListDrawable(
                        getResources().getDrawable(
                                R.drawable.news_checkbox_rss_01),
                        getResources().getDrawable(
                                R.drawable.news_checkbox_rss_02)));
            } else if (item.getName().equals("instagram")) {
                checkBox.setButtonDrawable(new CheckedEffectStateListDrawable(
                        getResources().getDrawable(
                                R.drawable.news_checkbox_instagr_01),
                        getResources().getDrawable(
                                R.drawable.news_checkbox_instagr_02)));
            }

            // The stored state is applied before the listener is attached, so this setChecked
            // posts no NewsFilterChangeEvent; attaching first would post one event per ticked box
            // on every build.
            if (item.isChecked()) {
                checkBox.setChecked(true);
            }

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    // Logs the source type, updates the item, then posts it in a sticky
                    // NewsFilterChangeEvent, which the default bus also keeps as the latest event
                    // of its type. Saving the choice is left to the receiver.
                    GoogleAnalyticsManager.logEvent(getActivity(),
                            "Notifications - News List - Source Change",
                            item.getName());
                    item.setChecked(isChecked);
                    EventBus.getDefault().postSticky(new NewsFilterChangeEvent(item));
                }
            });
            // Divider: full width, 1 pixel high, with half the side margin above and below.
            View view = new View(getActivity());

            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            parms.setMargins(
                    0,
                    (int) getResources().getDimension(R.dimen.main_half_side_margin),
                    0,
                    (int) getResources().getDimension(R.dimen.main_half_side_margin));
            view.setLayoutParams(parms);
            view.setBackgroundColor(getResources().getColor(R.color.divider_color));

            sourcesLayout.addView(checkBox);
            sourcesLayout.addView(view);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only ConfigurationManager notifications are acted on; other observables are ignored.
        if (observable instanceof ConfigurationManager) {
            // A null module means it is no longer in the configuration, so the dialog is shown and
            // the existing checkboxes stay as they are.
            if (ModuleModel.get(moduleId) == null) {
                UIUtils.showContentDeletedDialog();
            } else {
                // Rebuilds from scratch with new sources, an emptied item list and an emptied
                // layout, so addSources does not append after the old checkboxes. Flags are reread
                // from preferences, so earlier choices are kept.
                sources = NewsSourcesModel.getByModuleId(moduleId);
                newsFilters.clear();

                sourcesLayout.removeAllViews();
                addSources();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Observation stops before teardown, so update is not called on a destroyed fragment.
        ConfigurationManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

}
