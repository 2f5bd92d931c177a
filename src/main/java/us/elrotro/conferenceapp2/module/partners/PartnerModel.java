/*
 * Maps a partner between Gson fields and the partner table. Partners are read back through one
 * shared query that left-joins the category table for its colour. create stores a downloaded
 * partner. get, getAllVisible and getByCategory differ only in the WHERE and ORDER BY they add to
 * SELECT, and all three go through query, which builds the models from the rows.
 */
package us.elrotro.conferenceapp2.module.partners;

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
 * One partner of a partners module, stored in the partner table. Its colour is its category's.
 */
public class PartnerModel {

	public static final String TABLE_NAME = "partner";

	public static final String COLUMN_NAME_ID = "_id";
	public static final String COLUMN_NAME_NAME = "name";
	public static final String COLUMN_NAME_SUBNAME = "subname";
	public static final String COLUMN_NAME_DESCRIPTION = "description";
	public static final String COLUMN_NAME_EMAIL = "email";
	public static final String COLUMN_NAME_CATEGORY_ID = "category_id";
	public static final String COLUMN_NAME_WEBSITE = "website";
	public static final String COLUMN_NAME_PHONE = "phone";
	public static final String COLUMN_NAME_FACEBOOK_URL = "facebook_url";
	public static final String COLUMN_NAME_LINKEDIN_URL = "linkedin_url";
	public static final String COLUMN_NAME_TWITTER_URL = "twitter_url";
	public static final String COLUMN_NAME_GOOGLE_PLUS_URL = "google_plus_url";
	public static final String COLUMN_NAME_LOGO_URL = "logo_url";
	public static final String COLUMN_NAME_SORT = "sort";
	public static final String COLUMN_NAME_MODULE_ID = "module_id";

	/**
	 * The LEFT JOIN keeps partners whose category row is missing, with color null. The colour is
	 * aliased as color so that query can read it by that name.
	 */
	private static final String SELECT = "SELECT p.*, c." + PartnersCategoryModel.COLUMN_NAME_COLOR + " AS color FROM " + TABLE_NAME + " p LEFT JOIN "
			+ PartnersCategoryModel.TABLE_NAME + " c ON p." + COLUMN_NAME_CATEGORY_ID + " = c." + PartnersCategoryModel.COLUMN_NAME_ID;

	@Expose
	@SerializedName("id")
	private String id;
	@Expose
	@SerializedName("component_id")
	private String moduleId;
	@Expose
	@SerializedName("category_id")
	private String categoryId;
	@Expose
	@SerializedName("name")
	private String name;
	@Expose
	@SerializedName("subname")
	private String subname;
	@Expose
	@SerializedName("description")
	private String description;
	@Expose
	@SerializedName("email")
	private String email;
	@Expose
	@SerializedName("website")
	private String website;
	@Expose
	@SerializedName("phone")
	private String phone;
	@Expose
	@SerializedName("facebook_url")
	private String facebookUrl;
	@Expose
	@SerializedName("linkedin_url")
	private String linkedinUrl;
	@Expose
	@SerializedName("twitter_url")
	private String twitterUrl;
	@Expose
	@SerializedName("google_plus_url")
	private String googlePlusUrl;
	@Expose
	@SerializedName("logo_url")
	private String logoUrl;
	@Expose
	@SerializedName("sort")
	private int sort;

	/** The category's colour, read with the row. */
	private String color;

	/**
	 * Replaces any row with the same _id, so a partner downloaded again overwrites the old one.
	 * Every text field goes through JSONParser.parseItem and sort is stored as its int. The colour
	 * is not stored here, since it belongs to the category.
	 */
	public static void create(PartnerModel partner) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ID, JSONParser.parseItem(partner.id));
		values.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(partner.moduleId));
		values.put(COLUMN_NAME_CATEGORY_ID, JSONParser.parseItem(partner.categoryId));
		values.put(COLUMN_NAME_NAME, JSONParser.parseItem(partner.name));
		values.put(COLUMN_NAME_SUBNAME, JSONParser.parseItem(partner.subname));
		values.put(COLUMN_NAME_DESCRIPTION, JSONParser.parseItem(partner.description));
		values.put(COLUMN_NAME_EMAIL, JSONParser.parseItem(partner.email));
		values.put(COLUMN_NAME_WEBSITE, JSONParser.parseItem(partner.website));
		values.put(COLUMN_NAME_PHONE, JSONParser.parseItem(partner.phone));
		values.put(COLUMN_NAME_FACEBOOK_URL, JSONParser.parseItem(partner.facebookUrl));
		values.put(COLUMN_NAME_LINKEDIN_URL, JSONParser.parseItem(partner.linkedinUrl));
		values.put(COLUMN_NAME_TWITTER_URL, JSONParser.parseItem(partner.twitterUrl));
		values.put(COLUMN_NAME_GOOGLE_PLUS_URL, JSONParser.parseItem(partner.googlePlusUrl));
		values.put(COLUMN_NAME_LOGO_URL, JSONParser.parseItem(partner.logoUrl));
		values.put(COLUMN_NAME_SORT, partner.sort);
		Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static PartnerModel get(String id) {
		// Returns the first matching row, or null when no partner has this id.
		List<PartnerModel> partners = query(SELECT + " WHERE p." + COLUMN_NAME_ID + " = ?", new String[] { String.valueOf(id) });
		return partners.isEmpty() ? null : partners.get(0);
	}

	/** The partners of the module whose category is ticked in the filter. */
	public static List<PartnerModel> getAllVisible(String moduleId) {
		// The visible = 1 test on the joined category also drops partners with no category row,
		// whose joined columns are null. Rows are ordered by the category's sort, then by the
		// partner's sort within it.
		return query(SELECT + " WHERE p." + COLUMN_NAME_MODULE_ID + " = ? AND c." + PartnersCategoryModel.COLUMN_NAME_VISIBLE + " = 1 ORDER BY c."
				+ PartnersCategoryModel.COLUMN_NAME_SORT + ", p." + COLUMN_NAME_SORT, new String[] { String.valueOf(moduleId) });
	}

	/** The partners of a category; with ids ("12,34") only those among them. */
	static ArrayList<PartnerModel> getByCategory(String categoryId, String partnersIds) {
		// Arguments follow the placeholders in order: the category id first, then one for each
		// listed partner id.
		List<String> args = new ArrayList<String>();
		args.add(categoryId);
		String sql = SELECT + " WHERE p." + COLUMN_NAME_CATEGORY_ID + " = ?";
		// Null means the whole category, with no IN clause.
		if (partnersIds != null) {
			String marks = "";
			// Example: "12, 34" splits into "12" and " 34", which are trimmed to "12" and "34".
			// marks becomes "?,?", which gives IN (?,?) with the arguments category id, 12, 34.
			for (String id : partnersIds.split(",")) {
				marks += marks.isEmpty() ? "?" : ",?";
				args.add(id.trim());
			}
			sql += " AND p." + COLUMN_NAME_ID + " IN (" + marks + ")";
		}
		// Sorted by the partner's own sort only, since all rows share the one category.
		return query(sql + " ORDER BY p." + COLUMN_NAME_SORT, args.toArray(new String[args.size()]));
	}

	/**
	 * Runs the query, builds one model per row and closes the cursor at the end. Category id and
	 * sort are not read back, so they stay null and 0 on the returned models. color comes from the
	 * alias in SELECT.
	 */
	private static ArrayList<PartnerModel> query(String sql, String[] args) {
		ArrayList<PartnerModel> partners = new ArrayList<PartnerModel>();
		Cursor c = Database.getInstance().getDatabase().rawQuery(sql, args);
		while (c.moveToNext()) {
			PartnerModel p = new PartnerModel();
			p.id = c.getString(c.getColumnIndex(COLUMN_NAME_ID));
			p.moduleId = c.getString(c.getColumnIndex(COLUMN_NAME_MODULE_ID));
			p.name = c.getString(c.getColumnIndex(COLUMN_NAME_NAME));
			p.subname = c.getString(c.getColumnIndex(COLUMN_NAME_SUBNAME));
			p.description = c.getString(c.getColumnIndex(COLUMN_NAME_DESCRIPTION));
			p.email = c.getString(c.getColumnIndex(COLUMN_NAME_EMAIL));
			p.website = c.getString(c.getColumnIndex(COLUMN_NAME_WEBSITE));
			p.phone = c.getString(c.getColumnIndex(COLUMN_NAME_PHONE));
			p.facebookUrl = c.getString(c.getColumnIndex(COLUMN_NAME_FACEBOOK_URL));
			p.linkedinUrl = c.getString(c.getColumnIndex(COLUMN_NAME_LINKEDIN_URL));
			p.twitterUrl = c.getString(c.getColumnIndex(COLUMN_NAME_TWITTER_URL));
			p.googlePlusUrl = c.getString(c.getColumnIndex(COLUMN_NAME_GOOGLE_PLUS_URL));
			p.logoUrl = c.getString(c.getColumnIndex(COLUMN_NAME_LOGO_URL));
			p.color = c.getString(c.getColumnIndex("color"));
			partners.add(p);
		}
		c.close();
		return partners;
	}

	public String getId() {
		return id;
	}

	public String getModuleId() {
		return moduleId;
	}

	public String getName() {
		return name;
	}

	public String getSubname() {
		return subname;
	}

	public String getDescription() {
		return description;
	}

	public String getEmail() {
		return email;
	}

	public String getWebsite() {
		return website;
	}

	public String getPhone() {
		return phone;
	}

	public String getFacebookUrl() {
		return facebookUrl;
	}

	public String getLinkedinUrl() {
		return linkedinUrl;
	}

	public String getTwitterUrl() {
		return twitterUrl;
	}

	public String getGooglePlusUrl() {
		return googlePlusUrl;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getColor() {
		return color;
	}
}
