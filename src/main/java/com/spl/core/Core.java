package com.spl.core;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The core helper of the running MIDlet: its application properties, its display and the
 * resources of its JAR. The int argument of the methods is 1 at every call.
 */
public final class Core
{
	/** The helper of the running MIDlet, set up by {@link BaseMIDlet}. */
	public static Core instance;

	/** The running MIDlet. */
	private final MIDlet midlet;

	/** The MIDlet's display. */
	private Display display;

	Core(MIDlet midlet)
	{
		this.midlet = midlet;
	}

	/** Gets the display. Called once before the first screen is made. */
	public final void initDisplay()
	{
		// display stays null until this runs, so setCurrent() must come after it.
		display = Display.getDisplay(midlet);
	}

	/** Returns an application property, null if it is not set. */
	public final String getAppProperty(String key, int flags)
	{
		// flags is not used.
		return midlet.getAppProperty(key);
	}

	/** Makes a screen current. */
	public final void setCurrent(Displayable screen)
	{
		display.setCurrent(screen);
	}

	/** Opens a resource of the JAR. */
	public final InputStream openResource(String path, int flags) throws IOException
	{
		InputStream in = getClass().getResourceAsStream(path);
		// getResourceAsStream gives null for a missing resource. Here that becomes an IOException
		// naming the path.
		if (in == null)
			throw new IOException(path);
		return in;
	}

	/** Loads an image of the JAR. */
	public final Image createImage(String path, int flags) throws IOException
	{
		// Image.createImage throws IOException when the image cannot be read. flags is not used.
		return Image.createImage(path);
	}
}
