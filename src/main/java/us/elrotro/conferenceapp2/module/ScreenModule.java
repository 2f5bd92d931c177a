/*
 * Base for modules that open a single screen. prepareModule() only checks the id. launch() checks
 * the id again, builds an argument Bundle and asks the subclass for the fragment through
 * newFragment(). It then attaches that same Bundle and hands the fragment to CustomFragmentManager
 * under the module's tag and id. Last, it marks the module launched.
 */
package us.elrotro.conferenceapp2.module;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.Map;

import us.elrotro.conferenceapp2.managers.CustomFragmentManager;

/**
 * A module whose launch() opens its first screen with "moduleId" and "features", as WebViewModule
 * does.
 */
public abstract class ScreenModule extends BaseModule {

    public ScreenModule(String tag, String id, Map<String, String> actionParams) {
        super(tag, id, actionParams);
    }

    @Override
    protected void prepareModule(String moduleActionMode) {
    }

    /**
     * Null and empty ids both throw, so a module built without an id fails during preparation,
     * before launch.
     */
    @Override
    protected void prepareModule() throws NullPointerException {
        if (this.id == null || this.id.equals(""))
            throw new NullPointerException("id cannot be null");
    }

    /**
     * The module's first screen. args already hold "moduleId" and "features".
     */
    protected abstract Fragment newFragment(Bundle args);

    @Override
    public boolean launch() throws ModuleNotPreparedException {
        if (this.id == null || this.id.equals(""))
            throw new ModuleNotPreparedException("id cannot be null");

        Bundle args = new Bundle();
        args.putIntegerArrayList(FEATURES, this.features);
        args.putString(MODULE_ID, this.id);
        // newFragment may add its own keys to args, as AboutUsModule does. setArguments runs after
        // it so those keys reach the fragment.
        Fragment fragment = newFragment(args);
        fragment.setArguments(args);
        CustomFragmentManager.getInstance().replaceAndAddToBackStack(fragment, this.tag, this.id);

        this.launched = true;
        return true;
    }

    /**
     * Returns false for every feature, so a screen module accepts none.
     */
    @Override
    public boolean setFeature(int feature) {
        return false;
    }
}
