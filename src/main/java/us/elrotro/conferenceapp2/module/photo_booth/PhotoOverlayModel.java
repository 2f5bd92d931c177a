/*
 * Saves photo overlays to the photo_overlay table and reads them back through the Database
 * singleton. create writes one overlay, and get and getAll both go through query, which turns each
 * cursor row into a model and sorts the list by id. The constructor is private, so instances come
 * only from Gson or from those rows.
 */
package us.elrotro.conferenceapp2.module.photo_booth;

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
 * A picture laid over photos taken with the photo booth camera, stored in photo_overlay. The
 * configuration lists them under "photo_overlays".
 */
public class PhotoOverlayModel {

    public static final String TABLE_NAME = "photo_overlay";
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_URL = "url";

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("url")
    private String url;

    private PhotoOverlayModel(String id, String url) {
        this.id = id;
        this.url = url;
    }

    /**
     * With CONFLICT_REPLACE, a row that breaks a unique constraint of the table deletes the
     * clashing row and takes its place instead of failing.
     */
    public static void create(PhotoOverlayModel overlay) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, JSONParser.parseItem(overlay.getId()));
        values.put(COLUMN_NAME_URL, JSONParser.parseItem(overlay.getUrl()));
        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static PhotoOverlayModel get(String id) {
        // Returns null when no row has this id. If several rows match, the first in id order is
        // returned.
        List<PhotoOverlayModel> overlays = query(COLUMN_NAME_ID + " = ?", new String[]{id});
        return overlays.isEmpty() ? null : overlays.get(0);
    }

    public static List<PhotoOverlayModel> getAll() {
        return query(null, null);
    }

    /**
     * A null selection and null args read every row. The cursor is closed once all rows are
     * copied, so the returned list does not depend on it.
     */
    private static List<PhotoOverlayModel> query(String selection, String[] args) {
        List<PhotoOverlayModel> overlays = new ArrayList<PhotoOverlayModel>();
        Cursor c = Database.getInstance().getDatabase().query(TABLE_NAME, null, selection, args, null, null, COLUMN_NAME_ID);
        while (c.moveToNext()) {
            overlays.add(new PhotoOverlayModel(c.getString(c.getColumnIndex(COLUMN_NAME_ID)),
                    c.getString(c.getColumnIndex(COLUMN_NAME_URL))));
        }
        c.close();
        return overlays;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
