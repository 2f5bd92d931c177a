package us.elrotro.conferenceapp2.module.networking;

/**
 * Posted when the downloaded messages hold one not read yet.
 */
public class NewUnreadMessageEvent {
}
