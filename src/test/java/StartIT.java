import static org.junit.Assert.*;

import org.junit.Test;

/** Start on a device whose canvas has the whole screen before full-screen mode is set. */
public class StartIT
{
	@Test
	public void startsWhenFullScreenModeKeepsTheCanvasSize() throws Exception
	{
		Host.start("--device", "org/microemu/device/default/fullscreen.xml");
		// The device file gives the canvas its full 220 pixels from the start, so full-screen mode
		// changes no size.
		assertEquals(220, Host.canvas().getHeight());
		Host.waitFor("the language menu", () -> Host.state() == 6);
		assertEquals(156, Host.var(15));
		assertEquals(200, Host.var(16));
	}
}
