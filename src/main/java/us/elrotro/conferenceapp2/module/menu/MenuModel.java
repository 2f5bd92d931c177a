/*
 * Menu entries move between three forms here: JSON objects mapped by Gson through the annotated
 * fields, rows of the menu_row SQLite table, and MenuModel instances. Each static create builds
 * ContentValues, inserts them and then reads the new row back through get, so the caller receives
 * the stored copy with its generated _id. Every get method runs a query, copies each column from
 * the cursor into a new instance and closes the cursor before returning. save writes an instance's
 * fields back over the row whose _id equals its id, and delete removes a row by _id. All of these
 * use the shared database returned by Database.getInstance().
 */
package us.elrotro.conferenceapp2.module.menu;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.JSONParser;

public class MenuModel {
    /**
     * Local row key, filled from the _id column. It has no Gson annotations, so the JSON "id"
     * value goes into moduleId instead of here.
     */
    private int id;
    @SerializedName("label")
    @Expose
    private String label;
    @SerializedName("action")
    @Expose
    private String action;
    /**
     * The JSON "id" is kept in the module_id column, which is the column getByModuleId looks rows
     * up by.
     */
    @SerializedName("id")
    @Expose
    private String moduleId;
    @SerializedName("default")
    @Expose
    private int isDefault;
    @SerializedName("ico")
    @Expose
    private String icon;
    @SerializedName("sort")
    @Expose
    private int sort;
    /**
     * The JSON "name" value is stored as type, and getByType matches against it.
     */
    @SerializedName("name")
    @Expose
    private String type;
    /**
     * hidden comes only from JSON. The table has no column for it and the constructor leaves it at
     * 0, so every instance read back from the database reports 0 here.
     */
    @SerializedName("hidden")
    @Expose
    private int hidden;

    public MenuModel(int id, String label, String action, String moduleId, int isDefault, String icon, int sort, String type) {
        this.id = id;
        this.label = label;
        this.action = action;
        this.moduleId = moduleId;
        this.isDefault = isDefault;
        this.icon = icon;
        this.sort = sort;
        this.type = type;
    }

    /**
     * IF NOT EXISTS makes this a no-op on an existing table, so a changed column list only takes
     * effect after SQL_DELETE_TABLE drops the old table. The table and column names are declared
     * further down and are referenced here by qualified name. They are all compile-time constants,
     * so the whole statement is fixed at compile time. The key is named _id, the column name
     * Android's cursor adapters expect.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + MenuModel.TABLE_NAME + " (" +
                    MenuModel.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    MenuModel.COLUMN_NAME_LABEL + " TEXT," +
                    MenuModel.COLUMN_NAME_ACTION + " TEXT," +
                    MenuModel.COLUMN_NAME_MODULE_ID + " TEXT," +
                    MenuModel.COLUMN_NAME_IS_DEFAULT + " INTEGER," +
                    MenuModel.COLUMN_NAME_ICON + " TEXT," +
                    MenuModel.COLUMN_NAME_SORT + " INTEGER," +
                    MenuModel.COLUMN_NAME_TYPE + " TEXT)";

    public static final String SQL_DELETE_TABLE =
            "DROP TABLE IF EXISTS " + MenuModel.TABLE_NAME;

    public static final String TABLE_NAME = "menu_row";
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_LABEL = "label";
    public static final String COLUMN_NAME_ACTION = "action";
    public static final String COLUMN_NAME_IS_DEFAULT = "is_default";
    public static final String COLUMN_NAME_ICON = "icon";
    public static final String COLUMN_NAME_SORT = "sort";
    public static final String COLUMN_NAME_TYPE = "type";
    public static final String COLUMN_NAME_MODULE_ID = "module_id";

    /**
     * Inserts one row from the given values and returns it as reread by get. SQLiteDatabase.insert
     * returns -1 when the insert fails, so get(-1) finds no row and the result is null. The
     * returned row id is narrowed from long to int.
     */
    public static MenuModel create(String label, String action, String moduleId, int isDefault, String icon, int sort, String type) {
        ContentValues values = new ContentValues();
        values.put(MenuModel.COLUMN_NAME_LABEL, label);
        values.put(MenuModel.COLUMN_NAME_ACTION, action);
        values.put(MenuModel.COLUMN_NAME_MODULE_ID, moduleId);
        values.put(MenuModel.COLUMN_NAME_IS_DEFAULT, isDefault);
        values.put(MenuModel.COLUMN_NAME_ICON, icon);
        values.put(MenuModel.COLUMN_NAME_SORT, sort);
        values.put(MenuModel.COLUMN_NAME_TYPE, type);

        int createdId = (int) Database.getInstance().getDatabase().insert(
                MenuModel.TABLE_NAME,
                null,
                values);

        return get(createdId);
    }

    /**
     * Unlike the other create, this one normalises the values first. A single leading slash is cut
     * from the action, so "/agenda" is stored as "agenda" and "//x" as "/x". Label and module id
     * pass through JSONParser.parseItem before they are stored. The action must be non-null, since
     * startsWith is called on it, and a failed insert again yields null.
     */
    public static MenuModel create(MenuModel menu) {
        String action = menu.getAction();
        if (action.startsWith("/")) {
            action = action.substring(1, action.length());
        }
        ContentValues values = new ContentValues();
        values.put(MenuModel.COLUMN_NAME_LABEL, JSONParser.parseItem(menu.getLabel()));
        values.put(MenuModel.COLUMN_NAME_ACTION, action);
        values.put(MenuModel.COLUMN_NAME_MODULE_ID, JSONParser.parseItem(menu.getModuleId()));
        values.put(MenuModel.COLUMN_NAME_IS_DEFAULT, menu.getIsDefault());
        values.put(MenuModel.COLUMN_NAME_ICON, menu.getIcon());
        values.put(MenuModel.COLUMN_NAME_SORT, menu.getSort());
        values.put(MenuModel.COLUMN_NAME_TYPE, menu.getType());

        int createdId = (int) Database.getInstance().getDatabase().insert(
                MenuModel.TABLE_NAME,
                null,
                values);

        return get(createdId);
    }

    /**
     * Returns true when at least one row had the given _id. An id that matches nothing gives false
     * without any error.
     */
    public static Boolean delete(String id) {
        String selection = MenuModel.COLUMN_NAME_ID + " = ?";
        String[] selectionArgs = {String.valueOf(id)};
        return Database.getInstance().getDatabase().delete(MenuModel.TABLE_NAME, selection, selectionArgs) > 0;
    }

    /**
     * Overwrites every column except _id on the row whose _id equals this.id, and returns whether
     * a row was changed. It never inserts. An instance whose id matches no row, such as one left
     * at 0 while AUTOINCREMENT keys start at 1, makes this return false.
     */
    public Boolean save() {
        ContentValues values = new ContentValues();
        values.put(MenuModel.COLUMN_NAME_LABEL, this.label);
        values.put(MenuModel.COLUMN_NAME_ACTION, this.action);
        values.put(MenuModel.COLUMN_NAME_IS_DEFAULT, this.isDefault);
        values.put(MenuModel.COLUMN_NAME_MODULE_ID, this.moduleId);
        values.put(MenuModel.COLUMN_NAME_ICON, this.icon);
        values.put(MenuModel.COLUMN_NAME_SORT, this.sort);
        values.put(MenuModel.COLUMN_NAME_TYPE, this.type);

        String selection = MenuModel.COLUMN_NAME_ID + " = ?";
        String[] selectionArgs = {String.valueOf(this.id)};
        return Database.getInstance().getDatabase().update(MenuModel.TABLE_NAME, values, selection, selectionArgs) > 0;
    }

    /**
     * Because _id is the primary key, the loop runs at most once. With no matching row, menuRow
     * stays null and null is returned. The id comes from checkId rather than being read from the
     * cursor.
     */
    public static MenuModel get(int checkId) {

        Cursor c =
                Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + MenuModel.TABLE_NAME + " where " + MenuModel.COLUMN_NAME_ID + " = ?", new String[]{String.valueOf(checkId)});

        MenuModel menuRow = null;

        while (c.moveToNext()) {
            String label = c.getString(c.getColumnIndex(MenuModel.COLUMN_NAME_LABEL));
            String action = c.getString(c.getColumnIndex(MenuModel.COLUMN_NAME_ACTION));
            String moduleId = c.getString(c.getColumnIndex(MenuModel.COLUMN_NAME_MODULE_ID));
            int isDefault = c.getInt(c.getColumnIndex(MenuModel.COLUMN_NAME_IS_DEFAULT));
            String icon = c.getString(c.getColumnIndex(MenuModel.COLUMN_NAME_ICON));
            int sort = c.getInt(c.getColumnIndex(MenuModel.COLUMN_NAME_SORT));
            String type = c.getString(c.getColumnIndex(MenuModel.COLUMN_NAME_TYPE));

            menuRow = new MenuModel(checkId, label, action, moduleId, isDefault, icon, sort, type);
        }
        c.close();
        return menuRow;
    }

    /**
     * module_id is not unique and the query has no ORDER BY. When several rows share the value,
     * each loop pass replaces menuRow, so the last row the cursor yields is returned. No match
     * returns null.
     */
    public static MenuModel getByModuleId(String checkId) {

        Cursor c =
                Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + MenuModel.TABLE_NAME + " where " + MenuModel.COLUMN_NAME_MODULE_ID + " = ?", new String[]{checkId});

        MenuModel menuRow = null;

        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex(MenuModel.COLUMN_NAME_ID));
            String label = c.getString(c.getColumnIndex(MenuModel.COLUMN_NAME_LABEL));
            String action = c.getString(c.getColumnIndex(MenuModel.COLUMN_NAME_ACTION));
            int isDefault = c.getInt(c.getColumnIndex(MenuModel.COLUMN_NAME_IS_DEFAULT));
            String icon = c.getString(c.getColumnIndex(MenuModel.COLUMN_NAME_ICON));
            int sort = c.getInt(c.getColumnIndex(MenuModel.COLUMN_NAME_SORT));
            String type = c.getString(c.getColumnIndex(MenuModel.COLUMN_NAME_TYPE));

            menuRow = new MenuModel(id, label, action, checkId, isDefault, icon, sort, type);
        }
        c.close();
        return menuRow;
    }

    /**
     * Rows come back in ascending sort order, and rows with equal sort have no defined order
     * between them. An empty table gives an empty list, never null.
     */
    public static List<MenuModel> getAll() {

        List<MenuModel> menuRows = new ArrayList<>();


        Cursor c =
                Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + MenuModel.TABLE_NAME + " order by " + COLUMN_NAME_SORT, null);

        MenuModel menuModule;

        while (c.moveToNext()) {
            String label = c.getString(c.getColumnIndex(MenuModel.COLUMN_NAME_LABEL));
            String action = c.getString(c.getColumnIndex(MenuModel.COLUMN_NAME_ACTION));
            String moduleId = c.getString(c.getColumnIndex(MenuModel.COLUMN_NAME_MODULE_ID));

            int id = c.getInt(c.getColumnIndex(MenuModel.COLUMN_NAME_ID));

            int isDefault = c.getInt(c.getColumnIndex(MenuModel.COLUMN_NAME_IS_DEFAULT));
            String icon = c.getString(c.getColumnIndex(MenuModel.COLUMN_NAME_ICON));
            int sort = c.getInt(c.getColumnIndex(MenuModel.COLUMN_NAME_SORT));
            String type = c.getString(c.getColumnIndex(MenuModel.COLUMN_NAME_TYPE));

            menuModule = new MenuModel(id, label, action, moduleId, isDefault, icon, sort, type);

            menuRows.add(menuModule);
        }
        c.close();
        return menuRows;
    }

    /**
     * Returns the row with the lowest sort value, or null when the table is empty. LIMIT 1 leaves
     * at most one row for the loop.
     */
    public static MenuModel getFirst() {

        MenuModel menuModule = null;
        Cursor c = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + MenuModel.TABLE_NAME + " order by " + COLUMN_NAME_SORT + " LIMIT 1", null);
        while (c.moveToNext()) {
            String label = c.getString(c.getColumnIndex(MenuModel.COLUMN_NAME_LABEL));
            String action = c.getString(c.getColumnIndex(MenuModel.COLUMN_NAME_ACTION));
            String moduleId = c.getString(c.getColumnIndex(MenuModel.COLUMN_NAME_MODULE_ID));

            int id = c.getInt(c.getColumnIndex(MenuModel.COLUMN_NAME_ID));

            int isDefault = c.getInt(c.getColumnIndex(MenuModel.COLUMN_NAME_IS_DEFAULT));
            String icon = c.getString(c.getColumnIndex(MenuModel.COLUMN_NAME_ICON));
            int sort = c.getInt(c.getColumnIndex(MenuModel.COLUMN_NAME_SORT));
            String type = c.getString(c.getColumnIndex(MenuModel.COLUMN_NAME_TYPE));

            menuModule = new MenuModel(id, label, action, moduleId, isDefault, icon, sort, type);
        }
        c.close();
        return menuModule;
    }

    /**
     * Matches the action exactly, so a row stored through create(MenuModel) must be looked up
     * without the leading slash that was cut off. The action column is not read because
     * checkAction already equals it for every returned row.
     */
    public static List<MenuModel> getByAction(String checkAction) {

        List<MenuModel> menuRows = new ArrayList<>();


        Cursor c =
                Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + MenuModel.TABLE_NAME + " where " + MenuModel.COLUMN_NAME_ACTION + " = ? order by " + COLUMN_NAME_SORT, new String[]{String.valueOf(checkAction)});

        MenuModel menuModule;

        while (c.moveToNext()) {
            String label = c.getString(c.getColumnIndex(MenuModel.COLUMN_NAME_LABEL));
            String moduleId = c.getString(c.getColumnIndex(MenuModel.COLUMN_NAME_MODULE_ID));

            int id = c.getInt(c.getColumnIndex(MenuModel.COLUMN_NAME_ID));

            int isDefault = c.getInt(c.getColumnIndex(MenuModel.COLUMN_NAME_IS_DEFAULT));
            String icon = c.getString(c.getColumnIndex(MenuModel.COLUMN_NAME_ICON));
            int sort = c.getInt(c.getColumnIndex(MenuModel.COLUMN_NAME_SORT));
            String type = c.getString(c.getColumnIndex(MenuModel.COLUMN_NAME_TYPE));

            menuModule = new MenuModel(id, label, checkAction, moduleId, isDefault, icon, sort, type);

            menuRows.add(menuModule);
        }
        c.close();
        return menuRows;
    }


    /**
     * Same pattern as getByAction: an exact match on the type column, results ordered by sort, and
     * checkType reused in place of the column value.
     */
    public static List<MenuModel> getByType(String checkType) {

        List<MenuModel> menuRows = new ArrayList<>();


        Cursor c =
                Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + MenuModel.TABLE_NAME + " where " + MenuModel.COLUMN_NAME_TYPE + " = ? order by " + COLUMN_NAME_SORT, new String[]{String.valueOf(checkType)});

        MenuModel menuModule;

        while (c.moveToNext()) {
            String label = c.getString(c.getColumnIndex(MenuModel.COLUMN_NAME_LABEL));
            String moduleId = c.getString(c.getColumnIndex(MenuModel.COLUMN_NAME_MODULE_ID));

            int id = c.getInt(c.getColumnIndex(MenuModel.COLUMN_NAME_ID));

            int isDefault = c.getInt(c.getColumnIndex(MenuModel.COLUMN_NAME_IS_DEFAULT));
            String icon = c.getString(c.getColumnIndex(MenuModel.COLUMN_NAME_ICON));
            int sort = c.getInt(c.getColumnIndex(MenuModel.COLUMN_NAME_SORT));
            String action = c.getString(c.getColumnIndex(MenuModel.COLUMN_NAME_ACTION));

            menuModule = new MenuModel(id, label, action, moduleId, isDefault, icon, sort, checkType);

            menuRows.add(menuModule);
        }
        c.close();
        return menuRows;
    }

    /**
     * Only rows with is_default exactly 1 qualify. The loop overwrites menuRow on each row, so
     * with several defaults the one with the highest sort wins: defaults with sort 2 and 5 yield
     * the sort-5 row. If there is no default row, null is returned.
     */
    public static MenuModel getDefaultMenuRow() {

        Cursor c =
                Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + MenuModel.TABLE_NAME + " where " + MenuModel.COLUMN_NAME_IS_DEFAULT + " = 1 order by " + COLUMN_NAME_SORT, null);

        MenuModel menuRow = null;

        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex(MenuModel.COLUMN_NAME_ID));
            String label = c.getString(c.getColumnIndex(MenuModel.COLUMN_NAME_LABEL));
            String action = c.getString(c.getColumnIndex(MenuModel.COLUMN_NAME_ACTION));
            String moduleId = c.getString(c.getColumnIndex(MenuModel.COLUMN_NAME_MODULE_ID));
            int isDefault = c.getInt(c.getColumnIndex(MenuModel.COLUMN_NAME_IS_DEFAULT));
            String icon = c.getString(c.getColumnIndex(MenuModel.COLUMN_NAME_ICON));
            int sort = c.getInt(c.getColumnIndex(COLUMN_NAME_SORT));
            String type = c.getString(c.getColumnIndex(MenuModel.COLUMN_NAME_TYPE));

            menuRow = new MenuModel(id, label, action, moduleId, isDefault, icon, sort, type);
        }
        c.close();
        return menuRow;
    }

    public String getLabel() {
        return label;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getHidden() {
        return hidden;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }
}
