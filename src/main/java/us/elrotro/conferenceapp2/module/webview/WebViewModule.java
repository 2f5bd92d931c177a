/*
 * Entry point of the web-view module: launch counts the categories stored for the module id, picks
 * WebViewCategoryListFragment or a single WebViewFragment, and hands it to CustomFragmentManager
 * with the module id and features as arguments. prepareModule and launch both reject a null or
 * empty id. The only action mode is default and the only feature is FEATURE_SAMPLE, and isUrl is
 * the test the fragments use to choose between loading an address and rendering HTML.
 */
package us.elrotro.conferenceapp2.module.webview;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseModule;

public final class WebViewModule extends BaseModule {

	public static final String TAG="webviews";
	
	/**
	 * The single mode, "default", maps to 0; an unknown or missing actionType in launch also
	 * leaves the value at 0.
	 */
	public static final Map<String, Integer> ALLOWED_ACTION_MODES;
	static {
		Map<String,Integer> modes = new HashMap<String, Integer>();
		modes.put("default", 0);
		ALLOWED_ACTION_MODES = Collections.unmodifiableMap(modes);
	}
	
	public static final List<String> ALLOWED_FEATURES;
	static {
		List<String> list = new ArrayList<String>();
		// The list is empty and cannot be modified.
		ALLOWED_FEATURES = Collections.unmodifiableList(list);
	}
	
	public static final int FEATURE_SAMPLE = 100;
	
	
	private String loadAction;
	
	/**
     * Instantiate a new WebViewModule
     * @param id
     * @param actionParams
     */
	public WebViewModule(String id, Map<String, String> actionParams){
		super(TAG, id, actionParams);
		
	}


    @Override
    protected void prepareModule(String moduleActionMode){
		
	}
    
    @Override
    protected void prepareModule() throws NullPointerException {
    	if(this.id == null || this.id.equals(""))
    		throw new NullPointerException("id cannot be null");
    }
    
    /**
     * Launches the category list or a single WebViewFragment on the activity
     */
    @Override
	public boolean launch() throws ModuleNotPreparedException {
    	String action = actionParams.get("actionType");
		int actionType = 0;
		if(action != null && ALLOWED_ACTION_MODES.get(action) != null){
			actionType = ALLOWED_ACTION_MODES.get(action);
		}
    	
    	if(this.id == null || this.id.equals(""))
    		throw new ModuleNotPreparedException("id cannot be null");

        Fragment fragment;
        Bundle args=new Bundle();

        List<WebViewCategoryModel> webViewCategories = WebViewCategoryModel.getByModuleId(this.id);

        // Two or more categories open the list; one opens a single page with its content; zero
        // opens a single page with null content, which then shows the page-not-available dialog.
        if(webViewCategories.size() > 1){
            fragment = new WebViewCategoryListFragment();
        }else{
            fragment = new WebViewFragment();
            args.putBoolean(WebViewFragment.EXTRA_IS_SINGLE_WEBVIEW, true);
            args.putString(WebViewFragment.EXTRA_WEBVIEW_CONTENT, webViewCategories.size() == 1 ? webViewCategories.get(0).getContent() : null);
        }

        // Both fragment types receive the same "features" and "moduleId" arguments.
        args.putIntegerArrayList("features", this.features);
    	args.putString("moduleId", this.id);
        fragment.setArguments(args);
		CustomFragmentManager.getInstance().replaceAndAddToBackStack(fragment, this.tag, this.id);
		
		// Set only after the fragment has been handed to the fragment manager.
		this.launched = true;
		return true;
	}
    
    
    /**
     * Sets the feature represented by the parameter
     * @param feature
     * @return Boolean set or not
     */
    @Override
    public boolean setFeature(int feature) {
		// Only FEATURE_SAMPLE (100) is accepted; any other value returns false and adds nothing.
		switch(feature) {
			case FEATURE_SAMPLE: return setSampleFeature();
          
			default: return false;
		}
	}
    
    private boolean setSampleFeature() {
        this.getFeatures().add(FEATURE_SAMPLE);
        return true;
    }
    
    /**
	 * GETTERS
	 */

    public String getLoadAction() {
		return loadAction;
	}

	public static boolean isUrl(String url){
		// The pattern must match the whole string: an optional http, https or ftp scheme, then at
		// least two dot-separated word parts, then an optional path. "a.com/x" matches,
		// "<p>Hi</p>" fails at its first character, and any text with spaces fails, but a dotted
		// word such as "see.more" also passes. Callers check for null before calling.
		String regularExpression =
		"((http|ftp|https):\\/\\/)?[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?";
		return url.matches(regularExpression);
	}
}
