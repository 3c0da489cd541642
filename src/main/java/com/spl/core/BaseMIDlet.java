package com.spl.core;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet base class. The host's life cycle calls are handed on to the game: startApp runs
 * start(), pauseApp runs pause(), and exit() ends the MIDlet.
 */
public abstract class BaseMIDlet extends MIDlet
{
	/** Sets up the core helper for this MIDlet. */
	protected BaseMIDlet()
	{
		// The constructor runs before the host calls startApp, so Core.instance is set before
		// start() runs.
		Core.instance = new Core(this);
	}

	protected final void startApp()
	{
		start();
	}

	protected final void pauseApp()
	{
		pause();
	}

	/**
	 * Empty, so a destroy request from the host runs no game code.
	 */
	protected final void destroyApp(boolean unconditional)
	{
	}

	/** Starts or resumes the game. */
	public abstract void start();

	/** Pauses the game. */
	protected abstract void pause();

	/** Ends the MIDlet. */
	public final void exit()
	{
		destroyApp(true);
		// Tells the host that the MIDlet has ended.
		notifyDestroyed();
	}
}
