package us.elrotro.conferenceapp2.module.menu;

import java.util.Observable;

/**
 * Tells the menu that the configuration (colours, login type, logo) has changed.
 */
public class MenuObserver extends Observable {

    private static MenuObserver instance;

    public static MenuObserver getInstance() {
        if (instance == null) {
            instance = new MenuObserver();
        }
        return instance;
    }

    public void notifyMenuChanged() {
        setChanged();
        notifyObservers();
    }
}
