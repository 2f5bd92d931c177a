package us.elrotro.conferenceapp2.module.login;

/**
 * Posted by a social login helper once its service has signed the user out. The user carries
 * only the type; its ids are empty.
 */
public class SocialMediaDisconnectEvent {
    private final SocialMediaUser socialUser;

    public SocialMediaDisconnectEvent(SocialMediaUser socialUser) {
        this.socialUser = socialUser;
    }

    public SocialMediaUser getSocialUser() {
        return socialUser;
    }
}
