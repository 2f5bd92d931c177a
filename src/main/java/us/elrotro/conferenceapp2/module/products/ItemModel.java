package us.elrotro.conferenceapp2.module.products;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.managers.JSONParser;

/**
 * One item of a list module, kept in the module's table: survey, media_category, consultants,
 * product (and speaker, which SpeakerModel stores). Only the columns the table has are written
 * and read.
 */
public class ItemModel {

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
    private String description;
    @SerializedName("photo_url")
    @Expose
    private String photoUrl;
    @SerializedName("photo_cover_url")
    @Expose
    private String photoCoverUrl;
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("currency")
    @Expose
    private String currency;
    @SerializedName("sort")
    @Expose
    private int sort;

    /**
     * Stores an item read from the configuration. Values missing from the JSON are not written,
     * so each table gets only the keys it has columns for.
     */
    public static void create(String table, ItemModel item) {
        ContentValues values = new ContentValues();
        values.put("_id", JSONParser.parseItem(item.id));
        values.put("module_id", JSONParser.parseItem(item.moduleId));
        values.put("name", JSONParser.parseItem(item.name));
        values.put("sort", item.sort);
        String[][] optional = {{"description", item.description}, {"photo_url", item.photoUrl},
                {"photo_cover_url", item.photoCoverUrl}, {"price", item.price}, {"currency", item.currency}};
        for (String[] column : optional) {
            if (column[1] != null) {
                values.put(column[0], column[1].trim());
            }
        }
        Database.getInstance().getDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The module's items in sort order. A speaker's description is its role and organization, the
     * photo is the thumbnail when there is one, and the price carries its currency.
     */
    public static List<ItemModel> getByModuleId(String table, String moduleId) {
        List<ItemModel> items = new ArrayList<>();
        Cursor c = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + table + " WHERE module_id = ? ORDER BY sort",
                new String[]{String.valueOf(moduleId)});
        while (c.moveToNext()) {
            ItemModel item = new ItemModel();
            item.name = column(c, "name");
            item.description = c.getColumnIndex("role") < 0 ? column(c, "description")
                    : join(column(c, "role"), column(c, "organization"), ", ");
            item.photoUrl = column(c, "photo_thumb_url");
            if (item.photoUrl == null || item.photoUrl.equals("")) {
                item.photoUrl = c.getColumnIndex("photo_url") < 0 ? column(c, "photo_cover_url") : column(c, "photo_url");
            }
            item.price = join(column(c, "price"), column(c, "currency"), " ");
            items.add(item);
        }
        c.close();
        return items;
    }

    private static String column(Cursor c, String name) {
        int index = c.getColumnIndex(name);
        return index < 0 ? null : c.getString(index);
    }

    private static String join(String first, String second, String separator) {
        if (first == null || first.equals("")) {
            return second;
        }
        return second == null || second.equals("") ? first : first + separator + second;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getPrice() {
        return price;
    }
}
