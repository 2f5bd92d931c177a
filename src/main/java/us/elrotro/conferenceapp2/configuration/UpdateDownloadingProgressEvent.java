package us.elrotro.conferenceapp2.configuration;

/**
 * Posted (sticky) while the configuration downloads: 0 when it starts, 100 when it is over.
 */
public class UpdateDownloadingProgressEvent {

    private final int progress;

    public UpdateDownloadingProgressEvent(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
