/*
 * Venue plans are kept in the venue_plan table, each with its plan image saved as a file in the
 * app's files folder. create() stores one parsed plan and downloads its image only when the stored
 * hash or the file shows it is not already kept. getAllForVenue() reads a venue's plans back in
 * sort order, and getImage() decodes the file for one of them. create() must have run for a plan
 * before its image can be shown.
 */
package us.elrotro.conferenceapp2.module.venues;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.HomeApplication;
import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.utils.CustomLog;
import us.elrotro.conferenceapp2.utils.FileUtils;

/**
 * A plan of a venue, stored in venue_plan. Its image is downloaded once, when the configuration is
 * parsed, and kept as a file; image_hash holds the hash of the URL it came from.
 */
public class VenuePlanModel {

	public static final String TABLE_NAME = "venue_plan";

	public static final String COLUMN_NAME_ID = "_id";
	public static final String COLUMN_NAME_MODULE_ID = "module_id";
	public static final String COLUMN_NAME_PLAN_URL = "plan_url";
	public static final String COLUMN_NAME_VENUE_ID = "venue_id";
	public static final String COLUMN_NAME_IMAGE_HASH = "image_hash";
	public static final String COLUMN_NAME_SORT = "sort";
	public static final String COLUMN_NAME_NAME = "name";

	private static final String LOG_TAG = VenuePlanModel.class.getName();

	@Expose
	@SerializedName("id")
	private String id;
	@Expose
	@SerializedName("component_id")
	private String moduleId;
	@Expose
	@SerializedName("plan_url")
	private String planUrl;
	@Expose
	@SerializedName("venue_id")
	private String venueId;
	@Expose
	@SerializedName("sort")
	private int sort;
	@Expose
	@SerializedName("name")
	private String name;

	/** Stores the row and downloads the image unless the file from the same URL is already kept. */
	public static void create(VenuePlanModel plan) {
		// The id names both the row and the image file, so one id always maps to one file,
		// "venue_plan_<id>".
		String id = JSONParser.parseItem(plan.id);
		String url = JSONParser.parseItem(plan.planUrl);
		SQLiteDatabase db = Database.getInstance().getDatabase();
		Cursor c = db.rawQuery("SELECT " + COLUMN_NAME_IMAGE_HASH + " FROM " + TABLE_NAME + " WHERE " + COLUMN_NAME_ID + " = ?", new String[] { id });
		// The image is kept only when all three checks pass: a row exists, its stored hash equals
		// the new URL's hash, and the file is on disk. A changed URL gives a different hash, and a
		// file deleted or never written fails the last check, so either case downloads again.
		boolean kept = c.moveToNext() && c.getInt(0) == url.hashCode() && file(id).exists();
		c.close();
		// A download that fails leaves no file, so the next create() for this id tries again.
		if (!kept) {
			download(url, file(id));
		}
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ID, id);
		values.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(plan.moduleId));
		values.put(COLUMN_NAME_PLAN_URL, url);
		values.put(COLUMN_NAME_VENUE_ID, JSONParser.parseItem(plan.venueId));
		// The new URL's hash is written even when the download failed; the file check above still
		// forces a retry.
		values.put(COLUMN_NAME_IMAGE_HASH, url.hashCode());
		values.put(COLUMN_NAME_SORT, plan.sort);
		values.put(COLUMN_NAME_NAME, JSONParser.parseItem(plan.name));
		// CONFLICT_REPLACE overwrites an existing row with the same _id, so calling create() again
		// for one plan updates it rather than adding a second row.
		db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private static void download(String url, File file) {
		// The old file is removed first, so a failed request leaves no stale image that later
		// matches a new hash.
		file.delete();
		try {
			HttpRequest request = HttpRequest.get(url);
			if (request.ok()) {
				// saveFile writes into the same files folder that file() uses, so passing only the
				// name puts the bytes at file(id).
				FileUtils.saveFile(file.getName(), request.bytes());
			}
		} catch (HttpRequest.HttpRequestException e) {
			CustomLog.debug(LOG_TAG, "Plan image not downloaded: " + e);
		}
	}

	private static File file(String id) {
		return new File(HomeApplication.getContext().getFilesDir(), "venue_plan_" + id);
	}

	/**
	 * The plans come back ordered by sort, ascending; an unknown venue id gives an empty list.
	 */
	public static List<VenuePlanModel> getAllForVenue(String venueId) {
		List<VenuePlanModel> plans = new ArrayList<VenuePlanModel>();
		Cursor c = Database.getInstance().getDatabase().query(TABLE_NAME, null, COLUMN_NAME_VENUE_ID + " = ?", new String[] { venueId }, null, null, COLUMN_NAME_SORT);
		while (c.moveToNext()) {
			VenuePlanModel plan = new VenuePlanModel();
			// Only id and name are read; id is what getImage() needs to find the file.
			plan.id = c.getString(c.getColumnIndex(COLUMN_NAME_ID));
			plan.name = c.getString(c.getColumnIndex(COLUMN_NAME_NAME));
			plans.add(plan);
		}
		c.close();
		return plans;
	}

	public String getName() {
		return name;
	}

	/** The kept plan image, or null when it could not be downloaded. */
	public Bitmap getImage() {
		return BitmapFactory.decodeFile(file(id).getPath());
	}
}
