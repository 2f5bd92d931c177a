/*
 * Maps social feed items between Gson fields, a cursor row and the news table. create is called
 * for each downloaded item with its module id and reports whether the item was new. getVisible
 * reads a module's shown items, and setVisibilityForType sets the visible column of every stored
 * item of one type. A new item's visible value comes from the downloads preferences, keyed by its
 * type.
 */
package us.elrotro.conferenceapp2.module.news;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.network.ServerManager;

/**
 * One news item of a social feed module, a row of the news table. date holds a timestamp in
 * milliseconds; visible is 0 while the item's type is unticked in the filter drawer.
 */
public class NewsModel {

    public static final String TABLE_NAME = "news";
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_SOURCE_ID = "source_id";
    public static final String COLUMN_NAME_DATE = "date";
    public static final String COLUMN_NAME_TYPE = "type";
    public static final String COLUMN_NAME_TEXT = "text";
    public static final String COLUMN_NAME_MODULE_ID = "module_id";
    public static final String COLUMN_NAME_URL = "url";
    public static final String COLUMN_NAME_TITLE = "title";
    public static final String COLUMN_NAME_PHOTO_URL = "photo_url";
    public static final String COLUMN_NAME_VISIBLE = "visible";

    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("source_id")
    private String sourceId;
    @Expose
    @SerializedName("date")
    private String date;
    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("text")
    private String text;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("photo_url")
    private String photoUrl;

    /**
     * Fills the Gson fields from a SELECT * row; the module id and visibility are not kept on the
     * model.
     */
    private NewsModel(Cursor c) {
        id = c.getString(c.getColumnIndex(COLUMN_NAME_ID));
        sourceId = c.getString(c.getColumnIndex(COLUMN_NAME_SOURCE_ID));
        date = c.getString(c.getColumnIndex(COLUMN_NAME_DATE));
        type = c.getString(c.getColumnIndex(COLUMN_NAME_TYPE));
        text = c.getString(c.getColumnIndex(COLUMN_NAME_TEXT));
        url = c.getString(c.getColumnIndex(COLUMN_NAME_URL));
        title = c.getString(c.getColumnIndex(COLUMN_NAME_TITLE));
        photoUrl = c.getString(c.getColumnIndex(COLUMN_NAME_PHOTO_URL));
    }

    /**
     * Stores a downloaded item of the module. A new item is visible unless its type is unticked in
     * the filter drawer; a known item is updated and keeps its visibility. Returns true for a new
     * item.
     */
    public static boolean create(NewsModel news, String moduleId) {
        ContentValues values = new ContentValues();
        // Each JSON field except the id goes through JSONParser.parseItem, while the module id is
        // the caller's value as given.
        values.put(COLUMN_NAME_SOURCE_ID, JSONParser.parseItem(news.sourceId));
        values.put(COLUMN_NAME_DATE, JSONParser.parseItem(news.date));
        values.put(COLUMN_NAME_TYPE, JSONParser.parseItem(news.type));
        values.put(COLUMN_NAME_TEXT, JSONParser.parseItem(news.text));
        values.put(COLUMN_NAME_MODULE_ID, moduleId);
        values.put(COLUMN_NAME_URL, JSONParser.parseItem(news.url));
        values.put(COLUMN_NAME_TITLE, JSONParser.parseItem(news.title));
        values.put(COLUMN_NAME_PHOTO_URL, JSONParser.parseItem(news.photoUrl));

        SQLiteDatabase db = Database.getInstance().getDatabase();
        String[] args = {news.id};
        // Updating first tells a known item from a new one, because any changed row means the id
        // exists. The update values carry no visible column, so a known item keeps its visibility,
        // and no _id, so the key stays unchanged.
        if (db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", args) > 0) {
            return false;
        }
        values.put(COLUMN_NAME_ID, news.id);
        // The preference key is the item's type, and an item with no stored value is visible.
        // Example: if false is stored for a type, a new item of that type is hidden at once.
        boolean visible = ServerManager.getInstance().getDownloadsSharedPreferences()
                .getBoolean(JSONParser.parseItem(news.type), true);
        values.put(COLUMN_NAME_VISIBLE, visible ? 1 : 0);
        db.insert(TABLE_NAME, null, values);
        return true;
    }

    /**
     * The module's visible items, newest first.
     */
    public static List<NewsModel> getVisible(String moduleId) {
        List<NewsModel> news = new ArrayList<>();
        // date is stored as text, so it is cast to an integer for numeric order. As text, 999
        // would sort above 1000; as numbers, 1000 comes first.
        Cursor c = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME
                + " WHERE " + COLUMN_NAME_MODULE_ID + " = ? AND " + COLUMN_NAME_VISIBLE + " = 1 ORDER BY CAST("
                + COLUMN_NAME_DATE + " AS INTEGER) DESC", new String[]{String.valueOf(moduleId)});
        while (c.moveToNext()) {
            news.add(new NewsModel(c));
        }
        c.close();
        return news;
    }

    /**
     * Changes every stored item of that type in all modules, since no module id is part of the
     * filter. Items stored later get their visibility from the preference in create.
     */
    public static void setVisibilityForType(String type, boolean visible) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_VISIBLE, visible ? 1 : 0);
        Database.getInstance().getDatabase().update(TABLE_NAME, values, COLUMN_NAME_TYPE + " = ?",
                new String[]{type});
    }

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
