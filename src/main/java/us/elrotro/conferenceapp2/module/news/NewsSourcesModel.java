/*
 * Maps a news source of a social feed module between Gson fields and the news_sources table.
 * create inserts a source, and getByModuleId reads back a module's sources in _id order. Each
 * source holds a type and a name, with the module id taken from the JSON key component_id.
 */
package us.elrotro.conferenceapp2.module.news;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.JSONParser;

/**
 * A news source of a social feed module (news_sources table), from the configuration.
 */
public class NewsSourcesModel {

    public static final String TABLE_NAME = "news_sources";
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_TYPE = "type";
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_MODULE_ID = "module_id";

    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("component_id")
    private String moduleId;

    /**
     * Private, so outside Gson only getByModuleId creates instances.
     */
    private NewsSourcesModel(String type, String name, String moduleId) {
        this.type = type;
        this.name = name;
        this.moduleId = moduleId;
    }

    /**
     * A plain insert with no _id, so the database assigns the key; each value goes through
     * JSONParser.parseItem first.
     */
    public static void create(NewsSourcesModel source) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_TYPE, JSONParser.parseItem(source.type));
        values.put(COLUMN_NAME_NAME, JSONParser.parseItem(source.name));
        values.put(COLUMN_NAME_MODULE_ID, JSONParser.parseItem(source.moduleId));
        Database.getInstance().getDatabase().insert(TABLE_NAME, null, values);
    }

    public static List<NewsSourcesModel> getByModuleId(String moduleId) {
        List<NewsSourcesModel> sources = new ArrayList<>();
        // Rows come back in _id order. The module id passed in is copied into each model rather
        // than read from the row.
        Cursor c = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME
                + " WHERE " + COLUMN_NAME_MODULE_ID + " = ? ORDER BY " + COLUMN_NAME_ID,
                new String[]{String.valueOf(moduleId)});
        while (c.moveToNext()) {
            sources.add(new NewsSourcesModel(c.getString(c.getColumnIndex(COLUMN_NAME_TYPE)),
                    c.getString(c.getColumnIndex(COLUMN_NAME_NAME)), moduleId));
        }
        c.close();
        return sources;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
