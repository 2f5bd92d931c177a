/*
 * Represents one web-view category and persists it in an SQLite table through the shared Database
 * instance. Gson fills id, name, html, url, sort and component_id from JSON, and the static create
 * methods turn such an object into a row, storing url when it is non-empty and html otherwise in
 * the single content column. get, getByModuleId and getAllAsMap read rows back, setting content
 * but leaving html and url null. compare and update check a stored object against a freshly parsed
 * one using the same url-over-html rule, and save rewrites every column of an existing row.
 */
package us.elrotro.conferenceapp2.module.webview;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.JSONParser;

public class WebViewCategoryModel {

	public static final String TABLE_NAME = "webview_category_model";

	/**
	 * Primary key holding text ids; get, delete, update and save all select rows by this column.
	 */
	public static final String COLUMN_NAME_ID = "_id";
	public static final String COLUMN_NAME_NAME = "name";
	public static final String COLUMN_NAME_CONTENT = "content";
	public static final String COLUMN_NAME_SORT = "sort";
	public static final String COLUMN_NAME_MODULE_ID = "module_id";

	public static final String SQL_CREATE_TABLE =
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
					COLUMN_NAME_ID + " TEXT PRIMARY KEY," +
					COLUMN_NAME_NAME + " TEXT," +
					COLUMN_NAME_CONTENT + " TEXT," +
					COLUMN_NAME_SORT + " INTEGER," +
					COLUMN_NAME_MODULE_ID + " TEXT)";
	public static final String SQL_DELETE_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;


	/***** Variables *****/
	@Expose
	@SerializedName("id")
	private String id;

	@Expose
	@SerializedName("name")
	private String name;

	@Expose
	@SerializedName("html")
	private String html;

	@Expose
	@SerializedName("url")
	private String url;

	@Expose
	@SerializedName("sort")
	private int sort;

	/**
	 * Not mapped by Gson; it is filled from the database, or from url or html when a row is
	 * created.
	 */
	private String content;

	@Expose
	@SerializedName("component_id")
	private String moduleId;

	/***** Constructor *****/

	private WebViewCategoryModel(String id, String name, String content, String moduleId, int sort) {
		this.id = id;
		this.name = name;
		this.content = content;
		this.moduleId = moduleId;
		this.sort = sort;
	}



	public static WebViewCategoryModel create(String id, String name, String content, String moduleId, int sort) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ID, id);
		values.put(COLUMN_NAME_NAME, name);
		values.put(COLUMN_NAME_CONTENT, content);
		values.put(COLUMN_NAME_MODULE_ID, moduleId);
		values.put(COLUMN_NAME_SORT, sort);

		SQLiteDatabase db = Database.getInstance().getDatabase();
		// CONFLICT_REPLACE removes any row with the same id and inserts this one, so calling
		// create again for an id overwrites rather than fails.
		db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);

		// Reads the row back, so the returned object reflects what was stored; the result is null
		// if no row with that id exists afterwards.
		return WebViewCategoryModel.get(id);
	}

	public static WebViewCategoryModel create(WebViewCategoryModel webviewCategory) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ID, JSONParser.parseItem(webviewCategory.getId()));
		values.put(COLUMN_NAME_NAME, JSONParser.parseItem(webviewCategory.getName()));

		String content = "";
		// Example: url "" with html "<p>Hi</p>" stores "<p>Hi</p>", while url "a.com/x" stores
		// "a.com/x" whatever html holds.
		if(!JSONParser.parseItem(webviewCategory.getUrl()).equals(""))
			content = JSONParser.parseItem(webviewCategory.getUrl());
		else
			content = JSONParser.parseItem(webviewCategory.getHtml());
		
		values.put(COLUMN_NAME_CONTENT, content);
		values.put(COLUMN_NAME_SORT, webviewCategory.getSort());
		values.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(webviewCategory.getModuleId()));

		SQLiteDatabase db = Database.getInstance().getDatabase();
		db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);

		// The id goes through parseItem exactly as it did when inserted, so the lookup key matches
		// the stored key.
		return WebViewCategoryModel.get(JSONParser.parseItem(webviewCategory.getId()));
	}

	public static Boolean clear(String ids) {
		SQLiteDatabase db = Database.getInstance().getDatabase();
		// ids is spliced into IN (...) as it stands, so the caller must pass a complete SQL list
		// body such as "'a','b'"; the result is true when at least one row was deleted.
		String selection = COLUMN_NAME_ID + " IN (" + ids + ")";
		int deletedRows = db.delete(TABLE_NAME, selection, null);
		return deletedRows > 0;
	}

	public static Boolean delete(String id) {
		SQLiteDatabase db = Database.getInstance().getDatabase();
		String selection = COLUMN_NAME_ID + " = ?";
		String[] selectionArgs = {String.valueOf(id)};

		int deletedRows = db.delete(TABLE_NAME, selection, selectionArgs);

		return deletedRows > 0;
	}

	public boolean compare(WebViewCategoryModel category) {
		// The id is not compared, and name and moduleId are compared as given, while the expected
		// content is derived with the same url-over-html rule as create; the result is true only
		// when all four checks match.
		return (moduleId.equals(category.getModuleId())
				&& name.equals(category.getName())
				&& content.equals(JSONParser.parseItem(category.getUrl()).equals("") ? JSONParser.parseItem(category.getHtml()) : JSONParser.parseItem(category.getUrl()))
				&& sort == category.getSort());
	}

	/**
	 * Only the columns that differ are written. As in create, a non-empty url wins over html when
	 * picking new content. If nothing differs, values is empty, and SQLiteDatabase.update rejects
	 * empty values with IllegalArgumentException.
	 */
	public Boolean update(WebViewCategoryModel category) {
		ContentValues values = new ContentValues();
		// Each incoming field is run through parseItem before comparing, so differences are
		// measured against the value create would have stored.
		if(!moduleId.equals(JSONParser.parseItem(category.getModuleId())))
			values.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(category.getModuleId()));

		if(!name.equals(JSONParser.parseItem(category.getName())))
			values.put(COLUMN_NAME_NAME, JSONParser.parseItem(category.getName()));

		if(JSONParser.parseItem(category.getUrl()).equals("") && !content.equals(JSONParser.parseItem(category.getHtml())))
			values.put(COLUMN_NAME_CONTENT, JSONParser.parseItem(category.getHtml()));
		else if(!JSONParser.parseItem(category.getUrl()).equals("") && !content.equals(JSONParser.parseItem(category.getUrl())))
			values.put(COLUMN_NAME_CONTENT, JSONParser.parseItem(category.getUrl()));

		if(sort != category.getSort())
			values.put(COLUMN_NAME_SORT, category.getSort());

		SQLiteDatabase db = Database.getInstance().getDatabase();
		String selection = COLUMN_NAME_ID + " = ?";
		String[] selectionArgs = {String.valueOf(id)};

		// The row is selected by this object's id, not by the id of category.
		int updatedRows = db.update(TABLE_NAME, values, selection, selectionArgs);
		return updatedRows > 0;
	}

	/**
	 * Writes every column except the id, updating only an existing row; when no row has this id,
	 * nothing is inserted and false is returned.
	 */
	public Boolean save() {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_CONTENT, content);
		values.put(COLUMN_NAME_NAME, name);
		values.put(COLUMN_NAME_MODULE_ID, moduleId);
		values.put(COLUMN_NAME_SORT, sort);

		SQLiteDatabase db = Database.getInstance().getDatabase();
		String selection = COLUMN_NAME_ID + " = ?";
		String[] selectionArgs = {String.valueOf(id)};

		int updatedRows = db.update(TABLE_NAME, values, selection, selectionArgs);
		return updatedRows > 0;
	}

	public static WebViewCategoryModel get(String id) {
		WebViewCategoryModel webViewCategory = null;
		SQLiteDatabase db = Database.getInstance().getDatabase();
		Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_ID + " = ?", new String[]{String.valueOf(id)});
		// Because _id is the primary key, at most one row comes back; null is returned when none
		// does.
		while(c.moveToNext()){
			String name = c.getString(c.getColumnIndex(COLUMN_NAME_NAME));
			String content = c.getString(c.getColumnIndex(COLUMN_NAME_CONTENT));
			String moduleId = c.getString(c.getColumnIndex(COLUMN_NAME_MODULE_ID));
			int sort = c.getInt(c.getColumnIndex(COLUMN_NAME_SORT));

			webViewCategory = new WebViewCategoryModel(id, name, content, moduleId, sort);
		}
		c.close();

		return webViewCategory;
	}

	public static List<WebViewCategoryModel> getByModuleId(String moduleId) {
		List<WebViewCategoryModel> webViewCategories = new ArrayList<WebViewCategoryModel>();
		SQLiteDatabase db = Database.getInstance().getDatabase();
		// Rows come back in ascending sort order, the order the list adapter receives; the
		// moduleId argument is reused for each object instead of being read from the cursor.
		Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_MODULE_ID + " = ? ORDER BY " + COLUMN_NAME_SORT, new String[]{String.valueOf(moduleId)});
		while(c.moveToNext()){
			String name = c.getString(c.getColumnIndex(COLUMN_NAME_NAME));
			String content = c.getString(c.getColumnIndex(COLUMN_NAME_CONTENT));
			String id = c.getString(c.getColumnIndex(COLUMN_NAME_ID));
			int sort = c.getInt(c.getColumnIndex(COLUMN_NAME_SORT));

			WebViewCategoryModel webViewCategory = new WebViewCategoryModel(id, name, content, moduleId, sort);
			webViewCategories.add(webViewCategory);
		}
		c.close();

		return webViewCategories;
	}

	/**
	 * Builds a map of every stored category keyed by id, so callers can look one up by id.
	 */
	public static HashMap<String, WebViewCategoryModel> getAllAsMap() {
		HashMap<String, WebViewCategoryModel> webViewCategories = new HashMap<String, WebViewCategoryModel>();
		SQLiteDatabase db = Database.getInstance().getDatabase();
		Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
		while(c.moveToNext()){
			String name = c.getString(c.getColumnIndex(COLUMN_NAME_NAME));
			String moduleId = c.getString(c.getColumnIndex(COLUMN_NAME_MODULE_ID));
			String content = c.getString(c.getColumnIndex(COLUMN_NAME_CONTENT));
			String id = c.getString(c.getColumnIndex(COLUMN_NAME_ID));
			int sort = c.getInt(c.getColumnIndex(COLUMN_NAME_SORT));

			WebViewCategoryModel webViewCategory = new WebViewCategoryModel(id, name, content, moduleId, sort);
			webViewCategories.put(id, webViewCategory);
		}
		c.close();

		return webViewCategories;
	}

	public static Boolean exists(String id) {
		SQLiteDatabase db = Database.getInstance().getDatabase();
		Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " where "+ COLUMN_NAME_ID + " = ?", new String[]{String.valueOf(id)});
		// Since _id is the primary key, the count is 0 or 1.
		int count = c.getCount();
		c.close();

		return count > 0;
	}

	/*****  GETTERS AND SETTERS *****/
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}


}
