/*
 * Stores venue categories in the venue_category table and reads them back ordered by sort. create
 * updates an existing row by id, or inserts a new row with visible set to 1, so a tick set through
 * setVisibilityForType survives a later save of the same category. get and getByModuleId both go
 * through query, which fills id, colour, name, type and visible. query does not read moduleId or
 * sort back. VenueModel.getAllVisible uses getByModuleId to group venues under their ticked
 * categories.
 */
package us.elrotro.conferenceapp2.module.venues;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.JSONParser;

/**
 * A venue category (its type picks the pin icon), stored in venue_category. visible is the
 * filter's tick and survives configuration updates.
 */
public class VenueCategoryModel {

	public static final String TABLE_NAME = "venue_category";

	public static final String COLUMN_NAME_ID = "_id";
	public static final String COLUMN_NAME_MODULE_ID = "module_id";
	public static final String COLUMN_NAME_COLOR = "color";
	public static final String COLUMN_NAME_NAME = "name";
	public static final String COLUMN_NAME_TYPE = "type";
	public static final String COLUMN_NAME_VISIBLE = "visible";
	public static final String COLUMN_NAME_SORT = "sort";

	@Expose
	@SerializedName("id")
	private String id;
	@Expose
	@SerializedName("component_id")
	private String moduleId;
	@Expose
	@SerializedName("color")
	private String color;
	@Expose
	@SerializedName("name")
	private String name;
	@Expose
	@SerializedName("type")
	private String type;
	@Expose
	@SerializedName("sort")
	private int sort;

	/**
	 * This field has no Gson annotation, so only query sets it, from the visible column.
	 */
	private boolean visible;

	/** Inserts or updates the row; a new row starts visible, an existing one keeps its tick. */
	public static void create(VenueCategoryModel category) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ID, JSONParser.parseItem(category.id));
		values.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(category.moduleId));
		values.put(COLUMN_NAME_COLOR, JSONParser.parseItem(category.color));
		values.put(COLUMN_NAME_NAME, JSONParser.parseItem(category.name));
		values.put(COLUMN_NAME_TYPE, JSONParser.parseItem(category.type));
		values.put(COLUMN_NAME_SORT, category.sort);
		SQLiteDatabase db = Database.getInstance().getDatabase();
		// update returns the number of rows it changed, and 0 means the id is new. visible is not
		// part of these values, so updating an existing row keeps its tick.
		if (db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[] { JSONParser.parseItem(category.id) }) == 0) {
			// A category stored for the first time starts out ticked.
			values.put(COLUMN_NAME_VISIBLE, 1);
			db.insert(TABLE_NAME, null, values);
		}
	}

	public static VenueCategoryModel get(String id) {
		// String.valueOf turns a null id into the text "null" instead of passing null to the
		// query.
		List<VenueCategoryModel> categories = query(COLUMN_NAME_ID + " = ?", new String[] { String.valueOf(id) });
		return categories.isEmpty() ? null : categories.get(0);
	}

	public static List<VenueCategoryModel> getByModuleId(String moduleId) {
		// The result is ordered by sort, and VenueModel relies on that order for its grouping.
		return query(COLUMN_NAME_MODULE_ID + " = ?", new String[] { String.valueOf(moduleId) });
	}

	/** Ticks or unticks the categories of this type. */
	public static void setVisibilityForType(String type, boolean visible) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_VISIBLE, visible ? 1 : 0);
		// Only type is in the where clause, so every category with this type changes, across all
		// modules. For example, hiding type "hotel" unticks the hotel categories of every venues
		// module.
		Database.getInstance().getDatabase().update(TABLE_NAME, values, COLUMN_NAME_TYPE + " = ?", new String[] { type });
	}

	private static List<VenueCategoryModel> query(String where, String[] args) {
		List<VenueCategoryModel> categories = new ArrayList<VenueCategoryModel>();
		// The sort column orders the rows. No columns are projected, so every column is returned.
		Cursor c = Database.getInstance().getDatabase().query(TABLE_NAME, null, where, args, null, null, COLUMN_NAME_SORT);
		while (c.moveToNext()) {
			VenueCategoryModel category = new VenueCategoryModel();
			category.id = c.getString(c.getColumnIndex(COLUMN_NAME_ID));
			category.color = c.getString(c.getColumnIndex(COLUMN_NAME_COLOR));
			category.name = c.getString(c.getColumnIndex(COLUMN_NAME_NAME));
			category.type = c.getString(c.getColumnIndex(COLUMN_NAME_TYPE));
			// Any stored value other than 1 reads as unticked.
			category.visible = c.getInt(c.getColumnIndex(COLUMN_NAME_VISIBLE)) == 1;
			categories.add(category);
		}
		c.close();
		return categories;
	}

	public String getId() {
		return id;
	}

	public String getColor() {
		return color;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public boolean isVisible() {
		return visible;
	}
}
