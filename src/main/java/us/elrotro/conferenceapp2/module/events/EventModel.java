/*
 * Stores timetable events in the SQLite event table and reads them back as EventModel objects.
 * create writes one row per event, and every lookup goes through the private query, which selects
 * event columns behind an optional join or filter, binds a single argument and sorts by numeric
 * start time. The Gson annotations map the JSON keys component_id and description onto moduleId
 * and note. getPlace and getPath run a fresh lookup in the place or path table on each call
 * instead of holding the linked objects.
 */
package us.elrotro.conferenceapp2.module.events;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.MainUserModel;

/**
 * One event of a timetable module, stored in the event table. start and end hold epoch
 * milliseconds as text.
 */
public class EventModel {

    public static final String TABLE_NAME = "event";

    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_MODULE_ID = "module_id";
    public static final String COLUMN_NAME_START = "start";
    public static final String COLUMN_NAME_END = "end";
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_NOTE = "note";
    public static final String COLUMN_NAME_PLACE_ID = "place_id";
    public static final String COLUMN_NAME_PATH_ID = "path_id";

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("component_id")
    @Expose
    private String moduleId;
    @SerializedName("start")
    @Expose
    private String start;
    @SerializedName("end")
    @Expose
    private String end;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("description")
    @Expose
    private String note;
    @SerializedName("place_id")
    @Expose
    private String placeId;
    @SerializedName("path_id")
    @Expose
    private String pathId;

    public EventModel(String id, String moduleId, String start, String end, String name, String note, String placeId, String pathId) {
        this.id = id;
        this.moduleId = moduleId;
        this.start = start;
        this.end = end;
        this.name = name;
        this.note = note;
        this.placeId = placeId;
        this.pathId = pathId;
    }

    /**
     * Each field passes through JSONParser.parseItem before it is stored. CONFLICT_REPLACE means a
     * second create with an existing _id overwrites that row instead of adding another.
     */
    public static void create(EventModel event) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, JSONParser.parseItem(event.id));
        values.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(event.moduleId));
        values.put(COLUMN_NAME_START, JSONParser.parseItem(event.start));
        values.put(COLUMN_NAME_END, JSONParser.parseItem(event.end));
        values.put(COLUMN_NAME_NAME, JSONParser.parseItem(event.name));
        values.put(COLUMN_NAME_NOTE, JSONParser.parseItem(event.note));
        values.put(COLUMN_NAME_PLACE_ID, JSONParser.parseItem(event.placeId));
        values.put(COLUMN_NAME_PATH_ID, JSONParser.parseItem(event.pathId));
        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static EventModel get(String id) {
        List<EventModel> events = query("WHERE event._id = ?", id);
        // Returns the first matching row, or null when no event has this id.
        return events.isEmpty() ? null : events.get(0);
    }

    public static List<EventModel> getByModuleId(String moduleId) {
        return query("WHERE event.module_id = ?", moduleId);
    }

    public static List<EventModel> getForSpeaker(String speakerId) {
        // Only events that have a speaker_event row pointing at this speaker are returned.
        return query("JOIN speaker_event ON speaker_event.event_id = event._id WHERE speaker_event.speaker_id = ?", speakerId);
    }

    /**
     * The events marked as favourite by the main user (logged in or not).
     */
    public static List<EventModel> getMyFavoritesEvents() {
        // The main user's id is read at call time, so the result follows whoever is the main user
        // at that moment.
        return query("JOIN favourite ON favourite.event_id = event._id WHERE favourite.user_id = ?", MainUserModel.getInstance().getId());
    }

    private static List<EventModel> query(String where, String arg) {
        List<EventModel> events = new ArrayList<>();
        // where is appended right after the table name, so it must start with a JOIN or WHERE
        // clause. String.valueOf turns a null arg into the text "null" rather than a null bind.
        // Casting start to INTEGER sorts "900" before "1000", where a text sort would put "1000"
        // first.
        Cursor c = Database.getInstance().getDatabase().rawQuery("SELECT event.* FROM " + TABLE_NAME + " " + where
                + " ORDER BY CAST(event.start AS INTEGER)", new String[]{String.valueOf(arg)});
        // Columns are found by name, so their order in the table does not matter. Selecting only
        // event.* keeps joined favourite or speaker_event columns out of the row, so "_id"
        // resolves to the event's id.
        while (c.moveToNext()) {
            events.add(new EventModel(c.getString(c.getColumnIndex(COLUMN_NAME_ID)),
                    c.getString(c.getColumnIndex(COLUMN_NAME_MODULE_ID)),
                    c.getString(c.getColumnIndex(COLUMN_NAME_START)),
                    c.getString(c.getColumnIndex(COLUMN_NAME_END)),
                    c.getString(c.getColumnIndex(COLUMN_NAME_NAME)),
                    c.getString(c.getColumnIndex(COLUMN_NAME_NOTE)),
                    c.getString(c.getColumnIndex(COLUMN_NAME_PLACE_ID)),
                    c.getString(c.getColumnIndex(COLUMN_NAME_PATH_ID))));
        }
        // The cursor is closed once every row has been copied.
        c.close();
        return events;
    }

    public String getId() {
        return id;
    }

    public String getModuleId() {
        return moduleId;
    }

    /**
     * start is stored as text, so it is parsed on each call. A null or non-numeric value throws
     * NumberFormatException.
     */
    public long getStart() {
        return Long.parseLong(start);
    }

    public long getEnd() {
        return Long.parseLong(end);
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    /**
     * Looks up the place table on every call and gives null when no place has placeId.
     */
    public PlaceModel getPlace() {
        return PlaceModel.get(placeId);
    }

    public PathModel getPath() {
        return PathModel.get(pathId);
    }
}
