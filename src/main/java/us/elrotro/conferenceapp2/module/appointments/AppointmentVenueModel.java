/*
 * Maps one appointment venue between Gson-exposed JSON fields and the appointment_venue SQLite
 * table, and formats its stored values for display. create writes a row through the shared
 * Database connection and then reads it back with get, so callers always receive the stored state
 * rather than the arguments they passed. Every column is held as a String, including the INTEGER
 * appointment_id. getDateTime turns the stored UTC timestamp into local time for list rows.
 */
package us.elrotro.conferenceapp2.module.appointments;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import us.elrotro.conferenceapp2.database.Database;

public class AppointmentVenueModel {
    public static final String TABLE_NAME = "appointment_venue";
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_SELECTED = "selected";
    public static final String COLUMN_NAME_ROOM = "room";
    public static final String COLUMN_NAME_DATE = "date";
    public static final String COLUMN_NAME_APPOINTMENT_ID = "appointment_id";
    public static final String COLUMN_NAME_CREATED_AT = "created_at";
    public static final String COLUMN_NAME_UPDATED_AT = "updated_at";

    /**
     * _id is a TEXT primary key, which is what lets create's CONFLICT_REPLACE treat a repeated id
     * as the same venue; appointment_id is the only column not declared TEXT.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_NAME_ID + " TEXT PRIMARY KEY, " +
                    COLUMN_NAME_SELECTED + " TEXT," +
                    COLUMN_NAME_ROOM + " TEXT," +
                    COLUMN_NAME_DATE + " TEXT," +
                    COLUMN_NAME_APPOINTMENT_ID + " INTEGER," +
                    COLUMN_NAME_CREATED_AT + " TEXT," +
                    COLUMN_NAME_UPDATED_AT + " TEXT)";

    public static final String SQL_DELETE_TABLE =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * The SerializedName values match the column names except that the JSON key id maps to the _id
     * column.
     */
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("selected")
    @Expose
    private String selected;
    @SerializedName("room")
    @Expose
    private String room;
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("appointment_id")
    @Expose
    private String appointmentId;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;

    public AppointmentVenueModel(String id,
                                 String selected,
                                 String room,
                                 String date,
                                 String appointmentId,
                                 String createdAt,
                                 String updatedAt) {
        this.id = id;
        this.selected = selected;
        this.room = room;
        this.date = date;
        this.appointmentId = appointmentId;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }


    /**
     * Upserts the venue and returns it as re-read from the table, so the result is null if no row
     * with this id can be read back.
     */
    public static AppointmentVenueModel create(String id,
                                               String selected,
                                               String room,
                                               String date,
                                               String appointmentId,
                                               String createdAt,
                                               String updatedAt) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, id);
        values.put(COLUMN_NAME_SELECTED, selected);
        values.put(COLUMN_NAME_ROOM, room);
        values.put(COLUMN_NAME_DATE, date);
        values.put(COLUMN_NAME_APPOINTMENT_ID, appointmentId);
        values.put(COLUMN_NAME_CREATED_AT, createdAt);
        values.put(COLUMN_NAME_UPDATED_AT, updatedAt);

        // CONFLICT_REPLACE: a row with the same _id is replaced as a whole, not merged.
        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);

        return get(id);
    }

    public static AppointmentVenueModel get(String id) {
        // The id is bound as a query argument rather than concatenated into the SQL text.
        Cursor cursor = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " where _id = ?", new String[]{id});
        AppointmentVenueModel venue = null;
        // Since _id is the primary key, at most one row matches; no match leaves venue null.
        while (cursor.moveToNext()) {
            String selected = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SELECTED));
            String room = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ROOM));
            String date = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DATE));
            // appointment_id is declared INTEGER but read with getString, so the model keeps it as
            // text.
            String appointmentId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_APPOINTMENT_ID));
            String createdAt = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CREATED_AT));
            String updatedAt = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_UPDATED_AT));
            venue = new AppointmentVenueModel(id, selected, room, date, appointmentId, createdAt, updatedAt);
        }

        cursor.close();

        return venue;
    }

    public String getPlaceName() {
        return room;
    }

    /**
     * Parses date as a UTC timestamp with milliseconds and a literal Z, then formats it in the
     * device zone and locale; a value ending in T14:30:00.000Z on a device two hours ahead of UTC
     * becomes the day, the month name, a comma and 16:30.
     */
    public String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat dateFormatOut = new SimpleDateFormat("dd MMMM',' HH:mm");
        dateFormatOut.setTimeZone(TimeZone.getDefault());

        Date dateFinal = null;
        // Starting from the raw string means an unparseable date is shown unchanged instead of
        // failing the row.
        String dateOutput = date;
        try {
            dateFinal = dateFormat.parse(date);
            dateOutput = dateFormatOut.format(dateFinal);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateOutput;
    }

    public String getId() {
        return id;
    }
}
