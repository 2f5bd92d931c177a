package us.elrotro.conferenceapp2.module.products;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.Map;

import us.elrotro.conferenceapp2.module.ScreenModule;

/**
 * A module whose first screen is, by default, the list of the module's items in its table.
 */
public class ItemsListModule extends ScreenModule {

    private final String table;

    public ItemsListModule(String tag, String id, Map<String, String> actionParams, String table) {
        super(tag, id, actionParams);
        this.table = table;
    }

    @Override
    protected Fragment newFragment(Bundle args) {
        args.putString(ItemsListFragment.EXTRA_TABLE, table);
        return new ItemsListFragment();
    }
}
