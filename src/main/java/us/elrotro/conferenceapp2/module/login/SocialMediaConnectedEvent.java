package us.elrotro.conferenceapp2.module.login;

/**
 * Posted by a social login helper once its service has signed the user in.
 */
public class SocialMediaConnectedEvent {
    private final SocialMediaUser socialUser;

    public SocialMediaConnectedEvent(SocialMediaUser socialUser) {
        this.socialUser = socialUser;
    }

    public SocialMediaUser getSocialUser() {
        return socialUser;
    }
}
