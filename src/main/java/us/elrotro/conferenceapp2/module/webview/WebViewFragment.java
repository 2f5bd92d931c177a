/*
 * Displays one category's content in an HTML5WebView: content that WebViewModule.isUrl accepts is
 * loaded as a page, with addresses ending in pdf routed through GOOGLE_DOCS, and anything else is
 * rendered as inline HTML. onCreate reads the arguments from the launcher or the category list,
 * onCreateView builds the web view and its link handler, and onActivityCreated loads the content
 * or restores state from a saved Bundle. Each link tap is intercepted and passed to
 * showWebContent, which opens mail, dial, module or browser targets instead of navigating inside
 * the view. A ConfigurationManager notification reloads the same content while the view still
 * exists.
 */
package us.elrotro.conferenceapp2.module.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.MailTo;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.configuration.ConfigurationManager;
import us.elrotro.conferenceapp2.managers.GoogleAnalyticsManager;
import us.elrotro.conferenceapp2.module.BaseNormalFragment;
import us.elrotro.conferenceapp2.module.ModuleManager;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.module.menu.MenuModel;
import us.elrotro.conferenceapp2.network.NetworkUtils;
import us.elrotro.conferenceapp2.utils.UIUtils;
import us.elrotro.conferenceappdemo.R;

public class WebViewFragment extends BaseNormalFragment implements Observer {

    public static final String TAG = WebViewFragment.class.getName();
    public static final String EXTRA_WEBVIEW_CONTENT = "webview_content";
    public static final String EXTRA_IS_SINGLE_WEBVIEW = "single_webview";
    public static final String EXTRA_WEBVIEW_CATEGORY_ID = "webview_category_id";
    /** The document viewer that shows a PDF page; the page's URL is appended as it is. */
    private static final String GOOGLE_DOCS = "http://drive.google.com/viewerng/viewer?embedded=true&url=";

    private String categoryId;
    private String content;
    /**
     * True when the module launched this page directly because it has at most one category; false
     * when the page is opened from the category list.
     */
    private boolean isSingle=false;

    HTML5WebView webView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ConfigurationManager.getInstance().addObserver(this);
        Bundle extra=getArguments();
        if(extra!=null){
            isSingle=extra.getBoolean(EXTRA_IS_SINGLE_WEBVIEW);
            categoryId = extra.getString(EXTRA_WEBVIEW_CATEGORY_ID);
            content = extra.getString(EXTRA_WEBVIEW_CONTENT);
        }
        // Only pages opened from the list set left flag 1.
        if(!isSingle){
            actionBarHelper.setLeftFlag(1);
        }

        // In single mode no category id is passed, so the title is set only when a stored category
        // matches the id.
        WebViewCategoryModel cat = WebViewCategoryModel.get(categoryId);
        if(cat != null)
            actionBarHelper.setTitle(cat.getName());

        setHasOptionsMenu(true);

        // The screen and event labels use the module's menu label, or an empty string when no menu
        // entry exists.
        MenuModel menu=MenuModel.getByModuleId(mModuleId);
        GoogleAnalyticsManager.logScreen(getActivity(), "WebViews - " + (menu != null ? menu.getLabel() : ""));
        GoogleAnalyticsManager.logEvent(getActivity(), "WebViews - WebView", menu != null ? menu.getLabel() : "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new HTML5WebView(getActivity());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Progress is shown and hidden within this one call, because returning true means
                // the view never loads the tapped link itself.
                actionBarHelper.showActionBarProgress();
                if (NetworkUtils.isNetworkAvailable()) {
                    try {
                        showWebContent(url);
                    } catch (ActivityNotFoundException e) {
                        // startActivity throws this when no installed app handles the intent.
                        UIUtils.showOkDialogWithText(getString(R.string.common_cannot_open_website));
                    }
                }else {
                    // Without a network, taps open nothing and the current page stays.
                    UIUtils.showOkDialogWithText(getString(R.string.webviews_page_not_available));
                }
                actionBarHelper.hideActionBarProgress();
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                actionBarHelper.hideActionBarProgress();
                super.onPageFinished(view, url);
            }
        });
        // Returns the HTML5WebView's wrapping layout rather than the web view itself.
        return webView.getLayout();
    }

    private void showWebContent(String url) {
        // A mail link becomes a send intent whose recipient, body and subject come from the mailto
        // URL.
        if (url.startsWith("mailto:")) {
            MailTo mt;
            try {
                mt = MailTo.parse(url);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                intent.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                intent.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                intent.setType("message/rfc822");
                startActivity(intent);
            } catch (ParseException e) { }
        } else if(url.startsWith("tel:")){
            Intent intent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse(url));
            startActivity(intent);
        }else if(url.startsWith("ma://")) {
            ModuleManager.getInstance().launchModuleAndFindSelection(url.substring(5));
        }else{
            // Any other scheme goes to ACTION_VIEW; if no app can open it, the caller's
            // ActivityNotFoundException handler shows a dialog.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
    }

    @Override
    public void onDetach() {
        // webView is cleared here, which is why onSaveInstanceState and update check it for null.
        webView.setVisibility(View.GONE);
        webView.clearCache(true);
        webView = null;
        actionBarHelper.hideActionBarProgress();
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // The state written here is read back by restoreState in onActivityCreated.
            webView.saveState(outState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null){
            // Saved state takes precedence, so the content is not loaded again.
            webView.restoreState(savedInstanceState);
        } else if(content != null) {
            if (WebViewModule.isUrl(content)) {
                // The suffix check is made on lowercased text: "a.com/Doc.PDF" loads GOOGLE_DOCS
                // followed by "a.com/Doc.PDF"; only the ending is checked.
                if(content.toLowerCase().endsWith("pdf")){
                    webView.loadUrl(GOOGLE_DOCS+content);
                }else{
                    webView.loadUrl(content);
                }
            } else {
                // With a null base URL, relative links in the HTML have no base to resolve
                // against.
                webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
            }
        }else{
            // Reached when the module has no categories, because launch then passes null content.
            UIUtils.showOkDialogWithText(getString(R.string.webviews_page_not_available));
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if(observable instanceof ConfigurationManager){
            if(ModuleModel.get(mModuleId) == null){
                UIUtils.showContentDeletedDialog();
            }else{
                // The observer stays registered until onDestroy, after onDetach has already
                // cleared webView, hence this check.
                if(content != null && webView != null){
                    if (WebViewModule.isUrl(content)) {
                        webView.loadUrl(content.toLowerCase().endsWith("pdf") ? GOOGLE_DOCS + content : content);
                    } else {
                        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                    }
                }else{
                    UIUtils.showOkDialogWithText(getString(R.string.webviews_page_not_available));
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        ConfigurationManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }
}
