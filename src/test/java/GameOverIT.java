import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Game over: the results screen, then the title; a new hi-score is saved and shown after a restart. */
public class GameOverIT
{
	@Test
	public void resultsThenTitleAndTheNewHiScoreIsKept() throws Exception
	{
		Host.startToTitle();
		Host.startGame();
		// Three fire presses, 600 ms apart. vars[43] is then asserted to be 3.
		for (int i = 0; i < 3; i++)
		{
			Host.pressAction(Canvas.FIRE);
			Host.pause(600);
		}
		assertEquals(3, Host.var(43));

		// The last fighter is hit with a score above the hi-score.
		synchronized (Host.canvas())
		{
			// Written together in one block held on the canvas lock.
			Host.vars()[39] = 45000;
			Host.vars()[42] = 0;
			Host.vars()[27] = -3;
		}
		Host.waitFor("the results", () -> Host.state() == 2);
		assertEquals(3, Host.var(43));
		int score = Host.var(39);
		assertEquals(score, Host.var(41));
		Host.waitFor("the title", () -> Host.state() == 1);

		// The restart keeps the in-memory record stores, so the hi-score shown must come from the
		// store.
		Host.startToTitle();
		assertTrue(Host.texts().contains("HI-SCORE " + score));
		assertEquals(1, Host.record()[7]);
	}
}
