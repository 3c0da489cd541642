import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * The texts of one language, read from the resource /lang_CODE.txt. Each line of that file is
 * key=value, lines starting with # are comments, and | starts a new line within a value.
 */
public class Texts
{
	/** Loading text. */
	public String loading;

	/** Softkeys: Pause, Continue, Exit, Quit, Back, Menu. */
	public String pauseKey, continueKey, exitKey, quitKey, backKey, menuKey;

	/** Hi-score label. */
	public String hiScore;

	/** Titles of the main menu and the pause menu. */
	public String mainMenuTitle, pauseMenuTitle;

	/** Main menu items: the three instruction pages, start game, exit. */
	public String page1Item, page2Item, page3Item, startItem, exitItem;

	/** Pause menu items: continue, main menu. */
	public String continueItem, mainMenuItem;

	/** Answers to the quit question: yes, no. */
	public String yes, no;

	/** Sound on, sound off. */
	public String soundOn, soundOff;

	/** Press-fire prompt. */
	public String pressFire;

	/** Lines of the quit question, the first one its title. */
	public String[] quitQuestion;

	/** The three instruction pages as lines, wrapped by wrap(Font, int). */
	public String[][] instructions = new String[3][];

	/** The paragraphs of the instruction pages before wrapping. */
	private String[][] paragraphs = new String[3][];

	/** Loads the texts of a language. */
	public Texts(String code)
	{
		Hashtable texts = new Hashtable();
		try
		{
			InputStream in = getClass().getResourceAsStream("/lang_" + code + ".txt");
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			StringBuffer line = new StringBuffer();
			// The loop runs once more at the end of the file while a line is pending, so a last
			// line without a newline is kept.
			for (int ch = reader.read(); ch >= 0 || line.length() > 0; ch = reader.read())
			{
				if (ch >= 0 && ch != '\n')
				{
					// Dropping \r makes CRLF files read like LF files.
					if (ch != '\r') line.append((char)ch);
					continue;
				}

				String text = line.toString();
				line.setLength(0);
				int eq = text.indexOf('=');
				// eq > 0 skips lines without = and lines with an empty key. Only the first =
				// splits, so values may hold =. A later duplicate key replaces the earlier one.
				if (!text.startsWith("#") && eq > 0)
					texts.put(text.substring(0, eq).trim(), text.substring(eq + 1).trim());
				if (ch < 0) break;
			}
			reader.close();
		}
		catch (Exception ex) {}

		// A key not read, including every key when the file cannot be read, leaves its field null.
		loading = (String)texts.get("loading");
		pauseKey = (String)texts.get("pauseKey");
		continueKey = (String)texts.get("continueKey");
		exitKey = (String)texts.get("exitKey");
		quitKey = (String)texts.get("quitKey");
		backKey = (String)texts.get("backKey");
		menuKey = (String)texts.get("menuKey");
		hiScore = (String)texts.get("hiScore");
		mainMenuTitle = (String)texts.get("mainMenuTitle");
		pauseMenuTitle = (String)texts.get("pauseMenuTitle");
		page1Item = (String)texts.get("page1Item");
		page2Item = (String)texts.get("page2Item");
		page3Item = (String)texts.get("page3Item");
		startItem = (String)texts.get("startItem");
		exitItem = (String)texts.get("exitItem");
		continueItem = (String)texts.get("continueItem");
		mainMenuItem = (String)texts.get("mainMenuItem");
		yes = (String)texts.get("yes");
		no = (String)texts.get("no");
		soundOn = (String)texts.get("soundOn");
		soundOff = (String)texts.get("soundOff");
		pressFire = (String)texts.get("pressFire");
		// quitQuestion and instructions.0 to instructions.2 must be present, because split() needs
		// a non-null text.
		quitQuestion = split((String)texts.get("quitQuestion"));
		for (int page = 0; page < paragraphs.length; page++)
			paragraphs[page] = split((String)texts.get("instructions." + page));
	}

	/**
	 * Wraps the instruction pages to a width. A line starting with %C% is centred by the caller:
	 * the marker is kept on each of its wrapped lines.
	 */
	public void wrap(Font font, int width)
	{
		// The caller draws the lines 2 pixels from the left edge.
		width -= 4;

		for (int page = 0; page < paragraphs.length; page++)
		{
			Vector lines = new Vector();
			for (int par = 0; par < paragraphs[page].length; par++)
			{
				String text = paragraphs[page][par];
				// The marker is taken off before measuring and put back on every line, so it never
				// counts toward the width.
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
				// The last line is always added, so an empty paragraph still gives one line.
				lines.addElement(marker + current);
			}

			instructions[page] = new String[lines.size()];
			lines.copyInto(instructions[page]);
		}
	}

	/** Splits a text at each |. */
	private static String[] split(String text)
	{
		Vector parts = new Vector();
		int start = 0;
		// "a||b" gives "a", "" and "b". A text without | gives one part.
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
