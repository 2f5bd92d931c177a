/*
 * Writes event places to the place table and reads them back by id. create replaces any row with
 * the same _id. get builds a PlaceModel from the matching row, and only the name is exposed, for
 * example to callers of EventModel.getPlace.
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
 * A room or stage where events take place, stored in the place table.
 */
public class PlaceModel {

    public static final String TABLE_NAME = "place";

    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_MODULE_ID = "module_id";
    public static final String COLUMN_NAME_NAME = "name";

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("component_id")
    @Expose
    private String moduleId;
    @SerializedName("name")
    @Expose
    private String name;

    public static void create(PlaceModel place) {
        ContentValues values = new ContentValues();
        // Every column passes through JSONParser.parseItem before it is stored, as in the other
        // timetable models.
        values.put(COLUMN_NAME_ID, JSONParser.parseItem(place.id));
        values.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(place.moduleId));
        values.put(COLUMN_NAME_NAME, JSONParser.parseItem(place.name));
        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Null when no place has this id.
     */
    public static PlaceModel get(String id) {
        PlaceModel place = null;
        // A null id becomes the text "null" through String.valueOf and is looked up as such.
        Cursor c = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_NAME_ID + " = ?", new String[]{String.valueOf(id)});
        if (c.moveToNext()) {
            place = new PlaceModel();
            // id comes from the argument, which equals the matched row's _id.
            place.id = id;
            place.moduleId = c.getString(c.getColumnIndex(COLUMN_NAME_MODULE_ID));
            place.name = c.getString(c.getColumnIndex(COLUMN_NAME_NAME));
        }
        // The cursor is closed whether or not a row matched, and place stays null when none did.
        c.close();
        return place;
    }

    public String getName() {
        return name;
    }
}
