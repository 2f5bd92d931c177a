/*
 * Stores and reads module rows in the local SQLite table through the shared Database instance.
 * Gson fills the fields from server JSON by their serialized names. create() writes one module.
 * get() and getByType() both go through getFirst(), which looks up one column and turns the first
 * matching row back into a ModuleModel.
 */
package us.elrotro.conferenceapp2.module;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.JSONParser;

/**
 * One row of the module table: a module of the conference and its type (see ModuleFactory).
 */
public class ModuleModel {

    public static final String TABLE_NAME = "module";
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_TYPE = "type";

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("type")
    @Expose
    private String type;

    public ModuleModel(String id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    /**
     * Each value passes through JSONParser.parseItem before it is stored. CONFLICT_REPLACE makes a
     * second create with the same id overwrite the earlier row instead of failing.
     */
    public static void create(ModuleModel module) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, JSONParser.parseItem(module.getId()));
        values.put(COLUMN_NAME_NAME, JSONParser.parseItem(module.getName()));
        values.put(COLUMN_NAME_TYPE, JSONParser.parseItem(module.getType()));
        Database.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns null when no module has this id.
     */
    public static ModuleModel get(String id) {
        return getFirst(COLUMN_NAME_ID, id);
    }

    /**
     * The first module of this type, or null.
     */
    public static ModuleModel getByType(String type) {
        return getFirst(COLUMN_NAME_TYPE, type);
    }

    /**
     * The column name is joined into the SQL text, so only this class's column constants should be
     * passed; the value itself is bound as a parameter.
     */
    private static ModuleModel getFirst(String column, String value) {
        // String.valueOf turns a null value into the text "null", so a null argument matches a row
        // holding that literal string, not a NULL column.
        Cursor c = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + column + " = ?", new String[]{String.valueOf(value)});
        ModuleModel module = null;
        // Only the first row is read. With no ORDER BY, which of several rows of the same type
        // comes first is left to SQLite. The cursor is closed below on both the found and the
        // not-found path.
        if (c.moveToFirst()) {
            module = new ModuleModel(c.getString(c.getColumnIndex(COLUMN_NAME_ID)),
                    c.getString(c.getColumnIndex(COLUMN_NAME_NAME)),
                    c.getString(c.getColumnIndex(COLUMN_NAME_TYPE)));
        }
        c.close();
        return module;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
