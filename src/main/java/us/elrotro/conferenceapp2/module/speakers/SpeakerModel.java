/*
 * Maps conference speakers between JSON (through Gson annotations on the fields), the local SQLite
 * table speaker, and in-memory SpeakerModel objects. Static methods use the shared connection from
 * Database.getInstance().getDatabase() to insert-or-replace, delete and query rows, building a
 * model from each cursor row. The instance methods save and update write a model's values back to
 * the row with its id. compare and update pass an incoming speaker's values through
 * JSONParser.parseItem and check them against this model's values, so a sync can detect changes
 * and write only the changed columns. The color-aware queries join speaker_event, event and path
 * to give each speaker the color of the path that one of its events belongs to.
 */
package us.elrotro.conferenceapp2.module.speakers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.AttributeModel;
import us.elrotro.conferenceapp2.module.events.EventModel;
import us.elrotro.conferenceapp2.module.events.SpeakerEventModel;

/**
 * Model for Speaker data.
 */
public class SpeakerModel {

    //region Database
    public static final String TABLE_NAME = "speaker";
    /**
     * Table name with a trailing dot, prepended to column names to qualify them in the join
     * queries; for example "speaker." + "_id" gives speaker._id, which is needed because event and
     * path also have an _id column.
     */
    public static final String TABLE_NAME_RECALL = "speaker.";
    /**
     * Prefix for result aliases in the join queries, so each selected speaker column gets its own
     * name for the cursor to look up; with COLUMN_NAME_ID it yields speaker__id, with two
     * underscores, and readers must build the same alias to find the column.
     */
    public static final String TABLE_NAME_PREFIX = "speaker_";

    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_NAME = "name";
    /**
     * Holds the note field, whose JSON key is description, under the stored column name rote; raw
     * SQL must use this string value.
     */
    public static final String COLUMN_NAME_NOTE = "rote";
    public static final String COLUMN_NAME_ROLE = "role";
    public static final String COLUMN_NAME_ORGANIZATION = "organization";
    public static final String COLUMN_NAME_PHOTO_URL = "photo_url";
    public static final String COLUMN_NAME_PHOTO_THUMB_URL = "photo_thumb_url";
    public static final String COLUMN_NAME_MODULE_ID = "module_id";
    public static final String COLUMN_NAME_SORT = "sort";

    /**
     * The _id column is a TEXT primary key, so there is at most one row per id; create relies on
     * this when replacing and get relies on it when reading a single row. color and attributes
     * have no column and are never stored, and module_id is declared as a foreign key to
     * module._id.
     */
    public static final String SQL_CREATE_TABLE
            = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " ("
            + COLUMN_NAME_ID + " TEXT PRIMARY KEY,"
            + COLUMN_NAME_MODULE_ID + " TEXT,"
            + COLUMN_NAME_NAME + " TEXT,"
            + COLUMN_NAME_NOTE + " TEXT,"
            + COLUMN_NAME_ROLE + " TEXT,"
            + COLUMN_NAME_ORGANIZATION + " TEXT,"
            + COLUMN_NAME_PHOTO_URL + " TEXT,"
            + COLUMN_NAME_SORT + " INTEGER,"
            + COLUMN_NAME_PHOTO_THUMB_URL + " TEXT,"
            + "FOREIGN KEY(" + COLUMN_NAME_MODULE_ID + ") REFERENCES module(_id)"
            + ")";

    /**
     * Drops the table along with every stored speaker; IF EXISTS keeps the statement from failing
     * when the table is absent.
     */
    public static final String SQL_DELETE_TABLE =
            "DROP TABLE IF EXISTS " + TABLE_NAME;
    //endregion

    //region Attributes
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("component_id")
    @Expose
    private String moduleId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("description")
    @Expose
    private String note;
    @SerializedName("position")
    @Expose
    private String role;
    @SerializedName("organization")
    @Expose
    private String organization;
    @SerializedName("photo_url")
    @Expose
    private String photoUrl;
    @SerializedName("photo_thumb_url")
    @Expose
    private String photoThumbUrl;
    /**
     * A primitive int, so a speaker without a sort value holds 0; it is stored as INTEGER and is
     * the first ordering key in getAllWithColor.
     */
    @SerializedName("sort")
    @Expose
    private int sort;
    /**
     * Comes only from JSON or setAttributes; no column holds it, so models loaded from the
     * database have it null.
     */
    @SerializedName("attributes")
    @Expose
    private List<AttributeModel> attributes;

    /**
     * Display color taken from a joined path row. It is set only by the ten-argument constructor
     * and setColor, and is null on models from get, getAll, getAllAsMap, getByModuleId,
     * getAllForEvent(String) and both create methods.
     */
    private String color;
    //endregion

    public SpeakerModel(String id, String moduleId, String name, String note,
                        String role, String organization, String photoUrl, String photoThumbUrl, int sort) {
        // Leaves color null and attributes unset; the plain single-table reads build models with
        // this constructor.
        this.id = id;
        this.moduleId = moduleId;
        this.name = name;
        this.note = note;
        this.role = role;
        this.organization = organization;
        this.photoUrl = photoUrl;
        this.photoThumbUrl = photoThumbUrl;
        this.sort = sort;
    }

    public SpeakerModel(String id, String moduleId, String name, String note,
                        String role, String organization, String photoUrl, String photoThumbUrl, String color,int sort) {
        // Same as the constructor above but also takes color; the color queries use it, and
        // getWithColor passes 0 for sort because its query does not select that column.
        this.id = id;
        this.moduleId = moduleId;
        this.name = name;
        this.note = note;
        this.role = role;
        this.organization = organization;
        this.photoUrl = photoUrl;
        this.photoThumbUrl = photoThumbUrl;
        this.color = color;
        this.sort = sort;
    }

    //region DB Access
    public static SpeakerModel create(String id, String moduleId, String name, String note,
                                      String role, String organization, String photoUrl, String photoThumbUrl, int sort) {

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        // Every column is written, _id included, so with CONFLICT_REPLACE an existing row with
        // this id is deleted and replaced in full rather than merged.
        values.put(COLUMN_NAME_ID, id);
        values.put(COLUMN_NAME_MODULE_ID, moduleId);
        values.put(COLUMN_NAME_NAME, name);
        values.put(COLUMN_NAME_NOTE, note);
        values.put(COLUMN_NAME_ROLE, role);
        values.put(COLUMN_NAME_ORGANIZATION, organization);
        values.put(COLUMN_NAME_PHOTO_URL, photoUrl);
        values.put(COLUMN_NAME_PHOTO_THUMB_URL, photoThumbUrl);
        values.put(COLUMN_NAME_SORT, sort);

        // insertWithOnConflict returns -1 on failure rather than throwing; the result is not
        // checked, and the row is read back instead.
        Database.getInstance().getDatabase().insertWithOnConflict(
                TABLE_NAME,
                null,
                values, SQLiteDatabase.CONFLICT_REPLACE
        );

        // Reads the stored row back, so the returned model reflects what the table now holds, with
        // color null; it is null when no row with this id exists.
        return get(id);
    }

    public static SpeakerModel create(SpeakerModel speaker) {

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        // Each string passes through JSONParser.parseItem before it is stored, the same conversion
        // that compare and update apply, so stored values and later comparisons match; sort is
        // stored as is.
        values.put(COLUMN_NAME_ID, JSONParser.parseItem(speaker.getId()));
        values.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(speaker.getModuleId()));
        values.put(COLUMN_NAME_NAME, JSONParser.parseItem(speaker.getName()));
        values.put(COLUMN_NAME_NOTE, JSONParser.parseItem(speaker.getNote()));
        values.put(COLUMN_NAME_ROLE, JSONParser.parseItem(speaker.getRole()));
        values.put(COLUMN_NAME_ORGANIZATION, JSONParser.parseItem(speaker.getOrganization()));
        values.put(COLUMN_NAME_PHOTO_URL, JSONParser.parseItem(speaker.getPhotoUrl()));
        values.put(COLUMN_NAME_PHOTO_THUMB_URL, JSONParser.parseItem(speaker.getPhotoThumbUrl()));
        values.put(COLUMN_NAME_SORT, speaker.getSort());

        // As in the other create, a row with the same _id is replaced in full.
        Database.getInstance().getDatabase().insertWithOnConflict(
                TABLE_NAME,
                null,
                values, SQLiteDatabase.CONFLICT_REPLACE
        );

        return get(speaker.getId());
    }

    /**
     * Returns true when at least one row was removed; since _id is the primary key, that is at
     * most one row, and an unknown id returns false.
     */
    public static Boolean delete(String id) {
        // Define 'where' part of query.
        String selection = COLUMN_NAME_ID + " = ?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = {String.valueOf(id)};
        // Issue SQL statement.
        return Database.getInstance().getDatabase().delete(TABLE_NAME, selection, selectionArgs) > 0;
    }

    /**
     * Field-by-field equality against an incoming speaker. It calls equals on this model's values,
     * so every string field here must be non-null; id and color are not compared. update uses the
     * same per-field checks to pick the changed columns.
     */
    public boolean compare(SpeakerModel speaker) {
        return moduleId.equals(JSONParser.parseItem(speaker.getModuleId()))
                && name.equals(JSONParser.parseItem(speaker.getName()))
                && note.equals(JSONParser.parseItem(speaker.getNote()))
                && role.equals(JSONParser.parseItem(speaker.getRole()))
                && organization.equals(JSONParser.parseItem(speaker.getOrganization()))
                && photoUrl.equals(JSONParser.parseItem(speaker.getPhotoUrl()))
                && photoThumbUrl.equals(JSONParser.parseItem(speaker.getPhotoThumbUrl()))
                && sort == speaker.getSort();
    }

    /**
     * Save model
     *
     * @return true when successfully saved
     */
    public Boolean save() {
        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        // Every column except _id is written from this model, so any field set to null clears its
        // column; color and attributes are not stored.
        values.put(COLUMN_NAME_MODULE_ID, this.moduleId);
        values.put(COLUMN_NAME_NAME, this.name);
        values.put(COLUMN_NAME_NOTE, this.note);
        values.put(COLUMN_NAME_ROLE, this.role);
        values.put(COLUMN_NAME_ORGANIZATION, this.organization);
        values.put(COLUMN_NAME_PHOTO_URL, this.photoUrl);
        values.put(COLUMN_NAME_PHOTO_THUMB_URL, this.photoThumbUrl);
        values.put(COLUMN_NAME_SORT, this.sort);

        // Define 'where' part of query.
        String selection = COLUMN_NAME_ID + " = ?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = {String.valueOf(this.id)};

        // Only changes an existing row: it returns false when no row has this id and never
        // inserts. A null id becomes the text "null" through String.valueOf and matches nothing.
        return Database.getInstance().getDatabase().update(TABLE_NAME, values, selection, selectionArgs) > 0;
    }

    /**
     * Update model
     *
     * @param speaker cache Model where caches model replace this
     * @return true when successfully saved
     */
    public Boolean update(SpeakerModel speaker) {
        // Starts empty and gains only the columns whose incoming value differs; for example, if
        // only the name changed, the UPDATE sets only name. This model's own fields stay
        // unchanged, and only the table row is written.
        ContentValues values = new ContentValues();
        // Each test calls equals on this model's field, so those fields must be non-null; the
        // incoming value is passed through JSONParser.parseItem both for the comparison and for
        // the stored value.
        if (!this.moduleId.equals(JSONParser.parseItem(speaker.getModuleId()))) {
            values.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(speaker.getModuleId()));
        }
        if (!this.name.equals(JSONParser.parseItem(speaker.getName()))) {
            values.put(COLUMN_NAME_NAME, JSONParser.parseItem(speaker.getName()));
        }
        if (!this.note.equals(JSONParser.parseItem(speaker.getNote()))) {
            values.put(COLUMN_NAME_NOTE, JSONParser.parseItem(speaker.getNote()));
        }
        if (!this.role.equals(JSONParser.parseItem(speaker.getRole()))) {
            values.put(COLUMN_NAME_ROLE, JSONParser.parseItem(speaker.getRole()));
        }
        if (!this.organization.equals(JSONParser.parseItem(speaker.getOrganization()))) {
            values.put(COLUMN_NAME_ORGANIZATION, JSONParser.parseItem(speaker.getOrganization()));
        }
        if (!this.photoUrl.equals(JSONParser.parseItem(speaker.getPhotoUrl()))) {
            values.put(COLUMN_NAME_PHOTO_URL, JSONParser.parseItem(speaker.getPhotoUrl()));
        }
        if (!this.photoThumbUrl.equals(JSONParser.parseItem(speaker.getPhotoThumbUrl()))) {
            values.put(COLUMN_NAME_PHOTO_THUMB_URL, JSONParser.parseItem(speaker.getPhotoThumbUrl()));
        }
        if (this.sort != speaker.getSort()) {
            values.put(COLUMN_NAME_SORT, speaker.getSort());
        }

        // Define 'where' part of query.
        String selection = COLUMN_NAME_ID + " = ?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = {String.valueOf(this.id)};

        // When nothing differs, values stays empty, and Android's SQLiteDatabase.update rejects
        // empty values with an IllegalArgumentException; this call therefore writes only in the
        // case where compare would return false.
        return Database.getInstance().getDatabase().update(TABLE_NAME, values, selection, selectionArgs) > 0;
    }

    /**
     * Looks up one row by _id, with id bound as a query parameter rather than spliced into the
     * SQL.
     */
    public static SpeakerModel get(String id) {
        SpeakerModel tempSpeaker = null;

        Cursor c = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_ID + " = ?", new String[]{id});

        // The primary key allows at most one match, so the loop runs zero times or once; with no
        // match, null is returned.
        while (c.moveToNext()) {

            String modId = c.getString(c.getColumnIndex(COLUMN_NAME_MODULE_ID));
            String name = c.getString(c.getColumnIndex(COLUMN_NAME_NAME));
            String note = c.getString(c.getColumnIndex(COLUMN_NAME_NOTE));
            String role = c.getString(c.getColumnIndex(COLUMN_NAME_ROLE));
            String organization = c.getString(c.getColumnIndex(COLUMN_NAME_ORGANIZATION));
            String photoUrl = c.getString(c.getColumnIndex(COLUMN_NAME_PHOTO_URL));
            String photoThumbUrl = c.getString(c.getColumnIndex(COLUMN_NAME_PHOTO_THUMB_URL));
            int sort = c.getInt(c.getColumnIndex(COLUMN_NAME_SORT));

            // Uses the id argument rather than reading _id from the cursor; the WHERE clause makes
            // the two equal.
            tempSpeaker = new SpeakerModel(id, modId, name, note, role, organization, photoUrl, photoThumbUrl,sort);

        }

        // Closes the cursor once its rows are read, so the query's resources are released before
        // returning.
        c.close();

        return tempSpeaker;
    }

    /**
     * Inner joins through speaker_event, event and path, so a speaker with no event, or whose
     * events match no path, yields no row, and the method returns null.
     */
    public static SpeakerModel getWithColor(String id) {
        SpeakerModel tempSpeaker = null;

        // ORDER BY event.start with LIMIT 1 keeps only the row for the speaker's earliest-starting
        // event, so the color is that event's path color. A null path color is returned as is,
        // with no fallback.
        Cursor c = Database.getInstance().getDatabase().rawQuery("" +
                "SELECT " + TABLE_NAME_RECALL + COLUMN_NAME_ID + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_ID + ", "
                + TABLE_NAME_RECALL + COLUMN_NAME_MODULE_ID + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_MODULE_ID + ", "
                + TABLE_NAME_RECALL + COLUMN_NAME_NAME + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_NAME + ", "
                + TABLE_NAME_RECALL + COLUMN_NAME_NOTE + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_NOTE + ", "
                + TABLE_NAME_RECALL + COLUMN_NAME_ORGANIZATION + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_ORGANIZATION + ", "
                + TABLE_NAME_RECALL + COLUMN_NAME_PHOTO_THUMB_URL + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_PHOTO_THUMB_URL + ", "
                + TABLE_NAME_RECALL + COLUMN_NAME_PHOTO_URL + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_PHOTO_URL + ", "
                + TABLE_NAME_RECALL + COLUMN_NAME_ROLE + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_ROLE + ", "
                + "path.color AS path_color "
                + "FROM " + TABLE_NAME + " "
                + "JOIN speaker_event ON " + TABLE_NAME_RECALL + COLUMN_NAME_ID + " = speaker_event.speaker_id "
                + "JOIN event ON speaker_event.event_id = event._id "
                + "JOIN path ON event.path_id = path._id "
                + "WHERE " + TABLE_NAME_RECALL + COLUMN_NAME_ID + " = ?" + " "
                + "ORDER BY event.start "
                + "LIMIT 1",
                new String[]{id});

        // LIMIT 1 means this loop runs at most once.
        while (c.moveToNext()) {

            String modId = c.getString(c.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_MODULE_ID));
            String name = c.getString(c.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_NAME));
            String note = c.getString(c.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_NOTE));
            String role = c.getString(c.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_ROLE));
            String organization = c.getString(c.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_ORGANIZATION));
            String photoUrl = c.getString(c.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_PHOTO_URL));
            String photoThumbUrl = c.getString(c.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_PHOTO_THUMB_URL));
            String color = c.getString(c.getColumnIndex("path_color"));

            tempSpeaker = new SpeakerModel(id, modId, name, note, role, organization, photoUrl, photoThumbUrl, color,0);

        }

        c.close();

        return tempSpeaker;
    }

    /**
     * Reads every speaker across all modules with no ORDER BY, so the list order is whatever
     * SQLite returns; colors stay null.
     */
    public static List<SpeakerModel> getAll() {

        List<SpeakerModel> speakerList = new ArrayList<>();

        Cursor c = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME, null);

        while (c.moveToNext()) {

            String moduleId = c.getString(c.getColumnIndex(COLUMN_NAME_MODULE_ID));
            String name = c.getString(c.getColumnIndex(COLUMN_NAME_NAME));
            String note = c.getString(c.getColumnIndex(COLUMN_NAME_NOTE));
            String role = c.getString(c.getColumnIndex(COLUMN_NAME_ROLE));
            String organization = c.getString(c.getColumnIndex(COLUMN_NAME_ORGANIZATION));
            String photoUrl = c.getString(c.getColumnIndex(COLUMN_NAME_PHOTO_URL));
            String id = c.getString(c.getColumnIndex(COLUMN_NAME_ID));
            String photoThumbUrl = c.getString(c.getColumnIndex(COLUMN_NAME_PHOTO_THUMB_URL));
            int sort = c.getInt(c.getColumnIndex(COLUMN_NAME_SORT));

            SpeakerModel speaker = new SpeakerModel(id, moduleId, name, note, role, organization, photoUrl, photoThumbUrl, sort);
            speakerList.add(speaker);

        }

        c.close();

        return speakerList;
    }

    /**
     * Keys the map by _id; because the primary key is unique, every row gets its own entry and
     * none overwrites another.
     */
    public static HashMap<String, SpeakerModel> getAllAsMap() {

        HashMap<String, SpeakerModel> speakerList = new HashMap<>();

        Cursor c = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME, null);

        while (c.moveToNext()) {

            String moduleId = c.getString(c.getColumnIndex(COLUMN_NAME_MODULE_ID));
            String name = c.getString(c.getColumnIndex(COLUMN_NAME_NAME));
            String note = c.getString(c.getColumnIndex(COLUMN_NAME_NOTE));
            String role = c.getString(c.getColumnIndex(COLUMN_NAME_ROLE));
            String organization = c.getString(c.getColumnIndex(COLUMN_NAME_ORGANIZATION));
            String photoUrl = c.getString(c.getColumnIndex(COLUMN_NAME_PHOTO_URL));
            String id = c.getString(c.getColumnIndex(COLUMN_NAME_ID));
            String photoThumbUrl = c.getString(c.getColumnIndex(COLUMN_NAME_PHOTO_THUMB_URL));
            int sort = c.getInt(c.getColumnIndex(COLUMN_NAME_SORT));

            SpeakerModel speaker = new SpeakerModel(id, moduleId, name, note, role, organization, photoUrl, photoThumbUrl,sort);
            speakerList.put(id, speaker);

        }

        c.close();

        return speakerList;
    }

    /**
     * Lists the speakers of one module, each with a path color, ordered by sort, then name, then
     * event start.
     */
    public static List<SpeakerModel> getAllWithColor(String moduleId) {

        List<SpeakerModel> speakerList = new ArrayList<>();

        // The LEFT OUTER JOINs keep speakers that have no event or path, leaving path_color null
        // for them. GROUP BY name and _id then collapses each speaker's joined rows into one, so a
        // speaker with three events still appears once; its color comes from one of those joined
        // rows.
        Cursor c = Database.getInstance().getDatabase().rawQuery("" +
                "SELECT " + TABLE_NAME_RECALL + COLUMN_NAME_ID + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_ID + ", "
                + TABLE_NAME_RECALL + COLUMN_NAME_MODULE_ID + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_MODULE_ID + ", "
                + TABLE_NAME_RECALL + COLUMN_NAME_NAME + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_NAME + ", "
                + TABLE_NAME_RECALL + COLUMN_NAME_NOTE + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_NOTE + ", "
                + TABLE_NAME_RECALL + COLUMN_NAME_ORGANIZATION + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_ORGANIZATION + ", "
                + TABLE_NAME_RECALL + COLUMN_NAME_PHOTO_THUMB_URL + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_PHOTO_THUMB_URL + ", "
                + TABLE_NAME_RECALL + COLUMN_NAME_SORT + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_SORT + ", "
                + TABLE_NAME_RECALL + COLUMN_NAME_PHOTO_URL + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_PHOTO_URL + ", "
                + TABLE_NAME_RECALL + COLUMN_NAME_ROLE + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_ROLE + ", "
                + "path.color AS path_color "
                + "FROM " + TABLE_NAME + " "
                + "LEFT OUTER JOIN speaker_event ON " + TABLE_NAME_RECALL + COLUMN_NAME_ID + " = speaker_event.speaker_id "
                + "LEFT OUTER JOIN event ON speaker_event.event_id = event._id "
                + "LEFT OUTER JOIN path ON event.path_id = path._id "
                + "WHERE " + TABLE_NAME_RECALL + COLUMN_NAME_MODULE_ID + " = ? "
                + "GROUP BY " + TABLE_NAME_RECALL + COLUMN_NAME_NAME + ", " + TABLE_NAME_RECALL + COLUMN_NAME_ID + " "
                + "ORDER BY " + TABLE_NAME_RECALL + COLUMN_NAME_SORT  + ", " + TABLE_NAME_RECALL + COLUMN_NAME_NAME + ", event.start",
                new String[]{moduleId});

        while (c.moveToNext()) {

            String id = c.getString(c.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_ID));
            String name = c.getString(c.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_NAME));
            String note = c.getString(c.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_NOTE));
            String role = c.getString(c.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_ROLE));
            String organization = c.getString(c.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_ORGANIZATION));
            String photoUrl = c.getString(c.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_PHOTO_URL));
            String photoThumbUrl = c.getString(c.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_PHOTO_THUMB_URL));
            String color = c.getString(c.getColumnIndex("path_color"));
            int sort = c.getInt(c.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_SORT));

            // Fallback color for speakers without a joined path color, whether the value is null
            // (no event or path) or an empty string.
            if (color == null || color.equals("")) {
                color = "#9ba7ad";
            }

            // moduleId comes from the argument, which every returned row matches through the WHERE
            // clause; the selected module column is not read.
            SpeakerModel speaker = new SpeakerModel(id, moduleId, name, note, role, organization, photoUrl, photoThumbUrl, color,sort);
            speakerList.add(speaker);

        }

        c.close();

        return speakerList;
    }

    /**
     * Get all rows filtered by module id from model table.
     * Querying from database table is performed.
     *
     * @param moduleId as a filter
     * @return list of models
     */
    public static List<SpeakerModel> getByModuleId(String moduleId) {
        // Plain filtered read with no join and no ORDER BY; color stays null, and moduleId is the
        // argument, which equals each row's value.
        List<SpeakerModel> speakerList = new ArrayList<>();
        Cursor c = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_MODULE_ID + "= ?", new String[]{moduleId});
        while (c.moveToNext()) {
            String name = c.getString(c.getColumnIndex(COLUMN_NAME_NAME));
            String note = c.getString(c.getColumnIndex(COLUMN_NAME_NOTE));
            String role = c.getString(c.getColumnIndex(COLUMN_NAME_ROLE));
            String organization = c.getString(c.getColumnIndex(COLUMN_NAME_ORGANIZATION));
            String photoUrl = c.getString(c.getColumnIndex(COLUMN_NAME_PHOTO_URL));
            String id = c.getString(c.getColumnIndex(COLUMN_NAME_ID));
            String photoThumbUrl = c.getString(c.getColumnIndex(COLUMN_NAME_PHOTO_THUMB_URL));
            int sort = c.getInt(c.getColumnIndex(COLUMN_NAME_SORT));
            speakerList.add(new SpeakerModel(id, moduleId, name, note, role, organization, photoUrl, photoThumbUrl,sort));
        }
        c.close();
        return speakerList;
    }

    /**
     * query is inserted verbatim inside IN (...), so the caller must supply a valid SQL list of
     * quoted ids or a subquery; for example 'a','b' gives _id IN ('a','b'). Returns true when any
     * row was deleted.
     */
    public static Boolean clear(String query) {
        // Define 'where' part of query.
        String selection = COLUMN_NAME_ID + " IN (" + query + ")";
        // Issue SQL statement.
        return Database.getInstance().getDatabase().delete(TABLE_NAME, selection, null) > 0;
    }

    /**
     * Loads the given speakers with path colors, one entry per speaker, ordered by earliest event
     * start and then by name. A null or empty list returns an empty list without querying.
     */
    public static List<SpeakerModel> getAllForEvent(List<String> speakerIds) {

        List<SpeakerModel> speakers = new ArrayList<>();
        HashMap<String, SpeakerModel> sps = new HashMap<>();

        if (speakerIds != null) {
            StringBuilder query = new StringBuilder();

            if (speakerIds.size() >= 1) {
                // Builds the IN list: each id is quoted and escaped by
                // DatabaseUtils.sqlEscapeString and joined with commas, and the last id is
                // appended after the loop so it has no trailing comma; for example [a, b] gives
                // 'a','b'.
                for (int i = 0; i < speakerIds.size() - 1; i++) {
                    query.append(DatabaseUtils.sqlEscapeString(String.valueOf(speakerIds.get(i))));
                    query.append(",");
                }

                query.append(DatabaseUtils.sqlEscapeString(String.valueOf(speakerIds.get(speakerIds.size() - 1))));

                SpeakerModel lastSpeaker = null;

                // The LEFT OUTER JOINs keep speakers that have no events. A speaker with several
                // events yields one row per event, all sorted by event.start, so the duplicates
                // are dropped while reading.
                Cursor c = Database.getInstance().getDatabase().rawQuery("" +
                                "SELECT "
                                + TABLE_NAME_RECALL + COLUMN_NAME_ID + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_ID + ", "
                                + TABLE_NAME_RECALL + COLUMN_NAME_MODULE_ID + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_MODULE_ID + ", "
                                + TABLE_NAME_RECALL + COLUMN_NAME_NAME + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_NAME + ", "
                                + TABLE_NAME_RECALL + COLUMN_NAME_NOTE + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_NOTE + ", "
                                + TABLE_NAME_RECALL + COLUMN_NAME_ORGANIZATION + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_ORGANIZATION + ", "
                                + TABLE_NAME_RECALL + COLUMN_NAME_PHOTO_THUMB_URL + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_PHOTO_THUMB_URL + ", "
                                + TABLE_NAME_RECALL + COLUMN_NAME_SORT + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_SORT + ", "

                                + TABLE_NAME_RECALL + COLUMN_NAME_PHOTO_URL + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_PHOTO_URL + ", "
                                + TABLE_NAME_RECALL + COLUMN_NAME_ROLE + " AS " + TABLE_NAME_PREFIX + COLUMN_NAME_ROLE + ", "
                                + "path.color AS path_color "
                                + "FROM " + TABLE_NAME + " "
                                + "LEFT OUTER JOIN speaker_event ON " + TABLE_NAME_RECALL + COLUMN_NAME_ID + " = speaker_event.speaker_id "
                                + "LEFT OUTER JOIN event ON speaker_event.event_id = event._id "
                                + "LEFT OUTER JOIN path ON event.path_id = path._id "
                                + "WHERE " + TABLE_NAME_RECALL + COLUMN_NAME_ID + " in (" + query.toString() + ") "
                                + "ORDER BY event.start, " + TABLE_NAME_RECALL + COLUMN_NAME_NAME,
                        null);

                while (c.moveToNext()) {

                    String id = c.getString(c.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_ID));
                    String name = c.getString(c.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_NAME));
                    String note = c.getString(c.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_NOTE));
                    String moduleId = c.getString(c.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_MODULE_ID));
                    String role = c.getString(c.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_ROLE));
                    String organization = c.getString(c.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_ORGANIZATION));
                    String photoUrl = c.getString(c.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_PHOTO_URL));
                    String photoThumbUrl = c.getString(c.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_PHOTO_THUMB_URL));
                    String color = c.getString(c.getColumnIndex("path_color"));
                    int sort = c.getInt(c.getColumnIndex(TABLE_NAME_PREFIX + COLUMN_NAME_SORT));

                    // Same fallback as in getAllWithColor when the joined path color is null or
                    // empty.
                    if (color == null || color.equals("")) {
                        color = "#9ba7ad";
                    }

                    SpeakerModel speaker = new SpeakerModel(id, moduleId, name, note, role, organization, photoUrl, photoThumbUrl, color,sort);

                    // Keep only the first row per speaker (earliest event)
                    if (lastSpeaker == null) {
                        speakers.add(speaker);
                        sps.put(id, speaker);
                        lastSpeaker = speaker;
                    } else {
                        // sps records the ids already added, so a later row for the same speaker,
                        // which belongs to a later event, is skipped, and the speaker keeps the
                        // color from its first row.
                        if (sps.get(id) == null) {
                            speakers.add(speaker);
                            sps.put(id, speaker);
                            lastSpeaker = speaker;
                        }
                    }

                }

                c.close();

            }

        }

        return speakers;
    }

    /**
     * Gets the speaker ids linked to eventId from SpeakerEventModel, then loads those rows without
     * colors; an id with no speaker row is simply absent from the result.
     */
    public static List<SpeakerModel> getAllForEvent(String eventId) {

        List<SpeakerModel> speakers = new ArrayList<>();

        List<String> speakerIds = SpeakerEventModel.getSpeakerIdsForEvent(eventId);
        StringBuilder query = new StringBuilder();
        // An empty id list returns an empty list without querying.
        if (speakerIds.size() >= 1) {
            for (int i = 0; i < speakerIds.size() - 1; i++) {
                query.append(DatabaseUtils.sqlEscapeString(String.valueOf(speakerIds.get(i))));
                query.append(",");
            }
            query.append(DatabaseUtils.sqlEscapeString(String.valueOf(speakerIds.get(speakerIds.size() - 1))));
            // There is no ORDER BY, so the result follows SQLite's order rather than the order of
            // speakerIds; duplicate ids in the list still give one model each, because _id is
            // unique.
            Cursor c = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_ID + " in (" + query.toString() + ")", null);
            while (c.moveToNext()) {

                String moduleId = c.getString(c.getColumnIndex(COLUMN_NAME_MODULE_ID));
                String name = c.getString(c.getColumnIndex(COLUMN_NAME_NAME));
                String note = c.getString(c.getColumnIndex(COLUMN_NAME_NOTE));
                String role = c.getString(c.getColumnIndex(COLUMN_NAME_ROLE));
                String organization = c.getString(c.getColumnIndex(COLUMN_NAME_ORGANIZATION));
                String photoUrl = c.getString(c.getColumnIndex(COLUMN_NAME_PHOTO_URL));
                String id = c.getString(c.getColumnIndex(COLUMN_NAME_ID));
                String photoThumbUrl = c.getString(c.getColumnIndex(COLUMN_NAME_PHOTO_THUMB_URL));
                int sort = c.getInt(c.getColumnIndex(COLUMN_NAME_SORT));

                SpeakerModel speaker = new SpeakerModel(id, moduleId, name, note, role, organization, photoUrl, photoThumbUrl,sort);
                speakers.add(speaker);

            }
            c.close();
        }
        return speakers;
    }

    //endregion

    //region Relationships
    public List<EventModel> getEvents() {
        // Delegates to EventModel.getForSpeaker with this model's id; nothing is cached on the
        // model.
        return EventModel.getForSpeaker(this.id);
    }
    //endregion

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getId() {
        return id;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * Changing id retargets save and update, which find their row by this.id.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getPhotoThumbUrl() {
        return photoThumbUrl;
    }

    public void setPhotoThumbUrl(String photoThumbUrl) {
        this.photoThumbUrl = photoThumbUrl;
    }

    /**
     * Null unless the model came from a color query or setColor was called; the list color queries
     * substitute a fallback for a missing color, but getWithColor does not.
     */
    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Returns 0 for models from getWithColor, whose query does not read the sort column.
     */
    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * Null for models loaded from the database, since no query fills this field.
     */
    public List<AttributeModel> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<AttributeModel> attributes) {
        this.attributes = attributes;
    }
}
