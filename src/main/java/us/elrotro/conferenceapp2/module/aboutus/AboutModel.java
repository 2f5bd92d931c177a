/*
 * Persists and renders an about module's content. create() writes the Gson-filled fields to
 * about_model, replacing any row with the same id. get() reads that row back for a module id.
 * getPage() builds the HTML that AboutUsModule shows in a web view.
 */
package us.elrotro.conferenceapp2.module.aboutus;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.JSONParser;

/**
 * The text of an about module (table about_model, which has no module column: the row's id is the
 * module's id).
 */
public class AboutModel {

    public static final String TABLE_NAME = "about_model";

    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_ABOUT = "about";
    public static final String COLUMN_NAME_WEBSITE = "website";
    public static final String COLUMN_NAME_PHONE = "phone";
    public static final String COLUMN_NAME_EMAIL = "email";

    /**
     * The JSON key component_id fills this field, and create() stores it in the _id column. That
     * is how a row is tied to its module.
     */
    @SerializedName("component_id")
    @Expose
    private String id;
    @SerializedName("about")
    @Expose
    private String about;
    @SerializedName("website")
    @Expose
    private String website;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("email")
    @Expose
    private String email;

    /**
     * Each field passes through JSONParser.parseItem. CONFLICT_REPLACE makes a repeated create for
     * the same module overwrite its text.
     */
    public static void create(AboutModel about) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, JSONParser.parseItem(about.id));
        values.put(COLUMN_NAME_ABOUT, JSONParser.parseItem(about.about));
        values.put(COLUMN_NAME_WEBSITE, JSONParser.parseItem(about.website));
        values.put(COLUMN_NAME_PHONE, JSONParser.parseItem(about.phone));
        values.put(COLUMN_NAME_EMAIL, JSONParser.parseItem(about.email));
        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Null when the module has no about row.
     */
    public static AboutModel get(String moduleId) {
        AboutModel about = null;
        // String.valueOf turns a null moduleId into the text "null" rather than matching NULL.
        Cursor c = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_NAME_ID + " = ?", new String[]{String.valueOf(moduleId)});
        // Only the first row is read. The id is taken from the argument, not from the cursor.
        if (c.moveToNext()) {
            about = new AboutModel();
            about.id = moduleId;
            about.about = c.getString(c.getColumnIndex(COLUMN_NAME_ABOUT));
            about.website = c.getString(c.getColumnIndex(COLUMN_NAME_WEBSITE));
            about.phone = c.getString(c.getColumnIndex(COLUMN_NAME_PHONE));
            about.email = c.getString(c.getColumnIndex(COLUMN_NAME_EMAIL));
        }
        c.close();
        return about;
    }

    /**
     * The about text as HTML, followed by the website, email and phone as links.
     */
    public String getPage() {
        // about, website, email and phone must all be non-null: a null about makes the
        // StringBuilder constructor throw, and a null link field makes equals throw. Links follow
        // the text in a fixed order: website, then email, then phone. Each empty field is skipped.
        // For example, a website "w", an empty email and a phone "p" give the about text, then a
        // link paragraph to w, then a tel: paragraph for p.
        StringBuilder page = new StringBuilder(about);
        if (!website.equals("")) {
            page.append("<p><a href=\"").append(website).append("\">").append(website).append("</a></p>");
        }
        if (!email.equals("")) {
            page.append("<p><a href=\"mailto:").append(email).append("\">").append(email).append("</a></p>");
        }
        if (!phone.equals("")) {
            page.append("<p><a href=\"tel:").append(phone).append("\">").append(phone).append("</a></p>");
        }
        return page.toString();
    }
}
