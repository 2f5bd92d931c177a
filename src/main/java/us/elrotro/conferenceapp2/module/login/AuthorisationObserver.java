package us.elrotro.conferenceapp2.module.login;

import java.util.Observable;

/**
 * Tells the AuthorisationModules that the login state changed, so each repeats its check.
 */
public class AuthorisationObserver extends Observable
{
	private static AuthorisationObserver instance;

	public static AuthorisationObserver getInstance()
	{
		if (instance == null)
		{
			instance = new AuthorisationObserver();
		}
		return instance;
	}

	@Override
	public void notifyObservers()
	{
		setChanged();
		super.notifyObservers();
	}
}
