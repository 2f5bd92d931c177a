/*
 * Turns the server's JSON answers into database rows. parseConfiguration splits one configuration
 * answer into its areas; the other entry points take separate answers for news, photo booth
 * photos, users, messages, appointments and the main user's profile. Most lists are read by Gson
 * into model objects that the models' create methods store, while photos, users and appointments
 * are read field by field. Tables are refreshed in three ways: cleared and refilled, pruned by
 * deleteUnlisted and then written, or pruned through a map of old web view category ids. In the
 * configuration areas a missing list key counts as an empty list.
 */
package us.elrotro.conferenceapp2.managers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import us.elrotro.conferenceapp2.model.ConfigModel;
import us.elrotro.conferenceapp2.module.ModuleModel;
import us.elrotro.conferenceapp2.module.menu.MenuModel;
import us.elrotro.conferenceapp2.module.webview.WebViewCategoryModel;

/**
 * Turns the server's answers into rows of the local tables.
 */
public class JSONParser {

    /** Reads only the model fields marked with @Expose. */
    public static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private static int itemCounter;

    /** A value as stored: null becomes "", other values are trimmed. */
    public static String parseItem(String item) {
        return item == null ? "" : item.trim();
    }

    public static void setItemCounter(int counter) {
        itemCounter = counter;
    }

    /**
     * Fills the configuration tables from the configuration answer. Each area parses its own keys.
     */
    public static void parseConfiguration(String body) throws JSONException {
        // The body must be a JSON object, or the constructor throws before any table changes. The
        // areas run in this order; if one throws, the later ones are skipped and the earlier ones
        // stay written.
        JSONObject configuration = new JSONObject(body);
        parsePartners(configuration);
        parseVenues(configuration);
        parseEvents(configuration);
        parsePhotoOverlays(configuration);
        parseNewsSources(configuration);
        parseAppConfiguration(configuration);
    }

    /**
     * The conference settings, modules, menu rows and web view categories. Menu rows are inserted
     * in sort order, so their ids follow MenuModel.getAll() (ModuleManager selects row id - 1).
     */
    public static void parseAppConfiguration(JSONObject configuration) throws JSONException {
        // Without a "config" object, the stored settings stay as they are.
        if (configuration.has("config")) {
            ConfigModel.create(GSON.fromJson(configuration.getJSONObject("config").toString(), ConfigModel.class));
        }
        JSONArray modules = configuration.optJSONArray("modules");
        // The null check in the loop condition makes a missing list run zero times, and the other
        // optJSONArray loops here do the same.
        for (int i = 0; modules != null && i < modules.length(); i++) {
            ModuleModel.create(GSON.fromJson(modules.getJSONObject(i).toString(), ModuleModel.class));
        }
        List<MenuModel> menuRows = new ArrayList<MenuModel>();
        JSONArray menu = configuration.optJSONArray("menu");
        for (int i = 0; menu != null && i < menu.length(); i++) {
            MenuModel row = GSON.fromJson(menu.getJSONObject(i).toString(), MenuModel.class);
            // Only rows with hidden 0 are kept; any other value drops the row before sorting.
            if (row.getHidden() == 0) {
                menuRows.add(row);
            }
        }
        Collections.sort(menuRows, new Comparator<MenuModel>() {
            @Override
            public int compare(MenuModel a, MenuModel b) {
                // Sorts ascending by sort, and Collections.sort is stable, so equal values keep
                // the server's order: sorts 3, 1, 1 come out as 1, 1, 3, with the two 1s in their
                // received order.
                return a.getSort() < b.getSort() ? -1 : (a.getSort() == b.getSort() ? 0 : 1);
            }
        });
        for (MenuModel row : menuRows) {
            MenuModel.create(row);
        }
        // Categories the new configuration no longer lists are removed.
        HashMap<String, WebViewCategoryModel> oldCategories = WebViewCategoryModel.getAllAsMap();
        // The map was taken before any category was written, so it holds only the ids stored
        // before this download.
        JSONArray categories = configuration.optJSONArray("webview_categories");
        for (int i = 0; categories != null && i < categories.length(); i++) {
            WebViewCategoryModel category = GSON.fromJson(categories.getJSONObject(i).toString(), WebViewCategoryModel.class);
            WebViewCategoryModel.create(category);
            // Each listed id, trimmed, is struck from the map, and the ids left over are deleted
            // below. Stored ids a, b and c against a list of a and c delete only b; a missing list
            // deletes them all.
            oldCategories.remove(parseItem(category.getId()));
        }
        for (String id : oldCategories.keySet()) {
            WebViewCategoryModel.delete(id);
        }
    }

    /** The news sources of the social feed modules; the configuration holds them all. */
    public static void parseNewsSources(JSONObject configuration) throws JSONException {
        // Cleared first and then refilled, so sources that the configuration drops disappear and a
        // missing list leaves the table empty.
        us.elrotro.conferenceapp2.database.Database.getInstance().clearTable(us.elrotro.conferenceapp2.module.news.NewsSourcesModel.TABLE_NAME);
        JSONArray sources = configuration.optJSONArray("news_sources");
        for (int i = 0; sources != null && i < sources.length(); i++) {
            us.elrotro.conferenceapp2.module.news.NewsSourcesModel.create(GSON.fromJson(sources.getJSONObject(i).toString(),
                    us.elrotro.conferenceapp2.module.news.NewsSourcesModel.class));
        }
    }

    /** Stores the news of a module; returns the number of items not stored before. */
    public static int parseNews(String body, String moduleId) throws JSONException {
        // The body must be an array. Five items of which NewsModel.create reports two as newly
        // stored give 2.
        JSONArray news = new JSONArray(body);
        int newItems = 0;
        for (int i = 0; i < news.length(); i++) {
            if (us.elrotro.conferenceapp2.module.news.NewsModel.create(GSON.fromJson(news.getJSONObject(i).toString(),
                    us.elrotro.conferenceapp2.module.news.NewsModel.class), moduleId)) {
                newItems++;
            }
        }
        return newItems;
    }

    /** The photo booth camera overlays; the configuration holds them all. */
    public static void parsePhotoOverlays(JSONObject configuration) throws JSONException {
        // Uses the same clear-and-refill scheme as news sources.
        us.elrotro.conferenceapp2.database.Database.getInstance().clearTable(us.elrotro.conferenceapp2.module.photo_booth.PhotoOverlayModel.TABLE_NAME);
        JSONArray overlays = configuration.optJSONArray("photo_overlays");
        for (int i = 0; overlays != null && i < overlays.length(); i++) {
            us.elrotro.conferenceapp2.module.photo_booth.PhotoOverlayModel.create(GSON.fromJson(overlays.getJSONObject(i).toString(),
                    us.elrotro.conferenceapp2.module.photo_booth.PhotoOverlayModel.class));
        }
    }

    /** Replaces the stored photos of a photo booth module with the downloaded ones. */
    public static void parsePhotoBoothPhotos(String body, String moduleId) throws JSONException {
        // The photos list is read before anything is deleted, so an answer without it throws and
        // keeps the stored photos. A failure later in the loop leaves only the photos stored up to
        // that point.
        JSONArray photos = new JSONObject(body).getJSONArray("photos");
        us.elrotro.conferenceapp2.module.photo_booth.PhotoBoothPhotoModel.deleteWithModuleId(moduleId);
        for (int i = 0; i < photos.length(); i++) {
            parsePhotoBoothPhoto(photos.getJSONObject(i), moduleId);
        }
    }

    public static us.elrotro.conferenceapp2.module.photo_booth.PhotoBoothPhotoModel parsePhotoBoothPhoto(JSONObject photo, String moduleId)
            throws JSONException {
        // id, photo_url, thumb_url and likes are required and throw when missing. The rest fall
        // back to defaults: empty text, false, 0 and a ratio of 1.0.
        return us.elrotro.conferenceapp2.module.photo_booth.PhotoBoothPhotoModel.create(photo.getString("id"), moduleId,
                photo.optString("description"), photo.getString("photo_url"), photo.getString("thumb_url"), photo.getInt("likes"),
                photo.optBoolean("is_liked"), photo.optDouble("ratio", 1.0), photo.optString("color"), photo.optInt("width"),
                photo.optInt("height"));
    }

    /** Stores the attendees of the users list. */
    public static void parseUsers(String body) throws JSONException {
        JSONArray users = new JSONArray(body);
        // Each user is stored on its own, so a user without an id throws and stops the rest of the
        // list, while earlier users stay stored.
        for (int i = 0; i < users.length(); i++) {
            parseUserOfList(users.getJSONObject(i));
        }
    }

    /** Stores one user of a list. */
    public static void parseUserOfList(JSONObject u) throws JSONException {
        // Only id is required: missing strings become empty, counters 0 and flags false, so a
        // partial user object, as in appointments, is still stored.
        us.elrotro.conferenceapp2.module.networking.UserModel.create(u.getString("id"), u.optString("name"), u.optString("photo_url"),
                u.optString("status"), u.optString("role"), u.optString("organization"), u.optString("email"), u.optString("photo_thumb_url"),
                u.optString("color"), u.optString("facebook_profile_url"), u.optString("twitter_profile_url"), u.optString("google_plus_profile_url"),
                u.optString("linkedin_profile_url"), u.optString("facebook_id"), u.optString("twitter_id"), u.optString("google_plus_id"),
                u.optString("linkedin_id"), u.optInt("facebook_friends_counter"), u.optInt("twitter_followers_counter"),
                u.optInt("linkedin_connections_counter"), u.optInt("google_plus_friends_counter"), u.optBoolean("is_online"),
                u.optBoolean("is_blocked"), u.optString("bio"));
    }

    /** Stores the logged-in user's private messages. */
    public static void parseMessages(String body) throws JSONException {
        JSONArray messages = new JSONArray(body);
        for (int i = 0; i < messages.length(); i++) {
            // Nothing here deletes messages that the answer does not list.
            us.elrotro.conferenceapp2.module.networking.private_messages.MessageModel.create(GSON.fromJson(messages.getJSONObject(i).toString(),
                    us.elrotro.conferenceapp2.module.networking.private_messages.MessageModel.class));
        }
    }

    /** Replaces the stored appointments with the user's appointments, their venues and users. */
    public static void parseAppointments(String body) throws JSONException {
        JSONArray appointments = new JSONArray(body);
        // Cleared only after the body has parsed as an array, so a malformed answer keeps the
        // stored appointments.
        us.elrotro.conferenceapp2.module.appointments.AppointmentModel.clear();
        for (int i = 0; i < appointments.length(); i++) {
            JSONObject a = appointments.getJSONObject(i);
            // Both users are stored before the venues and the appointment itself.
            parseUserOfList(a.getJSONObject("source_user"));
            parseUserOfList(a.getJSONObject("target_user"));
            JSONArray venues = a.getJSONArray("appointment_venues");
            String venueIds = "";
            for (int j = 0; j < venues.length(); j++) {
                JSONObject v = venues.getJSONObject(j);
                us.elrotro.conferenceapp2.module.appointments.AppointmentVenueModel.create(v.getString("id"), v.optString("selected"),
                        v.optString("room"), v.optString("date"), a.getString("id"), v.optString("created_at"), v.optString("updated_at"));
                // Joins the venue ids with commas: venues 4 and 9 give "4,9". Each venue row also
                // receives the appointment's id.
                venueIds += (j > 0 ? "," : "") + v.getString("id");
            }
            // id, status, source_user_id and target_user_id are required; message, created_at and
            // component_id may be missing.
            us.elrotro.conferenceapp2.module.appointments.AppointmentModel.create(a.getString("id"), a.getString("status"), a.optString("message"),
                    a.getString("source_user_id"), a.getString("target_user_id"), a.optString("created_at"), a.optString("component_id"), venueIds);
        }
    }

    /**
     * The timetables (places, paths, events, speakers and their links), the about texts and the items
     * of the survey, media, consultants, shop and products modules; the configuration holds them all.
     */
    public static void parseEvents(JSONObject configuration) {
        // Clears all ten tables before reading any list, so an absent list leaves its table empty.
        // There is no throws clause because Gson's parse errors are unchecked.
        for (String table : new String[]{"place", "path", "event", "speaker", "speaker_event", "about_model",
                "survey", "media_category", "consultants", "product"}) {
            us.elrotro.conferenceapp2.database.Database.getInstance().clearTable(table);
        }
        // configurationRows hands Gson "[]" for a missing key, so the loop then runs zero times.
        for (us.elrotro.conferenceapp2.module.events.PlaceModel place : GSON.fromJson(configurationRows(configuration, "places"), us.elrotro.conferenceapp2.module.events.PlaceModel[].class)) {
            us.elrotro.conferenceapp2.module.events.PlaceModel.create(place);
        }
        for (us.elrotro.conferenceapp2.module.events.PathModel path : GSON.fromJson(configurationRows(configuration, "paths"), us.elrotro.conferenceapp2.module.events.PathModel[].class)) {
            us.elrotro.conferenceapp2.module.events.PathModel.create(path);
        }
        for (us.elrotro.conferenceapp2.module.events.EventModel event : GSON.fromJson(configurationRows(configuration, "events"), us.elrotro.conferenceapp2.module.events.EventModel[].class)) {
            us.elrotro.conferenceapp2.module.events.EventModel.create(event);
        }
        for (us.elrotro.conferenceapp2.module.speakers.SpeakerModel speaker : GSON.fromJson(configurationRows(configuration, "speakers"), us.elrotro.conferenceapp2.module.speakers.SpeakerModel[].class)) {
            us.elrotro.conferenceapp2.module.speakers.SpeakerModel.create(speaker);
        }
        for (us.elrotro.conferenceapp2.module.events.SpeakerEventModel link : GSON.fromJson(configurationRows(configuration, "speaker_event"), us.elrotro.conferenceapp2.module.events.SpeakerEventModel[].class)) {
            us.elrotro.conferenceapp2.module.events.SpeakerEventModel.create(link);
        }
        for (us.elrotro.conferenceapp2.module.aboutus.AboutModel about : GSON.fromJson(configurationRows(configuration, "abouts"), us.elrotro.conferenceapp2.module.aboutus.AboutModel[].class)) {
            us.elrotro.conferenceapp2.module.aboutus.AboutModel.create(about);
        }
        // Pairs of configuration key and table name: the four lists share ItemModel and differ
        // only in the table that each row goes to.
        String[][] itemTables = {{"surveys", "survey"}, {"media_categories", "media_category"}, {"consultants", "consultants"},
                {"products", "product"}};
        for (String[] itemTable : itemTables) {
            for (us.elrotro.conferenceapp2.module.products.ItemModel item : GSON.fromJson(configurationRows(configuration, itemTable[0]), us.elrotro.conferenceapp2.module.products.ItemModel[].class)) {
                us.elrotro.conferenceapp2.module.products.ItemModel.create(itemTable[1], item);
            }
        }
    }

    private static String configurationRows(JSONObject configuration, String key) {
        JSONArray rows = configuration.optJSONArray(key);
        // Re-serializes the array to text, which is the form the Gson calls above parse.
        return rows != null ? rows.toString() : "[]";
    }

    /** The partners modules' layouts, categories (keeping the filter's ticks) and partners. */
    public static void parsePartners(JSONObject configuration) throws JSONException {
        // Components are cleared and refilled. Categories and partners pass through deleteUnlisted
        // instead, which removes only rows whose id is no longer listed, so listed rows are not
        // deleted before create writes them.
        us.elrotro.conferenceapp2.database.Database.getInstance().clearTable(us.elrotro.conferenceapp2.module.partners.PartnersComponentModel.TABLE_NAME);
        JSONArray components = configuration.optJSONArray("partners_components");
        for (int i = 0; components != null && i < components.length(); i++) {
            us.elrotro.conferenceapp2.module.partners.PartnersComponentModel.create(GSON.fromJson(components.getJSONObject(i).toString(),
                    us.elrotro.conferenceapp2.module.partners.PartnersComponentModel.class));
        }
        JSONArray categories = configuration.optJSONArray("partners_categories");
        deleteUnlisted(us.elrotro.conferenceapp2.module.partners.PartnersCategoryModel.TABLE_NAME, categories);
        for (int i = 0; categories != null && i < categories.length(); i++) {
            us.elrotro.conferenceapp2.module.partners.PartnersCategoryModel.create(GSON.fromJson(categories.getJSONObject(i).toString(),
                    us.elrotro.conferenceapp2.module.partners.PartnersCategoryModel.class));
        }
        JSONArray partners = configuration.optJSONArray("partners");
        deleteUnlisted(us.elrotro.conferenceapp2.module.partners.PartnerModel.TABLE_NAME, partners);
        for (int i = 0; partners != null && i < partners.length(); i++) {
            us.elrotro.conferenceapp2.module.partners.PartnerModel.create(GSON.fromJson(partners.getJSONObject(i).toString(),
                    us.elrotro.conferenceapp2.module.partners.PartnerModel.class));
        }
    }

    /** The venues modules' categories (keeping the filter's ticks), venues and plans (images kept as files). */
    public static void parseVenues(JSONObject configuration) throws JSONException {
        JSONArray categories = configuration.optJSONArray("venue_categories");
        // Each of the three lists uses the partners scheme, so a missing list deletes every row of
        // its table.
        deleteUnlisted(us.elrotro.conferenceapp2.module.venues.VenueCategoryModel.TABLE_NAME, categories);
        for (int i = 0; categories != null && i < categories.length(); i++) {
            us.elrotro.conferenceapp2.module.venues.VenueCategoryModel.create(GSON.fromJson(categories.getJSONObject(i).toString(),
                    us.elrotro.conferenceapp2.module.venues.VenueCategoryModel.class));
        }
        JSONArray venues = configuration.optJSONArray("venues");
        deleteUnlisted(us.elrotro.conferenceapp2.module.venues.VenueModel.TABLE_NAME, venues);
        for (int i = 0; venues != null && i < venues.length(); i++) {
            us.elrotro.conferenceapp2.module.venues.VenueModel.create(GSON.fromJson(venues.getJSONObject(i).toString(),
                    us.elrotro.conferenceapp2.module.venues.VenueModel.class));
        }
        JSONArray plans = configuration.optJSONArray("venue_plans");
        deleteUnlisted(us.elrotro.conferenceapp2.module.venues.VenuePlanModel.TABLE_NAME, plans);
        for (int i = 0; plans != null && i < plans.length(); i++) {
            us.elrotro.conferenceapp2.module.venues.VenuePlanModel.create(GSON.fromJson(plans.getJSONObject(i).toString(),
                    us.elrotro.conferenceapp2.module.venues.VenuePlanModel.class));
        }
    }

    /** Deletes the rows of the table whose _id the items (objects with "id") no longer list. */
    private static void deleteUnlisted(String table, JSONArray items) throws JSONException {
        // Builds one placeholder per id: three items give "?,?,?", with their trimmed ids bound in
        // the same order.
        String[] ids = new String[items == null ? 0 : items.length()];
        String marks = "";
        for (int i = 0; i < ids.length; i++) {
            ids[i] = parseItem(items.getJSONObject(i).optString("id"));
            marks += i > 0 ? ",?" : "?";
        }
        // With no items the list is empty; SQLite accepts "NOT IN ()" and it holds for every row,
        // so the whole table is deleted.
        us.elrotro.conferenceapp2.database.Database.getInstance().getDatabase().delete(table, "_id NOT IN (" + marks + ")", ids);
    }

    /**
     * Stores the main user's profile (a user object with the user table's column names, plus "id")
     * and logs that user in.
     */
    public static void parseMainUserProfile(String body) throws JSONException {
        JSONObject u = new JSONObject(body);
        // Stores the body as a list user first, then logs in with the same id and updates
        // favourites, in that order; a body without an id throws in parseUserOfList before any
        // login.
        parseUserOfList(u);
        us.elrotro.conferenceapp2.model.MainUserModel.getInstance().login(u.getString("id"));
        us.elrotro.conferenceapp2.model.MainUserModel.getInstance().updateFavouritesAfterLogin();
    }
}
