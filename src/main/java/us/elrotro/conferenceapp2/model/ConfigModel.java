/*
 * Holds one conference's settings. Gson fills the exposed fields from the configuration's "config"
 * object, create writes them as one row keyed by app id, and getByAppId reads that row back into a
 * new instance.
 */
package us.elrotro.conferenceapp2.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.JSONParser;

/**
 * The conference's settings (table config): name, logo, login type and the colours of the app.
 */
public class ConfigModel {

    public static final String TABLE_NAME = "config";
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_APP_ID = "app_id";
    public static final String COLUMN_NAME_LOGO_URL = "logo_url";
    public static final String COLUMN_NAME_WEBSITE = "website";
    public static final String COLUMN_NAME_LOGIN_TYPE = "login_type";
    public static final String COLUMN_NAME_TEXT_COLOR = "text_color";
    public static final String COLUMN_NAME_MASTER_COLOR = "master_color";
    public static final String COLUMN_NAME_SECONDARY_COLOR = "secondary_color";
    public static final String COLUMN_NAME_SELECT_COLOR = "select_color";
    public static final String COLUMN_NAME_SELECT_TEXT_COLOR = "select_text_color";
    public static final String COLUMN_NAME_HASHTAG = "hashtag";

    @SerializedName(COLUMN_NAME_NAME)
    @Expose
    private String name;
    @SerializedName(COLUMN_NAME_APP_ID)
    @Expose
    private String appId;
    @SerializedName(COLUMN_NAME_LOGO_URL)
    @Expose
    private String logoUrl;
    @SerializedName(COLUMN_NAME_WEBSITE)
    @Expose
    private String website;
    @SerializedName(COLUMN_NAME_LOGIN_TYPE)
    @Expose
    private String loginType;
    @SerializedName(COLUMN_NAME_TEXT_COLOR)
    @Expose
    private String textColor;
    @SerializedName(COLUMN_NAME_MASTER_COLOR)
    @Expose
    private String masterColor;
    @SerializedName(COLUMN_NAME_SECONDARY_COLOR)
    @Expose
    private String secondaryColor;
    @SerializedName(COLUMN_NAME_SELECT_COLOR)
    @Expose
    private String selectColor;
    @SerializedName(COLUMN_NAME_SELECT_TEXT_COLOR)
    @Expose
    private String selectTextColor;
    @SerializedName(COLUMN_NAME_HASHTAG)
    @Expose
    private String hashtag;

    /**
     * Name, app id and login type go through parseItem, so a missing value is stored empty and
     * spaces are trimmed. The URLs, colours and hashtag are stored as received, null included.
     */
    public static void create(ConfigModel config) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_NAME, JSONParser.parseItem(config.name));
        values.put(COLUMN_NAME_APP_ID, JSONParser.parseItem(config.appId));
        values.put(COLUMN_NAME_LOGO_URL, config.logoUrl);
        values.put(COLUMN_NAME_WEBSITE, config.website);
        values.put(COLUMN_NAME_LOGIN_TYPE, JSONParser.parseItem(config.loginType));
        values.put(COLUMN_NAME_TEXT_COLOR, config.textColor);
        values.put(COLUMN_NAME_MASTER_COLOR, config.masterColor);
        values.put(COLUMN_NAME_SECONDARY_COLOR, config.secondaryColor);
        values.put(COLUMN_NAME_SELECT_COLOR, config.selectColor);
        values.put(COLUMN_NAME_SELECT_TEXT_COLOR, config.selectTextColor);
        values.put(COLUMN_NAME_HASHTAG, config.hashtag);
        // One row per conference: a new download replaces the stored settings.
        Database.getInstance().getDatabase().delete(TABLE_NAME, COLUMN_NAME_APP_ID + " = ?", new String[]{JSONParser.parseItem(config.appId)});
        // The delete before this insert matches on the trimmed app id, the same value this row
        // stores, so a download whose id is " 7 " replaces the row stored as "7".
        Database.getInstance().getDatabase().insert(TABLE_NAME, null, values);
    }

    /**
     * The settings of the conference with this app id, or null before the first download.
     */
    public static ConfigModel getByAppId(String appId) {
        // The id is a bound argument and must equal the stored, trimmed app id exactly; " 7 " does
        // not find a row stored as "7" and yields null.
        Cursor c = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_NAME_APP_ID + " = ?", new String[]{appId});
        ConfigModel config = null;
        // Only the first row is read, since create keeps one per app id. Columns are found by
        // name, so the table's column order does not matter.
        if (c.moveToFirst()) {
            config = new ConfigModel();
            config.name = c.getString(c.getColumnIndex(COLUMN_NAME_NAME));
            config.appId = c.getString(c.getColumnIndex(COLUMN_NAME_APP_ID));
            config.logoUrl = c.getString(c.getColumnIndex(COLUMN_NAME_LOGO_URL));
            config.website = c.getString(c.getColumnIndex(COLUMN_NAME_WEBSITE));
            config.loginType = c.getString(c.getColumnIndex(COLUMN_NAME_LOGIN_TYPE));
            config.textColor = c.getString(c.getColumnIndex(COLUMN_NAME_TEXT_COLOR));
            config.masterColor = c.getString(c.getColumnIndex(COLUMN_NAME_MASTER_COLOR));
            config.secondaryColor = c.getString(c.getColumnIndex(COLUMN_NAME_SECONDARY_COLOR));
            config.selectColor = c.getString(c.getColumnIndex(COLUMN_NAME_SELECT_COLOR));
            config.selectTextColor = c.getString(c.getColumnIndex(COLUMN_NAME_SELECT_TEXT_COLOR));
            config.hashtag = c.getString(c.getColumnIndex(COLUMN_NAME_HASHTAG));
        }
        // Closed on both paths before returning; the returned object holds only the strings read,
        // not the cursor.
        c.close();
        return config;
    }

    public String getName() {
        return name;
    }

    public String getAppId() {
        return appId;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getWebsite() {
        return website;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getMasterColor() {
        return masterColor;
    }

    public String getSecondaryColor() {
        return secondaryColor;
    }

    public String getSelectColor() {
        return selectColor;
    }

    public String getSelectTextColor() {
        return selectTextColor;
    }

    public String getHashtag() {
        return hashtag;
    }
}
