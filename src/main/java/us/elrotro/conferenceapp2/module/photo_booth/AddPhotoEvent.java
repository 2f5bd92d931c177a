package us.elrotro.conferenceapp2.module.photo_booth;

/**
 * Posted by the grid's add tile; the photo booth grid opens the publishing screen.
 */
public class AddPhotoEvent {
}
