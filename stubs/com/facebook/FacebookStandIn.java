/*
 * Stand-in for the Facebook sign-in SDK (a sign-in service, not rebuilt): signing in needs no
 * other app or network and always gives the demo account below, a user of
 * stubs/server/data/users.json by its facebook_id.
 */
package com.facebook;

public final class FacebookStandIn {
    public static final String ID = "fb-1001";
    public static final String NAME = "Anna Kowalska";
    public static final String EMAIL = "anna@example.com";
    public static final String PROFILE_URL = "https://www.facebook.com/fb-1001";
    public static final int FRIENDS = 214;

    private FacebookStandIn() {
    }
}
