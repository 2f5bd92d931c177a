package us.elrotro.conferenceapp2.module.login.facebook;

import android.app.Activity;

import com.facebook.FacebookStandIn;

import de.greenrobot.event.EventBus;

import us.elrotro.conferenceapp2.module.login.SocialMediaConnectedEvent;
import us.elrotro.conferenceapp2.module.login.SocialMediaDisconnectEvent;
import us.elrotro.conferenceapp2.module.login.SocialMediaUser;

/**
 * Facebook sign-in through the SDK stand-in. Posts SocialMediaConnectedEvent or
 * SocialMediaDisconnectEvent with a type 1 user.
 */
public class FacebookLoginHelper {

    public FacebookLoginHelper(Activity activity) {
    }

    public void login() {
        EventBus.getDefault().post(new SocialMediaConnectedEvent(new SocialMediaUser(1, FacebookStandIn.ID,
                FacebookStandIn.PROFILE_URL, FacebookStandIn.FRIENDS, FacebookStandIn.NAME, FacebookStandIn.EMAIL,
                "", "", "", "")));
    }

    public void logout() {
        EventBus.getDefault().post(new SocialMediaDisconnectEvent(new SocialMediaUser(1)));
    }

    /** The stand-in keeps no session that would need resuming. */
    public void onResume() {
    }
}
