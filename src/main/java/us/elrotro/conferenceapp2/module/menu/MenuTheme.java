package us.elrotro.conferenceapp2.module.menu;

import java.util.HashMap;
import java.util.Map;

import us.elrotro.conferenceappdemo.R;

/**
 * The menu icons by the "ico" name of a menu row: {normal, selected}; both are tinted by the menu.
 */
public class MenuTheme {

    private final Map<String, int[]> menuIcons = new HashMap<String, int[]>();

    public MenuTheme() {
        menuIcons.put("info", new int[]{R.drawable.menu_ico_info, R.drawable.menu_ico_info});
    }

    public Map<String, int[]> getMenuIcons() {
        return menuIcons;
    }

    public int[] getMenuDefaultIcon() {
        return new int[]{R.drawable.menu_ico_default, R.drawable.menu_ico_default};
    }
}
