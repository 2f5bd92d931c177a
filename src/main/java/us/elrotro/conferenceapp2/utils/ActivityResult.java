/*
 * Holds the three values of one onActivityResult call together so they travel as a single observer
 * argument.
 */
package us.elrotro.conferenceapp2.utils;

import android.content.Intent;

/** One activity result, handed on through OnActivityResultObserver. */
public class ActivityResult {

    public int requestCode;
    public int resultCode;
    /**
     * May be null when the finished activity returned no data.
     */
    public Intent intent;

    public ActivityResult(int requestCode, int resultCode, Intent intent) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.intent = intent;
    }
}
