package us.elrotro.conferenceapp2.module.venues;

import java.util.Observable;

/**
 * Tells the observing venues screens that the map can be set up now.
 */
public class MapObserver extends Observable {

	private static MapObserver instance;

	public static synchronized MapObserver getInstance() {
		if (instance == null) {
			instance = new MapObserver();
		}
		return instance;
	}

	public static void canInitialize() {
		getInstance().setChanged();
		getInstance().notifyObservers();
	}
}
