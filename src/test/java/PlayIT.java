import static org.junit.Assert.*;

import org.junit.Test;

/** Loading, the first stage's formation and attack, and a cleared stage. */
public class PlayIT
{
	@Test
	public void loadingReachesTheTitle() throws Exception
	{
		Host.startToTitle();
		assertEquals(100, Host.var(11));
		assertTrue(Host.texts().contains("HI-SCORE 20000"));
	}

	@Test
	public void stageOneFillsTheFormationThenAttacks() throws Exception
	{
		Host.startToTitle();
		Host.startGame();
		assertEquals(1, Host.var(66));

		// A boss that waits in its slot (as after a capture) while the formation sways sideways
		// keeps the slot's height.
		Host.waitFor("a boss in the swaying formation", () -> Host.objects()[0][2] == 0 && Math.abs(Host.var(93)) > 5);
		int[] boss = Host.objects()[0];
		// The four fields change in one block under the canvas lock, the lock these tests take
		// around every change to game state.
		synchronized (Host.canvas())
		{
			boss[2] = 8;
			boss[16] = 0;
			boss[11] = 60;
			boss[19] = 6;
		}
		// boss[11] falling below 58 from 60 shows that the wait has run before the height is
		// checked.
		Host.waitFor("the boss to wait", () -> boss[11] < 58);
		synchronized (Host.canvas())
		{
			// The expected height is the value stored for the slot in paths[0], which does not
			// include the sway.
			assertEquals(((short[][])Host.field(Host.canvas(), "paths"))[0][2 + 2*Host.var(91)], boss[4]);
		}
		Host.waitFor("all 40 enemies in the formation", () -> Host.enemiesIn(0) == 40);
		Host.waitFor("the attack phase", () -> Host.state() == -1);
		Host.waitFor("a dive", () -> Host.enemiesIn(11) > 0);
	}

	@Test
	public void clearedStageLeadsToTheNextStage() throws Exception
	{
		Host.startToTitle();
		Host.startGame();
		Host.waitFor("the attack phase", () -> Host.state() == -1);

		// Every enemy is hit as a shot hits it.
		synchronized (Host.canvas())
		{
			// The formation's 40 enemies are the first 40 objects.
			for (int[] enemy : java.util.Arrays.copyOf(Host.objects(), 40))
				Host.hit(enemy);
		}
		Host.waitFor("stage 2", () -> Host.var(66) == 2);
		// Each enemy gives at least 50 points, so the total is at least 40 * 50 = 2000.
		assertTrue(Host.var(39) >= 40 * 50);
		Host.waitFor("stage 2's ships", () -> Host.enemiesIn(1) > 0);
	}
}
