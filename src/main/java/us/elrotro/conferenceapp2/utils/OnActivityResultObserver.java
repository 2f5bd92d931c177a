package us.elrotro.conferenceapp2.utils;

import java.util.Observable;

/**
 * Hands every activity result to the fragments and activities that observe it (data = ActivityResult).
 */
public class OnActivityResultObserver extends Observable {

    private static OnActivityResultObserver instance;

    public static synchronized OnActivityResultObserver getInstance() {
        if (instance == null) {
            instance = new OnActivityResultObserver();
        }
        return instance;
    }

    public static void setActivityResult(ActivityResult result) {
        OnActivityResultObserver observer = getInstance();
        observer.setChanged();
        observer.notifyObservers(result);
    }
}
