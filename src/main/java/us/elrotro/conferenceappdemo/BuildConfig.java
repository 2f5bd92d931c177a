package us.elrotro.conferenceappdemo;

/**
 * Build settings of this app (written by hand; there is no build step that generates it).
 */
public final class BuildConfig {

    public static final boolean DEBUG = true;

    /** This app is a single conference app, not the mother app that lists conferences. */
    public static final boolean IS_MOTHER = false;

    public static final boolean IN_PRODUCTION = false;

    /** Base URL of the conference server: the server stand-in on this machine. */
    public static final String SERVER_URL = "http://127.0.0.1:8089/";

    private BuildConfig() {
    }
}
