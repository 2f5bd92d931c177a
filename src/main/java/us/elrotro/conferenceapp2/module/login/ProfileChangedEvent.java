package us.elrotro.conferenceapp2.module.login;

/**
 * Posted when the main user logged in, out, or changed the profile.
 */
public class ProfileChangedEvent {
}
