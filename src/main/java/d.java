import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * The texts of one language, read from the resource /lang_CODE.txt. Each line of that file is
 * key=value, lines starting with # are comments, and | starts a new line within a value.
 */
public class d
{
	/** Loading text. */
	public String c;

	/** Softkeys: Pause, Continue, Exit, Quit, Back, Menu. */
	public String d, e, f, g, h, i;

	/** Hi-score label. */
	public String j;

	/** Titles of the main menu and the pause menu. */
	public String k, l;

	/** Main menu items: the three instruction pages, start game, exit. */
	public String m, n, o, p, q;

	/** Pause menu items: continue, main menu. */
	public String r, s;

	/** Answers to the quit question: yes, no. */
	public String t, u;

	/** Sound on, sound off. */
	public String v, w;

	/** Press-fire prompt. */
	public String x;

	/** Lines of the quit question, the first one its title. */
	public String[] a_4;

	/** The three instruction pages as lines, wrapped by a(Font, int). */
	public String[][] a_5 = new String[3][];

	/** The paragraphs of the instruction pages before wrapping. */
	private String[][] pages = new String[3][];

	/** Loads the texts of a language. */
	public d(String code)
	{
		Hashtable texts = new Hashtable();
		try
		{
			InputStream in = getClass().getResourceAsStream("/lang_" + code + ".txt");
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			StringBuffer line = new StringBuffer();
			for (int ch = reader.read(); ch >= 0 || line.length() > 0; ch = reader.read())
			{
				if (ch >= 0 && ch != '\n')
				{
					if (ch != '\r') line.append((char)ch);
					continue;
				}

				String text = line.toString();
				line.setLength(0);
				int eq = text.indexOf('=');
				if (!text.startsWith("#") && eq > 0)
					texts.put(text.substring(0, eq).trim(), text.substring(eq + 1).trim());
				if (ch < 0) break;
			}
			reader.close();
		}
		catch (Exception ex) {}

		c = (String)texts.get("c");
		d = (String)texts.get("d");
		e = (String)texts.get("e");
		f = (String)texts.get("f");
		g = (String)texts.get("g");
		h = (String)texts.get("h");
		i = (String)texts.get("i");
		j = (String)texts.get("j");
		k = (String)texts.get("k");
		l = (String)texts.get("l");
		m = (String)texts.get("m");
		n = (String)texts.get("n");
		o = (String)texts.get("o");
		p = (String)texts.get("p");
		q = (String)texts.get("q");
		r = (String)texts.get("r");
		s = (String)texts.get("s");
		t = (String)texts.get("t");
		u = (String)texts.get("u");
		v = (String)texts.get("v");
		w = (String)texts.get("w");
		x = (String)texts.get("x");
		a_4 = split((String)texts.get("a_4"));
		for (int page = 0; page < pages.length; page++)
			pages[page] = split((String)texts.get("a_5." + page));
	}

	/**
	 * Wraps the instruction pages to a width. A line starting with %C% is centred by the caller:
	 * the marker is kept on each of its wrapped lines.
	 */
	public void a(Font font, int width)
	{
		// The caller draws the lines 2 pixels from the left edge.
		width -= 4;

		for (int page = 0; page < pages.length; page++)
		{
			Vector lines = new Vector();
			for (int par = 0; par < pages[page].length; par++)
			{
				String text = pages[page][par];
				String marker = text.startsWith("%C%") ? "%C%" : "";
				text = text.substring(marker.length());

				// Words are added while the line fits. A single word wider than the line stands
				// alone.
				String current = "";
				int start = 0;
				while (start < text.length())
				{
					int end = text.indexOf(' ', start);
					if (end < 0) end = text.length();
					String word = text.substring(start, end);
					start = end + 1;

					String longer = (current.length() == 0) ? word : current + " " + word;
					if (current.length() > 0 && font.stringWidth(longer) > width)
					{
						lines.addElement(marker + current);
						longer = word;
					}
					current = longer;
				}
				lines.addElement(marker + current);
			}

			a_5[page] = new String[lines.size()];
			lines.copyInto(a_5[page]);
		}
	}

	/** Splits a text at each |. */
	private static String[] split(String text)
	{
		Vector parts = new Vector();
		int start = 0;
		for (int bar = text.indexOf('|'); bar >= 0; bar = text.indexOf('|', start))
		{
			parts.addElement(text.substring(start, bar));
			start = bar + 1;
		}
		parts.addElement(text.substring(start));

		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
}
