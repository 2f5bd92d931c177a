/*
 * Stores photo-booth photos as rows of one SQLite table, reached through the shared database
 * returned by Database.getInstance(), and maps each row to and from an instance of this class.
 * Static methods insert or replace a row, delete rows by id or by module, and read rows back;
 * every reader builds instances through the private constructor from the same eleven columns. An
 * instance changes nothing in storage until save() writes its fields back to the row with the same
 * id. Every method assumes the table described by SQL_CREATE_TABLE already exists.
 */
package us.elrotro.conferenceapp2.module.photo_booth;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;

public class PhotoBoothPhotoModel {
  public static final String TABLE_NAME = "photo_booth_photo";
  public static final String COLUMN_NAME_ID = "_id";

  public static final String COLUMN_NAME_RATIO = "ratio";
  public static final String COLUMN_NAME_WIDTH = "width";
  public static final String COLUMN_NAME_HEIGHT = "height";
  public static final String COLUMN_NAME_COLOR = "color";
  public static final String COLUMN_NAME_MODULE_ID = "module_id";

  public static final String COLUMN_NAME_PHOTO_URL = "photo_url";
  public static final String COLUMN_NAME_DESCRIPTION = "description";
  public static final String COLUMN_NAME_PHOTO_THUMB_URL = "thumb_url";
  public static final String COLUMN_NAME_LIKES = "likes";
  public static final String COLUMN_NAME_IS_LIKED = "is_liked";
  /**
   * _id is a TEXT primary key, so create's replace-on-conflict insert and the single-row lookup in
   * get() both depend on ids being unique; is_liked is an INTEGER because SQLite has no boolean
   * type.
   */
  public static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
          COLUMN_NAME_ID + " TEXT PRIMARY KEY," +

          COLUMN_NAME_RATIO + " DOUBLE," +
          COLUMN_NAME_WIDTH + " INTEGER," +
          COLUMN_NAME_HEIGHT + " INTEGER," +
          COLUMN_NAME_MODULE_ID + " TEXT," +
          COLUMN_NAME_COLOR + " TEXT," +

          COLUMN_NAME_PHOTO_URL + " TEXT," +
          COLUMN_NAME_DESCRIPTION + " TEXT," +
          COLUMN_NAME_PHOTO_THUMB_URL + " TEXT," +
          COLUMN_NAME_LIKES + " INTEGER, " +

          COLUMN_NAME_IS_LIKED + " INTEGER)";

  /**
   * IF EXISTS keeps the drop from failing when the table was never created.
   */
  public static final String SQL_DELETE_TABLE =
          "DROP TABLE IF EXISTS " + TABLE_NAME;

  private String id;
  private String moduleId;

  private Double ratio;
  private int width;
  private int height;
  private String color;
  private String photoUrl;

  private String photoThumbUrl;
  private int likes;
  private boolean isLiked;
  private String description;

  /**
   * Private, so instances come only from the static readers; it only copies values and touches no
   * storage.
   */
  private PhotoBoothPhotoModel(String id, String moduleId, String description, String photoUrl,
                               String photoThumbUrl, int likes, boolean isLiked, Double ratio,
                               String color, int width, int height) {
    this.id = id;
    this.moduleId = moduleId;
    this.photoUrl = photoUrl;
    this.description = description;
    this.ratio = ratio;
    this.color = color;
    this.likes = likes;
    this.photoThumbUrl = photoThumbUrl;
    this.width = width;
    this.height = height;
    this.isLiked = isLiked;
  }

  /**
   * Writes all eleven columns with CONFLICT_REPLACE, so an existing row with the same id is
   * replaced rather than causing an error: calling this twice with id "a" leaves one row holding
   * the second call's values. The result is read back through get(id), so it reflects what the
   * table actually holds, and it is null if the insert failed, since insertWithOnConflict reports
   * errors by returning -1 rather than throwing.
   */
  public static PhotoBoothPhotoModel create(String id, String moduleId, String description, String photoUrl,
                                            String photoThumbUrl, int likes, boolean isLiked, Double ratio,
                                            String color, int width, int height) {
    ContentValues values = new ContentValues();
    values.put(COLUMN_NAME_ID, id);
    values.put(COLUMN_NAME_MODULE_ID, moduleId);
    values.put(COLUMN_NAME_PHOTO_URL, photoUrl);
    values.put(COLUMN_NAME_PHOTO_THUMB_URL, photoThumbUrl);
    values.put(COLUMN_NAME_LIKES, likes);
    values.put(COLUMN_NAME_RATIO, ratio);
    values.put(COLUMN_NAME_COLOR, color);
    values.put(COLUMN_NAME_DESCRIPTION, description);
    values.put(COLUMN_NAME_WIDTH, width);
    values.put(COLUMN_NAME_HEIGHT, height);
    // Stored as 1 or 0; the readers turn it back into true only when the stored value equals 1.
    values.put(COLUMN_NAME_IS_LIKED, isLiked ? 1 : 0);

    Database.getInstance().getDatabase().insertWithOnConflict(PhotoBoothPhotoModel.TABLE_NAME, null, values,
            SQLiteDatabase.CONFLICT_REPLACE);

    return PhotoBoothPhotoModel.get(id);
  }

  /**
   * Returns true only when at least one row was removed, so an unknown id gives false;
   * String.valueOf turns a null id into the text "null", which matches only a row with that
   * literal id.
   */
  public static Boolean delete(String id) {
    String selection = COLUMN_NAME_ID + " = ?";
    String[] selectionArgs = {String.valueOf(id)};
    return Database.getInstance().getDatabase().delete(PhotoBoothPhotoModel.TABLE_NAME, selection, selectionArgs) > 0;
  }

  /**
   * Removes every photo of the module in one statement and reports true if any row went.
   */
  public static Boolean deleteWithModuleId(String moduleId) {
    String selection = COLUMN_NAME_MODULE_ID + " = ?";
    String[] selectionArgs = {String.valueOf(moduleId)};
    return Database.getInstance().getDatabase().delete(PhotoBoothPhotoModel.TABLE_NAME, selection, selectionArgs) > 0;
  }

  /**
   * Updates the row whose _id equals this instance's id with all other fields; the id itself is
   * not written. Returns false and inserts nothing when no such row exists, so new photos must go
   * through create() first.
   */
  public Boolean save() {
    ContentValues values = new ContentValues();
    values.put(COLUMN_NAME_MODULE_ID, moduleId);
    values.put(COLUMN_NAME_PHOTO_URL, photoUrl);
    values.put(COLUMN_NAME_PHOTO_THUMB_URL, photoThumbUrl);
    values.put(COLUMN_NAME_LIKES, likes);
    values.put(COLUMN_NAME_RATIO, ratio);
    values.put(COLUMN_NAME_COLOR, color);
    values.put(COLUMN_NAME_DESCRIPTION, description);
    values.put(COLUMN_NAME_WIDTH, width);
    values.put(COLUMN_NAME_HEIGHT, height);
    values.put(COLUMN_NAME_IS_LIKED, isLiked ? 1 : 0);

    String selection = COLUMN_NAME_ID + " = ?";
    String[] selectionArgs = {String.valueOf(id)};

    return Database.getInstance().getDatabase().update(PhotoBoothPhotoModel.TABLE_NAME,
            values, selection, selectionArgs) > 0;
  }

  /**
   * Returns photos of one module ordered by likes, highest first; rows with equal likes come in
   * whatever order SQLite yields, and an unmatched module gives an empty list.
   */
  public static List<PhotoBoothPhotoModel> getByModuleId(String moduleId) {
    List<PhotoBoothPhotoModel> usersPhotos = new ArrayList<PhotoBoothPhotoModel>();
    Cursor c = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + PhotoBoothPhotoModel.TABLE_NAME +
            " where module_id = ?" +
            " ORDER BY " + PhotoBoothPhotoModel.COLUMN_NAME_LIKES + " DESC", new String[]{moduleId});
    while (c.moveToNext()) {
      String photoUrl = c.getString(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_PHOTO_URL));
      String photoThumbUrl = c.getString(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_PHOTO_THUMB_URL));
      String id = c.getString(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_ID));
      int likes = c.getInt(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_LIKES));
      String description = c.getString(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_DESCRIPTION));
      // getDouble returns a primitive that is boxed here, so a ratio read back is never null even
      // though create() accepts and stores a null ratio.
      Double ratio = c.getDouble(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_RATIO));
      String color = c.getString(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_COLOR));
      int width = c.getInt(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_WIDTH));
      int height = c.getInt(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_HEIGHT));
      boolean isLiked = c.getInt(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_IS_LIKED)) == 1;
      // moduleId comes from the argument rather than the cursor; it equals the row's value because
      // the query filters on it.
      PhotoBoothPhotoModel usersPhoto = new PhotoBoothPhotoModel(id, moduleId, description, photoUrl,
              photoThumbUrl, likes, isLiked, ratio, color, width, height);
      usersPhotos.add(usersPhoto);
    }
    // Closed only after the loop has copied every row, so the returned objects no longer depend on
    // the cursor.
    c.close();

    return usersPhotos;
  }

  /**
   * Limited to rows of the module whose is_liked is 1; an empty map means none.
   */
  public static HashMap<String, PhotoBoothPhotoModel> getAllLiked(String moduleId) {
    HashMap<String, PhotoBoothPhotoModel> usersPhotos = new HashMap<String, PhotoBoothPhotoModel>();
    Cursor c = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + PhotoBoothPhotoModel.TABLE_NAME +
            " where module_id = ? AND " + PhotoBoothPhotoModel.COLUMN_NAME_IS_LIKED + " = 1 ORDER BY " +
            PhotoBoothPhotoModel.COLUMN_NAME_LIKES + " DESC", new String[]{moduleId});
    while (c.moveToNext()) {
      String photoUrl = c.getString(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_PHOTO_URL));
      String photoThumbUrl = c.getString(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_PHOTO_THUMB_URL));
      String id = c.getString(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_ID));
      int likes = c.getInt(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_LIKES));
      String description = c.getString(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_DESCRIPTION));
      Double ratio = c.getDouble(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_RATIO));
      String color = c.getString(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_COLOR));
      int width = c.getInt(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_WIDTH));
      int height = c.getInt(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_HEIGHT));
      boolean isLiked = c.getInt(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_IS_LIKED)) == 1;
      PhotoBoothPhotoModel userPhoto = new PhotoBoothPhotoModel(id, moduleId, description, photoUrl,
              photoThumbUrl, likes, isLiked, ratio, color, width, height);
      // Keyed by id, which the primary key keeps unique, so no entry is overwritten; a HashMap
      // does not keep insertion order, so the ORDER BY on likes does not survive into the result.
      usersPhotos.put(userPhoto.getId(), userPhoto);
    }
    c.close();

    return usersPhotos;
  }

  /**
   * Because _id is the primary key the loop runs at most once; when no row matches, usersPhoto
   * stays null and null is returned.
   */
  public static PhotoBoothPhotoModel get(String id) {
    Cursor c = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + PhotoBoothPhotoModel.TABLE_NAME + " where _id = ?",
            new String[]{id});
    PhotoBoothPhotoModel usersPhoto = null;
    while (c.moveToNext()) {
      String photoUrl = c.getString(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_PHOTO_URL));
      String photoThumbUrl = c.getString(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_PHOTO_THUMB_URL));
      String moduleId = c.getString(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_MODULE_ID));
      int likes = c.getInt(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_LIKES));
      Double ratio = c.getDouble(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_RATIO));
      String description = c.getString(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_DESCRIPTION));
      String color = c.getString(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_COLOR));
      int width = c.getInt(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_WIDTH));
      int height = c.getInt(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_HEIGHT));
      boolean isLiked = c.getInt(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_IS_LIKED)) == 1;
      // id comes from the argument, which equals the row's _id because the query matched on it.
      usersPhoto = new PhotoBoothPhotoModel(id, moduleId, description, photoUrl,
              photoThumbUrl, likes, isLiked, ratio, color, width, height);
    }
    c.close();

    return usersPhoto;
  }

  /**
   * No filter and no ORDER BY, so the list holds every photo of every module in the order SQLite
   * returns them.
   */
  public static List<PhotoBoothPhotoModel> getAll() {
    List<PhotoBoothPhotoModel> usersPhotos = new ArrayList<PhotoBoothPhotoModel>();
    Cursor c = Database.getInstance().getDatabase().rawQuery("SELECT * FROM " + PhotoBoothPhotoModel.TABLE_NAME, null);
    while (c.moveToNext()) {
      String photoUrl = c.getString(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_PHOTO_URL));
      String photoThumbUrl = c.getString(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_PHOTO_THUMB_URL));
      String moduleId = c.getString(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_MODULE_ID));
      String id = c.getString(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_ID));
      int likes = c.getInt(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_LIKES));
      Double ratio = c.getDouble(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_RATIO));
      String color = c.getString(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_COLOR));
      String description = c.getString(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_DESCRIPTION));
      int width = c.getInt(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_WIDTH));
      int height = c.getInt(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_HEIGHT));
      boolean isLiked = c.getInt(c.getColumnIndex(PhotoBoothPhotoModel.COLUMN_NAME_IS_LIKED)) == 1;
      PhotoBoothPhotoModel usersPhoto = new PhotoBoothPhotoModel(id, moduleId, description, photoUrl,
              photoThumbUrl, likes, isLiked, ratio, color, width, height);
      usersPhotos.add(usersPhoto);
    }
    c.close();

    return usersPhotos;
  }

  public int getWidth() {
    return width;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public int getHeight() {
    return height;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public String getColor() {
    return color;
  }

  public void setColor(String color) {
    this.color = color;
  }

  /**
   * Changes only which row a later save() targets; the row under the old id is left as it was.
   */
  public void setId(String id) {
    this.id = id;
  }

  public String getModuleId() {
    return moduleId;
  }

  public void setModuleId(String moduleId) {
    this.moduleId = moduleId;
  }

  public String getId() {
    return id;
  }

  public String getPhotoUrl() {
    return photoUrl;
  }

  public void setPhotoUrl(String photoUrl) {
    this.photoUrl = photoUrl;
  }

  public Double getRatio() {
    return ratio;
  }

  public void setRatio(Double ratio) {
    this.ratio = ratio;
  }

  public String getPhotoThumbUrl() {
    return photoThumbUrl;
  }

  public void setPhotoThumbUrl(String photoThumbUrl) {
    this.photoThumbUrl = photoThumbUrl;
  }

  public int getLikes() {
    return likes;
  }

  /**
   * Like the other setters, this changes only the in-memory value until save() writes it.
   */
  public void setLikes(int likes) {
    this.likes = likes;
  }

  public boolean isLiked() {
    return isLiked;
  }

  /**
   * Kept in memory until save(), which stores it as 1 or 0.
   */
  public void setLiked(boolean liked) {
    isLiked = liked;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }
}
