package us.elrotro.conferenceapp2.module.login;

/**
 * Choice made in the AuthorizationDialog: 1 closed without success, 2 closed or skipped after
 * success, 3 share, 4 retry.
 */
public class AuthorizationResultEvent {
    private final int result;

    public AuthorizationResultEvent(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
