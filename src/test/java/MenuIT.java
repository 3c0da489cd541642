/*
 * Drives the game from its title into the main menu and checks each entry in turn: the three
 * instruction pages, Start and Exit. openMenuItem assumes the title is showing. It opens the menu
 * with the right softkey, moves down item times and fires. The instruction test works out the last
 * scroll position from the canvas height, softkeyHeight and Host.var(6). It then checks that
 * scrolling stops at both ends. Each page is left by the left softkey twice, to the menu and then
 * the title, so the next openMenuItem starts where it expects.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Main menu from the title: the instruction pages, Start and Exit. */
public class MenuIT
{
	private static void openMenuItem(int item)
	{
		Host.press(Host.RIGHT_SOFTKEY);
		Host.waitFor("the main menu", () -> Host.state() == 6);
		for (int i = 0; i < item; i++) Host.pressAction(Canvas.DOWN);
		// The selection starts at 0 and each DOWN moves it by one, so item presses land on index
		// item.
		assertEquals(item, Host.field(Host.midlet(), "selected"));
		Host.pressAction(Canvas.FIRE);
	}

	private static int scroll()
	{
		return (Integer)Host.field(Host.canvas(), "scroll");
	}

	@Test
	public void instructionPagesScrollBetweenTheirEndsAndBackReturnsToTheMenu() throws Exception
	{
		Host.startToTitle();
		Host.press(Host.RIGHT_SOFTKEY);
		Host.waitFor("the main menu", () -> Host.state() == 6);
		assertTrue(Host.texts().containsAll(java.util.Arrays.asList("MAIN MENU", "How to play", "Controls", "Scoring",
			"Start game", "Exit", "Back")));
		Host.press(Host.LEFT_SOFTKEY);
		Host.waitFor("the title", () -> Host.state() == 1);

		for (int page = 0; page < 3; page++)
		{
			openMenuItem(page);
			Host.waitFor("the instructions", () -> Host.state() == 5);
			assertEquals(page, Host.field(Host.canvas(), "page"));

			String[] lines = ((String[][])Host.field(Host.field(Host.midlet(), "strings"), "instructions"))[page];
			// For example, a height of 220, a softkeyHeight of 20 and a var(6) of 20 give 200/20 -
			// 1 = 9 lines, so a 12-line page has last = 3.
			int shown = (Host.canvas().getHeight() - (Integer)Host.field(Host.canvas(), "softkeyHeight")) / Host.var(6) - 1;
			int last = Math.max(0, lines.length - shown);
			// The first page is longer than the screen.
			if (page == 0) assertTrue(last > 1);

			// UP first makes the starting scroll 0 whatever the page left it at.
			Host.pressAction(Canvas.UP);
			assertEquals(0, scroll());
			// Sends last + 1 repeats through the emulator, one more than needed, so the check
			// below proves the scroll is clamped at last.
			for (int i = 0; i <= last; i++)
				org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyRepeated(Host.canvas().getKeyCode(Canvas.DOWN));
			Host.pause(200);
			assertEquals(last, scroll());
			Host.pressAction(Canvas.DOWN);
			assertEquals(last, scroll());
			Host.pressAction(Canvas.UP);
			// On a page that fits the screen, last is 0 and UP stays at 0.
			assertEquals(Math.max(0, last - 1), scroll());

			Host.press(Host.LEFT_SOFTKEY);
			Host.waitFor("the main menu", () -> Host.state() == 6);
			Host.press(Host.LEFT_SOFTKEY);
			Host.waitFor("the title", () -> Host.state() == 1);
		}
	}

	@Test
	public void startBeginsAGame() throws Exception
	{
		Host.startToTitle();
		openMenuItem(3);
		Host.waitFor("the game", () -> Host.state() < 0);
	}

	@Test
	public void exitEndsTheMIDlet() throws Exception
	{
		Host.startToTitle();
		openMenuItem(4);
		Host.waitFor("the MIDlet to end", () -> !Host.isGame());
	}
}
