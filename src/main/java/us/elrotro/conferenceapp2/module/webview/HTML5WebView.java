package us.elrotro.conferenceapp2.module.webview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * The web view of a page screen, with JavaScript on. getLayout() is the frame holding it, which the
 * fragment shows.
 */
public class HTML5WebView extends WebView {

    private final FrameLayout layout;

    public HTML5WebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        layout = new FrameLayout(context);
        layout.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getLayout() {
        return layout;
    }
}
