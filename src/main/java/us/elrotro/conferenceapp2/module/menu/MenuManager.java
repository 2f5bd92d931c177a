package us.elrotro.conferenceapp2.module.menu;

import java.util.List;

import us.elrotro.conferenceapp2.module.ModuleManager;

/**
 * Holds the menu rows shown in the drawer, the selected row and the one adapter that shows them.
 */
public class MenuManager {

    private static MenuManager instance;

    /**
     * No row is selected until a module is launched; -1 means the profile header.
     */
    private static final int NO_SELECTION = -2;

    MenuTheme theme = new MenuTheme();
    private List<MenuModel> menuRows;
    private int selectedMenuRowPosition = NO_SELECTION;
    private MenuAdapter listAdapter;

    public static MenuManager getInstance() {
        if (instance == null) {
            instance = new MenuManager();
        }
        return instance;
    }

    /**
     * The rows in menu order, as MenuModel.getAll() reads them.
     */
    public List<MenuModel> getMenuRows() {
        if (menuRows == null) {
            menuRows = MenuModel.getAll();
        }
        return menuRows;
    }

    /**
     * Reads the rows again, after a configuration download.
     */
    public void reload() {
        menuRows = MenuModel.getAll();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    public int getSelectedMenuRowPosition() {
        return selectedMenuRowPosition;
    }

    public void setSelectedMenuRowPosition(int position) {
        selectedMenuRowPosition = position;
    }

    public MenuAdapter getListAdapter() {
        if (listAdapter == null) {
            listAdapter = new MenuAdapter();
        }
        return listAdapter;
    }

    public boolean launchMenuRow(MenuModel menuRow) {
        return ModuleManager.getInstance().launchModuleAndFindSelection(menuRow.getAction());
    }
}
