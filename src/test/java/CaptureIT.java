import static org.junit.Assert.*;

import org.junit.Test;

/** Capture and rescue: a boss's beam takes the fighter, shooting that boss in its dive frees it. */
public class CaptureIT
{
	@Test
	public void capturedFighterIsFreedAndDocksAsDualFighter() throws Exception
	{
		Host.startToTitle();
		Host.startGame();
		// vars[42] is the count that is asserted below to drop by one when the fighter is taken.
		Host.vars()[42] = 9;

		// Each attack is made the boss's turn that tries a capture; the fighter stands in the beam.
		Host.waitFor("a capture", () -> {
			int[] vars = Host.vars();
			if (vars[2] == -1 && vars[59] < 0 && vars[57] != 1) vars[57] = 1;
			// While vars[27] is 0, vars[25] is moved to the x of object vars[59] on every poll.
			if (vars[59] >= 0 && vars[27] == 0) vars[25] = Host.objects()[vars[59]][3];
			return vars[37] == -1 && vars[27] == 8;
		});
		int lives = Host.var(42);
		// vars[51] holds the captive's object number, which is 40 above its boss.
		int boss = Host.var(51) - 40;
		int[] captive = Host.objects()[boss + 40];
		assertEquals(5, captive[0]);
		assertEquals(13, captive[2]);
		Host.waitFor("the captive flying with its boss", () ->
			captive[3] == Host.objects()[boss][3] && captive[4] == Host.objects()[boss][4] + 11);
		Host.waitFor("the next fighter", () -> Host.var(27) == 0);
		assertEquals(lives - 1, Host.var(42));

		// The boss is sent next; in its dive two shots hit it from just below, above the escort
		// that flies under it.
		Host.waitFor("the boss diving with the captive", () -> {
			int[] vars = Host.vars();
			if (captive[2] == 0 && Host.objects()[boss][2] == 0) { vars[101] = boss + 1; vars[57] = 0; }
			return captive[2] == 11 && Host.objects()[boss][2] == 11 && Host.objects()[boss][4] > 60;
		});
		// The shots are written together in one block held on the canvas lock.
		synchronized (Host.canvas())
		{
			int[] vars = Host.vars();
			int[] enemy = Host.objects()[boss];
			// Shots start at vars[31] and vars[34], three values each, placed 2 px past the boss's
			// x and y.
			for (int shot = 31; shot <= 34; shot += 3)
			{
				vars[shot] = enemy[3] + 2;
				vars[shot + 1] = enemy[4] + 2;
				vars[shot + 2] = 0;
			}
		}
		Host.waitFor("the freed fighter", () -> Host.var(37) == boss + 40);
		assertEquals(4, captive[0]);
		// The other attackers are shot down, so that none hits the fighters while they dock.
		synchronized (Host.canvas())
		{
			// Only objects 0..39 are taken as enemies.
			for (int[] enemy : java.util.Arrays.copyOf(Host.objects(), 40))
				if (enemy[2] > 0) Host.hit(enemy);
		}
		Host.waitFor("the dual fighter", () -> Host.var(38) == 22);
		// The docked captive sits 11 px right of vars[25].
		assertEquals(Host.var(25) + 11, captive[3]);
	}
}
