/*
 * Holds the app's fixed settings, shared as static fields: the conference id and language, the
 * server endpoints built from the build's server URL, and lookup tables from category keys to
 * Android resource ids. The maps are filled once in static initialisers when the class loads, so
 * they are complete before any caller reads them. HashMap.get returns null for a key that is not
 * listed, so callers get no colour, icon or pin for an unknown type. The account arrays are
 * parallel: index i of each gives page i's image, title and subtitle.
 */
package us.elrotro.conferenceapp2;

import us.elrotro.conferenceappdemo.BuildConfig;

public class Constant {

    /** The conference this app shows. */
    public static final int APP_ID = 1;

    public static final String APP_LANGUAGE = "en";

    /** Server base URL, ending with "/". */
    public static final String CONFIGURATION_DOMAIN = BuildConfig.SERVER_URL;

    /**
     * Appends the conference id to the base URL; with APP_ID 1 this is the base URL followed by
     * "apps/1/configuration". Changing APP_ID changes which configuration is downloaded.
     */
    public static final String CONFIGURATION_URL = CONFIGURATION_DOMAIN + "apps/" + APP_ID + "/configuration";

    /**
     * Unlike CONFIGURATION_NEWS, this and the next endpoint have no trailing slash, so nothing is
     * meant to be appended to them.
     */
    public static final String CONFIGURATION_USERS = CONFIGURATION_DOMAIN + "users";

    public static final String CONFIGURATION_AUTHORISATION = CONFIGURATION_DOMAIN + "auth";

    /** News of a module: CONFIGURATION_NEWS + moduleId. */
    public static final String CONFIGURATION_NEWS = CONFIGURATION_DOMAIN + "news/";

    /** Colour and icon of each news type. */
    public static final java.util.Map<String, Integer> NEWS_CATEGORIES_COLORS = new java.util.HashMap<String, Integer>();
    /**
     * Both maps use the same six keys, so a news type that has a colour also has an icon.
     */
    public static final java.util.Map<String, Integer> NEWS_CATEGORIES_ICONS = new java.util.HashMap<String, Integer>();
    static {
        // Keys are matched exactly and are case-sensitive, so a type of "Twitter" finds nothing.
        NEWS_CATEGORIES_COLORS.put("news", us.elrotro.conferenceappdemo.R.color.news_type_news);
        NEWS_CATEGORIES_COLORS.put("facebook", us.elrotro.conferenceappdemo.R.color.news_type_facebook);
        NEWS_CATEGORIES_COLORS.put("twitter", us.elrotro.conferenceappdemo.R.color.news_type_twitter);
        NEWS_CATEGORIES_COLORS.put("youtube", us.elrotro.conferenceappdemo.R.color.news_type_youtube);
        NEWS_CATEGORIES_COLORS.put("rss", us.elrotro.conferenceappdemo.R.color.news_type_rss);
        NEWS_CATEGORIES_COLORS.put("instagram", us.elrotro.conferenceappdemo.R.color.news_type_instagram);
        NEWS_CATEGORIES_ICONS.put("news", us.elrotro.conferenceappdemo.R.drawable.news_type_news);
        NEWS_CATEGORIES_ICONS.put("facebook", us.elrotro.conferenceappdemo.R.drawable.news_type_facebook);
        NEWS_CATEGORIES_ICONS.put("twitter", us.elrotro.conferenceappdemo.R.drawable.news_type_twitter);
        NEWS_CATEGORIES_ICONS.put("youtube", us.elrotro.conferenceappdemo.R.drawable.news_type_youtube);
        NEWS_CATEGORIES_ICONS.put("rss", us.elrotro.conferenceappdemo.R.drawable.news_type_rss);
        NEWS_CATEGORIES_ICONS.put("instagram", us.elrotro.conferenceappdemo.R.drawable.news_type_instagram);
    }

    /** Pin icon of each venue category type. */
    public static final java.util.Map<String, Integer> MAP_CATEGORIES_ICONS = new java.util.HashMap<String, Integer>();
    static {
        // Only three venue categories have a pin here; any other category gets null from the
        // lookup.
        MAP_CATEGORIES_ICONS.put("conference", us.elrotro.conferenceappdemo.R.drawable.map_category_conference);
        MAP_CATEGORIES_ICONS.put("hotel", us.elrotro.conferenceappdemo.R.drawable.map_category_hotel);
        MAP_CATEGORIES_ICONS.put("restaurant", us.elrotro.conferenceappdemo.R.drawable.map_category_restaurant);
    }

    /** Pages of the account screen: image, title and subtitle of each. */
    public static final int[] ACCOUNT_IMAGES_RES_IDS = {us.elrotro.conferenceappdemo.R.drawable.account_page_1,
            us.elrotro.conferenceappdemo.R.drawable.account_page_2, us.elrotro.conferenceappdemo.R.drawable.account_page_3};
    /**
     * Must stay the same length and in the same order as ACCOUNT_IMAGES_RES_IDS, because all three
     * arrays are read with one page index.
     */
    public static final int[] ACCOUNT_TITLE_RES_IDS = {us.elrotro.conferenceappdemo.R.string.account_page_1_title,
            us.elrotro.conferenceappdemo.R.string.account_page_2_title, us.elrotro.conferenceappdemo.R.string.account_page_3_title};
    /**
     * This is the third parallel array, and it has three entries, like the other two.
     */
    public static final int[] ACCOUNT_SUBTITLE_RES_IDS = {us.elrotro.conferenceappdemo.R.string.account_page_1_subtitle,
            us.elrotro.conferenceappdemo.R.string.account_page_2_subtitle, us.elrotro.conferenceappdemo.R.string.account_page_3_subtitle};

    /** Images of the tutorial pages, one per text of R.array.*_tutorial_texts. */
    public static final Integer[] NETWORKING_TUTORIAL_IMAGES_RES = {us.elrotro.conferenceappdemo.R.drawable.tutorial_networking_1,
            us.elrotro.conferenceappdemo.R.drawable.tutorial_networking_2, us.elrotro.conferenceappdemo.R.drawable.tutorial_networking_3};
    /**
     * Photo booth and maps have two tutorial pages each, and networking has three, so each
     * tutorial text array needs the same count.
     */
    public static final Integer[] PHOTO_BOOTH_TUTORIAL_IMAGES_RES = {us.elrotro.conferenceappdemo.R.drawable.tutorial_photo_booth_1,
            us.elrotro.conferenceappdemo.R.drawable.tutorial_photo_booth_2};
    public static final Integer[] MAPS_TUTORIAL_IMAGES_RES = {us.elrotro.conferenceappdemo.R.drawable.tutorial_maps_1,
            us.elrotro.conferenceappdemo.R.drawable.tutorial_maps_2};
}
