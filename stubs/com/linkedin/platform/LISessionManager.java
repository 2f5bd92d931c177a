/*
 * Stand-in for the LinkedIn sign-in SDK (a sign-in service, not rebuilt): signing in needs no
 * LinkedIn app, so no activity result ever belongs to it; it always gives the demo account below,
 * a user of stubs/server/data/users.json by its linkedin_id.
 */
package com.linkedin.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class LISessionManager {
    public static final String ID = "li-2002";
    public static final String NAME = "Ben Carter";
    public static final String EMAIL = "ben@example.com";
    public static final String PROFILE_URL = "https://www.linkedin.com/in/li-2002";
    public static final int CONNECTIONS = 500;

    private static LISessionManager instance;

    public static LISessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new LISessionManager();
        }
        return instance;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
