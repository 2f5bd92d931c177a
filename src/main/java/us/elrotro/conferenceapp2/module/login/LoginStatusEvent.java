package us.elrotro.conferenceapp2.module.login;

/**
 * Posted when the account screen is left: status false means no login, notify is the screen's
 * notify flag.
 */
public class LoginStatusEvent {
    private final boolean status;
    private final boolean notify;

    public LoginStatusEvent(boolean status, boolean notify) {
        this.status = status;
        this.notify = notify;
    }
}
