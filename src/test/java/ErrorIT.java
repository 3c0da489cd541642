/*
 * Copies the packaged suite JAR into a temporary JAR, leaving out galaga_nosound.dat, points Host
 * at the copy and starts it. After the language menu is confirmed, the test waits for var 5 to
 * change, then checks that it holds 10400 and that one frame draws the error title and message.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** A MIDlet suite without its data file shows the error screen with the code of the data. */
public class ErrorIT
{
	@Test
	public void missingDataFileShowsTheErrorScreen() throws Exception
	{
		File jar = File.createTempFile("galaga", ".jar");
		jar.deleteOnExit();
		try (ZipFile in = new ZipFile(Host.jar); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar)))
		{
			for (ZipEntry entry : java.util.Collections.list(in.entries()))
			{
				if (entry.getName().equals("galaga_nosound.dat")) continue;
				out.putNextEntry(new ZipEntry(entry.getName()));
				java.io.InputStream data = in.getInputStream(entry);
				byte[] buffer = new byte[4096];
				for (int n = data.read(buffer); n > 0; n = data.read(buffer)) out.write(buffer, 0, n);
			}
		}
		// Host.jar is static, so any later start() in this JVM also runs the copy without the data
		// file.
		Host.jar = jar.getPath();

		Host.start();
		Host.waitFor("the language menu", () -> Host.state() == 6);
		Host.pressAction(Canvas.FIRE);
		Host.waitFor("the error", () -> Host.var(5) != 0);
		assertEquals(10400, Host.var(5));
		assertTrue(Host.texts().containsAll(java.util.Arrays.asList("ERROR 10400", "data loading error")));
	}
}
