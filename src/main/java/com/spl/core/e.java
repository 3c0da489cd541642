package com.spl.core;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet base class. The host's life cycle calls are handed on to the game: startApp runs
 * b(), pauseApp runs c(), and d() ends the MIDlet.
 */
public abstract class e extends MIDlet
{
	/** Sets up the core helper for this MIDlet. */
	protected e()
	{
		a.a = new a(this);
	}

	protected final void startApp()
	{
		b();
	}

	protected final void pauseApp()
	{
		c();
	}

	protected final void destroyApp(boolean unconditional)
	{
	}

	/** Starts or resumes the game. */
	public abstract void b();

	/** Pauses the game. */
	protected abstract void c();

	/** Ends the MIDlet. */
	public final void d()
	{
		destroyApp(true);
		notifyDestroyed();
	}
}
