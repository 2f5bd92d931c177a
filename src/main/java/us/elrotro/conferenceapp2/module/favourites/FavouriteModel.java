/*
 * Stores the pairs of user id and event id that mark an event as a favourite. create inserts a new
 * pair. get and getAll load rows through query together with their generated _id. save and delete
 * act on the row with that _id, so they need an instance loaded by get or getAll, because the
 * constructor is private.
 */
package us.elrotro.conferenceapp2.module.favourites;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;

/**
 * An event marked as favourite by a user (table favourite).
 */
public class FavouriteModel {

    public static final String TABLE_NAME = "favourite";

    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_USER_ID = "user_id";
    public static final String COLUMN_NAME_EVENT_ID = "event_id";

    private long id;
    private String userId;
    private String eventId;

    private FavouriteModel(long id, String userId, String eventId) {
        this.id = id;
        this.userId = userId;
        this.eventId = eventId;
    }

    public static void create(String userId, String eventId) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_USER_ID, userId);
        values.put(COLUMN_NAME_EVENT_ID, eventId);
        // Does not check for an existing pair. If a pair is stored twice, get returns whichever
        // row comes first.
        Database.getInstance().getDatabase().insert(TABLE_NAME, null, values);
    }

    /**
     * Null when the user has not marked this event.
     */
    public static FavouriteModel get(String userId, String eventId) {
        // The clause starts with a space because query appends it straight after the table name.
        List<FavouriteModel> favourites = query(" WHERE " + COLUMN_NAME_USER_ID + " = ? AND " + COLUMN_NAME_EVENT_ID + " = ?",
                new String[]{String.valueOf(userId), String.valueOf(eventId)});
        return favourites.isEmpty() ? null : favourites.get(0);
    }

    public static List<FavouriteModel> getAll() {
        // An empty clause with null args selects every row of the table.
        return query("", null);
    }

    private static List<FavouriteModel> query(String where, String[] args) {
        List<FavouriteModel> favourites = new ArrayList<>();
        Cursor c = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + where, args);
        while (c.moveToNext()) {
            favourites.add(new FavouriteModel(c.getLong(c.getColumnIndex(COLUMN_NAME_ID)),
                    c.getString(c.getColumnIndex(COLUMN_NAME_USER_ID)),
                    c.getString(c.getColumnIndex(COLUMN_NAME_EVENT_ID))));
        }
        c.close();
        return favourites;
    }

    public Boolean save() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_USER_ID, userId);
        values.put(COLUMN_NAME_EVENT_ID, eventId);
        // Rewrites user_id and event_id for the row with this _id, for example after setUserId. It
        // returns true when at least one row changed and false when the row no longer exists.
        return Database.getInstance().getDatabase().update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[]{String.valueOf(id)}) > 0;
    }

    public Boolean delete() {
        // Returns true when a row with this _id was removed.
        return Database.getInstance().getDatabase().delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", new String[]{String.valueOf(id)}) > 0;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
