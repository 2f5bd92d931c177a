/*
 * Keeps the current user's identity and one-time flags in a private SharedPreferences file and
 * exposes them through a lazily created singleton. The first construction writes a fixed
 * not-logged id, and getId() returns the logged-in id when one is stored and that shared id
 * otherwise. The profile getters look up the UserModel by getId() on each call and return an empty
 * string or zero when there is no match. login() only stores the id. logout() clears the id and
 * the authorised flag, wipes user data in the database, moves to the default module and posts
 * sticky events.
 */
package us.elrotro.conferenceapp2.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.parse.ParsePush;

import de.greenrobot.event.EventBus;

import java.util.List;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.HomeApplication;
import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.module.ModuleManager;
import us.elrotro.conferenceapp2.module.events.EventModel;
import us.elrotro.conferenceapp2.module.favourites.FavouriteModel;
import us.elrotro.conferenceapp2.module.login.LogOutUserEvent;
import us.elrotro.conferenceapp2.module.login.ProfileChangedEvent;
import us.elrotro.conferenceapp2.module.menu.MenuModel;
import us.elrotro.conferenceapp2.module.networking.UserModel;
import us.elrotro.conferenceapp2.utils.CustomLog;

/**
 * Main user model. Provides information about currently logged user or do the
 * login/logout operations
 *
 */
public class MainUserModel {

   /**
    * Name of the preferences file opened in the constructor; each key below is read and written in
    * that one file. No code in this class opens PREFS_DOWNLOADS.
    */
   public static final String PREFS_USER = "Confapp_MainUser_Prefs";
   public static final String PREFS_DOWNLOADS = "Confapp_Downloads_Prefs";

   /**
    * The presence of this key is what makes isLogged() true. login() writes it, and logout()
    * stores null for it, which SharedPreferences treats as removing the key.
    */
   public static final String PREF_UNIQUE_ID = "MAIN_USER_ID";
   /**
    * Written by the constructor while absent and never cleared by this class, so it survives
    * logout and stays available as the fallback in getId().
    */
   public static final String PREF_UNIQUE_NOTLOGGED_ID = "MAIN_USER_NOTLOGGED_ID";
   /**
    * Set by authorize() and reset to false by logout(). It is read separately from PREF_UNIQUE_ID,
    * so isLogged() and isAuthorised() can differ.
    */
   public static final String PREF_AUTHORISED = "AUTHORISED";

   public static final String PREF_LAST_NEWS_COUNTER = "PREF_LAST_NEWS_COUNTER_";
   public static final String PREF_LAST_USERS_DOWNLOAD = "PREF_LAST_USERS_DOWNLOAD_";
   public static final String PREF_LAST_MSG_DOWNLOAD = "PREF_LAST_MSG_DOWNLOAD_";
   public static final String PREF_LAST_NEWS_DOWNLOAD = "PREF_LAST_NEWS_DOWNLOAD_";
   public static final String PREF_LAST_LEADERBOARD_DOWNLOAD = "PREF_LAST_LEADERBOARD_DOWNLOAD_";
   public static final String PREF_LAST_PRODUCTS_DOWNLOAD = "PREF_LAST_PRODUCTS_DOWNLOAD_";
   public static final String PREF_LAST_PARTNER_PRODUCTS_DOWNLOAD = "PREF_LAST_PRODUCTS_DOWNLOAD_";
   public static final String PREF_LAST_FAVOURITES_DOWNLOAD = "PREF_LAST_FAVOURITES_DOWNLOAD";
   public static final String PREF_LAST_THREADS_DOWNLOAD = "PREF_LAST_THREADS_DOWNLOAD_";
   public static final String PREF_LAST_CONF_DOWNLOAD = "PREF_LAST_CONF_DOWNLOAD_";
   public static final String PREF_LAST_CONSULTANTS_MSG_DOWNLOAD = "PREF_LAST_CONSULTANTS_MSG_DOWNLOAD_";
   public static final String PREF_LAST_MEDIA_VIDEOS_DOWNLOAD = "PREF_LAST_MEDIA_VIDEOS_DOWNLOAD_";
   public static final String PREF_LAST_MEDIA_PHOTOS_DOWNLOAD = "PREF_LAST_MEDIA_PHOTOS_DOWNLOAD_";
   public static final String PREF_LAST_MEDIA_SOUNDS_DOWNLOAD = "PREF_LAST_MEDIA_SOUNDS_DOWNLOAD_";
   public static final String PREF_LAST_USERS_PHOTOS_DOWNLOAD = "PREF_LAST_CONTEST_PHOTOS_DOWNLOAD_";
   public static final String PREF_LAST_WIO_CHECK = "PREF_LAST_WIO_CHECK";
   public static final String PREF_EVENTS_LIST_POSITION = "PREF_EVENTS_LIST_POSITION_";
   public static final String PREF_EVENTS_LIST_ITEM_POSITION = "PREF_EVENTS_LIST_ITEM_POSITION_";
   public static final String PREF_EVENTS_UPDATE_PAST = "PREF_EVENTS_UPDATE_PAST_";

   /**
    * Set once in the constructor; every read and write in this class goes through it.
    */
   private SharedPreferences sharedPrefs;
   /**
    * Created lazily by getInstance() and never reset by this class.
    */
   private static MainUserModel instance;

   /**
    * These keys hold whether a tutorial should still be shown. A missing key reads as true, and
    * the matching store...Showed method writes false.
    */
   public static final String PREF_NETWORKING_ONBOARDING_SHOWED = "PREF_NETWORKING_ONBOARDING_SHOWED";
   public static final String PREF_MAP_ONBOARDING_SHOWED = "PREF_MAP_ONBOARDING_SHOWED";
   public static final String PREF_PHOTOBOOTH_ONBOARDING_SHOWED = "PREF_PHOTOBOOTH_ONBOARDING_SHOWED";

   public static final String PREF_IS_NEW_INBOX_MESSAGE = "PREF_IS_NEW_INBOX_MESSAGE";
   public static final String PREF_IS_REGISTRATION_SKIPPED = "PREF_IS_REGISTRAION_SKIPPED";

   /**
    * Private, so instances come only from getInstance(). It opens the user preferences and seeds
    * the not-logged id, so getId() has a value even before any login.
    */
   private MainUserModel(final Context context) {
      sharedPrefs = context.getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE);

      // Checked on every construction, but the write happens only while the key is missing.
      if (sharedPrefs.getString(PREF_UNIQUE_NOTLOGGED_ID, null) == null) {
         // fixed id shared by all not logged users
         String uuid = "1234567890";
         Editor editor = sharedPrefs.edit();
         editor.putString(PREF_UNIQUE_NOTLOGGED_ID, uuid);
         // commit() writes synchronously, so the debug line below and any getId() right after
         // already see the seeded id.
         editor.commit();
      }
      CustomLog.debug("MAIN USER", "Creating with UUID: " + getId());
   }

   /**
    * Returns instance of singleton class
    *
    * @throws NullPointerException
    *
    */
   public static MainUserModel getInstance() throws NullPointerException {
      // Lazy creation needs the application context. The first call must come after
      // HomeApplication has one, otherwise it throws and leaves instance null.
      if (instance == null) {
         Context context = HomeApplication.getContext();

         if (context == null) {
            throw new NullPointerException("MainUser cannot be created. Context is null");
         }

         instance = new MainUserModel(context);
      }
      return instance;
   }

   /**
    * True only when a logged-in id is stored; the not-logged id does not count.
    */
   public Boolean isLogged() {
      return sharedPrefs.getString(PREF_UNIQUE_ID, null) != null;
   }

   public Boolean isAuthorised() {
      return sharedPrefs.getBoolean(PREF_AUTHORISED, false);
   }

   public String getNotLoggedId() {
      return sharedPrefs.getString(PREF_UNIQUE_NOTLOGGED_ID, null);
   }

   public String getId() {
      // The fallback read is evaluated on every call, even when a logged id exists. Example: after
      // login("abc") this returns abc, and after logout() it returns the not-logged id again.
      return sharedPrefs.getString(PREF_UNIQUE_ID, sharedPrefs.getString(PREF_UNIQUE_NOTLOGGED_ID, null));
   }

   /**
    * Looks the user up by getId() on every call. When nobody is logged in, it queries the shared
    * not-logged id and yields an empty string if no UserModel matches. The string getters below
    * follow the same pattern.
    */
   public String getName() {
      UserModel u = UserModel.get(getId());
      return u == null ? "" : u.getName();
   }

   public String getPhotoUrl() {
      UserModel u = UserModel.get(getId());
      return u == null ? "" : u.getPhotoUrl();
   }

   public String getPhotoThumbUrl() {
      UserModel u = UserModel.get(getId());
      return u == null ? "" : u.getPhotoThumbUrl();
   }

   public String getMail() {
      UserModel u = UserModel.get(getId());
      return u == null ? "" : u.getMail();
   }

   public String getRole() {
      UserModel u = UserModel.get(getId());
      return u == null ? "" : u.getRole();
   }

   public String getColor() {
      UserModel u = UserModel.get(getId());
      return u == null ? "" : u.getColor();
   }

   public String getOrganization() {
      UserModel u = UserModel.get(getId());
      return u == null ? "" : u.getOrganization();
   }

   public String getStatus() {
      UserModel u = UserModel.get(getId());
      return u == null ? "" : u.getStatus();
   }

   /**
    * Unlike the string getters, this returns null when no UserModel matches getId().
    */
   public UserModel getUser() {
      return UserModel.get(getId());
   }

   public String getFacebookProfileUrl() {
      UserModel u = UserModel.get(getId());
      return u == null ? "" : u.getFacebookProfileUrl();
   }

   public String getTwitterProfileUrl() {
      UserModel u = UserModel.get(getId());
      return u == null ? "" : u.getTwitterProfileUrl();
   }

   public String getLinkedInProfileUrl() {
      UserModel u = UserModel.get(getId());
      return u == null ? "" : u.getLinkedInProfileUrl();
   }

   public String getGooglePlusProfileUrl() {
      UserModel u = UserModel.get(getId());
      return u == null ? "" : u.getGooglePlusProfileUrl();
   }

   public String getFacebookId() {
      UserModel u = UserModel.get(getId());
      return u == null ? "" : u.getFacebookId();
   }

   public String getTwitterId() {
      UserModel u = UserModel.get(getId());
      return u == null ? "" : u.getTwitterId();
   }

   public String getLinkedInId() {
      UserModel u = UserModel.get(getId());
      return u == null ? "" : u.getLinkedInId();
   }

   public String getGooglePlusId() {
      UserModel u = UserModel.get(getId());
      return u == null ? "" : u.getGooglePlusId();
   }

   /**
    * The counters use the same lookup but fall back to 0 instead of an empty string.
    */
   public int getFacebookFriendsCounter() {
      UserModel u = UserModel.get(getId());
      return u == null ? 0 : u.getFacebookFriendsCounter();
   }

   public int getTwitterFollowersCounter() {
      UserModel u = UserModel.get(getId());
      return u == null ? 0 : u.getTwitterFollowersCounter();
   }

   public int getLinkedInConnectionsCounter() {
      UserModel u = UserModel.get(getId());
      return u == null ? 0 : u.getLinkedInConnectionsCounter();
   }

   public int getGooglePlusFriendsCounter() {
      UserModel u = UserModel.get(getId());
      return u == null ? 0 : u.getGooglePlusFriendsCounter();
   }

   /**
    * Delegates to EventModel without passing any id.
    */
   public List<EventModel> getFavourites() {
      return EventModel.getMyFavoritesEvents();
   }

   /**
    * Reassigns favourites saved under the not-logged id to getId(). It must run after login().
    * Before that, getId() still returns the not-logged id, so each match is rewritten to the same
    * id and nothing moves. Because every not-logged session on this device shares that id, all
    * such favourites move to the user.
    */
   public void updateFavouritesAfterLogin() {
      String uuid = sharedPrefs.getString(MainUserModel.PREF_UNIQUE_NOTLOGGED_ID, null);

      if (uuid != null) {
         List<FavouriteModel> favourites = FavouriteModel.getAll();

         for (FavouriteModel f : favourites) {
            // uuid is the argument of equals(), so a favourite whose user id is null throws
            // NullPointerException here.
            if (f.getUserId().equals(uuid)) {
               f.setUserId(getId());
               f.save();
            }
         }
      }
   }

   private void updateFavouritesAfterLogout() {
      String uuid = sharedPrefs.getString(MainUserModel.PREF_UNIQUE_ID, null);
      String defUuid = sharedPrefs.getString(MainUserModel.PREF_UNIQUE_NOTLOGGED_ID, null);

      if (uuid != null) {
         List<FavouriteModel> favourites = FavouriteModel.getAll();

         for (FavouriteModel f : favourites) {
            if (f.getUserId().equals(uuid)) {
               f.setUserId(defUuid);
               f.save();
            }
         }
      }
   }

   /**
    * Only sets the flag and leaves the stored id untouched, so authorisation and login are tracked
    * separately.
    */
   public void authorize() {
      Editor editor = sharedPrefs.edit();
      editor.putBoolean(MainUserModel.PREF_AUTHORISED, true);
      editor.commit();
   }

   /**
    * Stores the id and nothing else. It moves no favourites and posts no events, so
    * updateFavouritesAfterLogin() has to be called afterwards to move them.
    */
   public void login(String id) {
      Editor editor = sharedPrefs.edit();
      editor.putString(MainUserModel.PREF_UNIQUE_ID, id);
      editor.commit();

   }

   public boolean showNetworkingTutorial() {
      return sharedPrefs.getBoolean(PREF_NETWORKING_ONBOARDING_SHOWED, true);
   }

   public boolean showMapTutorial() {
      return sharedPrefs.getBoolean(PREF_MAP_ONBOARDING_SHOWED, true);
   }

   public boolean showPhotoBoothTutorial() {
      return sharedPrefs.getBoolean(PREF_PHOTOBOOTH_ONBOARDING_SHOWED, true);
   }

   /**
    * Writing false makes showNetworkingTutorial() return false from then on; commit() persists the
    * value before returning.
    */
   public void storeNetworkingTutorialShowed() {
      Editor editor = sharedPrefs.edit();
      editor.putBoolean(PREF_NETWORKING_ONBOARDING_SHOWED, false);
      editor.commit();
   }

   public void storeMapTutorialShowed() {
      Editor editor = sharedPrefs.edit();
      editor.putBoolean(PREF_MAP_ONBOARDING_SHOWED, false);
      editor.commit();
   }

   public void storePhotoBoothTutorialShowed() {
      Editor editor = sharedPrefs.edit();
      editor.putBoolean(PREF_PHOTOBOOTH_ONBOARDING_SHOWED, false);
      editor.commit();
   }

   /**
    * Order matters here. The push channel name is built from getId() before the id is cleared, so
    * it unsubscribes the logged user's channel and not the not-logged one. Example: with APP_ID 7
    * and id abc, the channel is user-7-abc. The unsubscribe runs in the background and is not
    * awaited.
    */
   public void logout(Context context) {
      ParsePush.unsubscribeInBackground("user-" + Constant.APP_ID + "-" + getInstance().getId());

      Editor editor = sharedPrefs.edit();
      editor.putBoolean(MainUserModel.PREF_AUTHORISED, false);
      // Storing null removes the key, which makes isLogged() false and makes getId() fall back to
      // the not-logged id.
      editor.putString(MainUserModel.PREF_UNIQUE_ID, null);
      editor.commit();

      // Runs after the preference change is committed, so anything it triggers already sees a
      // logged-out user.
      Database.getInstance().clearUserData();

      // move to default module
      MenuModel defModule = MenuModel.getDefaultMenuRow();
      // Switches the visible module to the menu row returned as the default, through
      // ModuleManager.
      ModuleManager.getInstance().launchModuleAndFindSelection(defModule.getAction());

      // Both events are posted sticky, so subscribers that register after logout still receive the
      // latest ProfileChangedEvent and LogOutUserEvent.
      EventBus.getDefault().postSticky(new ProfileChangedEvent());
      EventBus.getDefault().postSticky(new LogOutUserEvent());

   }
}
