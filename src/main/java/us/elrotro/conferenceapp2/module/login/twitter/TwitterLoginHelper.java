package us.elrotro.conferenceapp2.module.login.twitter;

import android.app.Activity;

import com.twitter.TwitterStandIn;

import de.greenrobot.event.EventBus;

import us.elrotro.conferenceapp2.module.login.SocialMediaConnectedEvent;
import us.elrotro.conferenceapp2.module.login.SocialMediaDisconnectEvent;
import us.elrotro.conferenceapp2.module.login.SocialMediaUser;

/**
 * Twitter sign-in through the SDK stand-in, with the request token fetched by
 * GetTwitterTokenAsyncTask (or here, when none has arrived). Posts SocialMediaConnectedEvent or
 * SocialMediaDisconnectEvent with a type 2 user.
 */
public class TwitterLoginHelper {
    private GetTwitterTokenAsyncTask task;
    private String twToken;

    public TwitterLoginHelper(Activity activity) {
    }

    public void setTask(GetTwitterTokenAsyncTask task) {
        this.task = task;
    }

    public void setTwToken(String twToken) {
        this.twToken = twToken;
    }

    public void login() {
        if (twToken == null) {
            twToken = TwitterStandIn.requestToken();
        }
        EventBus.getDefault().post(new SocialMediaConnectedEvent(new SocialMediaUser(2, TwitterStandIn.ID,
                TwitterStandIn.PROFILE_URL, TwitterStandIn.FOLLOWERS, TwitterStandIn.NAME, "", "", "", "", "")));
    }

    public void logout() {
        twToken = null;
        EventBus.getDefault().post(new SocialMediaDisconnectEvent(new SocialMediaUser(2)));
    }
}
