package us.elrotro.conferenceapp2.module.login;

/**
 * Posted when the main user logged out.
 */
public class LogOutUserEvent {
}
