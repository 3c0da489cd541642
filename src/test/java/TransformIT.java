import static org.junit.Assert.*;

import org.junit.Test;

/** Transform: from stage 4 an enemy transforms and spawns two escorts; all three give a bonus. */
public class TransformIT
{
	@Test
	public void transformedGroupShotDownGivesItsBonus() throws Exception
	{
		Host.startToTitle();
		// startGame goes one stage past vars[66], so 3 starts stage 4.
		Host.vars()[66] = 3;
		Host.startGame();
		assertEquals(4, Host.var(66));
		Host.vars()[42] = 9;
		Host.waitFor("the attack phase", () -> Host.state() == -1);

		// The bosses and the middle rows are shot down, which leaves the 20 lower enemies.
		synchronized (Host.canvas())
		{
			for (int[] enemy : java.util.Arrays.copyOf(Host.objects(), 20))
				if (enemy[2] >= 0) Host.hit(enemy);
		}
		Host.waitFor("the escorts", () -> {
			// Until the escorts appear, vars[57] is set to 2 unless it is already 2 or 3.
			if (Host.var(98) == 0 && Host.var(57) != 2 && Host.var(57) != 3) Host.vars()[57] = 2;
			return Host.var(98) == 2;
		});

		int[][] objects = Host.objects();
		int transformed = -1;
		// The last of objects 20 to 39 with a non-negative [30] is the transformed enemy.
		for (int i = 20; i < 40; i++) if (objects[i][30] >= 0) transformed = i;
		assertTrue(objects[transformed][0] == 8);
		// The two escorts are objects 44 and 45.
		assertEquals(8, objects[44][0]);
		assertEquals(8, objects[45][0]);

		// The transformed enemy and then its escorts are hit while they dive.
		int score;
		synchronized (Host.canvas())
		{
			score = Host.var(39);
			for (int i : new int[] {transformed, 44, 45})
				Host.hit(objects[i]);
		}
		Host.waitFor("the three explosions", () -> objects[45][2] != -3);
		// For example 3 * 160 + 1000 = 1480 points from the three hits.
		assertEquals(3 * 160 + 1000, Host.var(39) - score);
	}
}
