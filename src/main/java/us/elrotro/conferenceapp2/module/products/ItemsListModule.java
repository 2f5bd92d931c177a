package us.elrotro.conferenceapp2.module.products;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.Map;

import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.module.BaseModule;

/**
 * A module whose launch() opens one screen with "moduleId" and "features": by default the list of
 * the module's items in its table.
 */
public class ItemsListModule extends BaseModule {

    private final String table;

    public ItemsListModule(String tag, String id, Map<String, String> actionParams, String table) {
        super(tag, id, actionParams);
        this.table = table;
    }

    @Override
    protected void prepareModule(String moduleActionMode) {
    }

    @Override
    protected void prepareModule() throws NullPointerException {
        if (this.id == null || this.id.equals(""))
            throw new NullPointerException("id cannot be null");
    }

    /**
     * The module's first screen. args already hold "moduleId" and "features".
     */
    protected Fragment newFragment(Bundle args) {
        args.putString(ItemsListFragment.EXTRA_TABLE, table);
        return new ItemsListFragment();
    }

    @Override
    public boolean launch() throws ModuleNotPreparedException {
        if (this.id == null || this.id.equals(""))
            throw new ModuleNotPreparedException("id cannot be null");

        Bundle args = new Bundle();
        args.putIntegerArrayList(FEATURES, this.features);
        args.putString(MODULE_ID, this.id);
        Fragment fragment = newFragment(args);
        fragment.setArguments(args);
        CustomFragmentManager.getInstance().replaceAndAddToBackStack(fragment, this.tag, this.id);

        this.launched = true;
        return true;
    }

    @Override
    public boolean setFeature(int feature) {
        return false;
    }
}
