/*
 * Saves and looks up the layout text of a partners module in a SQLite table, keyed by module id.
 * create inserts a row from the Gson-parsed fields. getByModuleId builds a model from the first
 * matching row, or returns null when there is none.
 */
package us.elrotro.conferenceapp2.module.partners;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.JSONParser;

/**
 * The layout of a partners module ("sponsors" or "exhibitors"), stored in partners_component.
 */
public class PartnersComponentModel {

	public static final String TABLE_NAME = "partners_component";

	public static final String COLUMN_NAME_LAYOUT = "layout";
	public static final String COLUMN_NAME_MODULE_ID = "module_id";

	@Expose
	@SerializedName("component_id")
	private String moduleId;
	@Expose
	@SerializedName("layout")
	private String layout;

	public static void create(PartnersComponentModel component) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(component.moduleId));
		values.put(COLUMN_NAME_LAYOUT, JSONParser.parseItem(component.layout));
		// A plain insert with no update first, unlike PartnersCategoryModel.create.
		Database.getInstance().getDatabase().insert(TABLE_NAME, null, values);
	}

	public static PartnersComponentModel getByModuleId(String moduleId) {
		PartnersComponentModel component = null;
		Cursor c = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_NAME_MODULE_ID + " = ?", new String[] { String.valueOf(moduleId) });
		// Only the first row is read, and moduleId is copied from the argument rather than from
		// the column.
		if (c.moveToNext()) {
			component = new PartnersComponentModel();
			component.moduleId = moduleId;
			component.layout = c.getString(c.getColumnIndex(COLUMN_NAME_LAYOUT));
		}
		c.close();
		// The result is null when no row matched, so callers must check it before calling
		// getLayout.
		return component;
	}

	public String getLayout() {
		return layout;
	}
}
