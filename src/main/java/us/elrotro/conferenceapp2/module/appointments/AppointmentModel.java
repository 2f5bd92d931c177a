/*
 * Keeps appointments in the local appointment table and reads them back as lists. create() inserts
 * or replaces a full row, save() writes back only the status, and clear() deletes every row. The
 * three list queries share query(), which filters by user and status and sorts by created_at,
 * newest first. The related user and venue are looked up again on every getter call, not cached.
 */
package us.elrotro.conferenceapp2.module.appointments;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.module.networking.UserModel;

/**
 * An invitation between two users (table appointment). Status "sent" is an open invitation,
 * "accepted" a meeting, "declined" a refused one. appointment_venues holds the venue ids, comma
 * separated.
 */
public class AppointmentModel {
    public static final String TABLE_NAME = "appointment";
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_STATUS = "status";
    public static final String COLUMN_NAME_MESSAGE = "message";
    public static final String COLUMN_NAME_SOURCE_USER_ID = "source_user_id";
    public static final String COLUMN_NAME_TARGET_USER_ID = "target_user_id";
    public static final String COLUMN_NAME_CREATED_AT = "created_at";
    public static final String COLUMN_NAME_COMPONENT_ID = "component_id";
    public static final String COLUMN_NAME_APPOINTMENT_VENUES = "appointment_venues";

    /**
     * Only these two statuses are matched by the list queries. Rows with any other status, such as
     * a declined answer, are never returned by getAllSentToMe, getAllSentByMe or getAllMeetings.
     */
    public static final String STATUS_SENT = "sent";
    public static final String STATUS_ACCEPTED = "accepted";

    private String id;
    private String status;
    private String message;
    private String sourceUserId;
    private String targetUserId;
    /**
     * The raw comma-separated venue id text as stored; getAppointmentVenue() uses only its first
     * entry.
     */
    private String appointmentVenues;

    /**
     * created_at and component_id are not kept on the object, so query() reads only these six
     * columns.
     */
    public AppointmentModel(String id, String status, String message, String sourceUserId, String targetUserId, String appointmentVenues) {
        this.id = id;
        this.status = status;
        this.message = message;
        this.sourceUserId = sourceUserId;
        this.targetUserId = targetUserId;
        this.appointmentVenues = appointmentVenues;
    }

    /**
     * All eight columns are written, and CONFLICT_REPLACE overwrites a row with the same id.
     * query() sorts on createdAt, so its stored form decides the order of every list.
     */
    public static void create(String id, String status, String message, String sourceUserId, String targetUserId,
                              String createdAt, String componentId, String appointmentVenues) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, id);
        values.put(COLUMN_NAME_STATUS, status);
        values.put(COLUMN_NAME_MESSAGE, message);
        values.put(COLUMN_NAME_SOURCE_USER_ID, sourceUserId);
        values.put(COLUMN_NAME_TARGET_USER_ID, targetUserId);
        values.put(COLUMN_NAME_CREATED_AT, createdAt);
        values.put(COLUMN_NAME_COMPONENT_ID, componentId);
        values.put(COLUMN_NAME_APPOINTMENT_VENUES, appointmentVenues);
        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void clear() {
        Database.getInstance().getDatabase().delete(TABLE_NAME, null, null);
    }

    /**
     * Only the status column is updated, matched by id. Other changes to the object are not
     * written, and if no row has this id nothing changes.
     */
    public void save() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_STATUS, status);
        Database.getInstance().getDatabase().update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[]{id});
    }

    /**
     * Open invitations received: the target is this user and the status is still sent.
     * getAllSentByMe below matches the source instead.
     */
    public static List<AppointmentModel> getAllSentToMe(String myUserId) {
        return query(COLUMN_NAME_TARGET_USER_ID + " = ? AND " + COLUMN_NAME_STATUS + " = ?", new String[]{myUserId, STATUS_SENT});
    }

    public static List<AppointmentModel> getAllSentByMe(String myUserId) {
        return query(COLUMN_NAME_SOURCE_USER_ID + " = ? AND " + COLUMN_NAME_STATUS + " = ?", new String[]{myUserId, STATUS_SENT});
    }

    /**
     * Accepted appointments of every user; unlike the two lists above, there is no user filter.
     */
    public static List<AppointmentModel> getAllMeetings() {
        return query(COLUMN_NAME_STATUS + " = ?", new String[]{STATUS_ACCEPTED});
    }

    private static List<AppointmentModel> query(String where, String[] args) {
        List<AppointmentModel> list = new ArrayList<>();
        // The where text and its placeholders come only from the three public queries; args fills
        // the ? marks in order.
        Cursor c = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + where
                + " ORDER BY " + COLUMN_NAME_CREATED_AT + " DESC", args);
        while (c.moveToNext()) {
            list.add(new AppointmentModel(c.getString(c.getColumnIndex(COLUMN_NAME_ID)),
                    c.getString(c.getColumnIndex(COLUMN_NAME_STATUS)),
                    c.getString(c.getColumnIndex(COLUMN_NAME_MESSAGE)),
                    c.getString(c.getColumnIndex(COLUMN_NAME_SOURCE_USER_ID)),
                    c.getString(c.getColumnIndex(COLUMN_NAME_TARGET_USER_ID)),
                    c.getString(c.getColumnIndex(COLUMN_NAME_APPOINTMENT_VENUES))));
        }
        c.close();
        return list;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public UserModel getSourceUser() {
        return UserModel.get(sourceUserId);
    }

    public UserModel getTargetUser() {
        return UserModel.get(targetUserId);
    }

    public AppointmentVenueModel getAppointmentVenue() {
        // Takes the text before the first comma: "12,15" looks up venue "12", a value without a
        // comma is used whole, and an empty value looks up "". appointmentVenues must be non-null.
        return AppointmentVenueModel.get(appointmentVenues.split(",")[0]);
    }
}
