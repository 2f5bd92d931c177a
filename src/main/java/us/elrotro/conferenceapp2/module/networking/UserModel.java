/*
 * Maps rows of the local SQLite user table to UserModel objects and writes them back. Writes build
 * ContentValues from the column-name constants and store booleans as 1 or 0. Reads pull each
 * column by name from a Cursor and pass the values to the positional constructor. Every statement
 * runs on the shared connection from Database.getInstance(), and two list queries leave out the
 * row whose id equals MainUserModel.getInstance().getId(). Instances are in-memory copies: setters
 * change nothing stored until save() writes the row back by id, and getInboxUsers returns partial
 * copies that carry only display fields.
 */
package us.elrotro.conferenceapp2.module.networking;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.model.MainUserModel;

/**
 * One instance holds one user row, and the static methods act on the table as a whole. No instance
 * caches or watches the database, so two objects read for the same id can diverge until one of
 * them is saved and the other is read again.
 */
public class UserModel {

    /**
     * Every statement in this class targets this table. getInboxUsers also uses it through
     * TABLE_NAME_PREFIX and TABLE_NAME_RECALL, so renaming it changes the aliases and qualified
     * names built there.
     */
    public static final String TABLE_NAME = "user";

    /**
     * Each column name serves three purposes: a column in SQL_CREATE_TABLE, a key in the
     * ContentValues built by create and save, and a lookup in the Cursor readers. Renaming a
     * constant without migrating the stored table makes getColumnIndex miss on existing data.
     */
    public static final String  COLUMN_NAME_ID = "_id";
    public static final String  COLUMN_NAME_NAME = "name";
    public static final String  COLUMN_NAME_BIO = "bio";
    public static final String  COLUMN_NAME_PHOTO_URL = "photo_url";
    public static final String  COLUMN_NAME_PHOTO_THUMB_URL = "photo_thumb_url";
    public static final String  COLUMN_NAME_STATUS = "status";
    public static final String  COLUMN_NAME_ROLE = "role";
    public static final String  COLUMN_NAME_ORGANIZATION = "organization";
    public static final String  COLUMN_NAME_FACEBOOK_FRIENDS_COUNTER = "facebook_friends_counter";
    public static final String  COLUMN_NAME_TWITTER_FOLLOWERS_COUNTER = "twitter_followers_counter";
    public static final String  COLUMN_NAME_GOOGLE_PLUS_FRIENDS_COUNTER = "google_plus_friends_counter";
    public static final String  COLUMN_NAME_LINKEDIN_CONNECTIONS_COUNTER = "linkedin_connections_counter";
    public static final String  COLUMN_NAME_FACEBOOK_PROFILE_URL = "facebook_profile_url";
    public static final String  COLUMN_NAME_LINKEDIN_PROFILE_URL = "linkedin_profile_url";
    public static final String  COLUMN_NAME_TWITTER_PROFILE_URL = "twitter_profile_url";
    public static final String  COLUMN_NAME_GOOGLE_PLUS_PROFILE_URL = "google_plus_profile_url";
    public static final String  COLUMN_NAME_FACEBOOK_ID = "facebook_id";
    public static final String  COLUMN_NAME_LINKEDIN_ID = "linkedin_id";
    public static final String  COLUMN_NAME_TWITTER_ID = "twitter_id";
    public static final String  COLUMN_NAME_GOOGLE_PLUS_ID = "google_plus_id";
    public static final String  COLUMN_NAME_EMAIL = "email";
    public static final String  COLUMN_NAME_COLOR = "color";
    public static final String  COLUMN_NAME_IS_ONLINE = "is_online";
    public static final String  COLUMN_NAME_IS_BLOCKED = "is_blocked";

    /**
     * Builds the alias prefix for the inbox query. For example, "user_" + "_id" gives the alias
     * "user__id", which is exactly the name getInboxUsers later passes to getColumnIndex.
     */
    public static final String TABLE_NAME_PREFIX = TABLE_NAME + "_";
    /**
     * Table-qualified column prefix: "user." + "name" gives "user.name". The inbox query needs
     * qualified names because it joins the message table, and an unqualified name could be
     * ambiguous there.
     */
    public static final String TABLE_NAME_RECALL = TABLE_NAME + ".";

    /**
     * _id is a TEXT primary key, so at most one row exists per id. create's CONFLICT_REPLACE and
     * get's single-row result both rely on that. Counters and the two flags are INTEGER columns;
     * the flags hold the 1 or 0 written by create and save.
     */
    public static final String SQL_CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    COLUMN_NAME_ID + " TEXT PRIMARY KEY," +
                    COLUMN_NAME_NAME + " TEXT," +
                    COLUMN_NAME_PHOTO_URL + " TEXT," +
                    COLUMN_NAME_STATUS + " TEXT," +
                    COLUMN_NAME_ROLE + " TEXT," +
                    COLUMN_NAME_COLOR + " TEXT," +
                    COLUMN_NAME_EMAIL + " TEXT," +
                    COLUMN_NAME_ORGANIZATION + " TEXT," +
                    COLUMN_NAME_BIO + " TEXT," +
                    COLUMN_NAME_FACEBOOK_PROFILE_URL + " TEXT," +
                    COLUMN_NAME_LINKEDIN_PROFILE_URL + " TEXT," +
                    COLUMN_NAME_TWITTER_PROFILE_URL + " TEXT," +
                    COLUMN_NAME_GOOGLE_PLUS_PROFILE_URL + " TEXT," +
                    COLUMN_NAME_FACEBOOK_ID + " TEXT," +
                    COLUMN_NAME_LINKEDIN_ID + " TEXT," +
                    COLUMN_NAME_TWITTER_ID + " TEXT," +
                    COLUMN_NAME_GOOGLE_PLUS_ID + " TEXT," +
                    COLUMN_NAME_PHOTO_THUMB_URL + " TEXT," +
                    " TEXT," +
                    COLUMN_NAME_FACEBOOK_FRIENDS_COUNTER + " INTEGER," +
                    COLUMN_NAME_LINKEDIN_CONNECTIONS_COUNTER + " INTEGER," +
                    COLUMN_NAME_TWITTER_FOLLOWERS_COUNTER + " INTEGER," +
                    COLUMN_NAME_GOOGLE_PLUS_FRIENDS_COUNTER + " INTEGER," +
                    COLUMN_NAME_IS_ONLINE + " INTEGER," +
                    COLUMN_NAME_IS_BLOCKED + " INTEGER" +
                    ")";

    /**
     * Removes the table together with every stored user. IF EXISTS lets it run without error when
     * the table is not there.
     */
    public static final String SQL_DELETE_TABLE =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Primary key of the row; save and delete both locate their row by this value.
     */
    private String id;
    private String name;
    private String photoUrl;
    private String status;
    private String role;
    private String color;
    private String organization;
    private String facebookProfileUrl;
    private String twitterProfileUrl;
    private String googlePlusProfileUrl;
    private String linkedInProfileUrl;
    /**
     * Held as mail in memory but stored under the email column. The constructor and create take it
     * as their email or mail parameter.
     */
    private String mail;
    private String photoThumbUrl;
    private String bio;

    /**
     * Stored as 1 for true and 0 for false. Readers treat only 1 as true, so any other stored
     * number reads back as false.
     */
    private boolean isOnline;
    private String facebookId;
    private String twitterId;
    private String googlePlusId;
    private String linkedInId;
    /**
     * The four counters are plain ints and are read with Cursor.getInt. getInboxUsers sets them to
     * 0 because its query does not select them.
     */
    private int facebookFriendsCounter;
    private int twitterFollowersCounter;
    private int linkedInConnectionsCounter;
    private int googlePlusFriendsCounter;
    private boolean isBlocked;

    /**
     * Only assigns fields and never touches the database. The parameter order differs from the
     * field order, with email seventh and bio last. Every reader in this class calls it
     * positionally, so any change to the parameter list must be matched in get, getAll,
     * getActiveUsers, getAllUsers and getInboxUsers.
     */
    public UserModel(String id, String name, String photoUrl, String status, String role, String organization,
                     String email, String photoThumbUrl, String color, String facebookProfileUrl, String twitterProfileUrl,
                     String googlePlusProfileUrl, String linkedInProfileUrl, String facebookId, String twitterId,
                     String googlePlusId, String linkedInId, int facebookFriendsCounter, int twitterFollowersCounter,
                     int linkedInConnectionsCounter, int googlePlusFriendsCounter, boolean isOnline, boolean isBlocked, String bio) {

        this.id = id;
        this.name = name;
        this.bio = bio;
        this.photoUrl = photoUrl;
        this.status = status;
        this.role = role;
        this.organization = organization;
        this.mail = email;
        this.photoThumbUrl = photoThumbUrl;
        this.color = color;
        this.facebookProfileUrl = facebookProfileUrl;
        this.twitterProfileUrl = twitterProfileUrl;
        this.googlePlusProfileUrl = googlePlusProfileUrl;
        this.linkedInProfileUrl = linkedInProfileUrl;
        this.isOnline = isOnline;
        this.facebookId = facebookId;
        this.twitterId = twitterId;
        this.googlePlusId = googlePlusId;
        this.linkedInId = linkedInId;
        this.facebookFriendsCounter = facebookFriendsCounter;
        this.twitterFollowersCounter = twitterFollowersCounter;
        this.linkedInConnectionsCounter = linkedInConnectionsCounter;
        this.googlePlusFriendsCounter = googlePlusFriendsCounter;
        this.isBlocked = isBlocked;
    }

    /**
     * Inserts or replaces the row for id, then reads it back. With CONFLICT_REPLACE, calling
     * create twice with id "42" leaves one row, holding the second call's values. The returned
     * object comes from get, so it reflects what the table actually holds rather than the
     * arguments passed in.
     */
    public static UserModel create(String id, String name, String photoUrl, String status, String role, String organization,
                                   String mail, String photoThumbUrl, String color, String facebookProfileUrl,
                                   String twitterProfileUrl, String googlePlusProfileUrl, String linkedInProfileUrl,
                                   String facebookId, String twitterId, String googlePlusId, String linkedInId,
                                   int facebookFriendsCounter, int twitterFollowersCounter, int linkedInConnectionsCounter,
                                   int googlePlusFriendsCounter, boolean isOnline, boolean isBlocked, String bio) {

        // Unlike save, this includes the id column, because the insert must supply the primary key
        // of the new row.
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, id);
        values.put(COLUMN_NAME_NAME, name);
        values.put(COLUMN_NAME_BIO, bio);
        values.put(COLUMN_NAME_PHOTO_URL, photoUrl);
        values.put(COLUMN_NAME_STATUS, status);
        values.put(COLUMN_NAME_ROLE, role);
        values.put(COLUMN_NAME_ORGANIZATION, organization);
        values.put(COLUMN_NAME_EMAIL, mail);
        values.put(COLUMN_NAME_PHOTO_THUMB_URL, photoThumbUrl);
        values.put(COLUMN_NAME_COLOR, color);
        values.put(COLUMN_NAME_FACEBOOK_PROFILE_URL, facebookProfileUrl);
        values.put(COLUMN_NAME_TWITTER_PROFILE_URL, twitterProfileUrl);
        values.put(COLUMN_NAME_GOOGLE_PLUS_PROFILE_URL, googlePlusProfileUrl);
        values.put(COLUMN_NAME_LINKEDIN_PROFILE_URL, linkedInProfileUrl);
        values.put(COLUMN_NAME_FACEBOOK_ID, facebookId);
        values.put(COLUMN_NAME_TWITTER_ID, twitterId);
        values.put(COLUMN_NAME_GOOGLE_PLUS_ID, googlePlusId);
        values.put(COLUMN_NAME_LINKEDIN_ID, linkedInId);
        values.put(COLUMN_NAME_FACEBOOK_FRIENDS_COUNTER, facebookFriendsCounter);
        values.put(COLUMN_NAME_TWITTER_FOLLOWERS_COUNTER, twitterFollowersCounter);
        values.put(COLUMN_NAME_LINKEDIN_CONNECTIONS_COUNTER, linkedInConnectionsCounter);
        values.put(COLUMN_NAME_GOOGLE_PLUS_FRIENDS_COUNTER, googlePlusFriendsCounter);
        // Booleans become integers here, so true is stored as 1 and false as 0. The readers map
        // them back with == 1.
        values.put(COLUMN_NAME_IS_ONLINE, isOnline ? 1 : 0);
        values.put(COLUMN_NAME_IS_BLOCKED, isBlocked ? 1 : 0);

        // A null column hack is passed because values is never empty; it always carries at least
        // the id key.
        Database.getInstance().getDatabase().insertWithOnConflict(
                UserModel.TABLE_NAME,
                null, values, SQLiteDatabase.CONFLICT_REPLACE);

        // The result is whatever get finds for id, which is null if no row with that id exists
        // after the insert.
        return get(id);
    }

    /**
     * Removes the row whose _id equals id. Returns true when at least one row was deleted and
     * false when nothing matched. No other table is touched here.
     */
    public static Boolean delete(String id) {

        String selection = COLUMN_NAME_ID + " = ?";
        // String.valueOf returns a String argument unchanged. A null id becomes the text "null",
        // which then matches only a row whose id is literally that text.
        String[] selectionArgs = {String.valueOf(id)};
        return Database.getInstance().getDatabase().delete(UserModel.TABLE_NAME, selection, selectionArgs) > 0;
    }

    /**
     * Writes every field except id onto the existing row matched by id. It returns true if at
     * least one row was updated. If no row has this id, nothing is inserted and the result is
     * false, so new users must go through create. Saving an object built by getInboxUsers
     * overwrites the stored role, organization, links and counters with the blanks and zeros it
     * was built with.
     */
    public Boolean save() {

        // The id is left out of the values, so an update can never change a row's key. It is used
        // only in the WHERE clause below.
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_NAME, name);
        values.put(COLUMN_NAME_BIO, bio);
        values.put(COLUMN_NAME_PHOTO_URL, photoUrl);
        values.put(COLUMN_NAME_STATUS, status);
        values.put(COLUMN_NAME_ROLE, role);
        values.put(COLUMN_NAME_ORGANIZATION, organization);
        values.put(COLUMN_NAME_EMAIL, mail);
        values.put(COLUMN_NAME_PHOTO_THUMB_URL, photoThumbUrl);
        values.put(COLUMN_NAME_COLOR, color);
        values.put(COLUMN_NAME_FACEBOOK_PROFILE_URL, facebookProfileUrl);
        values.put(COLUMN_NAME_TWITTER_PROFILE_URL, twitterProfileUrl);
        values.put(COLUMN_NAME_GOOGLE_PLUS_PROFILE_URL, googlePlusProfileUrl);
        values.put(COLUMN_NAME_LINKEDIN_PROFILE_URL, linkedInProfileUrl);
        values.put(COLUMN_NAME_FACEBOOK_ID, facebookId);
        values.put(COLUMN_NAME_TWITTER_ID, twitterId);
        values.put(COLUMN_NAME_GOOGLE_PLUS_ID, googlePlusId);
        values.put(COLUMN_NAME_LINKEDIN_ID, linkedInId);
        values.put(COLUMN_NAME_FACEBOOK_FRIENDS_COUNTER, facebookFriendsCounter);
        values.put(COLUMN_NAME_TWITTER_FOLLOWERS_COUNTER, twitterFollowersCounter);
        values.put(COLUMN_NAME_LINKEDIN_CONNECTIONS_COUNTER, linkedInConnectionsCounter);
        values.put(COLUMN_NAME_GOOGLE_PLUS_FRIENDS_COUNTER, googlePlusFriendsCounter);
        // Same 1 or 0 mapping as in create, keeping stored flags readable by the == 1 checks.
        values.put(COLUMN_NAME_IS_ONLINE, isOnline ? 1 : 0);
        values.put(COLUMN_NAME_IS_BLOCKED, isBlocked ? 1 : 0);

        String selection = COLUMN_NAME_ID + " = ?";
        // The row is matched by the current id field. Calling setId before save updates the row
        // with the new id, not the one the object was read from.
        String[] selectionArgs = {String.valueOf(id)};
        return Database.getInstance().getDatabase().update(
                UserModel.TABLE_NAME,
                values,
                selection,
                selectionArgs) > 0;
    }

    /**
     * Looks up one user by primary key and returns null when no row matches. Because _id is the
     * primary key, the loop below runs at most once.
     */
    public static UserModel get(String id) {

        // The id is bound as a query parameter rather than concatenated into the SQL, so quotes in
        // an id cannot change the statement.
        String sql = "SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_ID + " = ?";
        Cursor c = Database.getInstance().getDatabase().rawQuery(sql, new String[] {id});
        UserModel user = null;

        // user stays null when the cursor is empty. That null is what create returns if its insert
        // left no row behind.
        while (c.moveToNext()) {
            String name = c.getString(c.getColumnIndex(COLUMN_NAME_NAME));
            String bio = c.getString(c.getColumnIndex(COLUMN_NAME_BIO));
            String photoUrl = c.getString(c.getColumnIndex(COLUMN_NAME_PHOTO_URL));
            String status = c.getString(c.getColumnIndex(COLUMN_NAME_STATUS));
            String role = c.getString(c.getColumnIndex(COLUMN_NAME_ROLE));
            String organization = c.getString(c.getColumnIndex(COLUMN_NAME_ORGANIZATION));
            String mail = c.getString(c.getColumnIndex(COLUMN_NAME_EMAIL));
            String photoThumbUrl = c.getString(c.getColumnIndex(COLUMN_NAME_PHOTO_THUMB_URL));
            String color = c.getString(c.getColumnIndex(COLUMN_NAME_COLOR));
            String facebookProfileUrl = c.getString(c.getColumnIndex(COLUMN_NAME_FACEBOOK_PROFILE_URL));
            String twitterProfileUrl = c.getString(c.getColumnIndex(COLUMN_NAME_TWITTER_PROFILE_URL));
            String googlePlusProfileUrl = c.getString(c.getColumnIndex(COLUMN_NAME_GOOGLE_PLUS_PROFILE_URL));
            String linkedInProfileUrl = c.getString(c.getColumnIndex(COLUMN_NAME_LINKEDIN_PROFILE_URL));
            String facebookId = c.getString(c.getColumnIndex(COLUMN_NAME_FACEBOOK_ID));
            String twitterId = c.getString(c.getColumnIndex(COLUMN_NAME_TWITTER_ID));
            String googlePlusId = c.getString(c.getColumnIndex(COLUMN_NAME_GOOGLE_PLUS_ID));
            String linkedInId = c.getString(c.getColumnIndex(COLUMN_NAME_LINKEDIN_ID));
            int facebookFriendsCounter = c.getInt(c.getColumnIndex(COLUMN_NAME_FACEBOOK_FRIENDS_COUNTER));
            int twitterFollowersCounter = c.getInt(c.getColumnIndex(COLUMN_NAME_TWITTER_FOLLOWERS_COUNTER));
            int linkedInConnectionsCounter = c.getInt(c.getColumnIndex(COLUMN_NAME_LINKEDIN_CONNECTIONS_COUNTER));
            int googlePlusFriendsCounter = c.getInt(c.getColumnIndex(COLUMN_NAME_GOOGLE_PLUS_FRIENDS_COUNTER));
            // Only a stored 1 yields true; 0, NULL (which getInt reads as 0) or any other number
            // yields false.
            boolean isOnline = c.getInt(c.getColumnIndex(COLUMN_NAME_IS_ONLINE)) == 1;
            boolean isBlocked = c.getInt(c.getColumnIndex(COLUMN_NAME_IS_BLOCKED)) == 1;
            // The id passed to the constructor is the method argument, not a value read from the
            // cursor. This is equivalent here because the WHERE clause matched it exactly.
            user = new UserModel(id, name, photoUrl, status, role, organization, mail, photoThumbUrl, color, facebookProfileUrl,
                    twitterProfileUrl, googlePlusProfileUrl, linkedInProfileUrl, facebookId, twitterId, googlePlusId,
                    linkedInId, facebookFriendsCounter, twitterFollowersCounter, linkedInConnectionsCounter, googlePlusFriendsCounter,
                    isOnline, isBlocked, bio);
        }

        // The cursor is closed only after every row has been copied into UserModel objects, so the
        // returned user does not depend on it.
        c.close();

        return user;
    }

    /**
     * Returns every row, including the one matching MainUserModel's id. There is no ORDER BY, so
     * the list order is whatever SQLite returns, and an empty table gives an empty list, never
     * null.
     */
    public static List<UserModel> getAll() {

        List<UserModel> users = new ArrayList<>();

        String sql = "SELECT * FROM " + TABLE_NAME;
        // The query has no placeholders, so null selection arguments are passed.
        Cursor c = Database.getInstance().getDatabase().rawQuery(sql, null);

        while (c.moveToNext()) {
            String id = c.getString(c.getColumnIndex(COLUMN_NAME_ID));
            String name = c.getString(c.getColumnIndex(COLUMN_NAME_NAME));
            String bio = c.getString(c.getColumnIndex(COLUMN_NAME_BIO));
            String photoUrl = c.getString(c.getColumnIndex(COLUMN_NAME_PHOTO_URL));
            String status = c.getString(c.getColumnIndex(COLUMN_NAME_STATUS));
            String role = c.getString(c.getColumnIndex(COLUMN_NAME_ROLE));
            String organization = c.getString(c.getColumnIndex(COLUMN_NAME_ORGANIZATION));
            String mail = c.getString(c.getColumnIndex(COLUMN_NAME_EMAIL));
            String photoThumbUrl = c.getString(c.getColumnIndex(COLUMN_NAME_PHOTO_THUMB_URL));
            String color = c.getString(c.getColumnIndex(COLUMN_NAME_COLOR));
            String facebookProfileUrl = c.getString(c.getColumnIndex(COLUMN_NAME_FACEBOOK_PROFILE_URL));
            String twitterProfileUrl = c.getString(c.getColumnIndex(COLUMN_NAME_TWITTER_PROFILE_URL));
            String googlePlusProfileUrl = c.getString(c.getColumnIndex(COLUMN_NAME_GOOGLE_PLUS_PROFILE_URL));
            String linkedInProfileUrl = c.getString(c.getColumnIndex(COLUMN_NAME_LINKEDIN_PROFILE_URL));
            String facebookId = c.getString(c.getColumnIndex(COLUMN_NAME_FACEBOOK_ID));
            String twitterId = c.getString(c.getColumnIndex(COLUMN_NAME_TWITTER_ID));
            String googlePlusId = c.getString(c.getColumnIndex(COLUMN_NAME_GOOGLE_PLUS_ID));
            String linkedInId = c.getString(c.getColumnIndex(COLUMN_NAME_LINKEDIN_ID));
            int facebookFriendsCounter = c.getInt(c.getColumnIndex(COLUMN_NAME_FACEBOOK_FRIENDS_COUNTER));
            int twitterFollowersCounter = c.getInt(c.getColumnIndex(COLUMN_NAME_TWITTER_FOLLOWERS_COUNTER));
            int linkedInConnectionsCounter = c.getInt(c.getColumnIndex(COLUMN_NAME_LINKEDIN_CONNECTIONS_COUNTER));
            int googlePlusFriendsCounter = c.getInt(c.getColumnIndex(COLUMN_NAME_GOOGLE_PLUS_FRIENDS_COUNTER));
            // Same == 1 mapping as in get. This list is not filtered on online state, so both
            // values occur.
            boolean isOnline = c.getInt(c.getColumnIndex(COLUMN_NAME_IS_ONLINE)) == 1;
            boolean isBlocked = c.getInt(c.getColumnIndex(COLUMN_NAME_IS_BLOCKED)) == 1;
            UserModel user = new UserModel(id, name, photoUrl, status, role, organization, mail, photoThumbUrl, color, facebookProfileUrl,
                    twitterProfileUrl, googlePlusProfileUrl, linkedInProfileUrl, facebookId, twitterId, googlePlusId,
                    linkedInId, facebookFriendsCounter, twitterFollowersCounter, linkedInConnectionsCounter, googlePlusFriendsCounter,
                    isOnline, isBlocked, bio);
            users.add(user);
        }

        c.close();

        return users;
    }

    /**
     * Returns at most ten users whose is_online is 1, excluding the row that matches
     * MainUserModel's id. The list is ordered by name; when nothing matches it is empty.
     */
    public static List<UserModel> getActiveUsers() {

        List<UserModel> users = new ArrayList<>();

        // The filter, ordering and LIMIT 10 all run inside SQLite. With twelve online users named
        // A through L, only A through J are returned.
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " +
                COLUMN_NAME_IS_ONLINE + " = 1 AND " +
                COLUMN_NAME_ID + " != ?" + " ORDER BY " + COLUMN_NAME_NAME + " LIMIT 10";
        // The excluded id is read from MainUserModel each time the method is called, so the result
        // follows whatever id that object holds at that moment.
        String[] selectionArgs = {MainUserModel.getInstance().getId()};
        Cursor c = Database.getInstance().getDatabase().rawQuery(sql, selectionArgs);

        while (c.moveToNext()) {
            String id = c.getString(c.getColumnIndex(COLUMN_NAME_ID));
            String name = c.getString(c.getColumnIndex(COLUMN_NAME_NAME));
            String bio = c.getString(c.getColumnIndex(COLUMN_NAME_BIO));
            String photoUrl = c.getString(c.getColumnIndex(COLUMN_NAME_PHOTO_URL));
            String status = c.getString(c.getColumnIndex(COLUMN_NAME_STATUS));
            String role = c.getString(c.getColumnIndex(COLUMN_NAME_ROLE));
            String organization = c.getString(c.getColumnIndex(COLUMN_NAME_ORGANIZATION));
            String mail = c.getString(c.getColumnIndex(COLUMN_NAME_EMAIL));
            String photoThumbUrl = c.getString(c.getColumnIndex(COLUMN_NAME_PHOTO_THUMB_URL));
            String color = c.getString(c.getColumnIndex(COLUMN_NAME_COLOR));
            String facebookProfileUrl = c.getString(c.getColumnIndex(COLUMN_NAME_FACEBOOK_PROFILE_URL));
            String twitterProfileUrl = c.getString(c.getColumnIndex(COLUMN_NAME_TWITTER_PROFILE_URL));
            String googlePlusProfileUrl = c.getString(c.getColumnIndex(COLUMN_NAME_GOOGLE_PLUS_PROFILE_URL));
            String linkedInProfileUrl = c.getString(c.getColumnIndex(COLUMN_NAME_LINKEDIN_PROFILE_URL));
            String facebookId = c.getString(c.getColumnIndex(COLUMN_NAME_FACEBOOK_ID));
            String twitterId = c.getString(c.getColumnIndex(COLUMN_NAME_TWITTER_ID));
            String googlePlusId = c.getString(c.getColumnIndex(COLUMN_NAME_GOOGLE_PLUS_ID));
            String linkedInId = c.getString(c.getColumnIndex(COLUMN_NAME_LINKEDIN_ID));
            int facebookFriendsCounter = c.getInt(c.getColumnIndex(COLUMN_NAME_FACEBOOK_FRIENDS_COUNTER));
            int twitterFollowersCounter = c.getInt(c.getColumnIndex(COLUMN_NAME_TWITTER_FOLLOWERS_COUNTER));
            int linkedInConnectionsCounter = c.getInt(c.getColumnIndex(COLUMN_NAME_LINKEDIN_CONNECTIONS_COUNTER));
            int googlePlusFriendsCounter = c.getInt(c.getColumnIndex(COLUMN_NAME_GOOGLE_PLUS_FRIENDS_COUNTER));
            boolean isOnline = c.getInt(c.getColumnIndex(COLUMN_NAME_IS_ONLINE)) == 1;
            boolean isBlocked = c.getInt(c.getColumnIndex(COLUMN_NAME_IS_BLOCKED)) == 1;
            UserModel user = new UserModel(id, name, photoUrl, status, role, organization, mail, photoThumbUrl, color, facebookProfileUrl,
                    twitterProfileUrl, googlePlusProfileUrl, linkedInProfileUrl, facebookId, twitterId, googlePlusId,
                    linkedInId, facebookFriendsCounter, twitterFollowersCounter, linkedInConnectionsCounter, googlePlusFriendsCounter,
                    isOnline, isBlocked, bio);
            users.add(user);
        }

        c.close();

        return users;
    }

    /**
     * Returns every user except the row matching MainUserModel's id, online users first and each
     * group sorted by name.
     */
    public static List<UserModel> getAllUsers() {

        List<UserModel> users = new ArrayList<>();

        // is_online DESC puts stored 1 before 0. For example, Ann offline (0) and Zed online (1)
        // come back as Zed, then Ann. Users with equal flags then sort by name ascending.
        String sql = "SELECT * FROM " + TABLE_NAME + " where " + COLUMN_NAME_ID + " != ? ORDER BY " +
                COLUMN_NAME_IS_ONLINE + " DESC, " +
                COLUMN_NAME_NAME + " ASC";
        // As in getActiveUsers, the excluded id is fetched when the method is called.
        String[] selectionArgs = {MainUserModel.getInstance().getId()};
        Cursor c = Database.getInstance().getDatabase().rawQuery(sql, selectionArgs);

        while (c.moveToNext()) {
            String id = c.getString(c.getColumnIndex(COLUMN_NAME_ID));
            String name = c.getString(c.getColumnIndex(COLUMN_NAME_NAME));
            String bio = c.getString(c.getColumnIndex(COLUMN_NAME_BIO));
            String photoUrl = c.getString(c.getColumnIndex(COLUMN_NAME_PHOTO_URL));
            String status = c.getString(c.getColumnIndex(COLUMN_NAME_STATUS));
            String role = c.getString(c.getColumnIndex(COLUMN_NAME_ROLE));
            String organization = c.getString(c.getColumnIndex(COLUMN_NAME_ORGANIZATION));
            String mail = c.getString(c.getColumnIndex(COLUMN_NAME_EMAIL));
            String photoThumbUrl = c.getString(c.getColumnIndex(COLUMN_NAME_PHOTO_THUMB_URL));
            String color = c.getString(c.getColumnIndex(COLUMN_NAME_COLOR));
            String facebookProfileUrl = c.getString(c.getColumnIndex(COLUMN_NAME_FACEBOOK_PROFILE_URL));
            String twitterProfileUrl = c.getString(c.getColumnIndex(COLUMN_NAME_TWITTER_PROFILE_URL));
            String googlePlusProfileUrl = c.getString(c.getColumnIndex(COLUMN_NAME_GOOGLE_PLUS_PROFILE_URL));
            String linkedInProfileUrl = c.getString(c.getColumnIndex(COLUMN_NAME_LINKEDIN_PROFILE_URL));
            String facebookId = c.getString(c.getColumnIndex(COLUMN_NAME_FACEBOOK_ID));
            String twitterId = c.getString(c.getColumnIndex(COLUMN_NAME_TWITTER_ID));
            String googlePlusId = c.getString(c.getColumnIndex(COLUMN_NAME_GOOGLE_PLUS_ID));
            String linkedInId = c.getString(c.getColumnIndex(COLUMN_NAME_LINKEDIN_ID));
            int facebookFriendsCounter = c.getInt(c.getColumnIndex(COLUMN_NAME_FACEBOOK_FRIENDS_COUNTER));
            int twitterFollowersCounter = c.getInt(c.getColumnIndex(COLUMN_NAME_TWITTER_FOLLOWERS_COUNTER));
            int linkedInConnectionsCounter = c.getInt(c.getColumnIndex(COLUMN_NAME_LINKEDIN_CONNECTIONS_COUNTER));
            int googlePlusFriendsCounter = c.getInt(c.getColumnIndex(COLUMN_NAME_GOOGLE_PLUS_FRIENDS_COUNTER));
            boolean isOnline = c.getInt(c.getColumnIndex(COLUMN_NAME_IS_ONLINE)) == 1;
            boolean isBlocked = c.getInt(c.getColumnIndex(COLUMN_NAME_IS_BLOCKED)) == 1;
            UserModel user = new UserModel(id, name, photoUrl, status, role, organization, mail, photoThumbUrl, color, facebookProfileUrl,
                    twitterProfileUrl, googlePlusProfileUrl, linkedInProfileUrl, facebookId, twitterId, googlePlusId,
                    linkedInId, facebookFriendsCounter, twitterFollowersCounter, linkedInConnectionsCounter, googlePlusFriendsCounter,
                    isOnline, isBlocked, bio);
            users.add(user);
        }

        c.close();

        return users;
    }

    /**
     * Returns one entry per user who appears as sender or recipient of at least one row in the
     * message table, keyed by user id. A LinkedHashMap is used so iteration keeps the query's
     * ordering. Users with no messages never appear, and an empty message table gives an empty
     * map.
     */
    public static LinkedHashMap<String, UserModel> getInboxUsers() {

        LinkedHashMap<String, UserModel> users = new LinkedHashMap<>();

        // Selects only eight display columns, each renamed with the "user_" prefix, for example
        // user.name AS user_name. The join accepts a message row when the user is either its
        // to_user_id or its from_user_id. GROUP BY user._id collapses each user's many matching
        // messages into one row. Rows are ordered by name, with message.timestamp descending used
        // only to break ties.
        String sql = "SELECT " +
                TABLE_NAME_RECALL + COLUMN_NAME_ID + " AS " + UserModel.TABLE_NAME_PREFIX + COLUMN_NAME_ID + ", " +
                TABLE_NAME_RECALL + COLUMN_NAME_COLOR + " AS " + UserModel.TABLE_NAME_PREFIX + COLUMN_NAME_COLOR + ", " +
                TABLE_NAME_RECALL + COLUMN_NAME_NAME + " AS " + UserModel.TABLE_NAME_PREFIX + COLUMN_NAME_NAME + ", " +
                TABLE_NAME_RECALL + COLUMN_NAME_BIO + " AS " + UserModel.TABLE_NAME_PREFIX + COLUMN_NAME_BIO + ", " +
                TABLE_NAME_RECALL + COLUMN_NAME_PHOTO_URL + " AS " + UserModel.TABLE_NAME_PREFIX + COLUMN_NAME_PHOTO_URL + ", " +
                TABLE_NAME_RECALL + COLUMN_NAME_PHOTO_THUMB_URL + " AS " + UserModel.TABLE_NAME_PREFIX + COLUMN_NAME_PHOTO_THUMB_URL + ", " +
                TABLE_NAME_RECALL + COLUMN_NAME_IS_ONLINE + " AS " + UserModel.TABLE_NAME_PREFIX + COLUMN_NAME_IS_ONLINE + ", " +
                TABLE_NAME_RECALL + COLUMN_NAME_IS_BLOCKED + " AS " + UserModel.TABLE_NAME_PREFIX + COLUMN_NAME_IS_BLOCKED + " " +
                "FROM " + UserModel.TABLE_NAME + " " +
                "JOIN message ON (" + UserModel.TABLE_NAME_RECALL + UserModel.COLUMN_NAME_ID + " = message.to_user_id OR " + UserModel.TABLE_NAME_RECALL + UserModel.COLUMN_NAME_ID + " = message.from_user_id) " +
                "GROUP BY " + UserModel.TABLE_NAME_RECALL + UserModel.COLUMN_NAME_ID + " " +
                "ORDER BY " + UserModel.TABLE_NAME_RECALL + UserModel.COLUMN_NAME_NAME + " ASC, message.timestamp DESC";
        // The query has no placeholders, so no selection arguments are bound.
        Cursor c = Database.getInstance().getDatabase().rawQuery(sql, null);

        while (c.moveToNext()) {
            // Columns are looked up by their aliases, not by the plain column names.
            // getColumnIndex("_id") would not find them in this result.
            String id = c.getString(c.getColumnIndex(UserModel.TABLE_NAME_PREFIX + UserModel.COLUMN_NAME_ID));
            String name = c.getString(c.getColumnIndex(UserModel.TABLE_NAME_PREFIX + UserModel.COLUMN_NAME_NAME));
            String bio = c.getString(c.getColumnIndex(UserModel.TABLE_NAME_PREFIX + UserModel.COLUMN_NAME_BIO));
            String photoUrl = c.getString(c.getColumnIndex(UserModel.TABLE_NAME_PREFIX + UserModel.COLUMN_NAME_PHOTO_URL));
            String photoThumbUrl = c.getString(c.getColumnIndex(UserModel.TABLE_NAME_PREFIX + UserModel.COLUMN_NAME_PHOTO_THUMB_URL));
            String color = c.getString(c.getColumnIndex(UserModel.TABLE_NAME_PREFIX + UserModel.COLUMN_NAME_COLOR));
            boolean isOnline = c.getInt(c.getColumnIndex(UserModel.TABLE_NAME_PREFIX + UserModel.COLUMN_NAME_IS_ONLINE)) == 1;
            boolean isBlocked = c.getInt(c.getColumnIndex(UserModel.TABLE_NAME_PREFIX + UserModel.COLUMN_NAME_IS_BLOCKED)) == 1;
            // Every column the query did not select is filled with an empty string or 0. Status,
            // role, organization, email and all links and ids are therefore blank on these
            // objects, and the isConnectedTo methods return false for them.
            UserModel user = new UserModel(id, name, photoUrl, "", "", "", "", photoThumbUrl,
                    color, "", "", "", "", "", "", "",
                    "", 0, 0, 0,
                    0, isOnline, isBlocked, bio);
            // Keyed by id. The GROUP BY already yields one row per id, so no entry is overwritten
            // here.
            users.put(user.getId(), user);
        }

        c.close();

        return users;
    }

    /**
     * True only when this object's id equals MainUserModel's id and the Facebook profile URL is
     * non-empty. For any other user it returns false without looking at the URL. When the ids
     * match, the URL must be non-null, because equals is called on it. The three methods below
     * follow the same rule for their own URL.
     */
    public boolean isConnectedToFacebook() {

        return TextUtils.equals(this.id, MainUserModel.getInstance().getId()) && !this.facebookProfileUrl.equals("");
    }

    /**
     * Same rule as isConnectedToFacebook, applied to linkedInProfileUrl.
     */
    public boolean isConnectedToLinkedIn() {

        return TextUtils.equals(this.id, MainUserModel.getInstance().getId()) && !this.linkedInProfileUrl.equals("");
    }

    /**
     * Same rule as isConnectedToFacebook, applied to twitterProfileUrl.
     */
    public boolean isConnectedToTwitter() {

        return TextUtils.equals(this.id, MainUserModel.getInstance().getId()) && !this.twitterProfileUrl.equals("");
    }

    /**
     * Same rule as isConnectedToFacebook, applied to googlePlusProfileUrl.
     */
    public boolean isConnectedToGooglePlus() {

        return TextUtils.equals(this.id, MainUserModel.getInstance().getId()) && !this.googlePlusProfileUrl.equals("");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return this.name;
    }

    public String getPhotoUrl() {
        return this.photoUrl;
    }

    /**
     * Changes only this object; the photo_url column keeps its old value until save runs.
     */
    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getStatus() {
        return this.status;
    }

    /**
     * Takes effect in the table only after save. Objects from getInboxUsers start with an empty
     * status.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getColor() {
        // The stored color is ignored; every user gets the same fixed color.
        return "#00aeef";
    }

    /**
     * The value is written to the color column by save, but getColor never returns it.
     */
    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Changing the id redirects later save calls to the row with the new id. If no such row
     * exists, save returns false.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoThumbUrl() {
        return photoThumbUrl;
    }

    /**
     * In-memory only until save writes photo_thumb_url.
     */
    public void setPhotoThumbUrl(String photoThumbUrl) {
        this.photoThumbUrl = photoThumbUrl;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getFacebookProfileUrl() {
        return facebookProfileUrl;
    }

    public void setFacebookProfileUrl(String facebookProfileUrl) {
        this.facebookProfileUrl = facebookProfileUrl;
    }

    public String getTwitterProfileUrl() {
        return twitterProfileUrl;
    }

    public void setTwitterProfileUrl(String twitterProfileUrl) {
        this.twitterProfileUrl = twitterProfileUrl;
    }

    public String getGooglePlusProfileUrl() {
        return googlePlusProfileUrl;
    }

    public void setGooglePlusProfileUrl(String googlePlusProfileUrl) {
        this.googlePlusProfileUrl = googlePlusProfileUrl;
    }

    public String getLinkedInProfileUrl() {
        return linkedInProfileUrl;
    }

    public void setLinkedInProfileUrl(String linkedInProfileUrl) {
        this.linkedInProfileUrl = linkedInProfileUrl;
    }

    public String getMail() {
        return mail;
    }

    /**
     * Persisted under the email column by save.
     */
    public void setMail(String mail) {
        this.mail = mail;
    }

    public boolean isOnline() {
        return this.isOnline;
    }

    /**
     * getActiveUsers and getAllUsers filter and sort on the stored column, so a change here
     * affects them only after save.
     */
    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public String getFacebookId() {
        return this.facebookId;
    }

    /**
     * Like the other social ids, this is a plain string copied to and from its TEXT column without
     * validation.
     */
    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getTwitterId() {
        return this.twitterId;
    }

    public void setTwitterId(String twitterId) {
        this.twitterId = twitterId;
    }

    public String getGooglePlusId() {
        return this.googlePlusId;
    }

    public void setGooglePlusId(String googlePlusId) {
        this.googlePlusId = googlePlusId;
    }

    public String getLinkedInId() {
        return this.linkedInId;
    }

    public void setLinkedInId(String linkedInId) {
        this.linkedInId = linkedInId;
    }

    public int getFacebookFriendsCounter() {
        return this.facebookFriendsCounter;
    }

    /**
     * The counter setters change memory only; save writes all four counters together.
     */
    public void setFacebookFriendsCounter(int facebookFriendsCounter) {
        this.facebookFriendsCounter = facebookFriendsCounter;
    }

    public int getTwitterFollowersCounter() {
        return this.twitterFollowersCounter;
    }

    public void setTwitterFollowersCounter(int twitterFollowersCounter) {
        this.twitterFollowersCounter = twitterFollowersCounter;
    }

    public int getGooglePlusFriendsCounter() {
        return this.googlePlusFriendsCounter;
    }

    public void setGooglePlusFriendsCounter(int googlePlusFriendsCounter) {
        this.googlePlusFriendsCounter = googlePlusFriendsCounter;
    }

    public int getLinkedInConnectionsCounter() {
        return this.linkedInConnectionsCounter;
    }

    public void setLinkedInConnectionsCounter(int linkedInConnectionsCounter) {
        this.linkedInConnectionsCounter = linkedInConnectionsCounter;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    /**
     * Stored as 1 or 0 by save. None of the queries here filter on it, so blocked users still
     * appear in every list.
     */
    public void setBlocked(boolean blocked) {
        isBlocked = blocked;
    }

    public String getBio() {
        return bio;
    }

    /**
     * Persisted by save. Unlike most profile fields, bio is also kept on objects built by
     * getInboxUsers.
     */
    public void setBio(String bio) {
        this.bio = bio;
    }
}
