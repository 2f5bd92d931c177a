/*
 * Stores venues in the venues table and reads them back with two derived values. SELECT left-joins
 * venue_category for the category's colour and uses an EXISTS subquery on the plan table for
 * has_plans. getWithColor reads one venue by id. getAllVisible walks the module's categories in
 * sort order and queries the venues of each ticked category, keeping that order in a
 * LinkedHashMap. Both readers go through query, which appends a one-argument WHERE clause to
 * SELECT. create writes moduleId, but query does not read it back.
 */
package us.elrotro.conferenceapp2.module.venues;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.JSONParser;

/**
 * A venue on the map, stored in venues. It is read with its category's colour and whether it has
 * plans (rows in venue_plan).
 */
public class VenueModel {

	public static final String TABLE_NAME = "venues";

	public static final String COLUMN_NAME_ID = "_id";
	public static final String COLUMN_NAME_MODULE_ID = "module_id";
	public static final String COLUMN_NAME_LATITUDE = "latitude";
	/**
	 * The stored column name differs from the JSON key longitude. create and query both use this
	 * constant, so the two stay in step.
	 */
	public static final String COLUMN_NAME_LONGITUDE = "longtitude";
	public static final String COLUMN_NAME_NAME = "name";
	public static final String COLUMN_NAME_DESCRIPTION = "description";
	public static final String COLUMN_NAME_ADDRESS = "address";
	public static final String COLUMN_NAME_CATEGORY_ID = "category_id";
	public static final String COLUMN_NAME_PHOTO_URL = "photo_url";
	public static final String COLUMN_NAME_PARTNERS_IDS = "partners_ids";
	public static final String COLUMN_NAME_PHOTO_THUMB_URL = "photo_thumb_url";

	/**
	 * The resulting SQL is SELECT v.*, c.color AS color, EXISTS (SELECT 1 FROM <plan table> p
	 * WHERE p.<venue column> = v._id) AS has_plans FROM venues v LEFT JOIN venue_category c ON
	 * v.category_id = c._id. Because of the LEFT JOIN, a venue whose category row is missing is
	 * still returned, with a null colour. EXISTS gives 1 or 0.
	 */
	private static final String SELECT = "SELECT v.*, c." + VenueCategoryModel.COLUMN_NAME_COLOR + " AS color, EXISTS (SELECT 1 FROM " + VenuePlanModel.TABLE_NAME
			+ " p WHERE p." + VenuePlanModel.COLUMN_NAME_VENUE_ID + " = v." + COLUMN_NAME_ID + ") AS has_plans FROM " + TABLE_NAME + " v LEFT JOIN "
			+ VenueCategoryModel.TABLE_NAME + " c ON v." + COLUMN_NAME_CATEGORY_ID + " = c." + VenueCategoryModel.COLUMN_NAME_ID;

	/**
	 * Gson-filled fields are written by create. query sets every one of them except moduleId.
	 */
	@Expose
	@SerializedName("id")
	private String id;
	@Expose
	@SerializedName("component_id")
	private String moduleId;
	/**
	 * These are primitive doubles, so a venue whose JSON omits a coordinate keeps 0.0 for it.
	 */
	@Expose
	@SerializedName("latitude")
	private double latitude;
	@Expose
	@SerializedName("longitude")
	private double longitude;
	@Expose
	@SerializedName("name")
	private String name;
	@Expose
	@SerializedName("description")
	private String description;
	@Expose
	@SerializedName("address")
	private String address;
	@Expose
	@SerializedName("category_id")
	private String categoryId;
	@Expose
	@SerializedName("photo_url")
	private String photoUrl;
	@Expose
	@SerializedName("partners_ids")
	private String partnersIds;
	@Expose
	@SerializedName("photo_thumb_url")
	private String photoThumbUrl;

	/**
	 * This value is not in the JSON. It comes from the joined category row and is null when no
	 * category matches.
	 */
	private String color;
	/**
	 * True when at least one plan row refers to this venue's id.
	 */
	private boolean hasPlans;

	public static void create(VenueModel venue) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ID, JSONParser.parseItem(venue.id));
		values.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(venue.moduleId));
		values.put(COLUMN_NAME_LATITUDE, venue.latitude);
		values.put(COLUMN_NAME_LONGITUDE, venue.longitude);
		values.put(COLUMN_NAME_NAME, JSONParser.parseItem(venue.name));
		values.put(COLUMN_NAME_DESCRIPTION, JSONParser.parseItem(venue.description));
		values.put(COLUMN_NAME_ADDRESS, JSONParser.parseItem(venue.address));
		values.put(COLUMN_NAME_CATEGORY_ID, JSONParser.parseItem(venue.categoryId));
		values.put(COLUMN_NAME_PHOTO_URL, JSONParser.parseItem(venue.photoUrl));
		values.put(COLUMN_NAME_PARTNERS_IDS, JSONParser.parseItem(venue.partnersIds));
		values.put(COLUMN_NAME_PHOTO_THUMB_URL, JSONParser.parseItem(venue.photoThumbUrl));
		// When the row breaks a unique constraint, CONFLICT_REPLACE deletes the stored row and
		// inserts this one, so nothing of the old row is kept.
		Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static VenueModel getWithColor(String venueId) {
		// The where text starts with a space because query appends it directly after SELECT, whose
		// last word is a column name.
		ArrayList<VenueModel> venues = query(" WHERE v." + COLUMN_NAME_ID + " = ?", String.valueOf(venueId));
		// Returns null when no venue has this id. Otherwise the venue comes with its colour and
		// has_plans filled.
		return venues.isEmpty() ? null : venues.get(0);
	}

	/** The venues of the module's ticked categories, by category in category order. */
	public static LinkedHashMap<VenueCategoryModel, ArrayList<VenueModel>> getAllVisible(String moduleId) {
		// LinkedHashMap keeps insertion order, so iterating the result follows the categories'
		// sort order.
		LinkedHashMap<VenueCategoryModel, ArrayList<VenueModel>> venues = new LinkedHashMap<VenueCategoryModel, ArrayList<VenueModel>>();
		for (VenueCategoryModel category : VenueCategoryModel.getByModuleId(moduleId)) {
			if (category.isVisible()) {
				// Each ticked category costs one query. A ticked category without venues maps to
				// an empty list, while an unticked one has no key at all.
				venues.put(category, query(" WHERE v." + COLUMN_NAME_CATEGORY_ID + " = ?", category.getId()));
			}
		}
		return venues;
	}

	private static ArrayList<VenueModel> query(String where, String arg) {
		ArrayList<VenueModel> venues = new ArrayList<VenueModel>();
		// SELECT plus where must contain exactly one ?, since exactly one argument is bound.
		Cursor c = Database.getInstance().getDatabase().rawQuery(SELECT + where, new String[] { arg });
		while (c.moveToNext()) {
			VenueModel v = new VenueModel();
			v.id = c.getString(c.getColumnIndex(COLUMN_NAME_ID));
			v.latitude = c.getDouble(c.getColumnIndex(COLUMN_NAME_LATITUDE));
			v.longitude = c.getDouble(c.getColumnIndex(COLUMN_NAME_LONGITUDE));
			v.name = c.getString(c.getColumnIndex(COLUMN_NAME_NAME));
			v.description = c.getString(c.getColumnIndex(COLUMN_NAME_DESCRIPTION));
			v.address = c.getString(c.getColumnIndex(COLUMN_NAME_ADDRESS));
			v.categoryId = c.getString(c.getColumnIndex(COLUMN_NAME_CATEGORY_ID));
			v.photoUrl = c.getString(c.getColumnIndex(COLUMN_NAME_PHOTO_URL));
			v.partnersIds = c.getString(c.getColumnIndex(COLUMN_NAME_PARTNERS_IDS));
			v.photoThumbUrl = c.getString(c.getColumnIndex(COLUMN_NAME_PHOTO_THUMB_URL));
			// color and has_plans are read by the aliases given in SELECT, not by table columns.
			v.color = c.getString(c.getColumnIndex("color"));
			// The EXISTS result is 1 or 0, so 1 maps to true.
			v.hasPlans = c.getInt(c.getColumnIndex("has_plans")) == 1;
			venues.add(v);
		}
		// The cursor is closed after all rows are copied, so the returned list stands on its own.
		c.close();
		return venues;
	}

	public String getId() {
		return id;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getAddress() {
		return address;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getPartnersIds() {
		return partnersIds;
	}

	public String getPhotoThumbUrl() {
		return photoThumbUrl;
	}

	public String getColor() {
		return color;
	}

	public boolean isHasPlans() {
		return hasPlans;
	}
}
