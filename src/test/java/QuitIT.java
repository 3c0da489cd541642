/*
 * Checks the quit question. quit() opens it from the pause screen with the left softkey; FIRE
 * answers Yes and DOWN then FIRE answers No. Yes during play returns to the title with score
 * var(39) cleared. Yes on the results screen keeps the score. No goes back to the pause menu, with
 * the MIDlet's screen field at 1.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Quit: yes ends the game and returns to the title, no returns to the pause menu. */
public class QuitIT
{
	private static void quit()
	{
		Host.press(Host.LEFT_SOFTKEY);
		Host.waitFor("the quit question", () -> Host.state() == 6);
		assertTrue(Host.texts().containsAll(java.util.Arrays.asList("QUIT GAME", "Yes", "No")));
	}

	@Test
	public void yesDuringPlayReturnsToTheTitleWithoutTheScore() throws Exception
	{
		Host.startToTitle();
		Host.startGame();
		// A nonzero score makes the reset to 0 visible.
		Host.vars()[39] = 1230;
		quit();
		Host.pressAction(Canvas.FIRE);
		Host.waitFor("the title", () -> Host.state() == 1);
		assertEquals(0, Host.var(39));
	}

	@Test
	public void noReturnsToThePauseMenu() throws Exception
	{
		Host.startToTitle();
		Host.startGame();
		quit();
		Host.pressAction(Canvas.DOWN);
		Host.pressAction(Canvas.FIRE);
		Host.waitFor("the pause menu", () -> Host.state() == 0);
		assertEquals(1, Host.field(Host.midlet(), "screen"));
	}

	@Test
	public void yesOnTheResultsScreenKeepsTheScore() throws Exception
	{
		Host.startToTitle();
		Host.startGame();
		// The lock keeps the game thread from acting on half of these three writes.
		synchronized (Host.canvas())
		{
			Host.vars()[39] = 1230;
			Host.vars()[42] = 0;
			Host.vars()[27] = -3;
		}
		Host.waitFor("the results", () -> Host.state() == 2);
		int score = Host.var(39);
		// The results may add points, so the score is only checked as at least 1230.
		assertTrue(score >= 1230);
		quit();
		Host.pressAction(Canvas.FIRE);
		Host.waitFor("the title", () -> Host.state() == 1);
		assertEquals(score, Host.var(39));
	}
}
