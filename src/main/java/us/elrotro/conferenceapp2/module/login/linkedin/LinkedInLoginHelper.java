/*
 * Signs in and out by posting events on the default EventBus rather than returning values. The
 * login screen therefore has to be registered on the bus to learn the outcome.
 */
package us.elrotro.conferenceapp2.module.login.linkedin;

import android.app.Activity;

import com.linkedin.platform.LISessionManager;

import de.greenrobot.event.EventBus;

import us.elrotro.conferenceapp2.module.login.SocialMediaConnectedEvent;
import us.elrotro.conferenceapp2.module.login.SocialMediaDisconnectEvent;
import us.elrotro.conferenceapp2.module.login.SocialMediaUser;

/**
 * LinkedIn sign-in through the SDK stand-in. Posts SocialMediaConnectedEvent or
 * SocialMediaDisconnectEvent with a type 3 user.
 */
public class LinkedInLoginHelper {

    public LinkedInLoginHelper(Activity activity) {
    }

    public void login() {
        // Passes the id, profile URL, connection count, name and email; the photo, company and
        // position fields are all empty.
        EventBus.getDefault().post(new SocialMediaConnectedEvent(new SocialMediaUser(3, LISessionManager.ID,
                LISessionManager.PROFILE_URL, LISessionManager.CONNECTIONS, LISessionManager.NAME,
                LISessionManager.EMAIL, "", "", "", "")));
    }

    public void logout() {
        EventBus.getDefault().post(new SocialMediaDisconnectEvent(new SocialMediaUser(3)));
    }
}
