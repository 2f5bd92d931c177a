/*
 * Opens the about screen by reusing WebViewFragment in single-page mode. The page content comes
 * from the module's AboutModel row.
 */
package us.elrotro.conferenceapp2.module.aboutus;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.Map;

import us.elrotro.conferenceapp2.module.ScreenModule;
import us.elrotro.conferenceapp2.module.webview.WebViewFragment;

/**
 * Shows the module's about text as a single web page.
 */
public final class AboutUsModule extends ScreenModule {

    public static final String TAG = "abouts";

    public AboutUsModule(String id, Map<String, String> actionParams) {
        super(TAG, id, actionParams);
    }

    @Override
    protected Fragment newFragment(Bundle args) {
        AboutModel about = AboutModel.get(this.id);
        args.putBoolean(WebViewFragment.EXTRA_IS_SINGLE_WEBVIEW, true);
        // With no about row the content extra is null, and what the web view shows then is left to
        // WebViewFragment.
        args.putString(WebViewFragment.EXTRA_WEBVIEW_CONTENT, about != null ? about.getPage() : null);
        return new WebViewFragment();
    }
}
