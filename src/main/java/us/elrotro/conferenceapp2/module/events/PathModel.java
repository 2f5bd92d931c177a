/*
 * Writes timetable tracks to the path table and reads them back by id. create stores one row per
 * track and replaces any row that has the same _id. get builds a PathModel from the matching row,
 * and getColor is the only value it exposes, for example to callers of EventModel.getPath.
 */
package us.elrotro.conferenceapp2.module.events;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.JSONParser;

/**
 * A track of a timetable with its colour, stored in the path table.
 */
public class PathModel {

    public static final String TABLE_NAME = "path";

    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_MODULE_ID = "module_id";
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_COLOR = "color";
    public static final String COLUMN_NAME_SORT = "sort";

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("component_id")
    @Expose
    private String moduleId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("color")
    @Expose
    private String color;
    @SerializedName("sort")
    @Expose
    private int sort;

    public static void create(PathModel path) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, JSONParser.parseItem(path.id));
        values.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(path.moduleId));
        values.put(COLUMN_NAME_NAME, JSONParser.parseItem(path.name));
        values.put(COLUMN_NAME_COLOR, JSONParser.parseItem(path.color));
        // sort is an int and is stored directly, without parseItem. A track built without a value
        // keeps Java's default of 0.
        values.put(COLUMN_NAME_SORT, path.sort);
        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Null when no path has this id.
     */
    public static PathModel get(String id) {
        PathModel path = null;
        // String.valueOf turns a null id into the text "null", which is matched like any other id.
        Cursor c = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_NAME_ID + " = ?", new String[]{String.valueOf(id)});
        if (c.moveToNext()) {
            path = new PathModel();
            // The id is taken from the argument rather than the cursor. Both are equal because the
            // row matched on _id.
            path.id = id;
            path.moduleId = c.getString(c.getColumnIndex(COLUMN_NAME_MODULE_ID));
            path.name = c.getString(c.getColumnIndex(COLUMN_NAME_NAME));
            path.color = c.getString(c.getColumnIndex(COLUMN_NAME_COLOR));
            path.sort = c.getInt(c.getColumnIndex(COLUMN_NAME_SORT));
        }
        // The cursor is closed whether or not a row was found.
        c.close();
        return path;
    }

    public String getColor() {
        return color;
    }
}
