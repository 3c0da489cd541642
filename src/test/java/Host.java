import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Main;

/**
 * Starts the packaged MIDlet headless in MicroEmulator, with the application properties of
 * galaga.jad and the record stores in memory, and works it through its canvas as a user would:
 * keys go in through the host's display, and what the game holds is read off its fields.
 */
final class Host
{
	static final int LEFT_SOFTKEY = -6, RIGHT_SOFTKEY = -7;

	private Host() {}

	/** The MIDlet suite JAR that start() runs. */
	static String jar = "target/galaga.jar";

	/**
	 * Once set, startToTitle() restarts the MIDlet instead of starting a second host.
	 */
	private static boolean started;

	/** Starts the host, with more host options if given, and in it the MIDlet. */
	static void start(String... options) throws Exception
	{
		started = true;
		// With --rms memory the record stores last across restart() but not past this JVM.
		List<String> args = new ArrayList<>(java.util.Arrays.asList("--headless", "--rms", "memory",
			"--propertiesjad", "galaga.jad", "--appclasspath", jar));
		args.addAll(java.util.Arrays.asList(options));
		// The MIDlet class name comes last.
		args.add("galaga");
		Main.main(args.toArray(new String[0]));
		// Returns only once the game's canvas is shown.
		waitFor("the canvas", () -> isGame() && canvas() != null && canvas().isShown());
	}

	/** Ends the running MIDlet, if it runs, and starts it again in the same host and record stores. */
	static void restart() throws Exception
	{
		if (isGame())
		{
			midlet().getClass().getMethod("exit").invoke(midlet());
			waitFor("the MIDlet to end", () -> !isGame());
		}
		// getInstance is not public, so it is made accessible.
		Method instance = org.microemu.app.Common.class.getDeclaredMethod("getInstance");
		instance.setAccessible(true);
		Object common = instance.invoke(null);
		// Starts the MIDlet again in the same host, keeping the in-memory record stores.
		common.getClass().getMethod("initMIDlet", boolean.class).invoke(common, true);
		waitFor("the canvas", () -> isGame() && canvas() != null && canvas().isShown());
	}

	static boolean isGame()
	{
		MIDlet current = MIDletBridge.getCurrentMIDlet();
		// The game's MIDlet class is named galaga, in the default package.
		return current != null && current.getClass().getName().equals("galaga");
	}

	static MIDlet midlet()
	{
		return MIDletBridge.getCurrentMIDlet();
	}

	static Canvas canvas()
	{
		// canvas is a static field of the MIDlet class, hence the null owner.
		return (Canvas)get(null, midlet().getClass(), "canvas");
	}

	static int[] vars()
	{
		// The array returned is the game's own, so writes to it change the running game.
		return (int[])get(canvas(), canvas().getClass(), "vars");
	}

	static int var(int index)
	{
		return vars()[index];
	}

	/** The program state, vars[2]. */
	static int state()
	{
		Canvas canvas = canvas();
		// Without a canvas this reports 8, so waits for other states keep polling.
		return canvas == null ? 8 : vars()[2];
	}

	static int[][] objects()
	{
		return (int[][])get(canvas(), canvas().getClass(), "objects");
	}

	/** The record of record store "GA" as the game holds it. */
	static byte[] record()
	{
		return (byte[])get(null, midlet().getClass(), "record");
	}

	/** A field of the MIDlet, the canvas or the texts. */
	static Object field(Object owner, String name)
	{
		return get(owner, owner.getClass(), name);
	}

	static Object get(Object owner, Class<?> type, String name)
	{
		try
		{
			// getDeclaredField sees only fields declared by that class, not inherited ones.
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		}
		catch (ReflectiveOperationException e)
		{
			// An AssertionError, not a RuntimeException, so waitFor() does not swallow a bad field
			// name.
			throw new AssertionError(e);
		}
	}

	/** Presses and releases a key, on the display of the MIDlet that runs when it is pressed. */
	static void press(int keyCode)
	{
		// The game reads the keys once a frame (50 ms), so a key is held for a few frames. A key
		// such as Exit may end the MIDlet meanwhile.
		org.microemu.DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(keyCode);
		pause(150);
		display.keyReleased(keyCode);
		// The pause after the release lets the game see it before the next press.
		pause(100);
	}

	static void pressAction(int gameAction)
	{
		// getKeyCode maps a game action to the key code of the emulated device.
		press(canvas().getKeyCode(gameAction));
	}

	/** Waits until a condition holds, at most a minute and a half. */
	static void waitFor(String what, java.util.function.BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 90000;
		while (true)
		{
			// A RuntimeException from the condition, such as a missing MIDlet or canvas, counts as
			// "not yet".
			try { if (condition.getAsBoolean()) return; }
			catch (RuntimeException e) {}
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + " (" + shown() + ")");
			pause(20);
		}
	}

	/** What the host shows at present: the MIDlet, and the game's state and loading percent. */
	private static String shown()
	{
		try { return midlet().getClass().getName() + ", state " + state() + ", loading " + var(11) + "%"; }
		catch (RuntimeException | AssertionError e) { return "MIDlet " + midlet(); }
	}

	static void pause(long ms)
	{
		// An interrupt only cuts the sleep short.
		try { Thread.sleep(ms); } catch (InterruptedException e) {}
	}

	/** Starts the MIDlet, or starts it again, chooses English and waits for the title screen. */
	static void startToTitle() throws Exception
	{
		if (started) restart();
		else start();
		waitFor("the language menu", () -> state() == 6);
		// Sets the menu choice directly. Index 0 is English.
		setField(midlet(), "selected", 0);
		pressAction(Canvas.FIRE);
		// The splash ends by itself after 40 frames, so a test thread that was held up may find
		// the title already.
		waitFor("the splash", () -> state() == 7 || state() == 1);
		if (state() == 7) pressAction(Canvas.FIRE);
		waitFor("the title", () -> state() == 1);
	}

	/** Starts a game from the title and waits for the player's fighter, with enemy fire off. */
	static void startGame() throws Exception
	{
		pressAction(Canvas.FIRE);
		waitFor("the fighter", () -> state() < 0 && var(27) == 0);
		// The game's own switch that stops enemy fire for good, so that the fighter lives on.
		vars()[102] = 1;
	}

	static void setField(Object owner, String name, Object value)
	{
		try
		{
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			field.set(owner, value);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	/** Hits an object as a shot does: its state at death is kept, then it is destroyed. */
	static void hit(int[] object)
	{
		// [16] is set before [2] is overwritten, so it keeps the state the object had.
		object[16] = object[2];
		object[2] = -3;
	}

	/** Counts the enemies 0..39 in a state. */
	static int enemiesIn(int state)
	{
		int count = 0;
		for (int i = 0; i < 40; i++) if (objects()[i][2] == state) count++;
		return count;
	}

	/** The texts that one frame of the canvas draws. The frame runs the game's logic once. */
	static List<String> texts()
	{
		return frame().texts;
	}

	/** Whether one frame of the canvas draws a sprite. The frame runs the game's logic once. */
	static boolean drawsSprite(int sprite)
	{
		// Elements [1..4] of a sprite's entry are compared with the source rectangle of each
		// region drawn.
		short[] region = ((short[][])field(canvas(), "sprites"))[sprite];
		for (int[] drawn : frame().regions)
			if (drawn[0] == region[1] && drawn[1] == region[2] && drawn[2] == region[3] && drawn[3] == region[4])
				return true;
		return false;
	}

	private static Recording frame()
	{
		Canvas canvas = canvas();
		Recording g = new Recording(canvas.getWidth(), canvas.getHeight());
		try
		{
			// getMethod finds only public methods, so the canvas's paint must be public.
			Method paint = canvas.getClass().getMethod("paint", Graphics.class);
			paint.setAccessible(true);
			// Paints on the calling thread, apart from the host's own repaints.
			paint.invoke(canvas, g);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
		return g;
	}

	/** A graphics context that keeps the strings and the image regions drawn, and draws nothing. */
	private static final class Recording extends Graphics
	{
		final List<String> texts = new ArrayList<>();
		final List<int[]> regions = new ArrayList<>();
		/**
		 * The clip starts as the whole canvas. Only setClip changes it, since clipRect is ignored.
		 */
		private int clipWidth, clipHeight, x, y;

		Recording(int width, int height)
		{
			clipWidth = width;
			clipHeight = height;
		}

		public void drawString(String text, int x, int y, int anchor) { texts.add(text); }
		public void setClip(int x, int y, int w, int h) { clipWidth = w; clipHeight = h; }
		public void clipRect(int x, int y, int w, int h) {}
		public int getClipWidth() { return clipWidth; }
		public int getClipHeight() { return clipHeight; }
		public void translate(int dx, int dy) { x += dx; y += dy; }
		public int getTranslateX() { return x; }
		public int getTranslateY() { return y; }
		public void setColor(int rgb) {}
		public void setFont(javax.microedition.lcdui.Font font) {}
		public void drawLine(int x1, int y1, int x2, int y2) {}
		public void drawRect(int x, int y, int w, int h) {}
		public void fillRect(int x, int y, int w, int h) {}
		public void drawImage(javax.microedition.lcdui.Image img, int x, int y, int anchor) {}
		public void drawRegion(javax.microedition.lcdui.Image img, int sx, int sy, int w, int h, int t, int x, int y, int a)
		{
			// Only the source rectangle is kept. The transform and the destination are dropped.
			regions.add(new int[] {sx, sy, w, h});
		}
	}
}
