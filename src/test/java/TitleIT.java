import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

/** Title screen: the hi-score is the larger of the saved one and NAMCO-HISCORE (20000 in the JAD). */
public class TitleIT
{
	/** Puts a hi-score into the record and saves it the game's way: * saves the record at once. */
	private static void saveHiScore(int score)
	{
		byte[] record = Host.record();
		// Bytes 2 to 5 of the record hold the hi-score big-endian; 25000 is stored as 0, 0, 97,
		// 168.
		record[2] = (byte)(score >>> 24);
		record[3] = (byte)(score >>> 16);
		record[4] = (byte)(score >>> 8);
		record[5] = (byte)score;
		// Two presses turn sound off and back on, which leaves the sound setting as it was and
		// saves the record twice.
		Host.press('*');
		Host.press('*');
	}

	@Test
	public void titleShowsTheLargerHiScoreTheSoundTextAndExits() throws Exception
	{
		Host.startToTitle();
		List<String> texts = Host.texts();
		assertTrue(texts.containsAll(java.util.Arrays.asList("HI-SCORE 20000", "SOUND ON", "Exit", "Menu")));

		saveHiScore(15000);
		Host.startToTitle();
		// A saved 15000 is below 20000, so the JAD value is shown.
		assertTrue(Host.texts().contains("HI-SCORE 20000"));

		saveHiScore(25000);
		Host.startToTitle();
		assertTrue(Host.texts().contains("HI-SCORE 25000"));

		Host.press(Host.LEFT_SOFTKEY);
		Host.waitFor("the MIDlet to end", () -> !Host.isGame());
	}
}
