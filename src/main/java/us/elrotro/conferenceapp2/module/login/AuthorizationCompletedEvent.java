package us.elrotro.conferenceapp2.module.login;

/**
 * Result of a login or registration: 1 success, 2 failed, 3 email not on the participants list,
 * 4 user exists.
 */
public class AuthorizationCompletedEvent {
    private final int result;

    public AuthorizationCompletedEvent(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
