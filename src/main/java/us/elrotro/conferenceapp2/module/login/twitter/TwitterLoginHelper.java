package us.elrotro.conferenceapp2.module.login.twitter;

import android.app.Activity;

import com.twitter.TwitterStandIn;

import de.greenrobot.event.EventBus;

import us.elrotro.conferenceapp2.module.login.SocialMediaConnectedEvent;
import us.elrotro.conferenceapp2.module.login.SocialMediaDisconnectEvent;
import us.elrotro.conferenceapp2.module.login.SocialMediaUser;

/**
 * Twitter sign-in through the SDK stand-in, which needs no request token. Posts
 * SocialMediaConnectedEvent or SocialMediaDisconnectEvent with a type 2 user.
 */
public class TwitterLoginHelper {

    public TwitterLoginHelper(Activity activity) {
    }

    /** The stand-in signs in without the token, so neither the task nor its token is kept. */
    public void setTask(GetTwitterTokenAsyncTask task) {
    }

    public void setTwToken(String twToken) {
    }

    public void login() {
        EventBus.getDefault().post(new SocialMediaConnectedEvent(new SocialMediaUser(2, TwitterStandIn.ID,
                TwitterStandIn.PROFILE_URL, TwitterStandIn.FOLLOWERS, TwitterStandIn.NAME, "", "", "", "", "")));
    }

    public void logout() {
        EventBus.getDefault().post(new SocialMediaDisconnectEvent(new SocialMediaUser(2)));
    }
}
