/*
 * Stores partner categories in one SQLite table and reads them back grouped with their partners.
 * create upserts a row from a parsed category, and writes visible only on insert, so a stored tick
 * survives later updates; setVisibilityForType changes that tick by name. Every read goes through
 * query, which orders rows by sort. The two map builders then ask PartnerModel for each category's
 * partners and keep only the categories that have some. Each call takes the database from the
 * shared Database instance.
 */
package us.elrotro.conferenceapp2.module.partners;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.JSONParser;

/**
 * A partners category (level 1-3 in the sponsors layout), stored in partners_category. visible is
 * the exhibitors filter's tick and survives configuration updates.
 */
public class PartnersCategoryModel {

	public static final String TABLE_NAME = "partners_category";

	public static final String COLUMN_NAME_ID = "_id";
	public static final String COLUMN_NAME_MODULE_ID = "module_id";
	public static final String COLUMN_NAME_COLOR = "color";
	public static final String COLUMN_NAME_NAME = "name";
	public static final String COLUMN_NAME_LEVEL = "level";
	public static final String COLUMN_NAME_SORT = "sort";
	public static final String COLUMN_NAME_VISIBLE = "visible";

	/**
	 * Fields marked Expose are filled by Gson from the server's JSON, with component_id mapped
	 * onto moduleId.
	 */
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
	@SerializedName("level")
	private int level;
	@Expose
	@SerializedName("sort")
	private int sort;

	/**
	 * Not part of the JSON: it is set only from the visible column when query reads a row, and
	 * create does not read it.
	 */
	private boolean visible;

	/** Inserts or updates the row; a new row starts visible, an existing one keeps its tick. */
	public static void create(PartnersCategoryModel category) {
		ContentValues values = new ContentValues();
		// parseItem is applied to each text value and again to the id in the where argument, so
		// the stored id and the matched id come from the same conversion.
		values.put(COLUMN_NAME_ID, JSONParser.parseItem(category.id));
		values.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(category.moduleId));
		values.put(COLUMN_NAME_COLOR, JSONParser.parseItem(category.color));
		values.put(COLUMN_NAME_NAME, JSONParser.parseItem(category.name));
		values.put(COLUMN_NAME_LEVEL, category.level);
		values.put(COLUMN_NAME_SORT, category.sort);
		SQLiteDatabase db = Database.getInstance().getDatabase();
		// update returns the number of rows changed, and 0 means no row has this id yet. visible
		// is added to values only after that, so an update never touches it. A row unticked to 0
		// keeps 0 when the configuration is stored again, while a new row starts at 1.
		if (db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[] { JSONParser.parseItem(category.id) }) == 0) {
			values.put(COLUMN_NAME_VISIBLE, 1);
			db.insert(TABLE_NAME, null, values);
		}
	}

	public static List<PartnersCategoryModel> getByModuleId(String moduleId) {
		// String.valueOf turns a null id into the text "null", so it is bound as that text rather
		// than as SQL NULL.
		return query(COLUMN_NAME_MODULE_ID + " = ?", new String[] { String.valueOf(moduleId) });
	}

	public static LinkedHashMap<PartnersCategoryModel, ArrayList<PartnerModel>> getByLevelWithPartners(String moduleId, int level) {
		// Filters by module and level, and passes null as the partner ids to
		// PartnerModel.getByCategory for each category.
		return withPartners(query(COLUMN_NAME_MODULE_ID + " = ? AND " + COLUMN_NAME_LEVEL + " = ?", new String[] { String.valueOf(moduleId), String.valueOf(level) }), null);
	}

	/** The categories of this level holding some of the given partners ("12,34"), with only those. */
	public static LinkedHashMap<PartnersCategoryModel, ArrayList<PartnerModel>> getByLevelWithPartnersForIds(int level, String partnersIds) {
		// Filters by level alone, across every module; the partner ids string goes unchanged to
		// PartnerModel.getByCategory.
		return withPartners(query(COLUMN_NAME_LEVEL + " = ?", new String[] { String.valueOf(level) }), partnersIds);
	}

	private static LinkedHashMap<PartnersCategoryModel, ArrayList<PartnerModel>> withPartners(List<PartnersCategoryModel> categories, String partnersIds) {
		// LinkedHashMap keeps categories in the sort order query returned. equals and hashCode are
		// not overridden, so each key is matched as that exact instance.
		LinkedHashMap<PartnersCategoryModel, ArrayList<PartnerModel>> map = new LinkedHashMap<PartnersCategoryModel, ArrayList<PartnerModel>>();
		for (PartnersCategoryModel category : categories) {
			ArrayList<PartnerModel> partners = PartnerModel.getByCategory(category.id, partnersIds);
			// A category with no returned partners is left out, so an empty map means none of the
			// queried categories has any.
			if (!partners.isEmpty()) {
				map.put(category, partners);
			}
		}
		return map;
	}

	/** Ticks or unticks the categories of this name. */
	public static void setVisibilityForType(String type, boolean visible) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_VISIBLE, visible ? 1 : 0);
		// Matches on name only, with no module condition, so rows with this name in every module
		// change together; zero matching rows is not an error.
		Database.getInstance().getDatabase().update(TABLE_NAME, values, COLUMN_NAME_NAME + " = ?", new String[] { type });
	}

	private static List<PartnersCategoryModel> query(String where, String[] args) {
		List<PartnersCategoryModel> categories = new ArrayList<PartnersCategoryModel>();
		// A null column list selects every column, and rows come back ordered by sort, ascending.
		Cursor c = Database.getInstance().getDatabase().query(TABLE_NAME, null, where, args, null, null, COLUMN_NAME_SORT);
		while (c.moveToNext()) {
			PartnersCategoryModel category = new PartnersCategoryModel();
			// Only id, name and visible are read, so moduleId, color, level and sort stay null or
			// 0 on the returned objects.
			category.id = c.getString(c.getColumnIndex(COLUMN_NAME_ID));
			category.name = c.getString(c.getColumnIndex(COLUMN_NAME_NAME));
			// Any stored value other than 1 reads as not visible.
			category.visible = c.getInt(c.getColumnIndex(COLUMN_NAME_VISIBLE)) == 1;
			categories.add(category);
		}
		c.close();
		return categories;
	}

	public String getName() {
		return name;
	}

	public boolean isVisible() {
		return visible;
	}
}
