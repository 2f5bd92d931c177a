/*
 * Replacement for the image-chooser library (not served): the callback of ImageChooserManager.
 */
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {
    void onImageChosen(ChosenImage image);

    void onError(String reason);
}
