/*
 * Signs in and out by posting events on the default EventBus rather than returning values. The
 * login screen therefore has to be registered on the bus to learn the outcome.
 */
package us.elrotro.conferenceapp2.module.login.gplus;

import android.app.Activity;

import com.google.android.gms.plus.PlusStandIn;

import de.greenrobot.event.EventBus;

import us.elrotro.conferenceapp2.module.login.SocialMediaConnectedEvent;
import us.elrotro.conferenceapp2.module.login.SocialMediaDisconnectEvent;
import us.elrotro.conferenceapp2.module.login.SocialMediaUser;

/**
 * Google+ sign-in through the SDK stand-in. Posts SocialMediaConnectedEvent or
 * SocialMediaDisconnectEvent with a type 4 user.
 */
public class GooglePlusLoginHelper {

    public GooglePlusLoginHelper(Activity activity) {
    }

    public void login() {
        // Of the helpers shown, only this one fills company and position; both photo fields are
        // passed empty.
        EventBus.getDefault().post(new SocialMediaConnectedEvent(new SocialMediaUser(4, PlusStandIn.ID,
                PlusStandIn.PROFILE_URL, PlusStandIn.FRIENDS, PlusStandIn.NAME, PlusStandIn.EMAIL, "", "",
                PlusStandIn.COMPANY, PlusStandIn.POSITION)));
    }

    public void logout() {
        EventBus.getDefault().post(new SocialMediaDisconnectEvent(new SocialMediaUser(4)));
    }
}
