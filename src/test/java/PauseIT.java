/*
 * Checks the two ways play pauses. In the first test the right softkey opens the pause menu: the
 * flap timer stops, and FIRE on Continue resumes the same game. In the second, another screen is
 * shown, which pauses play. With the canvas back, the pause menu's Main menu item opens a menu
 * without Start game, and Back returns to the pause menu.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Pause during play: by the Pause softkey or by the canvas being hidden. */
public class PauseIT
{
	@Test
	public void pauseSoftkeyOpensThePauseMenuAndContinueResumes() throws Exception
	{
		Host.startToTitle();
		Host.startGame();
		Host.press(Host.RIGHT_SOFTKEY);
		Host.waitFor("the pause menu", () -> Host.state() == 0);
		int playState = Host.var(4);
		assertTrue(playState < 0);
		assertTrue(Host.texts().containsAll(java.util.Arrays.asList("PAUSE", "Continue", "Main menu", "Quit")));
		Object objects = Host.objects();
		// The play logic stands still: its flap timer (vars[70]) runs down in every frame of play.
		int flapTimer = Host.var(70);
		Host.pause(300);
		assertEquals(flapTimer, Host.var(70));
		int frame = Host.var(1);

		Host.pressAction(Canvas.FIRE);
		// Frames advancing past frame + 2 show play is running again.
		Host.waitFor("play", () -> Host.var(1) > frame + 2);
		assertTrue(Host.state() < 0);
		// The same objects array means the game went on rather than restarting.
		assertSame(objects, Host.objects());
	}

	@Test
	public void hiddenCanvasPausesAndMainMenuLeavesOutStart() throws Exception
	{
		Host.startToTitle();
		Host.startGame();
		Display display = Display.getDisplay(Host.midlet());
		display.setCurrent(new Form("another screen"));
		Host.waitFor("the pause menu", () -> Host.state() == 0);
		display.setCurrent(Host.canvas());
		// Keys reach only the shown displayable, so presses wait for the canvas.
		Host.waitFor("the canvas", () -> Host.canvas().isShown());

		// DOWN then FIRE picks the second pause entry, Main menu.
		Host.pressAction(Canvas.DOWN);
		Host.pressAction(Canvas.FIRE);
		Host.waitFor("the main menu", () -> Host.state() == 6);
		assertFalse(Host.texts().contains("Start game"));
		Host.pressAction(Canvas.DOWN);
		Host.pressAction(Canvas.DOWN);
		Host.pressAction(Canvas.DOWN);
		// Three DOWNs reach 4, so the entries keep their title-menu indices and the selection
		// passes over the missing Start at 3.
		assertEquals(4, Host.field(Host.midlet(), "selected"));

		Host.press(Host.LEFT_SOFTKEY);
		Host.waitFor("the pause menu", () -> Host.state() == 0);
	}
}
