/*
 * Stand-in for the Twitter sign-in SDK (a sign-in service, not rebuilt): request tokens are made
 * here, and signing in always gives the demo account below.
 */
package com.twitter;

import java.util.UUID;

public final class TwitterStandIn {
    public static final String ID = "tw-4004";
    public static final String NAME = "Anna K.";
    public static final String PROFILE_URL = "https://twitter.com/annak_demo";
    public static final int FOLLOWERS = 87;

    private TwitterStandIn() {
    }

    public static String requestToken() {
        return UUID.randomUUID().toString();
    }
}
