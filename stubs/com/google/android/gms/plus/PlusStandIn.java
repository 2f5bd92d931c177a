/*
 * Stand-in for the Google+ sign-in SDK (a sign-in service, not rebuilt): signing in needs no
 * other app or network and always gives the demo account below, whose email is on the participants
 * list of stubs/server/data/users.json but not yet registered.
 */
package com.google.android.gms.plus;

public final class PlusStandIn {
    public static final String ID = "gp-3003";
    public static final String NAME = "Grace Hopper";
    public static final String EMAIL = "grace@example.com";
    public static final String PROFILE_URL = "https://plus.google.com/gp-3003";
    public static final int FRIENDS = 42;
    public static final String COMPANY = "Navy Labs";
    public static final String POSITION = "Engineer";

    private PlusStandIn() {
    }
}
