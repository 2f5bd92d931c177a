/*
 * Brings an existing SQLite schema forward one step per static method, each taking an open
 * database and issuing DDL through execSQL. Steps drop retired tables with DROP TABLE IF EXISTS,
 * create tables with CREATE TABLE IF NOT EXISTS, and add columns with ALTER TABLE ADD, so rows
 * already stored get NULL in each new column. No state is kept between calls, and the caller
 * decides which methods run and in what order. An ALTER outside a try throws SQLiteException when
 * its column already exists, which ends its method at that statement. The ALTERs inside a try
 * discard that error instead.
 */
package us.elrotro.conferenceapp2.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class DatabaseMigration
{
    /**
     * Both drops do nothing for tables that are already gone, so this step does not fail on a
     * database that never had them.
     */
    public static void migrationFrom_v_3_9_0_To_v_3_10_0(SQLiteDatabase db)
    {
        // Delete deprecated tables
        db.execSQL("DROP TABLE IF EXISTS legends");
        db.execSQL("DROP TABLE IF EXISTS tiles");
    }


    /**
     * AUTOINCREMENT keeps _id values from being reused after deletes. The foreign key is only
     * declared here, and SQLite does not check at creation time that module exists.
     */
    public static void migrationFrom_v_3_10_0_To_v_3_10_2(SQLiteDatabase db)
    {
        // Create pending requests table
        db.execSQL("CREATE TABLE IF NOT EXISTS pending_request (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "module_id TEXT," +
                    "object_type TEXT," +
                    "object_id TEXT," +
                    "type INTEGER," +
                    "FOREIGN KEY(module_id) REFERENCES module(_id)" +
                ")");

        // Add request_id column to favourite table
        db.execSQL("ALTER TABLE favourite ADD request_id TEXT");
    }


    /**
     * Every ALTER here runs unguarded. If any of these columns already exists, the exception stops
     * the method and the drops below are never reached.
     */
    public static void migrationFrom_v_3_11_0_To_v_3_12_0(SQLiteDatabase db)
    {
        // Alter message and user tables
        db.execSQL("ALTER TABLE message ADD photo_ratio INTEGER");
        db.execSQL("ALTER TABLE message ADD photo_url TEXT");
        db.execSQL("ALTER TABLE message ADD photo_thumb_url TEXT");
        db.execSQL("ALTER TABLE message ADD sent INTEGER");
        db.execSQL("ALTER TABLE message ADD umidok TEXT");
        db.execSQL("ALTER TABLE user ADD photo_thumb_url INTEGER");

        db.execSQL("ALTER TABLE user ADD status INTEGER");
        db.execSQL("ALTER TABLE user ADD facebook_profile_url TEXT");
        db.execSQL("ALTER TABLE user ADD twitter_profile_url TEXT");
        db.execSQL("ALTER TABLE user ADD linkedin_profile_url TEXT");
        db.execSQL("ALTER TABLE user ADD google_plus_profile_url TEXT");

        db.execSQL("ALTER TABLE user ADD facebook_id TEXT");
        db.execSQL("ALTER TABLE user ADD twitter_id TEXT");
        db.execSQL("ALTER TABLE user ADD linkedin_id TEXT");
        db.execSQL("ALTER TABLE user ADD google_plus_id TEXT");

        db.execSQL("ALTER TABLE user ADD is_online INTEGER");


        // Delete deprecated tables
        db.execSQL("DROP TABLE IF EXISTS comment");
        db.execSQL("DROP TABLE IF EXISTS contact");
        db.execSQL("DROP TABLE IF EXISTS contest_collect_qr");
        db.execSQL("DROP TABLE IF EXISTS contest_qr");
        db.execSQL("DROP TABLE IF EXISTS leaderboard_scores");
        db.execSQL("DROP TABLE IF EXISTS quiz_answer");
        db.execSQL("DROP TABLE IF EXISTS quiz_question");
        db.execSQL("DROP TABLE IF EXISTS quiz");
    }


    public static void migrationFrom_v_3_12_0_to_v_3_13_0(SQLiteDatabase db)
    {
        // Delete deprecated tables
        db.execSQL("DROP TABLE IF EXISTS helpdesk");
        db.execSQL("DROP TABLE IF EXISTS helpdesk_message");
        db.execSQL("DROP TABLE IF EXISTS picture");
        db.execSQL("DROP TABLE IF EXISTS map");
        db.execSQL("DROP TABLE IF EXISTS map_category");
        db.execSQL("DROP TABLE IF EXISTS exhibitors_model");
        db.execSQL("DROP TABLE IF EXISTS exhibitors_category");
        db.execSQL("DROP TABLE IF EXISTS sponsors_category");
        db.execSQL("DROP TABLE IF EXISTS sponsors_model");
        db.execSQL("DROP TABLE IF EXISTS contest_photo_component");
        db.execSQL("DROP TABLE IF EXISTS contest_photo");

        // Alter medias tables
        db.execSQL("ALTER TABLE media_video ADD sort INTEGER");
        db.execSQL("ALTER TABLE media_sound ADD sort INTEGER");
        // Only this ALTER is wrapped. If it fails, for example on a duplicate sort column, the
        // error is ignored and the consultant_message CREATE below still runs.
        try
        {
            // prepareToUpdate, which runs first, has just made media_photo with this column.
            db.execSQL("ALTER TABLE media_photo ADD sort INTEGER");

        } catch(SQLiteException e){}

        // Create app consultant message table
        db.execSQL("CREATE TABLE IF NOT EXISTS consultant_message (" +
                        "_id TEXT PRIMARY KEY," +
                        "user_id TEXT," +
                        "consultant_id TEXT," +
                        "module_id TEXT," +
                        "message TEXT," +
                        "photo_url TEXT," +
                        "photo_thumb_url TEXT," +
                        "photo_ratio DOUBLE," +
                        "type TEXT," +
                        "umidok TEXT," +
                        "timestamp TEXT," +
                        "read INTEGER," +
                        "sent INTEGER," +
                        "FOREIGN KEY(user_id) REFERENCES user(_id)" +
                    ")");
    }


    /**
     * Existing users hold NULL in all four counters until they are written. A second run fails on
     * the first ALTER and skips the remaining three.
     */
    public static void migrationFrom_v_3_13_0_to_v_3_14_0(SQLiteDatabase db)
    {
        // Add friends and followers counters to user table
        db.execSQL("ALTER TABLE user ADD facebook_friends_counter INTEGER");
        db.execSQL("ALTER TABLE user ADD twitter_followers_counter INTEGER");
        db.execSQL("ALTER TABLE user ADD linkedin_connections_counter INTEGER");
        db.execSQL("ALTER TABLE user ADD google_plus_friends_counter INTEGER");
    }


    public static void migrationFrom_v_3_14_0_to_v_3_15_0(SQLiteDatabase db)
    {
        /**
         * Add is_blocked column to user table
         */
        try
        {
            // Catching SQLiteException lets this step run again on a database that already has
            // is_blocked without failing.
            db.execSQL("ALTER TABLE user ADD is_blocked INTEGER");

        } catch(SQLiteException e){}
    }


    public static void migrationFrom_v_3_15_0_to_v_3_16_0(SQLiteDatabase db)
    {
        /**
         * Add description column to photo_booth_photo table
         */
        try
        {
            // Any SQLiteException is discarded silently, including one raised because
            // photo_booth_photo does not exist.
            db.execSQL("ALTER TABLE photo_booth_photo ADD description TEXT");

        } catch(SQLiteException e){}
    }

    /**
     * Named by a target number rather than a version range. It catches Exception, which is broader
     * than the SQLiteException caught in the methods above.
     */
    public static void migrationTo_61(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE event_component ADD questions_component_id INTEGER");
            // Shares one try with the line above. If the first ALTER throws, this one is skipped,
            // and attendings_component_id is not added even when it is missing.
            db.execSQL("ALTER TABLE event_component ADD attendings_component_id INTEGER");
        } catch (Exception e) {

        }
    }

    public static void migrationTo_63(SQLiteDatabase db) {
        try {
            // Repeated calls end quietly because the duplicate-column error is caught and
            // discarded.
            db.execSQL("ALTER TABLE user ADD bio TEXT");
        } catch (Exception e) {

        }
    }

    public static void migrationTo_64(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE event ADD cta_text TEXT");
            // Runs only if cta_text was added without error, since a throw on the line above jumps
            // straight to the catch.
            db.execSQL("ALTER TABLE event ADD cta_url TEXT");
        } catch (Exception e) {

        }
    }
}
