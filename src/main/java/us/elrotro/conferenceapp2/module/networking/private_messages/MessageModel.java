/*
 * Maps a private message between Gson fields and the message table. create writes one, getLast
 * reads the newest text exchanged with a user, and hasUnread checks for any unread message to a
 * user. The read flag is stored as 1 or 0, which the read = 0 test in hasUnread depends on.
 */
package us.elrotro.conferenceapp2.module.networking.private_messages;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import us.elrotro.conferenceapp2.database.Database;

/**
 * A private message (table message), filled by Gson from the server's answer.
 */
public class MessageModel {

    public static final String TABLE_NAME = "message";

    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_FROM_USER_ID = "from_user_id";
    public static final String COLUMN_NAME_TO_USER_ID = "to_user_id";
    public static final String COLUMN_NAME_MODULE_ID = "module_id";
    public static final String COLUMN_NAME_MESSAGE = "message";
    public static final String COLUMN_NAME_TYPE = "type";
    public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
    public static final String COLUMN_NAME_READ = "read";

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("from_user_id")
    @Expose
    private String fromUserId;
    @SerializedName("to_user_id")
    @Expose
    private String toUserId;
    /**
     * Filled from the JSON key component_id and stored in module_id.
     */
    @SerializedName("component_id")
    @Expose
    private String moduleId;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("timestamp")
    @Expose
    private String timestamp;
    @SerializedName("read")
    @Expose
    private boolean read;

    /**
     * Replaces any row with the same _id, so a message downloaded again updates its row rather
     * than adding a second one. read becomes 1 for true and 0 for false.
     */
    public static void create(MessageModel m) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, m.id);
        values.put(COLUMN_NAME_FROM_USER_ID, m.fromUserId);
        values.put(COLUMN_NAME_TO_USER_ID, m.toUserId);
        values.put(COLUMN_NAME_MODULE_ID, m.moduleId);
        values.put(COLUMN_NAME_MESSAGE, m.message);
        values.put(COLUMN_NAME_TYPE, m.type);
        values.put(COLUMN_NAME_TIMESTAMP, m.timestamp);
        values.put(COLUMN_NAME_READ, m.read ? 1 : 0);
        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The newest message exchanged with this user, or null.
     */
    public static MessageModel getLast(String userId) {
        // Matches messages sent by or to the user, orders them by timestamp from newest, and keeps
        // one row.
        Cursor c = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_NAME_FROM_USER_ID + " = ? OR "
                + COLUMN_NAME_TO_USER_ID + " = ? ORDER BY " + COLUMN_NAME_TIMESTAMP + " DESC LIMIT 1", new String[]{userId, userId});
        MessageModel m = null;
        if (c.moveToNext()) {
            // Only the message text is read from the row; the other fields of the returned model
            // stay null or false.
            m = new MessageModel();
            m.message = c.getString(c.getColumnIndex(COLUMN_NAME_MESSAGE));
        }
        c.close();
        return m;
    }

    /**
     * True when at least one row addressed to toUserId has read 0. Only _id is fetched, since just
     * the existence of a row matters.
     */
    public static boolean hasUnread(String toUserId) {
        Cursor c = Database.getInstance().getDatabase().rawQuery("SELECT " + COLUMN_NAME_ID + " FROM " + TABLE_NAME + " WHERE "
                + COLUMN_NAME_TO_USER_ID + " = ? AND " + COLUMN_NAME_READ + " = 0", new String[]{toUserId});
        boolean unread = c.moveToNext();
        c.close();
        return unread;
    }

    public String getMessage() {
        return message;
    }
}
