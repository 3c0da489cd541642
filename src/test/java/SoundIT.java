import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

/** Sound: * toggles it and the choice is kept; the sound control loads the tracks and plays by priority. */
public class SoundIT
{
	/**
	 * Sprite 47 is drawn only while sound is off.
	 */
	private static final int SOUND_OFF_ICON = 47;

	private static Object sound()
	{
		return Host.field(Host.midlet(), "sound");
	}

	private static Player player(int track)
	{
		return ((Player[])Host.field(sound(), "players"))[track];
	}

	private static void play(int track) throws Exception
	{
		sound().getClass().getMethod("play", int.class, boolean.class).invoke(sound(), track, true);
	}

	private static void call(String method) throws Exception
	{
		sound().getClass().getMethod(method).invoke(sound());
	}

	@Test
	public void starTogglesSoundAndTheChoiceIsKeptAfterARestart() throws Exception
	{
		Host.startToTitle();
		assertTrue(Host.texts().contains("SOUND ON"));
		assertFalse(Host.drawsSprite(SOUND_OFF_ICON));
		Host.press('*');
		// Byte 1 of the record is 1 for sound off and 0 for on, and * writes it at once.
		assertEquals(1, Host.record()[1]);
		assertTrue(Host.texts().contains("SOUND OFF"));
		assertTrue(Host.drawsSprite(SOUND_OFF_ICON));
		assertEquals(false, Host.field(sound(), "on"));

		// A new start reads the saved byte back.
		Host.startToTitle();
		assertEquals(1, Host.record()[1]);
		assertTrue(Host.texts().contains("SOUND OFF"));
		assertEquals(false, Host.field(sound(), "on"));
		Host.press('*');
		assertEquals(0, Host.record()[1]);
		assertEquals(true, Host.field(sound(), "on"));

		// On the language menu, before the sound control exists, the choice is kept too.
		Host.restart();
		Host.waitFor("the language menu", () -> Host.state() == 6);
		Host.press('*');
		Host.pressAction(Canvas.FIRE);
		Host.waitFor("the title", () -> Host.state() == 1);
		assertEquals(1, Host.record()[1]);
		assertEquals(false, Host.field(sound(), "on"));
		Host.press('*');
		assertEquals(true, Host.field(sound(), "on"));
	}

	@Test
	public void soundControlLoadsTheTracksAndPlaysByPriority() throws Exception
	{
		Host.startToTitle();
		// One player sounds at a time here, so the shot (track 2) is left out.
		int[] queue = (int[])Host.field(sound(), "queue");
		// All 19 queued tracks are loaded.
		assertEquals(19, queue.length);
		assertEquals(19, Host.field(sound(), "loaded"));
		assertNull(player(2));
		for (int track : queue) assertNotNull(player(track));

		play(0);
		assertEquals(Player.STARTED, player(0).getState());
		// Track 14 does not start while track 0 plays.
		play(14);
		assertNotEquals(Player.STARTED, player(14).getState());
		// Track 3 starts over track 0 and stops it.
		play(3);
		assertEquals(Player.STARTED, player(3).getState());
		assertNotEquals(Player.STARTED, player(0).getState());

		call("pause");
		assertNotEquals(Player.STARTED, player(3).getState());
		call("resume");
		assertEquals(Player.STARTED, player(3).getState());
		call("stop");
		assertNotEquals(Player.STARTED, player(3).getState());

		// A track plays again after its end, when the host has closed its player.
		play(5);
		// NullAudioDevice plays at real speed, so this wait lasts about the length of the track.
		Host.waitFor("the end of the track", () -> player(5).getState() == Player.CLOSED);
		play(5);
		assertEquals(Player.STARTED, player(5).getState());

		// After disable, play starts nothing.
		call("disable");
		play(0);
		assertNotEquals(Player.STARTED, player(0).getState());
	}
}
