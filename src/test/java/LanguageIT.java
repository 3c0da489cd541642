import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Start and language menu: the choice is stored, used for the texts, and preset at the next start. */
public class LanguageIT
{
	@Test
	public void chosenLanguageIsStoredAndPresetAtTheNextStart() throws Exception
	{
		Host.start();
		Host.waitFor("the language menu", () -> Host.state() == 6);
		// The first two texts drawn are the language names, English first.
		assertEquals(java.util.Arrays.asList("English", "Deutsch"), Host.texts().subList(0, 2));
		assertEquals(0, Host.field(Host.midlet(), "selected"));

		Host.pressAction(Canvas.DOWN);
		Host.pressAction(Canvas.FIRE);
		// strings stays null until the chosen language is loaded.
		Host.waitFor("the German texts", () -> Host.field(Host.midlet(), "strings") != null);
		assertEquals(1, Host.record()[8]);
		assertEquals("Wird geladen...", Host.field(Host.field(Host.midlet(), "strings"), "loading"));

		// The restart keeps the in-memory record stores, so the stored choice comes back as the
		// preset.
		Host.restart();
		Host.waitFor("the language menu", () -> Host.state() == 6);
		assertEquals(1, Host.field(Host.midlet(), "selected"));
	}
}
