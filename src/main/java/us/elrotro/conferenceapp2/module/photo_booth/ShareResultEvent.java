package us.elrotro.conferenceapp2.module.photo_booth;

/**
 * Button chosen in the ShareDialog: 1 cancel, 2 close, 3 share, 4 retry.
 */
public class ShareResultEvent {

    private int result;

    public ShareResultEvent(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
