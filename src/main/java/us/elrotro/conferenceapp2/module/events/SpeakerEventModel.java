/*
 * Records which speakers belong to which events in the speaker_event table. create adds one link
 * row, and getSpeakerIdsForEvent lists the speaker ids for an event. EventModel.getForSpeaker
 * joins the same table in the other direction.
 */
package us.elrotro.conferenceapp2.module.events;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.JSONParser;

/**
 * Links a speaker to an event (table speaker_event).
 */
public class SpeakerEventModel {

    public static final String TABLE_NAME = "speaker_event";

    public static final String COLUMN_NAME_SPEAKER_ID = "speaker_id";
    public static final String COLUMN_NAME_EVENT_ID = "event_id";

    @SerializedName("speaker_id")
    @Expose
    private String speakerId;
    @SerializedName("event_id")
    @Expose
    private String eventId;

    public static void create(SpeakerEventModel link) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_SPEAKER_ID, JSONParser.parseItem(link.speakerId));
        values.put(COLUMN_NAME_EVENT_ID, JSONParser.parseItem(link.eventId));
        // A plain insert is used here instead of the replace-on-conflict insert used by the
        // timetable models.
        Database.getInstance().getDatabase().insert(TABLE_NAME, null, values);
    }

    /**
     * Never null; empty when the event has no speakers.
     */
    public static List<String> getSpeakerIdsForEvent(String eventId) {
        List<String> ids = new ArrayList<>();
        // Only speaker_id is selected, so the ids come back in the order the database returns
        // them.
        Cursor c = Database.getInstance().getDatabase().rawQuery("SELECT " + COLUMN_NAME_SPEAKER_ID + " FROM " + TABLE_NAME
                + " WHERE " + COLUMN_NAME_EVENT_ID + " = ?", new String[]{String.valueOf(eventId)});
        while (c.moveToNext()) {
            // Column 0 is speaker_id because it is the only selected column.
            ids.add(c.getString(0));
        }
        c.close();
        return ids;
    }
}
