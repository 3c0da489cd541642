import static org.junit.Assert.*;

import org.junit.Test;

/** Challenge stage (stage 3): the flights pass through; the result counts the hits and the bonus. */
public class ChallengeIT
{
	/** Plays stage 3 and shoots down the first ships that fly through, at most the given count. */
	private static void playChallenge(int hits) throws Exception
	{
		Host.startToTitle();
		// Set to 2 before the start. The start is asserted to give 3.
		Host.vars()[66] = 2;
		Host.startGame();
		assertEquals(3, Host.var(66));
		// A one-element array lets the lambda count the shots across polls.
		int[] shot = {0};
		Host.waitFor("the challenge results", () -> {
			synchronized (Host.canvas())
			{
				for (int[] enemy : java.util.Arrays.copyOf(Host.objects(), 40))
					if (enemy[2] == 14 && enemy[4] > 0 && shot[0] < hits)
					{
						Host.hit(enemy);
						shot[0]++;
					}
			}
			return Host.state() == -10;
		});
		Host.waitFor("the bonus line", () -> Host.var(95) >= 3);
	}

	@Test
	public void allFortyHitsGiveTheSpecialBonus() throws Exception
	{
		playChallenge(40);
		assertEquals(40, Host.var(84));
		assertEquals(10000, Host.var(85));
		// vars[39] must exceed the 10000 bonus alone.
		assertTrue(Host.var(39) > 10000);
		Host.waitFor("stage 4", () -> Host.var(66) == 4);
	}

	@Test
	public void fewerHitsGiveAHundredEach() throws Exception
	{
		playChallenge(10);
		assertEquals(10, Host.var(84));
		assertEquals(1000, Host.var(85));
	}
}
