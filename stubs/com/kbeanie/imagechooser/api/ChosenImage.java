/*
 * Replacement for the image-chooser library (not served): an image picked or captured by
 * ImageChooserManager, given as the paths (or URLs) of its two thumbnails.
 */
package com.kbeanie.imagechooser.api;

public class ChosenImage {
    private String fileThumbnail;
    private String fileThumbnailSmall;

    public String getFileThumbnail() {
        return fileThumbnail;
    }

    public void setFileThumbnail(String fileThumbnail) {
        this.fileThumbnail = fileThumbnail;
    }

    public String getFileThumbnailSmall() {
        return fileThumbnailSmall;
    }

    public void setFileThumbnailSmall(String fileThumbnailSmall) {
        this.fileThumbnailSmall = fileThumbnailSmall;
    }
}
