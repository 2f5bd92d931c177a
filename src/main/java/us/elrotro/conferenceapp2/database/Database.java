/*
 * Owns the app's single SQLite file through a lazily built singleton whose helper subclass creates
 * every table on a new install and rebuilds or migrates tables when the stored version differs.
 * The first call to initialize or getInstance builds the instance, and its constructor's
 * getWritableDatabase call is what fires the create, upgrade or downgrade callback, before any
 * other method can reach the handle. All later work goes through the shared db handle, which
 * connect can replace and disconnect closes. onUpgrade removes a download preference, drops and
 * recreates a fixed list of tables through prepareToUpdate, walks intermediate versions one at a
 * time and calls DatabaseMigration steps. clearDatabase and clearUserData empty tables at runtime
 * without touching the version.
 */
package us.elrotro.conferenceapp2.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import us.elrotro.conferenceapp2.HomeApplication;
import us.elrotro.conferenceapp2.network.ServerManager;

/**
 * Callers reach the handle through getInstance().getDatabase() or the helper methods below; the
 * class keeps one instance and one current handle in static and instance fields, with no locking
 * around either.
 */
public class Database {

    /**
     * Set by initialize or by the first getInstance and never reset in this class, so once built,
     * later initialize calls return false and the first context stays in use.
     */
    private static Database instance = null;

    /**
     * SQLiteOpenHelper compares this with the version stored in the file. Raising it makes
     * existing installs run onUpgrade, which rebuilds the tables listed in prepareToUpdate and
     * then runs the migrations keyed on each version up to the new value.
     */
    private static final int DB_VERSION = 64;

    /**
     * Used both by the helper and by connect's getDatabasePath, so both open the same file;
     * renaming it makes existing installs open a new, empty file that goes through onCreate.
     */
    private static final String DB_NAME = "database";

    /**
     * Kept so connect can resolve the database path again after the constructor has run.
     */
    private Context context;

    /**
     * The one handle that query, dropTable, clearTable and the clear methods use; opened writable
     * by the constructor, swapped by connect and closed by disconnect.
     */
    private SQLiteDatabase db;

    /**
     * SQLiteOpenHelper calls onCreate, onUpgrade or onDowngrade itself when the file is first
     * opened, each inside one transaction that also stores the new version, so an exception rolls
     * back every statement of that callback and leaves the old version in place.
     */
    private static class OpenHelper extends SQLiteOpenHelper {

        /**
         * Needed only in onUpgrade, to look up the download preferences through ServerManager.
         */
        private Context context;

        public OpenHelper(Context context) {
            // A null cursor factory gives the default cursors; the helper compares DB_VERSION with
            // the file's stored version to pick which callback runs.
            super(context, DB_NAME, null, DB_VERSION);
            this.context = context;
        }

        /**
         * Runs only for a file with no stored version and builds the current schema in one go
         * without any DatabaseMigration step, so a column that a migration adds must also appear
         * here for new installs to have it. For tables that prepareToUpdate drops and recreates,
         * the statement here and the one there must match, or upgraded and new installs end up
         * with different layouts.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Autoincrement key, so rows get 1, 2, 3 and so on and a deleted id is not handed out
            // again; clearDatabase empties it with DELETE, which keeps that counter running.
            db.execSQL("CREATE TABLE IF NOT EXISTS config (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "name TEXT," +
                    "app_id TEXT," +
                    "logo_url TEXT," +
                    "website TEXT," +
                    "icon_url TEXT," +
                    "login_type TEXT," +
                    "text_color TEXT," +
                    "master_color TEXT," +
                    "secondary_color TEXT," +
                    "select_color TEXT," +
                    "select_text_color TEXT," +
                    "app_login TEXT," +
                    "timezone TEXT," +
                    "hashtag TEXT)");

            // Parent of the module_id foreign keys below; its _id is text supplied by whoever
            // inserts, so inserting an id that already exists conflicts with the primary key.
            db.execSQL("CREATE TABLE IF NOT EXISTS module ("  +
                    "_id TEXT PRIMARY KEY," +
                    "name TEXT," +
                    "type TEXT)");

            // Tied to module by foreign key; venue_id links to a venue with no constraint, and
            // image_hash and sort get INTEGER affinity.
            db.execSQL("CREATE TABLE IF NOT EXISTS venue_plan ("  +
                    "_id TEXT PRIMARY KEY," +
                    "module_id TEXT," +
                    "plan_url TEXT," +
                    "venue_id TEXT," +
                    "image_hash INTEGER," +
                    "sort INTEGER," +
                    "name TEXT," +
                    "FOREIGN KEY(module_id) REFERENCES module(_id))");

            // SQLite has no boolean type, so visible is stored as an integer; sort is an integer,
            // so ordering by it is numeric.
            db.execSQL("CREATE TABLE IF NOT EXISTS venue_category ("  +
                    "_id TEXT PRIMARY KEY," +
                    "module_id TEXT," +
                    "color TEXT," +
                    "name TEXT," +
                    "type TEXT," +
                    "visible INTEGER," +
                    "sort INTEGER," +
                    "FOREIGN KEY(module_id) REFERENCES module(_id))");

            // DOUBLE gets REAL affinity in SQLite. The foreign key here points at venue_category
            // through category_id, while module_id carries no constraint.
            db.execSQL("CREATE TABLE IF NOT EXISTS venues ("  +
                    "_id TEXT PRIMARY KEY," +
                    "module_id TEXT," +
                    "latitude DOUBLE," +
                    "longtitude DOUBLE," +
                    "name TEXT," +
                    "description TEXT," +
                    "website TEXT," +
                    "address TEXT," +
                    "category_id TEXT," +
                    "photo_url TEXT," +
                    "partners_ids TEXT," +
                    "photo_thumb_url TEXT," +
                    "FOREIGN KEY(category_id) REFERENCES venue_category(_id))");

            // Referenced by event.place_id.
            db.execSQL("CREATE TABLE IF NOT EXISTS place (" +
                    "_id TEXT PRIMARY KEY," +
                    "module_id TEXT," +
                    "name TEXT," +
                    "action TEXT," +
                    "FOREIGN KEY(module_id) REFERENCES module(_id))");

            // date and timestamp are TEXT, so any ORDER BY or comparison on them follows string
            // order, not numeric or calendar order.
            db.execSQL("CREATE TABLE IF NOT EXISTS day (" +
                    "_id TEXT PRIMARY KEY," +
                    "module_id TEXT," +
                    "date TEXT," +
                    "name TEXT," +
                    "timestamp TEXT," +
                    "FOREIGN KEY(module_id) REFERENCES module(_id))");

            // Written without IF NOT EXISTS; onCreate runs on a new file, and prepareToUpdate
            // drops path before making it again, so neither meets an existing table.
            db.execSQL("CREATE TABLE path (" +
                    "_id TEXT PRIMARY KEY," +
                    "module_id TEXT," +
                    "name TEXT," +
                    "color TEXT," +
                    "sort INTEGER," +
                    "FOREIGN KEY(module_id) REFERENCES module(_id))");

            // Joined to module, place and path by foreign key; day_id has no constraint. start,
            // end, start_time and end_time are TEXT, so comparisons on them are string
            // comparisons.
            db.execSQL("CREATE TABLE IF NOT EXISTS event (" +
                    "_id TEXT PRIMARY KEY," +
                    "module_id TEXT," +
                    "start TEXT," +
                    "end TEXT," +
                    "start_time TEXT," +
                    "end_time TEXT," +
                    "name TEXT," +
                    "note TEXT," +
                    "cta_text TEXT," +
                    "cta_url TEXT," +
                    "rate_sum INTEGER," +
                    "rate_count INTEGER," +
                    "place_id TEXT," +
                    "path_id TEXT," +
                    "day_id TEXT," +
                    "FOREIGN KEY(module_id) REFERENCES module(_id)," +
                    "FOREIGN KEY(place_id) REFERENCES place(_id)," +
                    "FOREIGN KEY(path_id) REFERENCES path(_id))");

            // sort is INTEGER, so ordering speakers by it is numeric; photo_url and
            // photo_thumb_url are both kept per row.
            db.execSQL("CREATE TABLE IF NOT EXISTS speaker (" +
                    "_id TEXT PRIMARY KEY," +
                    "module_id TEXT," +
                    "name TEXT," +
                    "rote TEXT," +
                    "role TEXT," +
                    "organization TEXT," +
                    "photo_url TEXT," +
                    "sort INTEGER," +
                    "photo_thumb_url TEXT," +
                    "FOREIGN KEY(module_id) REFERENCES module(_id))");

            // Join table between speaker and event with its own autoincrement key and no unique
            // constraint on the pair, so inserting the same speaker and event twice yields two
            // rows.
            db.execSQL("CREATE TABLE IF NOT EXISTS speaker_event (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "speaker_id TEXT," +
                    "event_id TEXT," +
                    "FOREIGN KEY(speaker_id) REFERENCES speaker(_id)," +
                    "FOREIGN KEY(event_id) REFERENCES event(_id))");

            // prepareToUpdate neither drops nor recreates this table, so its rows survive version
            // upgrades; clearDatabase empties it, clearUserData does not.
            db.execSQL("CREATE TABLE user (" +
                    "_id TEXT PRIMARY KEY," +
                    "name TEXT," +
                    "photo_url TEXT," +
                    "status TEXT," +
                    "role TEXT," +
                    "color TEXT," +
                    "email TEXT," +
                    "organization TEXT," +
                    "bio TEXT," +
                    "facebook_profile_url TEXT," +
                    "linkedin_profile_url TEXT," +
                    "twitter_profile_url TEXT," +
                    "google_plus_profile_url TEXT," +
                    "facebook_id TEXT," +
                    "linkedin_id TEXT," +
                    "twitter_id TEXT," +
                    "google_plus_id TEXT," +
                    "photo_thumb_url TEXT, " +
                    "TEXT," +
                    "facebook_friends_counter INTEGER," +
                    "linkedin_connections_counter INTEGER," +
                    "twitter_followers_counter INTEGER," +
                    "google_plus_friends_counter INTEGER," +
                    "is_online INTEGER," +
                    "is_blocked INTEGER)");

            // Like speaker_event, only the autoincrement _id is unique, so the same user and event
            // pair can be stored more than once; the table is kept across upgrades.
            db.execSQL("CREATE TABLE IF NOT EXISTS favourite (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "user_id TEXT," +
                    "event_id TEXT," +
                    "request_id INTEGER," +
                    "FOREIGN KEY(user_id) REFERENCES user(_id)," +
                    "FOREIGN KEY(event_id) REFERENCES event(_id))");

            // Kept across upgrades; clearUserData empties it together with consultant_message and
            // appointment.
            db.execSQL("CREATE TABLE message (" +
                    "_id TEXT PRIMARY KEY," +
                    "from_user_id TEXT," +
                    "to_user_id TEXT," +
                    "module_id TEXT," +
                    "message TEXT," +
                    "type TEXT," +
                    "photo_url TEXT," +
                    "photo_thumb_url TEXT," +
                    "photo_ratio DOUBLE," +
                    "umidok TEXT," +
                    "timestamp TEXT," +
                    "read INTEGER," +
                    "sent INTEGER," +
                    "FOREIGN KEY(from_user_id) REFERENCES user(_id)" +
                    "FOREIGN KEY(to_user_id) REFERENCES user(_id))");

            // Keyed on event_id, so there is at most one rating row per event; a second plain
            // INSERT for the same event conflicts with the key, while INSERT OR REPLACE overwrites
            // the row.
            db.execSQL("CREATE TABLE IF NOT EXISTS rated_event (" +
                    "event_id TEXT PRIMARY KEY," +
                    "rate INTEGER)");

            // Left out of prepareToUpdate's list, so its rows and columns survive upgrades and
            // change only through migrations or clearDatabase.
            db.execSQL("CREATE TABLE news (" +
                    "_id TEXT PRIMARY KEY," +
                    "source_id TEXT," +
                    "date TEXT," +
                    "type TEXT," +
                    "text TEXT," +
                    "module_id TEXT," +
                    "url TEXT," +
                    "title TEXT," +
                    "photo_url TEXT," +
                    "visible INTEGER)");

            // Each path in this class that empties menu_row drops and recreates it instead of
            // running DELETE; dropping also removes its sqlite_sequence entry, so after a refresh
            // the first row inserted gets _id 1 again.
            db.execSQL("CREATE TABLE IF NOT EXISTS menu_row (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "label TEXT," +
                    "action TEXT," +
                    "module_id TEXT," +
                    "is_default INTEGER," +
                    "icon TEXT," +
                    "sort INTEGER," +
                    "type TEXT)");

            db.execSQL("CREATE TABLE IF NOT EXISTS webview_model (" +
                    "_id TEXT PRIMARY KEY," +
                    "content TEXT," +
                    "module_id TEXT)");

            db.execSQL("CREATE TABLE IF NOT EXISTS about_model (" +
                    "_id TEXT PRIMARY KEY," +
                    "about TEXT, " +
                    "TEXT," +
                    "website TEXT," +
                    "phone TEXT," +
                    "facebook_url TEXT," +
                    "linkedin_url TEXT," +
                    "twitter_url TEXT," +
                    "google_plus_url TEXT," +
                    "youtube_url TEXT," +
                    "instagram_url TEXT," +
                    "logo_url TEXT," +
                    "email TEXT)");

            // show_results is an integer flag and sort an integer, so ordering surveys by sort is
            // numeric.
            db.execSQL("CREATE TABLE IF NOT EXISTS survey (" +
                    "_id TEXT PRIMARY KEY," +
                    "module_id TEXT," +
                    "name TEXT," +
                    "sort INTEGER," +
                    "description TEXT," +
                    "show_results INTEGER )");

            // Tied to survey by foreign key; survey_answer links here through surveys_question_id.
            db.execSQL("CREATE TABLE IF NOT EXISTS survey_question (" +
                    "_id TEXT PRIMARY KEY," +
                    "survey_id TEXT," +
                    "input_type TEXT," +
                    "color TEXT," +
                    "question TEXT," +
                    "sort INTEGER," +
                    "image_url TEXT," +
                    "FOREIGN KEY(survey_id) REFERENCES survey(_id))");

            // Carries survey_id as well, with no constraint, next to the foreign key to its
            // question, so answers can be selected by survey without a join.
            db.execSQL("CREATE TABLE IF NOT EXISTS survey_answer (" +
                    "_id TEXT PRIMARY KEY," +
                    "surveys_question_id TEXT," +
                    "answer TEXT," +
                    "survey_id TEXT," +
                    "sort INTEGER," +
                    "score INTEGER," +
                    "FOREIGN KEY(surveys_question_id) REFERENCES survey_question(_id))");

            // Autoincrement key; attendings_component_id and questions_component_id are plain
            // integers without foreign keys.
            db.execSQL("CREATE TABLE IF NOT EXISTS event_component (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "attachments_available INTEGER," +
                    "module_id TEXT, " +
                    "attendings_component_id INTEGER, " +
                    "questions_component_id INTEGER)");

            // Created without IF NOT EXISTS, as are the media tables after it; prepareToUpdate can
            // make media_category and media_photo again only because it drops them first.
            db.execSQL("CREATE TABLE media_category (" +
                    "_id TEXT PRIMARY KEY," +
                    "module_id TEXT," +
                    "name TEXT, " +
                    "media_type TEXT, " +
                    "is_dark INTEGER, " +
                    "photo_cover_url TEXT," +
                    "color TEXT," +
                    "sort INTEGER," +
                    "FOREIGN KEY(module_id) REFERENCES module(_id))");

            // category_id carries no foreign key; width, height and ratio are stored separately
            // per photo.
            db.execSQL("CREATE TABLE media_photo (" +
                    "_id TEXT PRIMARY KEY," +
                    "description TEXT," +
                    "name TEXT," +
                    "ratio DOUBLE," +
                    "width INTEGER," +
                    "height INTEGER," +
                    "category_id TEXT," +
                    "color TEXT," +
                    "sort INTEGER," +
                    "photo_url TEXT," +
                    "thumb_url TEXT)");

            // Keyed on id rather than _id, so lookups by key use that column name.
            db.execSQL("CREATE TABLE IF NOT EXISTS photo_overlay (" +
                    "id TEXT PRIMARY KEY," +
                    "url TEXT," +
                    "ratio)");

            db.execSQL("CREATE TABLE news_sources (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "type TEXT," +
                    "name TEXT," +
                    "module_id TEXT)");

            db.execSQL("CREATE TABLE IF NOT EXISTS webview_category_model (" +
                    "_id TEXT PRIMARY KEY," +
                    "name TEXT," +
                    "content TEXT," +
                    "sort INTEGER," +
                    "module_id TEXT)");

            // Tied to module by foreign key; sort gives an integer display order.
            db.execSQL("CREATE TABLE IF NOT EXISTS consultants (" +
                    "_id TEXT PRIMARY KEY," +
                    "module_id TEXT," +
                    "name TEXT," +
                    "description TEXT," +
                    "color TEXT," +
                    "photo_url TEXT," +
                    "photo_thumb_url TEXT," +
                    "sort INTEGER," +
                    "FOREIGN KEY(module_id) REFERENCES module(_id))");

            // Not in prepareToUpdate's list, so rows survive upgrades; both clearUserData and
            // clearDatabase empty it.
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
                    "FOREIGN KEY(user_id) REFERENCES user(_id))");

            // Only the autoincrement _id is unique, so the same survey_id can be stored more than
            // once.
            db.execSQL("CREATE TABLE IF NOT EXISTS solved_survey (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "survey_id TEXT," +
                    "FOREIGN KEY(survey_id) REFERENCES survey(_id))");

            db.execSQL("CREATE TABLE IF NOT EXISTS partner (" +
                    "_id TEXT PRIMARY KEY," +
                    "name TEXT," +
                    "description TEXT," +
                    "email TEXT," +
                    "category_id TEXT," +
                    "website TEXT," +
                    "phone TEXT," +
                    "facebook_url TEXT," +
                    "linkedin_url TEXT," +
                    "twitter_url TEXT," +
                    "google_plus_url TEXT," +
                    "logo_url TEXT," +
                    "subname TEXT," +
                    "linstagram_url TEXT," +
                    "youtube_url TEXT," +
                    "logo_thumb_url TEXT," +
                    "sort INTEGER," +
                    "module_id TEXT)");

            // level and sort are integers, so ordering by either is numeric; visible is an integer
            // flag.
            db.execSQL("CREATE TABLE IF NOT EXISTS partners_category (" +
                    "_id TEXT PRIMARY KEY," +
                    "module_id TEXT," +
                    "color TEXT," +
                    "name TEXT," +
                    "level INTEGER," +
                    "sort INTEGER," +
                    "visible INTEGER," +
                    "FOREIGN KEY(module_id) REFERENCES module(_id))");

            db.execSQL("CREATE TABLE IF NOT EXISTS partners_component (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "layout TEXT," +
                    "module_id TEXT)");

            // Neither media_video nor media_sound is in prepareToUpdate's list, so their rows and
            // layout survive upgrades and only clearDatabase empties them.
            db.execSQL("CREATE TABLE media_video (" +
                    "_id TEXT PRIMARY KEY," +
                    "description TEXT," +
                    "name TEXT," +
                    "ratio DOUBLE," +
                    "width INTEGER," +
                    "height INTEGER," +
                    "category_id TEXT," +
                    "color TEXT," +
                    "video_url TEXT," +
                    "thumb_url TEXT," +
                    "sort INTEGER," +
                    "video_source TEXT)");

            db.execSQL("CREATE TABLE media_sound (" +
                    "_id TEXT PRIMARY KEY," +
                    "description TEXT," +
                    "name TEXT," +
                    "ratio DOUBLE," +
                    "width INTEGER," +
                    "height INTEGER," +
                    "category_id TEXT," +
                    "color TEXT," +
                    "sound_url TEXT," +
                    "thumb_url TEXT," +
                    "sort INTEGER," +
                    "sound_source TEXT)");

            // likes is an integer count and is_liked an integer flag, both kept per photo row.
            db.execSQL("CREATE TABLE photo_booth_photo (" +
                    "_id TEXT PRIMARY KEY," +
                    "ratio DOUBLE," +
                    "width INTEGER," +
                    "height INTEGER," +
                    "module_id TEXT," +
                    "color TEXT," +
                    "photo_url TEXT," +
                    "description TEXT," +
                    "thumb_url TEXT," +
                    "likes INTEGER, " +
                    "is_liked INTEGER)");

            db.execSQL("CREATE TABLE IF NOT EXISTS about_model (" +
                    "_id TEXT PRIMARY KEY," +
                    "about TEXT, " +
                    "TEXT," +
                    "website TEXT," +
                    "phone TEXT," +
                    "facebook_url TEXT," +
                    "linkedin_url TEXT," +
                    "twitter_url TEXT," +
                    "google_plus_url TEXT," +
                    "youtube_url TEXT," +
                    "instagram_url TEXT," +
                    "logo_url TEXT," +
                    "email TEXT)");

            // Survives upgrades; only the autoincrement _id is unique, so a user and event pair
            // can repeat.
            db.execSQL("CREATE TABLE IF NOT EXISTS event_attachments (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "user_id TEXT," +
                    "event_id TEXT," +
                    "FOREIGN KEY(user_id) REFERENCES user(_id)," +
                    "FOREIGN KEY(event_id) REFERENCES event(_id))");

            // type is INTEGER while object_type is TEXT; the table is not dropped on upgrade, so
            // its rows are kept when the version rises.
            db.execSQL("CREATE TABLE IF NOT EXISTS pending_request (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "module_id TEXT," +
                    "object_type TEXT," +
                    "object_id TEXT," +
                    "type INTEGER," +
                    "FOREIGN KEY(module_id) REFERENCES module(_id))");

            // Created with IF NOT EXISTS here and in prepareToUpdate, which does not drop it, so
            // an upgrade keeps its rows and only adds the table where missing.
            db.execSQL("CREATE TABLE IF NOT EXISTS shipment_methods (" +
                    "_id TEXT PRIMARY KEY," +
                    "sort INTEGER," +
                    "name TEXT," +
                    "price INTEGER," +
                    "module_id TEXT)");

            // Handled on upgrade like shipment_methods; clearDatabase does not empty it.
            db.execSQL("CREATE TABLE IF NOT EXISTS shoutbox_channel (" +
                    "_id TEXT PRIMARY KEY," +
                    "module_id TEXT," +
                    "name TEXT," +
                    "sort INTEGER," +
                    "is_default INTEGER," +
                    "FOREIGN KEY(module_id) REFERENCES module(_id))");

            // notification_id is stored apart from the autoincrement _id, so the same value can
            // appear in several rows.
            db.execSQL("CREATE TABLE IF NOT EXISTS notofication (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "notification_id INTEGER," +
                    "type TEXT," +
                    "action TEXT," +
                    "content TEXT)");

            // Rows are tied to an owner through object_type and object_id, which carry no foreign
            // key; sort is an integer order.
            db.execSQL("CREATE TABLE IF NOT EXISTS attribute (" +
                    "_id TEXT PRIMARY KEY," +
                    "key TEXT," +
                    "object_type TEXT," +
                    "object_id TEXT," +
                    "url TEXT," +
                    "sort INTEGER," +
                    "value TEXT)");

            // price is TEXT, so comparing or sorting by it is string-based, while availability and
            // sort are integers.
            db.execSQL("CREATE TABLE IF NOT EXISTS product (" +
                    "_id TEXT PRIMARY KEY," +
                    "module_id TEXT," +
                    "name TEXT," +
                    "description TEXT," +
                    "partner_id TEXT," +
                    "currency TEXT," +
                    "availability INTEGER," +
                    "price TEXT," +
                    "photo_url TEXT," +
                    "sort INTEGER," +
                    "photo_thumb_url TEXT," +
                    "FOREIGN KEY(module_id) REFERENCES module(_id))");

            db.execSQL("CREATE TABLE IF NOT EXISTS photo_overlay (" +
                    "id TEXT PRIMARY KEY," +
                    "url TEXT," +
                    "ratio)");

            db.execSQL("CREATE TABLE IF NOT EXISTS room (" +
                    "_id  TEXT PRIMARY KEY, " +
                    "app_id TEXT, " +
                    "name TEXT)");

            // Dropped and recreated by prepareToUpdate, so an upgrade empties it; clearUserData
            // empties it too.
            db.execSQL("CREATE TABLE IF NOT EXISTS appointment (" +
                    "_id TEXT PRIMARY KEY, " +
                    "status TEXT," +
                    "message TEXT," +
                    "source_user_id TEXT," +
                    "target_user_id TEXT," +
                    "created_at TEXT," +
                    "updated_at TEXT," +
                    "component_id TEXT," +
                    "one_day_reminder TEXT," +
                    "one_hour_reminder TEXT," +
                    "appointment_venues TEXT)");

            // Not dropped by prepareToUpdate, only created if missing, so its rows outlive an
            // upgrade that empties appointment.
            db.execSQL("CREATE TABLE IF NOT EXISTS appointment_venue (" +
                    "_id TEXT PRIMARY KEY, " +
                    "selected TEXT," +
                    "room TEXT," +
                    "date TEXT," +
                    "appointment_id INTEGER," +
                    "created_at TEXT," +
                    "updated_at TEXT)");
        }

        /**
         * Called by the helper when the stored version is below DB_VERSION, by onDowngrade, and by
         * itself once per intermediate step. Everything after the preference lookup sits inside
         * the null check, so when getDownloadsSharedPreferences returns null no table is touched,
         * yet the helper still stores the new version.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // The lookup is repeated in each nested step of the loop below, since each step is a
            // full onUpgrade call.
            SharedPreferences downloadingPrefs = ServerManager.getInstance().getDownloadsSharedPreferences(context);

            if (downloadingPrefs != null) {

                SharedPreferences.Editor editor = downloadingPrefs.edit();
                // commit writes synchronously and is not part of the SQLite transaction around
                // onUpgrade, so if a later statement throws, the tables roll back but the key
                // stays removed.
                editor.remove("PREF_LAST_CONF_DOWNLOAD_");
                editor.commit();

                // Runs before any migration, so DatabaseMigration steps see freshly made, empty
                // tables for everything in prepareToUpdate's list.
                prepareToUpdate(db);

                // A file more than one version behind first takes the steps of each version in
                // between, one version at a time.
                for (int version = oldVersion + 1; version < newVersion; version++) {
                    // Each nested call repeats the preference removal and prepareToUpdate, and its
                    // own loop is empty because its oldVersion + 1 equals its newVersion. Example,
                    // 50 to 64: the steps hit the switch at 51, 53, 55, 56, 57, 58, 59 and 60, the
                    // checks at 61 and 63, and the outer call then runs the check for 64.
                    onUpgrade(db, version - 1, version);
                }

                // Keyed on the target version. Each case first replays, from oldVersion, the steps
                // that version lacks, then applies the target's own step. In each step of the loop
                // above, oldVersion is the version just before the target, so a case applies its own
                // step (59 and 60 also repeat the step before, which skips an existing column). With
                // DB_VERSION at 64 no case matches, and only the checks after the switch run.
                switch (newVersion) {
                    // Reached in the step 50 to 51. Targets 52, 54 and 61 to 64 have no case, so
                    // those steps run only prepareToUpdate and the checks after the switch.
                    case 51:
                        DatabaseMigration.migrationFrom_v_3_9_0_To_v_3_10_0(db);
                        break;
                    // In the step 52 to 53 oldVersion is 52, so the branch is skipped and only the
                    // 3_10_0 to 3_10_2 step runs.
                    case 53:
                        if (oldVersion == 51) {
                            DatabaseMigration.migrationFrom_v_3_9_0_To_v_3_10_0(db);
                        }

                        DatabaseMigration.migrationFrom_v_3_10_0_To_v_3_10_2(db);

                        break;
                    // In the step 54 to 55 neither branch matches, so only the 3_11_0 to 3_12_0
                    // step runs.
                    case 55:

                        if (oldVersion == 51) {
                            DatabaseMigration.migrationFrom_v_3_9_0_To_v_3_10_0(db);
                            DatabaseMigration.migrationFrom_v_3_10_0_To_v_3_10_2(db);
                        } else if (oldVersion == 53) {
                            DatabaseMigration.migrationFrom_v_3_10_0_To_v_3_10_2(db);
                        }

                        DatabaseMigration.migrationFrom_v_3_11_0_To_v_3_12_0(db);

                        break;

                    // In the step 55 to 56 no branch matches, so only the 3_12_0 to 3_13_0 step
                    // runs.
                    case 56:

                        if (oldVersion == 51) {
                            DatabaseMigration.migrationFrom_v_3_9_0_To_v_3_10_0(db);
                            DatabaseMigration.migrationFrom_v_3_10_0_To_v_3_10_2(db);
                            DatabaseMigration.migrationFrom_v_3_11_0_To_v_3_12_0(db);
                        } else if (oldVersion == 53) {
                            DatabaseMigration.migrationFrom_v_3_10_0_To_v_3_10_2(db);
                            DatabaseMigration.migrationFrom_v_3_11_0_To_v_3_12_0(db);
                        } else if (oldVersion == 54) {
                            DatabaseMigration.migrationFrom_v_3_11_0_To_v_3_12_0(db);
                        }

                        DatabaseMigration.migrationFrom_v_3_12_0_to_v_3_13_0(db);

                        break;

                    // In the step 56 to 57 no branch matches, so only the 3_13_0 to 3_14_0 step
                    // runs.
                    case 57:

                        if (oldVersion == 51) {
                            DatabaseMigration.migrationFrom_v_3_9_0_To_v_3_10_0(db);
                            DatabaseMigration.migrationFrom_v_3_10_0_To_v_3_10_2(db);
                            DatabaseMigration.migrationFrom_v_3_11_0_To_v_3_12_0(db);
                            DatabaseMigration.migrationFrom_v_3_12_0_to_v_3_13_0(db);
                        } else if (oldVersion == 53) {
                            DatabaseMigration.migrationFrom_v_3_10_0_To_v_3_10_2(db);
                            DatabaseMigration.migrationFrom_v_3_11_0_To_v_3_12_0(db);
                            DatabaseMigration.migrationFrom_v_3_12_0_to_v_3_13_0(db);
                        } else if (oldVersion == 54) {
                            DatabaseMigration.migrationFrom_v_3_11_0_To_v_3_12_0(db);
                            DatabaseMigration.migrationFrom_v_3_12_0_to_v_3_13_0(db);
                        } else if (oldVersion == 55) {
                            DatabaseMigration.migrationFrom_v_3_12_0_to_v_3_13_0(db);
                        }

                        DatabaseMigration.migrationFrom_v_3_13_0_to_v_3_14_0(db);

                        break;

                    // In the step 57 to 58 no branch matches, so only the 3_14_0 to 3_15_0 step
                    // runs.
                    case 58:
                        if (oldVersion == 51) {
                            DatabaseMigration.migrationFrom_v_3_9_0_To_v_3_10_0(db);
                            DatabaseMigration.migrationFrom_v_3_10_0_To_v_3_10_2(db);
                            DatabaseMigration.migrationFrom_v_3_11_0_To_v_3_12_0(db);
                            DatabaseMigration.migrationFrom_v_3_12_0_to_v_3_13_0(db);
                        } else if (oldVersion == 53) {
                            DatabaseMigration.migrationFrom_v_3_10_0_To_v_3_10_2(db);
                            DatabaseMigration.migrationFrom_v_3_11_0_To_v_3_12_0(db);
                            DatabaseMigration.migrationFrom_v_3_12_0_to_v_3_13_0(db);
                        } else if (oldVersion == 54) {
                            DatabaseMigration.migrationFrom_v_3_11_0_To_v_3_12_0(db);
                            DatabaseMigration.migrationFrom_v_3_12_0_to_v_3_13_0(db);
                        } else if (oldVersion == 55) {
                            DatabaseMigration.migrationFrom_v_3_12_0_to_v_3_13_0(db);
                        } else if (oldVersion == 56) {
                            DatabaseMigration.migrationFrom_v_3_13_0_to_v_3_14_0(db);
                        }

                        DatabaseMigration.migrationFrom_v_3_14_0_to_v_3_15_0(db);

                        break;

                    // In the step 58 to 59 the oldVersion 58 branch runs the 3_15_0 step, then the
                    // 3_16_0 step follows.
                    case 59:
                        if (oldVersion == 51) {
                            DatabaseMigration.migrationFrom_v_3_9_0_To_v_3_10_0(db);
                            DatabaseMigration.migrationFrom_v_3_10_0_To_v_3_10_2(db);
                            DatabaseMigration.migrationFrom_v_3_11_0_To_v_3_12_0(db);
                            DatabaseMigration.migrationFrom_v_3_12_0_to_v_3_13_0(db);
                        } else if (oldVersion == 53) {
                            DatabaseMigration.migrationFrom_v_3_10_0_To_v_3_10_2(db);
                            DatabaseMigration.migrationFrom_v_3_11_0_To_v_3_12_0(db);
                            DatabaseMigration.migrationFrom_v_3_12_0_to_v_3_13_0(db);
                        } else if (oldVersion == 54) {
                            DatabaseMigration.migrationFrom_v_3_11_0_To_v_3_12_0(db);
                            DatabaseMigration.migrationFrom_v_3_12_0_to_v_3_13_0(db);
                        } else if (oldVersion == 55) {
                            DatabaseMigration.migrationFrom_v_3_12_0_to_v_3_13_0(db);
                        } else if (oldVersion == 56) {
                            DatabaseMigration.migrationFrom_v_3_13_0_to_v_3_14_0(db);
                        } else if (oldVersion == 58) {
                            DatabaseMigration.migrationFrom_v_3_14_0_to_v_3_15_0(db);
                        }

                        DatabaseMigration.migrationFrom_v_3_15_0_to_v_3_16_0(db);

                        break;

                    // No step follows the branches; in the step 59 to 60 the oldVersion 59 branch
                    // runs the 3_16_0 step once more.
                    case 60:
                        if (oldVersion == 51) {
                            DatabaseMigration.migrationFrom_v_3_9_0_To_v_3_10_0(db);
                            DatabaseMigration.migrationFrom_v_3_10_0_To_v_3_10_2(db);
                            DatabaseMigration.migrationFrom_v_3_11_0_To_v_3_12_0(db);
                            DatabaseMigration.migrationFrom_v_3_12_0_to_v_3_13_0(db);
                        } else if (oldVersion == 53) {
                            DatabaseMigration.migrationFrom_v_3_10_0_To_v_3_10_2(db);
                            DatabaseMigration.migrationFrom_v_3_11_0_To_v_3_12_0(db);
                            DatabaseMigration.migrationFrom_v_3_12_0_to_v_3_13_0(db);
                        } else if (oldVersion == 54) {
                            DatabaseMigration.migrationFrom_v_3_11_0_To_v_3_12_0(db);
                            DatabaseMigration.migrationFrom_v_3_12_0_to_v_3_13_0(db);
                        } else if (oldVersion == 55) {
                            DatabaseMigration.migrationFrom_v_3_12_0_to_v_3_13_0(db);
                        } else if (oldVersion == 56) {
                            DatabaseMigration.migrationFrom_v_3_13_0_to_v_3_14_0(db);
                        } else if (oldVersion == 58) {
                            DatabaseMigration.migrationFrom_v_3_14_0_to_v_3_15_0(db);
                            DatabaseMigration.migrationFrom_v_3_15_0_to_v_3_16_0(db);
                        } else if (oldVersion == 59) {
                            DatabaseMigration.migrationFrom_v_3_15_0_to_v_3_16_0(db);
                        }

                        break;
                }

                // These checks are keyed on the exact newVersion, so at most one of the three runs
                // in each step of an upgrade.
                if (oldVersion < 61 && newVersion == 61) {
                    // Runs in the step 60 to 61, or in an outer call whose target is 61.
                    DatabaseMigration.migrationTo_61(db);
                }

                if (oldVersion < 63 && newVersion == 63) {
                    // Runs in the step 62 to 63, or in an outer call whose target is 63.
                    DatabaseMigration.migrationTo_63(db);
                }
                
                // Any oldVersion below 64 reaches both calls, 63 included, so migrationTo_63 also
                // runs on a file already at 63. Example: 62 to 64 gets migrationTo_63 in its step
                // to 63 and again here, where the existing column makes it fail silently.
                if (oldVersion < 64 && newVersion == 64) {
                    DatabaseMigration.migrationTo_63(db);
                    DatabaseMigration.migrationTo_64(db);
                }
            }
        }

        /**
         * Overriding replaces SQLiteOpenHelper's default, which throws on a downgrade. Here
         * oldVersion exceeds newVersion, so the step loop is empty and every oldVersion-below
         * check fails; with DB_VERSION at 64 the switch has no case either, so a downgrade only
         * removes the preference key and rebuilds prepareToUpdate's tables.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onUpgrade(db, oldVersion, newVersion);
        }

        /**
         * Drops a fixed list of tables and makes them again, so their rows are lost on each
         * upgrade step; tables left out, such as user, message and news, keep rows and columns.
         * Drops come first so the creates written without IF NOT EXISTS, such as path,
         * media_category and news_sources, find no table of that name.
         */
        public void prepareToUpdate(SQLiteDatabase db) {
            // Children are dropped before the tables they reference: speaker_event before speaker
            // and event, and event before path, place and module.
            db.execSQL("DROP TABLE IF EXISTS menu_row");
            db.execSQL("DROP TABLE IF EXISTS webview_model");
            db.execSQL("DROP TABLE IF EXISTS about_model");
            db.execSQL("DROP TABLE IF EXISTS speaker_event");
            db.execSQL("DROP TABLE IF EXISTS speaker");
            db.execSQL("DROP TABLE IF EXISTS event");
            db.execSQL("DROP TABLE IF EXISTS path");
            db.execSQL("DROP TABLE IF EXISTS day");
            db.execSQL("DROP TABLE IF EXISTS place");
            db.execSQL("DROP TABLE IF EXISTS module");
            db.execSQL("DROP TABLE IF EXISTS config");
            db.execSQL("DROP TABLE IF EXISTS survey");
            db.execSQL("DROP TABLE IF EXISTS survey_question");
            db.execSQL("DROP TABLE IF EXISTS survey_answer");
            db.execSQL("DROP TABLE IF EXISTS event_component");
            db.execSQL("DROP TABLE IF EXISTS media_category");
            db.execSQL("DROP TABLE IF EXISTS media_photo");
            db.execSQL("DROP TABLE IF EXISTS photo_overlay");
            db.execSQL("DROP TABLE IF EXISTS news_sources");
            db.execSQL("DROP TABLE IF EXISTS webview_category_model");
            db.execSQL("DROP TABLE IF EXISTS consultants");
            db.execSQL("DROP TABLE IF EXISTS venue_plan");
            db.execSQL("DROP TABLE IF EXISTS venue_category");
            db.execSQL("DROP TABLE IF EXISTS venues");
            db.execSQL("DROP TABLE IF EXISTS partner");
            db.execSQL("DROP TABLE IF EXISTS partners_category");
            db.execSQL("DROP TABLE IF EXISTS partners_component");
            db.execSQL("DROP TABLE IF EXISTS photo_booth_photo");
            db.execSQL("DROP TABLE IF EXISTS attribute");
            db.execSQL("DROP TABLE IF EXISTS notofication");
            db.execSQL("DROP TABLE IF EXISTS product");
            db.execSQL("DROP TABLE IF EXISTS room");
            db.execSQL("DROP TABLE IF EXISTS appointment");
            db.execSQL("DROP TABLE IF EXISTS photo_overlay");

            // From here each table is made with the same statement as in onCreate, because
            // onCreate does not run again on an existing file; a column added to one copy but not
            // the other leaves upgraded and new installs with different layouts.
            db.execSQL("CREATE TABLE IF NOT EXISTS menu_row (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "label TEXT," +
                    "action TEXT," +
                    "module_id TEXT," +
                    "is_default INTEGER," +
                    "icon TEXT," +
                    "sort INTEGER," +
                    "type TEXT)");

            db.execSQL("CREATE TABLE IF NOT EXISTS webview_model (" +
                    "_id TEXT PRIMARY KEY," +
                    "content TEXT," +
                    "module_id TEXT)");

            db.execSQL("CREATE TABLE IF NOT EXISTS about_model (" +
                    "_id TEXT PRIMARY KEY," +
                    "about TEXT, " +
                    "TEXT," +
                    "website TEXT," +
                    "phone TEXT," +
                    "facebook_url TEXT," +
                    "linkedin_url TEXT," +
                    "twitter_url TEXT," +
                    "google_plus_url TEXT," +
                    "youtube_url TEXT," +
                    "instagram_url TEXT," +
                    "logo_url TEXT," +
                    "email TEXT)");

            db.execSQL("CREATE TABLE IF NOT EXISTS speaker_event (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "speaker_id TEXT," +
                    "event_id TEXT," +
                    "FOREIGN KEY(speaker_id) REFERENCES speaker(_id)," +
                    "FOREIGN KEY(event_id) REFERENCES event(_id))");

            db.execSQL("CREATE TABLE IF NOT EXISTS speaker (" +
                    "_id TEXT PRIMARY KEY," +
                    "module_id TEXT," +
                    "name TEXT," +
                    "rote TEXT," +
                    "role TEXT," +
                    "organization TEXT," +
                    "photo_url TEXT," +
                    "sort INTEGER," +
                    "photo_thumb_url TEXT," +
                    "FOREIGN KEY(module_id) REFERENCES module(_id))");

            db.execSQL("CREATE TABLE IF NOT EXISTS event (" +
                    "_id TEXT PRIMARY KEY," +
                    "module_id TEXT," +
                    "start TEXT," +
                    "end TEXT," +
                    "start_time TEXT," +
                    "end_time TEXT," +
                    "name TEXT," +
                    "note TEXT," +
                    "cta_text TEXT," +
                    "cta_url TEXT," +
                    "rate_sum INTEGER," +
                    "rate_count INTEGER," +
                    "place_id TEXT," +
                    "path_id TEXT," +
                    "day_id TEXT," +
                    "FOREIGN KEY(module_id) REFERENCES module(_id)," +
                    "FOREIGN KEY(place_id) REFERENCES place(_id)," +
                    "FOREIGN KEY(path_id) REFERENCES path(_id))");

            // A plain CREATE works only because path was dropped above.
            db.execSQL("CREATE TABLE path (" +
                    "_id TEXT PRIMARY KEY," +
                    "module_id TEXT," +
                    "name TEXT," +
                    "color TEXT," +
                    "sort INTEGER," +
                    "FOREIGN KEY(module_id) REFERENCES module(_id))");

            db.execSQL("CREATE TABLE IF NOT EXISTS day (" +
                    "_id TEXT PRIMARY KEY," +
                    "module_id TEXT," +
                    "date TEXT," +
                    "name TEXT," +
                    "timestamp TEXT," +
                    "FOREIGN KEY(module_id) REFERENCES module(_id))");

            db.execSQL("CREATE TABLE IF NOT EXISTS place (" +
                    "_id TEXT PRIMARY KEY," +
                    "module_id TEXT," +
                    "name TEXT," +
                    "action TEXT," +
                    "FOREIGN KEY(module_id) REFERENCES module(_id))");

            db.execSQL("CREATE TABLE IF NOT EXISTS venue_plan (" +
                    "_id TEXT PRIMARY KEY," +
                    "module_id TEXT," +
                    "plan_url TEXT," +
                    "venue_id TEXT," +
                    "image_hash INTEGER," +
                    "sort INTEGER," +
                    "name TEXT," +
                    "FOREIGN KEY(module_id) REFERENCES module(_id))");

            db.execSQL("CREATE TABLE IF NOT EXISTS venue_category (" +
                    "_id TEXT PRIMARY KEY," +
                    "module_id TEXT," +
                    "color TEXT," +
                    "name TEXT," +
                    "type TEXT," +
                    "visible INTEGER," +
                    "sort INTEGER," +
                    "FOREIGN KEY(module_id) REFERENCES module(_id))");

            db.execSQL("CREATE TABLE IF NOT EXISTS venues (" +
                    "_id TEXT PRIMARY KEY," +
                    "module_id TEXT," +
                    "latitude DOUBLE," +
                    "longtitude DOUBLE," +
                    "name TEXT," +
                    "description TEXT," +
                    "website TEXT," +
                    "address TEXT," +
                    "category_id TEXT," +
                    "photo_url TEXT," +
                    "partners_ids TEXT," +
                    "photo_thumb_url TEXT," +
                    "FOREIGN KEY(category_id) REFERENCES venue_category(_id))");

            db.execSQL("CREATE TABLE IF NOT EXISTS module (" +
                    "_id TEXT PRIMARY KEY," +
                    "name TEXT," +
                    "type TEXT)");

            db.execSQL("CREATE TABLE IF NOT EXISTS config (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "name TEXT," +
                    "app_id TEXT," +
                    "logo_url TEXT," +
                    "website TEXT," +
                    "icon_url TEXT," +
                    "login_type TEXT," +
                    "text_color TEXT," +
                    "master_color TEXT," +
                    "secondary_color TEXT," +
                    "select_color TEXT," +
                    "select_text_color TEXT," +
                    "app_login TEXT," +
                    "timezone TEXT," +
                    "hashtag TEXT)");

            db.execSQL("CREATE TABLE IF NOT EXISTS survey (" +
                    "_id TEXT PRIMARY KEY," +
                    "module_id TEXT," +
                    "name TEXT," +
                    "sort INTEGER," +
                    "description TEXT," +
                    "show_results INTEGER )");

            db.execSQL("CREATE TABLE IF NOT EXISTS survey_question (" +
                    "_id TEXT PRIMARY KEY," +
                    "survey_id TEXT," +
                    "input_type TEXT," +
                    "color TEXT," +
                    "question TEXT," +
                    "sort INTEGER," +
                    "image_url TEXT," +
                    "FOREIGN KEY(survey_id) REFERENCES survey(_id))");

            db.execSQL("CREATE TABLE IF NOT EXISTS survey_answer (" +
                    "_id TEXT PRIMARY KEY," +
                    "surveys_question_id TEXT," +
                    "answer TEXT," +
                    "survey_id TEXT," +
                    "sort INTEGER," +
                    "score INTEGER," +
                    "FOREIGN KEY(surveys_question_id) REFERENCES survey_question(_id))");

            db.execSQL("CREATE TABLE IF NOT EXISTS event_component (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "attachments_available INTEGER," +
                    "module_id TEXT, " +
                    "attendings_component_id INTEGER, " +
                    "questions_component_id INTEGER)");

            db.execSQL("CREATE TABLE media_category (" +
                    "_id TEXT PRIMARY KEY," +
                    "module_id TEXT," +
                    "name TEXT, " +
                    "media_type TEXT, " +
                    "is_dark INTEGER, " +
                    "photo_cover_url TEXT," +
                    "color TEXT," +
                    "sort INTEGER," +
                    "FOREIGN KEY(module_id) REFERENCES module(_id))");

            db.execSQL("CREATE TABLE media_photo (" +
                    "_id TEXT PRIMARY KEY," +
                    "description TEXT," +
                    "name TEXT," +
                    "ratio DOUBLE," +
                    "width INTEGER," +
                    "height INTEGER," +
                    "category_id TEXT," +
                    "color TEXT," +
                    "sort INTEGER," +
                    "photo_url TEXT," +
                    "thumb_url TEXT)");

            db.execSQL("CREATE TABLE IF NOT EXISTS photo_overlay (" +
                    "id TEXT PRIMARY KEY," +
                    "url TEXT," +
                    "ratio)");

            db.execSQL("CREATE TABLE news_sources (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "type TEXT," +
                    "name TEXT," +
                    "module_id TEXT)");

            db.execSQL("CREATE TABLE IF NOT EXISTS webview_category_model (" +
                    "_id TEXT PRIMARY KEY," +
                    "name TEXT," +
                    "content TEXT," +
                    "sort INTEGER," +
                    "module_id TEXT)");

            db.execSQL("CREATE TABLE IF NOT EXISTS consultants (" +
                    "_id TEXT PRIMARY KEY," +
                    "module_id TEXT," +
                    "name TEXT," +
                    "description TEXT," +
                    "color TEXT," +
                    "photo_url TEXT," +
                    "photo_thumb_url TEXT," +
                    "sort INTEGER," +
                    "FOREIGN KEY(module_id) REFERENCES module(_id))");

            db.execSQL("CREATE TABLE IF NOT EXISTS partner (" +
                    "_id TEXT PRIMARY KEY," +
                    "name TEXT," +
                    "description TEXT," +
                    "email TEXT," +
                    "category_id TEXT," +
                    "website TEXT," +
                    "phone TEXT," +
                    "facebook_url TEXT," +
                    "linkedin_url TEXT," +
                    "twitter_url TEXT," +
                    "google_plus_url TEXT," +
                    "logo_url TEXT," +
                    "subname TEXT," +
                    "linstagram_url TEXT," +
                    "youtube_url TEXT," +
                    "logo_thumb_url TEXT," +
                    "sort INTEGER," +
                    "module_id TEXT)");

            db.execSQL("CREATE TABLE IF NOT EXISTS partners_category (" +
                    "_id TEXT PRIMARY KEY," +
                    "module_id TEXT," +
                    "color TEXT," +
                    "name TEXT," +
                    "level INTEGER," +
                    "sort INTEGER," +
                    "visible INTEGER," +
                    "FOREIGN KEY(module_id) REFERENCES module(_id))");

            db.execSQL("CREATE TABLE IF NOT EXISTS partners_component (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "layout TEXT," +
                    "module_id TEXT" +
                    ")");

            db.execSQL("CREATE TABLE photo_booth_photo (" +
                    "_id TEXT PRIMARY KEY," +
                    "ratio DOUBLE," +
                    "width INTEGER," +
                    "height INTEGER," +
                    "module_id TEXT," +
                    "color TEXT," +
                    "photo_url TEXT," +
                    "description TEXT," +
                    "thumb_url TEXT," +
                    "likes INTEGER, " +
                    "is_liked INTEGER)");

            // Not dropped above, so IF NOT EXISTS keeps the existing table and rows and only adds
            // it to files that lack it; shoutbox_channel and appointment_venue below are handled
            // the same way.
            db.execSQL("CREATE TABLE IF NOT EXISTS shipment_methods (" +
                    "_id TEXT PRIMARY KEY," +
                    "sort INTEGER," +
                    "name TEXT," +
                    "price INTEGER," +
                    "module_id TEXT)");

            db.execSQL("CREATE TABLE IF NOT EXISTS shoutbox_channel (" +
                    "_id TEXT PRIMARY KEY," +
                    "module_id TEXT," +
                    "name TEXT," +
                    "sort INTEGER," +
                    "is_default INTEGER," +
                    "FOREIGN KEY(module_id) REFERENCES module(_id))");

            db.execSQL("CREATE TABLE IF NOT EXISTS attribute (" +
                    "_id TEXT PRIMARY KEY," +
                    "key TEXT," +
                    "object_type TEXT," +
                    "object_id TEXT," +
                    "url TEXT," +
                    "sort INTEGER," +
                    "value TEXT)");

            db.execSQL("CREATE TABLE IF NOT EXISTS notofication (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "notification_id INTEGER," +
                    "type TEXT," +
                    "action TEXT," +
                    "content TEXT)");

            db.execSQL("CREATE TABLE IF NOT EXISTS product (" +
                    "_id TEXT PRIMARY KEY," +
                    "module_id TEXT," +
                    "name TEXT," +
                    "description TEXT," +
                    "partner_id TEXT," +
                    "currency TEXT," +
                    "availability INTEGER," +
                    "price TEXT," +
                    "photo_url TEXT," +
                    "sort INTEGER," +
                    "photo_thumb_url TEXT," +
                    "FOREIGN KEY(module_id) REFERENCES module(_id))");

            db.execSQL("CREATE TABLE IF NOT EXISTS room (" +
                    "_id  TEXT PRIMARY KEY, " +
                    "app_id TEXT, " +
                    "name TEXT)");

            db.execSQL("CREATE TABLE IF NOT EXISTS photo_overlay (" +
                    "id TEXT PRIMARY KEY," +
                    "url TEXT," +
                    "ratio)");

            db.execSQL("CREATE TABLE IF NOT EXISTS appointment (" +
                    "_id TEXT PRIMARY KEY, " +
                    "status TEXT," +
                    "message TEXT," +
                    "source_user_id TEXT," +
                    "target_user_id TEXT," +
                    "created_at TEXT," +
                    "updated_at TEXT," +
                    "component_id TEXT," +
                    "one_day_reminder TEXT," +
                    "one_hour_reminder TEXT," +
                    "appointment_venues TEXT)");

            db.execSQL("CREATE TABLE IF NOT EXISTS appointment_venue (" +
                    "_id TEXT PRIMARY KEY, " +
                    "selected TEXT," +
                    "room TEXT," +
                    "date TEXT," +
                    "appointment_id INTEGER," +
                    "created_at TEXT," +
                    "updated_at TEXT)");
        }
    }

    /**
     * getWritableDatabase opens or creates the file and runs the matching helper callback before
     * returning; an exception there leaves the constructor, so instance stays unset. The helper
     * object itself is not kept, only the handle it returned.
     */
    private Database(Context context) {
        this.context = context;

        OpenHelper openHelper = new OpenHelper(this.context);

        db = openHelper.getWritableDatabase();
    }

    /**
     * Returns true only when this call built the instance and false when one already exists, in
     * which case the given context is ignored.
     */
    public static Boolean initialize(Context context) throws NullPointerException {
        Boolean success;

        // Checked before the singleton test, so a null context throws even when an instance
        // already exists.
        if (context == null) {
            throw new NullPointerException("Context cannot be null.");
        } else {
            if (instance == null) {
                instance = new Database(context);
                success = true;
            } else {
                success = false;
            }
        }

        return success;
    }

    /**
     * Returns whatever handle db holds at the time, which after disconnect is closed and after
     * connect is the newer one.
     */
    public SQLiteDatabase getDatabase() {
        return db;
    }

    /**
     * Builds the instance from HomeApplication.getContext() when initialize was never called, so
     * the first call opens, and may create or upgrade, the file on the caller's thread.
     */
    public static Database getInstance() {
        if (instance == null) {
            instance = new Database(HomeApplication.getContext());
        }
        return instance;
    }

    /**
     * Replaces db with a handle opened directly on the file in the app's database folder, not
     * through OpenHelper, so no create or upgrade callback runs on it. The current handle is not
     * closed here. On SQLiteException, db is left unchanged and false is returned.
     */
    public Boolean connect() {
        try {
            db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DB_NAME), null);
        } catch (SQLiteException e) {
            return false;
        }
        return true;
    }

    /**
     * Closes the handle without clearing the field; using a closed SQLiteDatabase throws
     * IllegalStateException, so later calls through this class fail until connect opens a new
     * handle.
     */
    public void disconnect() {
        db.close();
    }

    /**
     * execSQL runs one statement and returns nothing, so this suits DDL and writes, not SELECT.
     */
    public void query(String query) {
        db.execSQL(query);
    }

    /**
     * The name is appended unquoted, so it must be a bare table name; IF EXISTS makes a missing
     * table a no-op.
     */
    public void dropTable(String table) {
        db.execSQL("DROP TABLE IF EXISTS " + table);
    }

    /**
     * DELETE without WHERE removes every row but keeps the table and any AUTOINCREMENT counter; a
     * missing table throws SQLiteException instead.
     */
    public void clearTable(String table) {
        db.execSQL("DELETE FROM " + table);
    }

    /**
     * Runtime counterpart to the helper's method: only module rows are deleted and menu_row is
     * rebuilt, so its ids restart at 1, while every other table keeps its rows.
     */
    public void prepareToUpdate() {
        clearTable("module");
        db.execSQL("DROP TABLE IF EXISTS menu_row");
        db.execSQL("CREATE TABLE IF NOT EXISTS menu_row (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "label TEXT," +
                "action TEXT," +
                "module_id TEXT," +
                "is_default INTEGER," +
                "icon TEXT," +
                "sort INTEGER," +
                "type TEXT)");
    }

    /**
     * Empties tables one DELETE at a time and opens no transaction, so an exception, such as a
     * listed table that is missing, stops the run and leaves the later tables filled.
     * shoutbox_channel and appointment_venue are not in the list and keep their rows.
     */
    public void clearDatabase() {
        clearTable("config");
        clearTable("module");

        clearTable("venues");
        clearTable("venue_plan");
        clearTable("venue_category");

        clearTable("place");
        clearTable("day");
        clearTable("path");

        clearTable("event");
        clearTable("speaker");
        clearTable("speaker_event");

        clearTable("user");
        clearTable("favourite");
        clearTable("message");
        clearTable("rated_event");

        clearTable("news");

        db.execSQL("DROP TABLE IF EXISTS menu_row");

        db.execSQL("CREATE TABLE IF NOT EXISTS menu_row (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "label TEXT," +
                "action TEXT," +
                "module_id TEXT," +
                "is_default INTEGER," +
                "icon TEXT," +
                "sort INTEGER," +
                "type TEXT)");

        clearTable("webview_model");
        clearTable("about_model");
        clearTable("survey");
        clearTable("survey_question");
        clearTable("survey_answer");
        clearTable("event_component");
        clearTable("news_sources");
        clearTable("webview_category_model");
        clearTable("partner");
        clearTable("partners_category");
        clearTable("partners_component");
        clearTable("consultants");
        clearTable("consultant_message");
        clearTable("solved_survey");
        clearTable("media_category");
        clearTable("media_photo");
        clearTable("media_video");
        clearTable("media_sound");
        clearTable("photo_booth_photo");
        clearTable("media_photo");
        clearTable("about_model");
        clearTable("event_attachments");
        clearTable("pending_request");
        clearTable("shipment_methods");
        clearTable("notofication");
        clearTable("attribute");
        clearTable("product");
        clearTable("photo_overlay");
        clearTable("room");
        clearTable("appointment");
    }

    /**
     * Removes rows from message, consultant_message and appointment only; user, favourite and
     * every other table keep their rows.
     */
    public void clearUserData() {
        clearTable("message");
        clearTable("consultant_message");
        clearTable("appointment");
    }
}
