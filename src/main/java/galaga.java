/*
 * Runs the whole game inside one full-screen canvas. start() creates the canvas once and starts
 * its thread. run() sizes the play field, shows a language menu if no language is set yet, and
 * loads images, packed data tables and sounds. It then calls repaint roughly every 50 ms. Each
 * paint() call runs one frame of game logic, chosen by the state in vars[2], and draws it. Key
 * handlers, softkey commands and the frame code share the vars, objects and bullets arrays and the
 * static nine-byte record, which is written to a record store.
 */
import com.spl.core.BaseMIDlet;
import com.spl.core.Core;

import java.io.InputStream;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The Galaga MIDlet. Everything is embedded into one single canvas loop.
 */
public class galaga extends BaseMIDlet
{
    /** Menu title lines of each menu. */
	private String[][] menuTitles = new String[4][];

	/** Menu choices of each menu. */
	private String[][] menuItems = new String[4][];

	/** Fonts used for each menu. */
	private Font[] menuFonts = new Font[4];

    /** Menu width of each menu. */
	private int menuWidths[] = new int[4];

    /** State of the main menu entries, disabled items won't be shown. */
	private boolean[] menuEnabled = { true, true, true, true, true };

	/** The only instance of the canvas. */
	private static GameCanvas canvas;

	/** Highscore preset from the application properties. */
	private int hiScore;

    /** Currently selected menu item. */
    public int selected = 0;

    /** Current menu screen. */
    public int screen = -1;

    /** Array with the language codes of the available languages. */
    String[] langCodes;

    /**
     * Record store record: [0] id 'G', [1] sound flag, [2..5] highscore,
     * [6..7] last stage, [8] language.
     */
	private static byte[] record = new byte[9];

    /** Translation strings used in this class. */
	protected Texts strings;

    /** The sound control. */
	Sound sound;

    /** Creates and starts the canvas on first activation. */
	public final void start()
	{
		// Runs a collection before anything else is allocated; on later activations it is the only
		// work start() does.
		System.gc();

		// start() can run again on each activation. The canvas and its thread are only created the
		// first time.
		if (canvas == null)
		{
			Core.instance.initDisplay();

			// The constructor loads the record and tries to pick a language. If one is found it
			// builds the texts and commands and sets state 3 (loading). Otherwise the state stays
			// 8, which paint() skips entirely.
			canvas = new GameCanvas(this);

			//save display metrics
			canvas.vars[16] = canvas.getHeight();
			// These hold the size from before full-screen mode so run() can wait until the size
			// changes. run() then overwrites both with the play field width and height.
			canvas.vars[15] = canvas.getWidth();

			canvas.setFullScreenMode(true);
			// The canvas must be current before its thread starts, because run() waits for the
			// full-screen size and calls isShown() to decide when to repaint.
			Core.instance.setCurrent(canvas);

			(new Thread(canvas)).start();
		}
	}

    /** Pauses a running game and shows the pause menu. */
	protected final void pause()
	{
        // Only negative states (a stage in progress) and state 2 (the results screen) are paused.
        // Menus, loading and the title keep running as they are.
        if ((canvas.vars[2] < 0) || (canvas.vars[2] == 2))
		{
			// The interrupted state is kept in vars[4] so that Continue, in keyPressed or
			// onCommand, can restore it exactly.
			canvas.vars[4] = canvas.vars[2];

			this.screen = 1;
			this.selected = 0;

			// State 0 is the pause menu, drawn over the frozen game view. Menu screen 1 holds the
			// Continue and Main menu items, and setMenu(6, 3) puts Quit on the left softkey and
			// Continue on the right.
			canvas.vars[2] = 0;
			canvas.setMenu(6, 3);

			sound.pause();
		}
	}

    /** Returns the record store record. */
	static final byte[] record()
	{
        // Returns the shared array itself, not a copy. Code that writes into it changes what the
        // next saveRecord() stores.
        return record;
	}

    /** Replaces the record store record. */
    static final byte[] setRecord(byte[] s) {
        // loadRecord() uses this to swap in the bytes read from the store. The new array has
        // whatever length was stored, and later index accesses up to 8 rely on that.
        record = s;
        return record;
    }


	/**
	 * Canvas class. This is where the main program loop is. All program parts
	 * are embedded into a giant switch statement, so the internal program
	 * state only needs one integer. Waiting states are negative numbers.
	 */
	private final class GameCanvas extends Canvas
	implements Runnable
	{
        /** This canvas' galaga object. */
		private final galaga game = galaga.this;

		/**
		 * vars[0] : time of the next frame (ms)
		 * vars[1] : frame counter
		 * vars[2] : program state
		 * vars[4] : state to return to from a menu
		 * vars[5] : error code
		 * vars[6], vars[7] : font height
		 * vars[11] : loading percent
		 * vars[13], vars[14] : left and top margin
		 * vars[15], vars[16] : play field width and height
		 * vars[17] : keys changed since last frame
		 * vars[18] : current keys
		 * vars[19] : keys of the last frame
		 * vars[20] : star scroll position
		 * vars[21] : 1 scroll down, -1 scroll up, 0 stop
		 * vars[22] : star blink phase
		 * vars[23] : player default x position
		 * vars[24] : player default y position
		 * vars[25], vars[26] : player x and y position
		 * vars[27] : player state
		 * vars[31..36] : player shots (x, y, direction)
		 * vars[37] : index of the second fighter
		 * vars[38] : ship width
		 * vars[39] : score
		 * vars[40] : score at the last extra ship check
		 * vars[41] : highscore
		 * vars[42] : lives
		 * vars[43] : shots fired
		 * vars[44] : hits
		 * vars[45] : fire requested
		 * vars[66] : stage number
		 * vars[75] : minimum curve segment length (x512)
		 */
		private int[] vars;

		/**
		 * objects[OBJECT][0] : object type
		 * objects[OBJECT][2] : object state
		 * objects[OBJECT][3] : x position
		 * objects[OBJECT][4] : y position
		 * objects[OBJECT][6] : animation frame
		 * objects[OBJECT][7] : drawn flag
		 */
		private int[][] objects;

		/**
		 * Pool of 64 enemy bullets. A slot is free while its y value [1] is negative, and paint()
		 * reuses the first free slot it finds.
		 */
		private short[][] bullets;
		/**bullets[BULLET][0] : POSX*/
		/**bullets[BULLET][1] : POSY*/
		/**bullets[BULLET][2] : Remaining steps*/
		/**bullets[BULLET][3] : Step divisor for the x movement*/
		/**bullets[BULLET][4] : Target X*/

		private short[][] explosions;
		/**explosions[][0] : timer*/
		/**explosions[][1] : SPR NO*/
		/**explosions[][2] : POSX*/
		/**explosions[][3] : POSY*/

		private short[][] paths;
		/**
		 * Twelve formation tables. Data tables 6 to 16 fill entries 0 to 10, and entry 11 is a
		 * working copy rebuilt at each wave start. Per row, [0] is a move index, [2] half the
		 * first fire countdown, [3] and [4] a start position, [5] zero for paired launches, [6] an
		 * object type, and columns from 7 on are object indices.
		 */
		private int[][][] formations;

		/**
		 * One row per object type. [0] is the first glyph of that type, [1] and [2] are the scores
		 * for a kill in formation and a kill in flight, and [3] and [4] are screen-scaled offsets
		 * that dive targets use.
		 */
		private short[][] frameBase;

		/**
		 * Only slots 0 and 2 are loaded. The slot is chosen by column 0 of a sprites or glyphs
		 * row.
		 */
		private Image[] images;

		/**
		 * Rows of image index and source x and y. Every glyph is an 11x11 cell.
		 */
		private short[][] glyphs;

		/**Sprites: image, x, y, w, h*/
		private short[][] sprites;

		/**
		 * Movement steps, two slots per curve: the curve and its mirror. Each step is {dx, dy,
		 * heading}, and the heading runs from 1 to 24.
		 */
		private short[][][] moves;
		/**
		 * Table 17. Its cells give the minimum segment length of later curves, and column 2 adds
		 * to the launch interval of challenge stages.
		 */
		private int[][] challenges;
		/**
		 * Rows of direction data. [0] and [1] are components scaled by 10000, and [2] is compared
		 * against 10000 times |dx/dy| to find the closest heading.
		 */
		private int[][] angles;
		/**
		 * Per-stage parameter rows, selected by vars[67].
		 */
		private int[][] stats;
		/**
		 * Sixty stars, each {x, y, 24-bit colour}.
		 */
		private int[][] stars;
		/**
		 * Sprite numbers of the stage badges shown in the score bar. A zero entry is a gap and
		 * draws nothing.
		 */
		private int[] badges;
		private Random random;
		/**
		 * Index of the first instruction line shown; scrollList() keeps it inside the text.
		 */
		private int scroll;
		private int page = 0;
		/**
		 * Indices 1 to 6 hold exit, pause, continue, back, menu and quit, which setLanguage()
		 * creates. Index 7 holds a blank label used to fill an unused softkey.
		 */
		private Command commands[]
		= new Command[8];
		/**
		 * The commands now shown, kept so setMenu() can remove exactly these before adding new
		 * ones.
		 */
		private Command leftCommand = null;
		private Command rightCommand = null;

		private Font font = null;
		private Font titleFont = null;
		/**
		 * Held-key bits: 1 left, 2 right, 16 fire, 32 star, 512 key 7, 1024 key 9. Key handlers
		 * set and clear them, and paint() samples them once per frame.
		 */
		private int keys = 0;

		private Image logo;
		/**
		 * Text of the exception that drawScreen caught; the error screen shows it for code groups
		 * 30000 and 50000.
		 */
		private String errorText;

		/** The height of the softkeys (entry already includes padding). */
		private int softkeyHeight;

		/** Default font. */
		private Font defaultFont;

    /** The vector of currently present commands. */
	private Vector softkeys = new Vector(5, 1);


		public GameCanvas(BaseMIDlet owner)
		{
			// vars is the shared state array indexed by the numbers listed above. Slots not listed
			// there are still used by the frame code as counters and flags.
			vars = new int[128];
			bullets = new short[64][5];
			explosions = new short[10][4];
			formations = new int[12][][];
			moves = new short[64][][];

			// State 8 means no language yet. paint() returns at once in this state, so nothing is
			// drawn before the texts exist.
			vars[2] = 8;
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			vars[6] = font.getHeight();
			vars[7] = font.getHeight();
			titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			defaultFont = font;
			// One pixel is added to the font height. The bar at the bottom and the play field
			// height in run() both use this value.
			softkeyHeight = defaultFont.getHeight() + 1;

			// The record is loaded first because run() reads the stored language index from it
			// when the language menu is shown.
			loadRecord();

			// The device locale is used only when the localize property starts with 'Y'; otherwise
			// lang stays null.
			String localize = Core.instance.getAppProperty("NAMCO-RUNTIME-LOCALIZE", 1);
			String lang;
			if (localize != null && localize.charAt(0) == 'Y')
				lang = System.getProperty("microedition.locale");
			else
				lang = null;

			// The locale's first two letters must occur in the available-languages property,
			// otherwise the default language property is used. Example: locale "de-DE" and list
			// "en,de" find "de" and keep the locale.
			if (lang == null || Core.instance.getAppProperty("NAMCO-AVAILABLE-LANGUAGES", 1).indexOf(lang.substring(0, 2)) == -1)
				lang = Core.instance.getAppProperty("NAMCO-DEFAULT-LANGUAGE", 1);

			// If this still leaves no usable language, strings stays null and run() shows the
			// language menu instead.
			if (lang != null && lang.trim().length() > 0)
				setLanguage(lang);
		}


		/**
		 * Builds every text-dependent object: the texts, the softkey commands and the menu lists.
		 * It ends in state 3 so the next paint draws the loading screen.
		 */
		protected final void setLanguage(String lang)
		{
			game.strings = new Texts(lang);
			game.strings.wrap(font, getWidth());

			//load highscore
            try { game.hiScore = Integer.parseInt(Core.instance.getAppProperty("NAMCO-HISCORE", 1)); }
			catch (Exception e) {}

			// vars[65] gates the keys 7 and 9 on the title screen, which raise the starting stage;
			// zero turns them off.
			vars[65] = 0;
			this.commands[1] = new Command(game.strings.exitKey, Command.SCREEN, 10);
			this.commands[2] = new Command(game.strings.pauseKey, Command.SCREEN, 10);
			this.commands[3] = new Command(game.strings.continueKey, Command.SCREEN, 10);
			this.commands[6] = new Command(game.strings.quitKey, Command.SCREEN, 10);
			this.commands[5] = new Command(game.strings.menuKey, Command.SCREEN, 10);
			this.commands[4] = new Command(game.strings.backKey, Command.SCREEN, 10);

			//an empty command
			this.commands[7] = new Command("", Command.SCREEN, 10);
			// During loading only Exit is offered on the left, and the right softkey is blank.
			this.setMenu(1, 0);

			//prepare menulists
			game.menuItems[0] = new String[]{
                    game.strings.page1Item, game.strings.page2Item,
					game.strings.page3Item, game.strings.startItem, game.strings.exitItem
			};

			game.menuItems[1] = new String[]{game.strings.continueItem, game.strings.mainMenuItem};
			game.menuItems[2] = new String[]{game.strings.yes, game.strings.no};
			// Entry 3 of the main menu list is the start item. menuEnabled[3] hides it when the
			// main menu is opened from the pause menu.
			game.menuTitles[0] = new String[]{game.strings.mainMenuTitle};
			game.menuTitles[1] = new String[]{game.strings.pauseMenuTitle};
			game.menuTitles[2] = game.strings.quitQuestion;

			vars[2] = 3;
			vars[11] = 0;
			vars[72] = 1;
		}


		public final void hideNotify()
		{
			game.pause();
		}

		/**
		 * The canvas thread. It first sizes the field and settles the language, then loads
		 * resources, and then runs the frame timer for good.
		 */
		public final void run()
		{
			// Minimum priority while loading; state 7 in paint() raises it when the title appears.
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

            //wait until the full screen mode has changed the size, a second at the most: a canvas
            //that has the whole screen already keeps its size
            long end = System.currentTimeMillis() + 1000;
            // Busy-waits until full-screen mode changes the size, for at most one second. A canvas
            // that already covered the screen keeps its size, and the time limit ends the wait.
            while(getHeight() == vars[16] && getWidth() == vars[15] && System.currentTimeMillis() < end)
			{ }

            // The play field leaves room for the softkey bar drawn at the bottom by
            // drawSoftkeys().
            vars[16] = getHeight() - softkeyHeight;
			vars[15] = getWidth();

            // The field is at most 156 wide and centred by a left margin. Example: a
            // 176-pixel-wide screen gives margin 10 and width 156.
            if(vars[15] > 156)
            {
                vars[13] = (vars[15] - 156)/2;
                vars[15] = 156;
            }

            // The field height is capped at 200 the same way. Example: 240 pixels left after the
            // softkey bar give a top margin of 20.
            if(vars[16] > 200)
            {
                vars[14] = (vars[16] - 200)/2;
                vars[16] = 200;
            }

			//no language chosen yet: show the language menu
            if (game.strings == null)
			{
				String langs = Core.instance.getAppProperty("NAMCO-AVAILABLE-LANGUAGES", 1);

				if (langs != null && langs.length() > 0)
				{
                    String[] avLangs = new String[]
                    {
                            "en", "English",
							"de", "Deutsch",
							"es", "Espa\u00f1ol",
							"fr", "Fran\u00e7ais",
							"it", "Italiano",
							"nl", "Nederlands",
							"da", "Dansk",
							"zh", "\u4e2d\u6587",
							"ja", "\u65e5\u672c\u8a9e"
                    };

					// Codes are taken as two letters plus one separator, so the count is (length +
					// 1) / 3. Example: "en,de,fr" has length 8 and gives 3 languages.
					game.langCodes = new String[(langs.length() + 1)/3];
                    game.menuItems[3] = new String[game.langCodes.length];
                    game.menuTitles[3] = new String[]{""};
                    game.menuFonts[3] = font;
					// The language menu starts at two thirds of the field width minus 12, and
					// grows to fit the widest name plus 12.
					game.menuWidths[3] = (vars[15]*2)/3 - 12;
                    for(int i = 0; i < game.langCodes.length; i++)
					{
						//copy the entry
                        game.langCodes[i] = langs.substring(3*i, 3*i + 2);

						//get title of the item
						int k = 0;
						// Steps through the code entries of avLangs, two at a time. The display
						// name is the element right after the matching code.
						while (!avLangs[k].equals(game.langCodes[i]))
						{
							k+=2;
						}
                        game.menuItems[3][i] = avLangs[k+1];

						//get greatest menu item extends (column width)
                        if (font.stringWidth(game.menuItems[3][i]) + 12 > game.menuWidths[3])
                            game.menuWidths[3] = font.stringWidth(game.menuItems[3][i]) + 12;
					}

					// Preselects the language stored in record byte 8 when it is a valid index;
					// otherwise the first entry stays selected.
					if(galaga.record()[8] < game.langCodes.length)
						game.selected = galaga.record()[8];
				}

				// Screen 3 with state 6 shows the language menu. This thread then polls every 100
				// ms until FIRE in keyPressed() stores the choice in record byte 8 and sets state
				// 3.
				game.screen = 3;
				vars[2] = 6;
				while(vars[2] == 6) { repaint(); try {Thread.sleep(100); } catch(Exception e) {}}

				// The chosen index is saved before it is used, so the menu is skipped on the next
				// start.
				saveRecord();

				setLanguage(game.langCodes[galaga.record()[8]]);
			}


			//initialize menu sizes
			for (int i = 0; i < game.menuItems.length; i++)
			{
				// Menu 3 was sized above with its own font. The other menus use titleFont for the
				// main menu and font for the rest, and both are created the same way in the
				// constructor.
				if (i != 3)
				{
					game.menuFonts[i] = (i == 0) ? titleFont : font;
					game.menuWidths[i] = (vars[15]*2)/3 - 12;

					//get greatest menuitem extend
					for (int j = 0; j < game.menuItems[i].length; j++)
					{
						int tmp = game.menuFonts[i].stringWidth(game.menuItems[i][j]) + 12;

						if (tmp > game.menuWidths[i]) game.menuWidths[i] = tmp;
					}
				}
			}

			// Loading blocks this thread. The loading screen reflects progress through vars[11],
			// which paint() reads on each repaint.
			loadResources();

			while(true)
			{
				if (isShown())
				{
					// The frame deadline is 50 ms after now, using only the low 28 bits of the
					// clock. This keeps the int difference in the sleep below small and its sign
					// meaningful.
					vars[0] = 0x0FFFFFFF & (int)(System.currentTimeMillis());
					vars[0] = 50 + vars[0];
					// repaint() triggers paint(), and that is where the frame's game logic runs.
					repaint();
				}

				// Sleeps until the deadline. While the canvas is hidden the deadline is not moved,
				// so the delay turns negative; sleep then throws, the exception is caught, and the
				// loop goes on at once.
				try { Thread.sleep(vars[0] - (0x0FFFFFFF & (int)(System.currentTimeMillis()))); }
                catch (Exception e) {}
			}
		}


		/** Loads graphics, game data and sounds. */
		public final void loadResources()
		{
			// The default player position centres the 11-pixel ship and puts it 22 pixels above
			// the field bottom.
			vars[23] = (vars[15] - 11)/2;
			vars[24] = vars[16]-22;
			// Enemies in free flight fire only while above this y, which is 121/200 of the field
			// height.
			vars[54] = (vars[16]*121)/200;

			// An empty badge array lets the score bar draw before any stage has started.
			this.badges = new int[0];

			// The high score is stored big-endian in record bytes 2 to 5. The property value wins
			// when it is larger.
			vars[41] = ((record()[2] & 0x000000FF) << 24) | ((record()[3] & 0x000000FF) << 16) |
				((record()[4] & 0x000000FF) << 8) | (record()[5] & 0x000000FF);
			if(vars[41] < game.hiScore) vars[41] = game.hiScore;

			this.random = new Random();

			this.stars = new int[60][3];
			for(int i = 0; i < stars.length; i++)
			{
				// Stars get random positions inside the field and a random 24-bit colour.
				this.stars[i][0] = Math.abs(this.random.nextInt()) % vars[15];
				this.stars[i][1] = Math.abs(this.random.nextInt()) % vars[16];
				this.stars[i][2] = this.random.nextInt() & 0x00FFFFFF;
			}

			vars[11] = 5;
			this.repaint();

			//load graphics
			this.images = new Image[3];
			try
			{
				// A failure to load any image sets error code 10200 and returns, so loading never
				// reaches 100 and the error screen is shown instead.
				this.images[0] = Core.instance.createImage("/0.png", 1);
				vars[11] = 5;
				this.repaint();

				this.images[2] = Core.instance.createImage("/2.png", 1);
				vars[11] = 11;
				this.repaint();
			}
			catch (Exception e) {showError(10200); return;}

			try
			{
				logo = Core.instance.createImage("/splash_namco_logo.png", 1);
			}
			catch (Exception e)  {showError(10200); return;}

			// Progress from here on is for the data tables; the sounds add their own percentages
			// afterwards.
			vars[11] = 14;
			this.repaint();

			//load data
			byte[] bytes = new byte[17842];

			try
			{
				// A failed open or read sets error code 10400, which the error screen reports as a
				// data loading error.
				InputStream is = Core.instance.openResource("/galaga_nosound.dat", 1);
				// One read may return a part of the file only, so it reads on to the end.
				for (int got = 0, done = 0; got >= 0 && done < bytes.length; done += got)
					got = is.read(bytes, done, bytes.length - done);
				is.close();
			}
			catch (Exception e)  {showError(10400); return;}

			//number of tables
			// The first two bytes hold the table count, big-endian. Each table then has a 16-bit
			// row count, a 16-bit column count, one bit-width byte per column and the packed
			// values.
			int tableCount = ((bytes[0] & 0x00ff) << 8) | (bytes[1] & 0x00ff);
			// sp is the read position in the data and moves past each table's header, widths and
			// packed values.
			int sp = 2;

			for(int s = 0; s < tableCount; s++)
			{
				int rows =	((bytes[sp++] << 8) & 0x0000FF00) |
				(bytes[sp++] & 0x000000FF);

				int columns =	((bytes[sp++] << 8) & 0x0000FF00) |
				(bytes[sp++] & 0x000000FF);

				// v holds the decoded table, rows by columns; widths holds the bit width of each
				// column's values.
				int[][] v = new int[rows][columns];
				int[] widths = new int[columns];

				// bit is the offset of the next unread bit inside bytes[sp]. It carries over from
				// one value to the next and across rows.
				int bit = 0;

				//bit width of each column
				for (int i = 0; i < columns;i++)
				{
					widths[i] = bytes[sp++];
				}

				//unpack the bit packed values
				for (int row = 0; row < v.length;row++)
				{
					for (int col = 0; col < v[row].length;col++)
					{
						// The value starts with the bits of the current byte from bit onward. If
						// it ends inside this byte it is shifted right; otherwise it is shifted
						// left and the missing low bits come from the next bytes. Example: bit 6
						// and width 5 take 2 bits, shift them left by 3, and OR in the top 3 bits
						// of the next byte through the >>> 29 below; then sp moves on by 1 and bit
						// becomes 3.
						v[row][col] = bytes[sp] & (0xff >> bit);

						if ((bit + widths[col]) <= 8)
						{
							v[row][col] = v[row][col] >> (8-bit-widths[col]);
						}
						else
						{
							v[row][col] = v[row][col] << ((bit + widths[col]) - 8);
						}

						// This reads the four bytes after sp as one big-endian int. The shift
						// keeps exactly the bits the current byte could not supply.
						if (8 - bit - widths[col] < 0)
							v[row][col] = v[row][col] |
							((
							((bytes[sp + 1] & 0x000000FF) << 24) |
							((bytes[sp + 2] & 0x000000FF) << 16) |
							((bytes[sp + 3] & 0x000000FF) << 8) |
							((bytes[sp + 4] & 0x000000FF))
							) >>> (40 - bit - widths[col]));

						sp = sp + (bit + widths[col])/8;
						bit = (bit + widths[col]) % 8;
					}
				}

				// Each table ends on a byte boundary, so a partly used last byte is skipped. bit
				// is not reset here.
				if (bit > 0) sp++;

				// The table index s decides where each table goes: 0 sprites, 1 glyphs, 2 frame
				// bases, 3 formation paths, 4 angles, 5 stage parameters, 6 to 16 formations, 17
				// challenges, and 18 onwards curves.
				switch (s)
				{
					case 0:
						this.sprites = new short[v.length][5];
						for(int i = 0; i < v.length; i++)
						{
							this.sprites[i][0] = (short)(0xFFFF & v[i][0]);
							this.sprites[i][1] = (short)(0xFFFF & v[i][1]);
							this.sprites[i][2] = (short)(0xFFFF & v[i][2]);
							this.sprites[i][3] = (short)(0xFFFF & v[i][3]);
							this.sprites[i][4] = (short)(0xFFFF & v[i][4]);
						}
					break;

					case 1:
						this.glyphs = new short[v.length][3];
						for(int i = 0; i < v.length; i++)
						{
							this.glyphs[i][0] = (short)(0xFFFF & v[i][0]);
							this.glyphs[i][1] = (short)(0xFFFF & v[i][1]);
							this.glyphs[i][2] = (short)(0xFFFF & v[i][2]);
						}
					break;

					case 2:
						this.frameBase = new short[v.length][5];
						for(int i = 0; i < v.length; i++)
						{
							this.frameBase[i][0] = (short)(0xFFFF & v[i][0]);
							this.frameBase[i][1] = (short)(0xFFFF & v[i][1]);
							this.frameBase[i][2] = (short)(0xFFFF & v[i][2]);
							// Columns 3 and 4 are scaled from a 226 by 290 grid to the field size,
							// because they are used as screen offsets.
							this.frameBase[i][3] = (short)(((0xFFFF & v[i][3]) * vars[15]) / 226);
							this.frameBase[i][4] = (short)(((0xFFFF & v[i][4]) * vars[16]) / 290);
						}
					break;

					case 3:
					{
						//get offset
						int offset = 200 - vars[16];

						// The offset starts at 200 minus the field height, which moves paths up on
						// shorter fields. It is lowered so that no start y turns negative.
						// Example: height 180 gives 20, and a row with y = 12 lowers it to 12.
						for(int i = 0; i < v.length; i++)
						{
							if ((v[i][2] - offset) < 0) offset = v[i][2];
						}

						// Each path row holds a side flag in [0] and then 22 (x, y) pairs: the
						// start, 20 points in between, and the end in the last two slots.
						// Formation code reads pair vars[91], for vars[91] from 0 to 21.
						this.paths = new short[v.length][45];

						//[FRAME, XO YO XE YE]
						for(int i = 0; i < v.length; i++)
						{
							this.paths[i][0] = (short)v[i][0];
							this.paths[i][1] = (short)v[i][1];
							this.paths[i][2] = (short)(v[i][2] - offset);

							this.paths[i][this.paths[i].length - 2] = (short)v[i][3];
							this.paths[i][this.paths[i].length - 1] = (short)(v[i][4] - offset);

							//interpolate the positions in between
							int xe = 1000 * (v[i][3] - v[i][1]) / 22;
							// xe and ye are a twenty-second of the start-to-end distance, times
							// 1000, so pair k lies k/22 of the way along. The last stored pair is
							// the exact end.
							int ye = 1000 * (v[i][4] - v[i][2]) / 22;

							for(int j = 3; j < this.paths[i].length - 2; j = j + 2)
							{
								this.paths[i][j    ] = (short)(( 1000 * this.paths[i][1] + (j/2) * xe )/1000);
								this.paths[i][j + 1] = (short)(( 1000 * this.paths[i][2] + (j/2) * ye )/1000);
							}
						}
						break;
					}

					case 4:
						this.angles = v;
					break;

					case 5:
						this.stats = v;
					break;

					case 6: case 7: case 8: case  9: case 10:
					case 11: case 12: case 13:
					case 14: case 15: case 16:
					{
						// Formation tables are scaled to the field. If their lowest ship would
						// come closer than one ship height above the player's default y, all rows
						// move up by the excess.
						int offy = vars[24] - 11;

						int width = (1000 * vars[15]) / 226;
						int height = (1000 * vars[16]) / 290;

						for(int i = 0; i < v.length; i++)
						{
							// An x value of 1 is kept as it is, while other x values are scaled by
							// width/226. Every y is scaled by height/290.
							v[i][3] = (v[i][3] == 1)?1:(v[i][3] * width) / 1000;
							v[i][4] = (v[i][4] * height) / 1000;

							if(offy < v[i][4]) offy = v[i][4];
						}

						if(offy > vars[24] - 11)
						{
							for(int i = 0; i < v.length; i++)
							{
								v[i][4] = v[i][4] - (offy - (vars[24] - 11));
							}
						}

						// Tables 6 to 16 become formations 0 to 10. Entry 11 is left free for the
						// working copy made at each wave start.
						this.formations[s - 6] = v;
						break;
					}

					case 17:
						this.challenges = v;
					break;

					default:
					{
						// Curve control points are turned into fixed point with 512 units per
						// pixel, scaled to the field like the other tables.
						int width2 = (512 * vars[15]) / 226;
						int height2 = (512 * vars[16]) / 290;

						for(int i = 0; i < v.length; i++)
						{
							v[i][0] = v[i][0] * width2;
							v[i][1] = v[i][1] * height2;
						}

						// Each curve owns two move slots: move for the curve and move + 1 for
						// its mirror image.
						int move = (s - 18) * 2;

						// The first 12 curves are refined down to segments of 1 pixel. Later ones
						// use a longer minimum segment taken from challenges (percent x 6).
						if (move < 24)
							vars[75] = 1;
						else
						{
							// Row and column are derived from the curve number. Example: move 28
							// reads challenges[1][0] and move 30 reads challenges[1][1]. This needs
							// challenges (s == 17) to be loaded before any curve, which the table
							// order guarantees.
							vars[75] = (6 * challenges[(move - 24)/4][((move - 24) % 4)/2])/100;
						}

						//subdivide the curve until all segments are short enough
						int longest;
						// Each pass puts a new point into the middle of every segment that is
						// still long enough, using four neighbouring points. Passes repeat until
						// no half segment is longer than the minimum.
						do
						{
							longest = 0;

							Vector verts = new Vector(128);
							// Segment i runs from v[i] to v[i+1]. last is the index of the final
							// segment, and the end point is appended separately.
							int last = v.length - 2;

							for(int i = 0; i <= last; i++)
							{
								verts.addElement(new int[]{v[i][0], v[i][1], v[i][2]});

								int segment;
								// The first segment repeats the start point as its missing left
								// neighbour, and the last segment repeats the end point as its
								// missing right neighbour.
								if (i == 0)
									segment = this.addCurvePoint(verts, v[0][0], v[0][1],
											v[0][0], v[0][1], v[1][0], v[1][1], v[2][0], v[2][1], v[0][2], v[1][2]);
								else if (i == last)
								{
									segment = this.addCurvePoint(verts, v[last-1][0], v[last-1][1],
										v[last][0], v[last][1], v[last+1][0],
										v[last+1][1], v[last+1][0], v[last+1][1], v[last][2], v[last+1][2]);
									verts.addElement(new int[]{v[last + 1][0], v[last + 1][1], v[last + 1][2]});
								}
								else
									segment = this.addCurvePoint(verts, v[i-1][0], v[i-1][1],
											v[i][0], v[i][1], v[i+1][0], v[i+1][1],
											v[i + 2][0], v[i + 2][1], v[i][2], v[i + 1][2]);

								// longest is the longest segment of this pass. It decides whether
								// another pass is needed.
								if (segment > longest)
									longest = segment;
							}

							// The refined point list replaces v, so the next pass and the step
							// tables below work on the denser curve.
							v = new int[verts.size()][3];
							for(int i = 0; i < v.length; i++)
							{
								v[i][0] = ((int[])verts.elementAt(i))[0];
								v[i][1] = ((int[])verts.elementAt(i))[1];
								v[i][2] = ((int[])verts.elementAt(i))[2];
							}
						}while(longest > (vars[75] * 512));

						move = (s - 18) * 2;

						//boss galaga capture - position
						if (move == 10 || move == 12)
						{
							//find maximum y
							int maxY = 0;
							// Moves 10 and 12 set a frame-base y from the curve's lowest point.
							// That value puts the end of the dive 16 pixels below the player's
							// default y, minus the curve's depth. The two moves write frame-base
							// rows 2 and 12.
							for (int i = 0;i < v.length;i++)
							{
								if (maxY < v[i][1])
									maxY = v[i][1];
							}

							if (move == 10)
								this.frameBase[2][4] = (short)(vars[24] + 11 + 5 - maxY/512);
							if (move == 12)
								this.frameBase[12][4] = (short)(vars[24] + 11 + 5 - maxY/512);
						}

						//store the steps and the mirrored steps
						moves[move] = new short[v.length - 1][3];
						// Steps are differences of whole-pixel positions. Their sum is therefore
						// exactly the pixel distance from start to end, with no accumulated
						// rounding.
						moves[move + 1] = new short[v.length-1][3];

						for(int i = 1; i < v.length; i++)
						{
							moves[move][i-1][0] = (short)((v[i][0]/512) - (v[i-1][0]/512));
							moves[move][i-1][1] = (short)((v[i][1]/512) - (v[i-1][1]/512));
							moves[move][i-1][2] = (short)(v[i][2]);
							// The mirror step flips dx and keeps dy. Its heading maps h to 26 - h,
							// and 1 stays 1; for example heading 7 becomes 19.
							moves[move + 1][i-1][0] = (short)(-moves[move][i-1][0]);
							moves[move + 1][i-1][1] = moves[move][i-1][1];
							moves[move + 1][i-1][2] = (short)((25 - moves[move][i-1][2])%24 + 1);
						}
						break;
					}
				}

				// Table progress runs from 14 up to about 80 percent; the sound loading below adds
				// the rest.
				if(s > 0)
				{
					vars[11] = 14 + (s * (100 - 14 - 20))/tableCount;
					this.repaint();
				}

				// A collection runs after table 0 and after every tenth table.
				if(s % 10 == 0)
				{
					System.gc();
				}
			}

			// Record byte 1 equal to zero means sound on, which is also what the title screen
			// shows.
			game.sound = new MediaSound(galaga.record()[1] == 0, false);

			int[] loadOrder = new int[20];
			// There is one priority per track, and the tracks are named s0.mid to s19.mid. Every
			// load order is -1 except track 2.
			int[] priority = new int[]{8,8,1,8,8,8,6,6,6,6,	2,3,4,5,2,5,7,6,5,5};
			String[] tracks = new String[20];
			for (int i = 0; i < 20; i++) tracks[i] = "s" + i + ".mid";

			for(int i = 0; i < 20; i++) loadOrder[i] = -1;

			// Only track 2 gets a different load order, depending on the value returned by getMaxPlayers().
			loadOrder[2] = game.sound.getMaxPlayers()>1?0:-2;

			try { game.sound.setTracks(tracks, loadOrder, priority, null); } catch (Exception e) {}

			//wait for the sounds to load
			while(true)
			{
				try
				{
					int percent;
					// loadNext() returns the percent it loaded each time, and 0 when all tracks
					// are done. An exception restarts this inner loop, so the outer loop ends only
					// after a clean 0.
					while ((percent = game.sound.loadNext()) != 0)
					{
						vars[11] += percent;
						this.repaint();
					}
					break;
				}
				catch (Exception e) {}
			}

			System.gc();

			// Setting 100 makes state 3 in paint() move on to the splash screen.
			vars[11] = 100;

			this.repaint();
		}

		/** Starts a new game. */
		protected final void newGame()
		{
			// A negative explosion timer marks a free slot. drawScreen draws only slots whose
			// timer is zero or more.
			for(int i = 0; i < explosions.length; i++)
			{
				explosions[i][0] = -1;
			}
			// State -7 makes the same paint() call fall through into the stage setup. Player state
			// -6 marks a fresh game, so the setup plays the opening sequence.
			vars[2] = -7;
			vars[25] = vars[23];
			vars[26] = vars[24];
			vars[46] = 4;
			vars[27] = -6;
			vars[29] = 0;
			vars[30] = -1;
			vars[31] = -1;
			vars[34] = -1;
			vars[37] = 0;
			// A single ship is 11 pixels wide; docking a rescued fighter doubles this to 22.
			vars[38] = 11;
			vars[39] = 0;
			vars[40] = 0;
			// Two ships in reserve. The player is out once this goes below zero.
			vars[42] = 2;
			vars[43] = 0;
			vars[44] = 0;
			vars[55] = 0;
			vars[56] = 0;
			vars[59] = -1;
			vars[61] = 0;
			vars[21] = 0;
			vars[64] = 0;
			vars[68] = -1;
			vars[102] = 0;
			vars[103] = 0;
			// A single zero badge draws nothing until the badge state fills the real list.
			this.badges = new int[1];

			// During play Quit sits on the left softkey and Pause on the right.
			this.setMenu(6, 2);
			vars[31] = -1;
			vars[32] = -1;
			vars[33] = -1;
			vars[34] = -1;
			vars[35] = -1;
			vars[36] = -1;
			game.sound.play(0, true);
		}

		/**
		 * The canvas paint method. All game logic is executed here once per frame.
		 */
		public final synchronized void paint(Graphics g)
		{
			// Until a language is chosen, nothing is drawn and no logic runs.
			if (vars[2] == 8) return;

			g.setColor(0x00);
			// Resets any translation left from the previous frame before the full screen is
			// cleared.
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			g.setClip(0, 0, getWidth(), getHeight());
			g.fillRect(0, 0, getWidth(), getHeight());

			//draw border
			if (vars[2] <= 0 || vars[2] == 2)
			{
				// Game and results states get a frame drawn around the play field.
				g.setColor(0xaa);
				g.drawRect(vars[13] - 1, vars[14] - 1, vars[15] + 1, vars[16] + 1);
			}

			// In-game, results and title states draw in field coordinates clipped to the field.
			// All other screens use the whole canvas above the softkey bar.
			if (vars[2] <= 0 || vars[2] == 2 || vars[2] == 1)
			{
				g.setClip(vars[13], vars[14], vars[15], vars[16]);
				g.translate(vars[13], vars[14]);
			}
			else
			{
				g.setClip(0, 0, getWidth(), getHeight() - softkeyHeight);
				g.fillRect(0, 0, getWidth(), getHeight() - softkeyHeight);
			}

			g.setFont(font);

			// Once an error code is set, every frame shows only the error screen.
			if (vars[5] != 0)
			{
				drawScreen(g, 2);
				return;
			}

			// vars[17] becomes the bits that changed since the last frame. A bit set in both
			// vars[18] and vars[17] was pressed during this frame; for example, fire held down
			// from the last frame does not start a new game on the title screen.
			vars[17] = vars[19];
			vars[18] = keys;
			vars[19] = vars[18];

			vars[17] = vars[17] ^ vars[18];

			//loop
			vars[1] = (vars[1]+1)&0x7FFFFFFF;

			// Leaving 'frame' skips the stage and wave setup. Leaving 'setup' skips only the stage
			// setup. A plain break out of the switch runs the stage setup. In every case the
			// in-game update below still runs when the state is negative.
			frame:
			{
				setup:
				{
					switch (vars[2])
					{
						//stage badges
						case -11:

						// The badge list is built once per stage, when vars[68] is negative; after
						// that vars[68] counts how many badges the score bar shows.
						if (vars[68] < 0)
						{
							System.gc();
							vars[68] = 0;
							vars[62] = 0;

							//build queue
							int[][] kinds = new int[][]{{50,36,0},{30,35,0},{20,34,0},{10,33,0},{5,32,0},{1,31,0}};

							// The stage number is capped at 250 and split greedily into 50, 30,
							// 20, 10, 5 and 1. Example: stage 37 becomes 30 + 5 + 1 + 1.
							int rest = vars[66];
							if(rest > 250) rest = 250;

							int i = 0;

							//split the stage number into badges
							while(rest > 0)
							{
								if(rest / kinds[i][0] > 0)
								{
									rest -= kinds[i][0];
									kinds[i][2]++;
								}
								else
								{
									i++;
								}
							}

							// The four largest kinds take two slots each, the second slot being a
							// zero gap, while kinds 5 and 1 take one slot. Example: stage 37 gives
							// 5 slots.
							this.badges = new int[kinds[0][2] * 2 + kinds[1][2] * 2 + kinds[2][2] * 2 + kinds[3][2] * 2
							+ kinds[4][2] * 1 + kinds[5][2] * 1];

							int k = 0;
							i = 0;
							while(i < kinds.length)
							{
								if(kinds[i][2] > 0)
								{
									this.badges[k++] = kinds[i][1];
									kinds[i][2]--;
									// k moves one more slot for wide badges, which leaves the zero
									// gap after them.
									if(i <= 3) k++;
								}
								else
								{
									i++;
								}
							}
						}

						// With vars[62] set to 2, a new badge appears on every third frame. Zero
						// gaps are skipped, so each step shows one real badge.
						if (vars[62]-- <= 0)
						{
							do
							{
								vars[68]++;
							}while(vars[68] < this.badges.length && this.badges[vars[68]] == 0);

							vars[62] = 2;

							// After the last badge the game waits 40 frames in state -6, then goes
							// to -4, which resumes the stage's launch state.
							if (vars[68] >= this.badges.length)
							{
								vars[62] = 40;
								vars[3] = -4;
								vars[2] = -6;
								vars[64] = vars[62];
							}

							// The badge sound is skipped on stage 1.
							if (vars[66] != 1)
								game.sound.play(16, true);
						}

						break frame;

						case -10:

						// The challenge result is set up only on the first frame, while vars[95]
						// is negative. The bonus is 100 per hit, and 40 hits give 10000 with a
						// shorter display time.
						if (vars[95] < 0)
						{
							vars[95] = 0;
							vars[62] = 160;
							vars[64] = 200;
							vars[63] = -10;
							vars[3] = -7;

							vars[85] = 100 * vars[84];
							if(vars[85] == 4000)
							{
								vars[85] = 10000;
								vars[64] = 160;
								game.sound.play(4, true);
							}
							else game.sound.play(5, true);
						}

						// The result stays for 160 frames and then moves to vars[3], which is -7,
						// the next stage.
						if(vars[62]-- <= 0)
						{
							vars[2] = vars[3];
							vars[64] = 0;
						}

						break frame;

						// After the opening message, waits 40 frames and then enters state -5, the
						// wave start.
						case -9:
							vars[62] = 40;
							vars[2] = -6;
							vars[3] = -5;
							vars[93] = 0;
							vars[90] = 0;
							break frame;

						// Game over shows its message for 60 frames before the results screen,
						// which stays for 160 frames.
						case -8:
							if(vars[62]-- <= 0)
							{
								vars[2] = 2;
								vars[63] = 2;
								vars[64] = 160;
								vars[62] = 160;
								vars[37] = 0;
							}
							break frame;

						// A plain break runs the stage setup below.
						case -7:
							break;

						// A general wait: after vars[62] frames the state becomes vars[3]. Going
						// to -11 resets the badge list so it is built again.
						case -6:
							if(vars[62]-- <= 0)
							{
								vars[2] = vars[3];
								if (vars[2] == -11) vars[68] = -1;
							}
							break frame;

						case -5:
							break setup;

						// vars[83] holds the stage's launch state: -2 for a normal stage, -3 for a
						// challenge stage.
						case -4:
							vars[2] = vars[83];
							break frame;

						case -3: case -2:
						{
							// A ship launches every vars[96] frames, but a new group starts only
							// while the player is ready (state 0). A group already begun goes on
							// regardless.
							vars[82]++;
							if (vars[82] >= vars[96] && (vars[27] == 0 || vars[81] > 0))
							{
								vars[82] = 0;

								// Launch groups go through formation rows in pairs, starting at
								// vars[80]. Two launches share each column (column 7 +
								// vars[81]/2), and a group ends after 12 launches.
								int scenario = (vars[66] + 4) % 4;

								boolean circling = (scenario == 2);

								// Normal stages fly flight state 1 and then join the formation.
								// Challenge stages fly state 14, after which the ship leaves the
								// stage.
								int flightState = 1;
								if (vars[2] == -3)
									flightState = 14;

								int column = vars[81]/2 + 7;
								int secondShip = -1;
								int ship;

								// When column 5 of the row is 0, the ships of both rows in this
								// column launch together. Otherwise the two rows take turns by
								// vars[81] parity.
								if (formations[11][vars[80]][5] == 0)
								{
									//flight of two
									ship = formations[11][vars[80]][column];
									secondShip = formations[11][vars[80] + 1][column];
									// In scenario 2, for row pairs after the first, the second
									// ship circles its leader. [28] and [29] store the leader's
									// position as the circle centre, and the leader is lifted by
									// one ship height if it is below the top.
									if (circling && vars[80] > 0)
									{
										if(objects[ship][4] > 0)
											objects[ship][4] -= 11;
										objects[secondShip][26] = 1;
										objects[secondShip][27] = objects[secondShip][3];
										objects[secondShip][28] = objects[ship][3];
										objects[secondShip][29] = objects[ship][4];
									}
								}
								else
									ship = formations[11][vars[80] + vars[81] % 2][column];

								// On the first launch of a group: vars[85] counts the group's
								// hits, vars[88] is the fire budget in normal stages, and
								// vars[100] counts the live ships in the two rows.
								if(vars[81] == 0)
								{
									vars[85] = 0;

									if(vars[2] == -2)
										vars[88] = 2 * stats[vars[67]][4];

									vars[100] = 0;

									for (int cycle = 7; cycle < formations[11][vars[80]].length; cycle++)
									{
										if (objects[formations[11][vars[80]][cycle]][0] >= 0)
											vars[100]++;

										if (objects[formations[11][vars[80] + 1][cycle]][0] >= 0)
											vars[100]++;
									}
								}

								// Each launched ship advances the counter. A missing ship ends the
								// group early by jumping it to 12.
								vars[81]++;

								if(objects[ship][0] >= 0)
									objects[ship][2] = flightState;
								else
									vars[81] = 12;

								if (secondShip >= 0 && objects[secondShip][0] >= 0)
								{
									objects[secondShip][2] = flightState;
									vars[81]++;
								}

								// After a group the game waits up to 160 frames and then launches
								// again. When vars[100] reaches zero it sets the wait to vars[99]
								// instead.
								if(vars[81] >= 12)
								{
									vars[81] = 0;
									vars[2] = -6;
									vars[62] = 160;
									vars[3] = vars[83];
									vars[80] = vars[80] + 2;
									// When all row pairs have launched, the next state is -1, the
									// attack phase. Object 41, the captured fighter placed in the
									// formation, launches only in normal stages and only while the
									// player's fighter is held.
									if(vars[80] >= formations[11].length)
									{
										vars[3] = -1;
										if(vars[37] < 0 && flightState == 1)
										{
											objects[41][2] = 1;
										}
									}
								}
							}

							break frame;
						}

						case -1:
						{
							// A new attacker is picked only while the player is ready, at least
							// five frames after the last pick, below the stage's attacker limit,
							// and with no rescue pending (vars[58]).
							if (vars[27] == 0 && vars[56] > 4
								&& vars[55] < stats[vars[67]][15] && vars[58] == 0)
							{
								// startPos picks the side, and with it the scan direction. When
								// few enemies remain the scan may start in the 20 to 29 range.
								int startPos = Math.abs(random.nextInt() % 2);
								int enemy = 4 + (startPos * 7);

								if (vars[97] <= 14 + stats[vars[67]][12] && Math.abs(random.nextInt() % 2) == 0)
								{
									enemy = 20 + (startPos * 9);
								}

								// vars[57] cycles 0 to 3 after each pick. The value -2 forces
								// index 4 and -1 forces index 20; 0 and 1 start in the low range,
								// or at the captured fighter 40 while the player's fighter is
								// held. vars[101] names a boss that must go next.
								if (vars[57] == -2)
								{
									startPos = 0;
									enemy = 4;
								}
								else if (vars[57] == -1)
								{
									startPos = 0;
									enemy = 20;
								}
								else if(vars[57] == 1 || vars[57] == 0)
								{
									if(vars[37] < 0 && Math.abs(random.nextInt() % 5) != 0)
										enemy = 40;
									else
										enemy = startPos * 3;

									if (vars[101] != 0)
									{
										enemy = vars[101] - 1;
										vars[101] = 0;
									}
								}

								//pick the next attacker
								while(enemy < 44)
								{
									// Skips ships that are not waiting in formation, those of type
									// 4, and one in five by chance. Scanning from side 1 goes down
									// by one and jumps between index ranges through the switch
									// below; for example, reaching 3 jumps to 19. Reaching 44 ends
									// the search with no pick.
									if(objects[enemy][2] != 0 || objects[enemy][0] == 4
										|| Math.abs(random.nextInt() % 5) == 0)
									{
										enemy++;
										if(startPos != 0)
										{
											enemy -= 2;
											switch(enemy)
											{
												case -1:
													enemy = 11;
												break;
												case 3:
													enemy = 19;
												break;
												case 11:
													enemy = 29;
												break;
												case 19:
													enemy = 39;
												break;
												case 29:
													enemy = 43;
												break;
												case 39:
													enemy = 44;
												break;
											}
										}
										continue;
									}

									// State 10 starts the dive on the next frame. vars[55] counts
									// active attackers and limits the picks above.
									objects[enemy][2] = 10;
									vars[55]++;

									switch (objects[enemy][0])
									{
										// Type 2 dives with kind 5 and, once per stage from stage
										// 4 on, may turn into a transforming ship (state 9). Its
										// variant (stage/4 - 1) mod 3 picks the new type 8, 9 or
										// 10.
										case 2:

											objects[enemy][19] = 5;

											if (vars[87] == 0
												&& vars[97] <= 14 + stats[vars[67]][12]
												&& vars[57] != -1
												&& vars[66] >= 4 && vars[98] == 0)
											{
												objects[enemy][30] = (vars[66]/4 - 1) % 3;
												objects[enemy][31] = 12;
												objects[enemy][2] = 9;
												vars[98] = 1;
												vars[84] = 0;
												game.sound.play(19, true);
											}
											break;

										// Type 3 may transform only when no enemy from 20 to 39
										// still waits in the formation.
										case 3:

											objects[enemy][19] = 2;

											if (vars[87] == 0
												&& vars[97] <= 10 + stats[vars[67]][12]
												&& vars[57] != -2
												&& vars[66] >= 4 && vars[98] == 0)
											{
												boolean waiting = false;

												//any enemy still waiting in the formation?
												for(int k = 20; k < 40; k++)
												{
													if(objects[k][2] == 0)
													{
														waiting = true;
														break;
													}
												}

												if(!waiting)
												{
													objects[enemy][19] = 5;
													objects[enemy][30] = (vars[66]/4 - 1) % 3;
													objects[enemy][31] = 12;
													objects[enemy][2] = 9;
													vars[98] = 1;
													vars[84] = 0;
													game.sound.play(19, true);
												}
											}
											break;

										// The captured fighter (type 5 in slots 40 and up) dives
										// alone with kind 3 only after its boss has finished
										// exploding (-5). Otherwise the pick is undone.
										case 5:

											if (objects[enemy - 40][2] == -5)
											{
												objects[enemy][19] = 3;
												objects[enemy][8] = 3;
												break;
											}
											objects[enemy][2] = 0;
											vars[55]--;
											break;

										default:

											// A boss attacks with capture kind 1 on the fourth
											// step of the cycle, but only when the player's
											// fighter is free, no rescue is underway and no
											// capture is active.
											if(vars[57] == 1 && vars[87] == 0 && vars[37] == 0 && vars[59] < 0)
											{
												objects[enemy][19] = 1;
												break;
											}

											objects[enemy][19] = 3;

											// A boss that holds a captured fighter takes it along
											// as kind 4, on the same side.
											if (objects[enemy + 40][0] == 5 && objects[enemy + 40][2] == 0)
											{
												objects[enemy + 40][2] = 10;
												objects[enemy + 40][8] = objects[enemy][8];
												objects[enemy + 40][19] = 4;
												objects[enemy + 40][24] = paths[enemy][0];
												vars[55]++;
											}

											//take up to two escorts along
											int escort = 0;
											// Up to two escorts are tried in order: index +6, then
											// +5 and +7 for side 0, or +7 and +5 for side 1. Each
											// escort taken raises the boss's [24], which later
											// adds 800 points per escort when the boss is shot.
											for(int i = 2; i >= 0; i--)
											{
												switch(i)
												{
													case 0:
														escort += -4 * paths[enemy][0] + 2;
													break;
													case 1:
														escort += 2 * paths[enemy][0] - 1;
													break;
													case 2:
														escort = enemy + 6;
													break;
												}

												if(objects[escort][2] == 0)
												{
													objects[escort][2] = 10;
													objects[escort][19] = 4;
													objects[escort][24] = paths[enemy][0];
													vars[55]++;

													if (++objects[enemy][24] >= 2)
														break;
												}
											}
											break;
									}
									break;
								}

								// The pick cycle advances even when the scan found no ship.
								vars[57] = ((vars[57] + 1) % 4);
								vars[56] = 0;
							}
							vars[56]++;

							break frame;
						}

						case 0:
							// The pause menu is drawn over the still game screen, and no game
							// update runs.
							drawScreen(g, 4);
							drawScreen(g, 7);
							break frame;

						case 1:
							// Fire pressed this frame starts a game. The plain break then runs the
							// first stage setup in this same frame.
							if (((vars[18] & 0x10) & vars[17]) != 0)
							{
								newGame();
								break;
							}

							drawScreen(g, -1);
							drawScreen(g, 1);
							drawScreen(g, 3);

							// With vars[65] set, keys 7 and 9 raise the starting stage by 1 and 5.
							if (vars[65] > 0)
							{
								if (((vars[18] & 0x200) & vars[17]) != 0)
									vars[66]++;

								if (((vars[18] & 0x400) & vars[17]) != 0)
									vars[66] += 5;
							}
							break frame;

						case 2:
						{
							// The results screen returns to the title after vars[62] frames.
							if (vars[62]-- <= 0)
							{
								vars[2] = 1;
								this.setMenu(1, 5);
								game.sound.play(1, true);
								vars[64] = 0;
							}

							//draw results
							drawScreen(g, -1);
							drawScreen(g, 5);

							// The results layout assumes a field 200 high and moves up by half the
							// difference.
							int offy = (200 - vars[16])/2;
							drawSprite(g, 65, (vars[15] - 72)/2, 79 - offy);

							drawSprite(g, 60, 20, 101 - offy);
							drawNumber(g, vars[43], 74, 84, 109 - offy, false, true);

							drawSprite(g, 50, 20, 123 - offy);
							drawNumber(g, vars[44], 74, 84, 131 - offy, false, true);

							drawSprite(g, 54, 20, 145 - offy);

							if (vars[44] != 0 && vars[43] != 0)
							{
								// The hit ratio is drawn as a whole percent, then sprite 56, then
								// tenths. Example: 2 hits of 3 shots give 66 and 666 mod 10 = 6.
								int perc = 100 * vars[44]/vars[43];

								drawNumber(g, perc, 12, 84, 153 - offy, false, true);
								int x = 84 + String.valueOf(perc).length() * 8;

								drawSprite(g, 56, x, 153 - offy);
								x += 8;
								int tenth = 1000 * vars[44]/vars[43] % 10;
								drawNumber(g, tenth, 12, x, 153 - offy, false, true);
								drawSprite(g, 55, x + String.valueOf(tenth).length() * 8, 153 - offy);
								break frame;
							}

							// With no hits or no shots, fixed sprites are drawn. Sprite 12 is the
							// zero of the digit set at base 12.
							drawSprite(g, 12, 84, 153 - offy);
							drawSprite(g, 56, 92, 153 - offy);
							drawSprite(g, 12, 100, 153 - offy);
							drawSprite(g, 55, 108, 153 - offy);
							break frame;
						}

						case 3:
							//loading screen
							drawScreen(g, 0);
							// When loading is done the splash screen shows for 40 frames.
							if (vars[11] >= 100)
							{
								vars[2] = 7;
								vars[62] = 40;
							}
							break frame;

						case 5:
							//instructions
							drawScreen(g, 6);
							break frame;

						case 6:
							//menu screen
							drawScreen(g, 7);
							break frame;

						case 7:
							drawScreen(g, 9);

							// The splash ends after the countdown, or at once when fire sets
							// vars[62] to 0. The title then starts, and the thread gets top
							// priority.
							if(vars[62]-- <= 0)
							{
								vars[2] = 1;
								this.setMenu(1, 5);
								game.sound.play(1, true);

								vars[72] = Thread.MAX_PRIORITY;
								Thread.currentThread().setPriority(vars[72]);
							}
							break frame;

						default:
							break frame;
					}

					//set up the next stage
					vars[67] = 27 + (vars[66] - 31) % 4;
					// vars[67] selects the stage parameter row: stages below 31 use their own row,
					// and later stages cycle through rows 27 to 30. Example: vars[66] = 33 gives
					// row 29, and the stage becomes 34.
					if (vars[66] < 31) vars[67] = vars[66];
					vars[66]++;

					// Each stage gets fresh objects. State -4 marks a free slot, frame -1 draws
					// nothing, and [30] = -1 means no transformation.
					objects = new int[64][34];
					for (int i = 0; i < objects.length; i++)
					{
						objects[i][2] = -4;
						objects[i][6] = -1;
						objects[i][26] = 0;
						objects[i][30] = -1;
					}

					for (int i = 0; i < bullets.length; i++)
					{
						bullets[i][1] = -1;
					}

					// A docked second fighter carries over into the new object array, right of the
					// player.
					if (vars[37] > 0)
					{
						objects[vars[37]][0] = 4;
						objects[vars[37]][2] = 0;
						objects[vars[37]][6] = frameBase[4][0];
						objects[vars[37]][3] = vars[25] + 11;
						objects[vars[37]][4] = vars[24];
					}

					// State -5 waits for the wave start below, which runs once the player is
					// ready. The formation counters start in the sway phase (vars[94] = -2).
					vars[2] = -5;
					vars[80] = 0;
					vars[81] = 0;
					vars[82] = 0;
					vars[90] = 0;
					vars[91] = 0;
					vars[92] = 0;
					vars[94] = -2;
					vars[93] = 0;
					vars[58] = 0;
					vars[76] = 0;
					vars[98] = 0;

					// In a fresh game the opening message comes first. With sound off, one
					// 40-frame wait leads to -5; with sound on, 80 frames lead to -9, which adds
					// 40 more.
					if (vars[27] == -6)
					{
						vars[63] = -6;
						vars[2] = -6;
						if (galaga.record()[1] != 0)
						{
							vars[62] = 40;
							vars[3] = -5;
							vars[64] = 43;
							break frame;
						}
						vars[62] = 80;
						vars[3] = -9;
						vars[64] = 125;
						break frame;
					}
				}

				// A fresh player state becomes 15, which resets the player in the player switch
				// that follows.
				if (vars[27] == -6)
				{
					vars[27] = 15;
					vars[30] = frameBase[4][0];
				}

				// The wave starts only while the player is ready. Stage numbers with remainder 3
				// mod 4 (3, 7, 11 and so on) are challenge stages.
				if (vars[27] == 0)
				{
					vars[21] = 1;

					// A normal stage shows its badges first (-11) and then launches with state -2,
					// every 3 frames, or every 2 when column 13 of the stage row is set. On stage
					// 1 the badge delay is 2/4 = 0.
					int set = (vars[66] + 4) % 4;
					if (set < 3)
					{
						vars[28] = -2;
						vars[63] = -2;
						vars[83] = -2;
						vars[96] = 3;
						vars[57] = -2;
						vars[62] = 2;
						vars[2] = -11;
						vars[68] = -1;
						if (stats[vars[67]][13] > 0)
							vars[96] = 2;
						if (vars[66] == 1)
							vars[62] /= 4;
						vars[99] = 2;
					}
					else
					{
						//challenge stage
						set += (vars[66] - 1) % 31 / 4;
						// A challenge stage picks its formation as 3 + ((stage - 1) mod 31) / 4.
						// Example: stage 7 uses formation 4 and challenge row 1.
						game.sound.play(3, true);
						vars[28] = -3;
						vars[63] = -3;
						vars[83] = -3;
						vars[96] = 2 + challenges[set - 3][2];
						vars[62] = 60;
						vars[3] = -11;
						vars[2] = -6;
						vars[84] = 0;
						vars[99] = 10;
					}

					// The copy in formations[11] gets shuffled and trimmed, which keeps the loaded
					// table unchanged for later stages.
					formations[11] = new int[formations[set].length][formations[set][0].length];
					for (int i = 0; i < formations[set].length; i++)
					{
						System.arraycopy(formations[set][i], 0, formations[11][i], 0, formations[set][i].length);
					}

					for (int row = 0; row < formations[11].length; row++)
					{
						for (int col = 7; col < formations[11][row].length; col++)
						{
							// Every object of the formation gets its path, first fire countdown,
							// start position and type. [8] is the number of path steps taken per
							// frame.
							int[] obj = objects[formations[11][row][col]];
							obj[9] = formations[11][row][0];
							obj[13] = formations[11][row][2] * 2;
							obj[3] = formations[11][row][3];
							obj[4] = formations[11][row][4];
							obj[0] = formations[11][row][6];
							obj[10] = -1;
							obj[8] = 7;
							obj[21] = 0;
							obj[24] = 0;

							if (stats[vars[67]][13] > 0)
								obj[8] = 8;

							// On stage 2, the first two rows swap paths and start positions for
							// columns below 11.
							if (vars[66] == 2 && row <= 1 && col < 11)
							{
								obj[9] = formations[11][row ^ 1][0];
								obj[3] = formations[11][row ^ 1][3];
								obj[4] = formations[11][row ^ 1][4];
							}

							// Columns past 11 plus the stage's count for this row pair are
							// removed. The rest trade places with a random earlier column from 7
							// on, which shuffles the launch order.
							if (col >= 11)
							{
								if (col >= 11 + stats[vars[67]][5 + row / 2])
								{
									obj[0] = -1;
								}
								else
								{
									//shuffle the order of the flight
									int swap = 7 + Math.abs(random.nextInt()) % (col - 6);
									// Challenge ships move one step per frame.
									int tmp = formations[11][row][col];
									formations[11][row][col] = formations[11][row][swap];
									formations[11][row][swap] = tmp;
								}
							}

							if (vars[28] == -3)
							{
								obj[8] = 1;
							}
							else if (vars[37] < 0 && row == formations[11].length - 2 && col == 11)
							{
								// While the player's fighter is held, object 41 becomes the
								// captured fighter. It copies the ship at column 11 of the
								// next-to-last row.
								objects[41][0] = 5;
								objects[41][9] = obj[9];
								objects[41][13] = obj[13];
								objects[41][3] = obj[3];
								objects[41][4] = obj[4];
								objects[41][10] = -1;
								objects[41][8] = obj[8];
								objects[41][21] = 0;
								objects[41][24] = obj[24];
							}
						}
					}
				}
			}

			// The game update runs in every negative state, including waits, so ships, shots and
			// explosions keep moving during messages.
			if (vars[2] < 0)
			{
				// vars[61] blocks enemy fire while positive; it is set to 84 when a boss is
				// destroyed.
				if (vars[61] > 0) vars[61]--;

				//player states
				switch (vars[27])
				{
					// After an explosion the game waits until no attacker is active, or for 160
					// frames. A docked second fighter then becomes the player and spins for 48
					// frames before sinking to its place.
					case -5:

						if (vars[55] > 0 && vars[49]++ <= 160)
							break;

						if(vars[37] > 0)
						{
							int[] newPlayer = objects[vars[37]];
							vars[25] = newPlayer[3];
							vars[26] = newPlayer[4];
							vars[46] = 4;
							vars[29] = 0;
							vars[30] = frameBase[4][0];
							vars[37] = 0;
							newPlayer[2] = -4;
							vars[27] = 5;
							vars[105] = 48;
							break;
						}

						// Without a second fighter the player waits 60 frames in state 8. The
						// message is shown only if a reserve ship remains.
						vars[27] = 8;
						vars[50] = 60;
						if(vars[42] > 0)
						{
							vars[63] = 15;
							vars[64] = 60;
						}
						break;

					case -3:

						// When a dual ship is hit, the main ship takes the second fighter's
						// position and the fighter object explodes instead. If that position is
						// above the default y, the ship sinks back through state 5.
						if (vars[37] > 0)
						{
							int[] newPlayer = objects[vars[37]];
							//swap with the second fighter
							int tx = vars[25];
							vars[25] = newPlayer[3];
							newPlayer[3] = tx;

							tx = vars[26];
							vars[26] = newPlayer[4];
							newPlayer[4] = tx;
							newPlayer[2] = -3;
							vars[27] = 0;

							if (vars[26] < vars[24])
							{
								vars[27] = 5;
								vars[105] = 48;
							}
							break;
						}

						// The explosion uses sprites 22 to 25. They are drawn 5 pixels up and
						// left, and the stars stop scrolling.
						game.sound.play(9, true);

						vars[27] = -2;
						vars[46] = 22;
						vars[30] = 22;
						vars[25] = vars[25] - 5;
						vars[26] = vars[26] - 5;
						vars[49] = 4;
						vars[21] = 0;
						break;

					case -2:

						// The explosion advances one sprite every 5 frames, and after sprite 25
						// the player moves on to state -5.
						if (vars[49]-- <= 0)
						{
							vars[49] = 4;
							vars[30]++;

							if (vars[30] > 25)
							{
								vars[27] = -5;
								vars[30] = -1;
								vars[49] = 0;
							}
						}
						break;

					case 0:

						// Pressing both keys cancels movement. x stays between 1 and the field
						// width minus the ship width minus 1, so the dual ship's wider body also
						// stays inside.
						if (((vars[18] & 1) != 0) && (vars[18] & 2) == 0)
							vars[25] = vars[25] - vars[47];

						if (vars[25] < 1)
							vars[25] = 1;

						if (((vars[18] & 2) != 0) && (vars[18] & 1) == 0)
							vars[25] = vars[25] + vars[47];

						if (vars[25] > vars[15] - vars[38] - 1)
							vars[25] = vars[15] - vars[38] - 1;

						break;

					case 5:

						// The spin runs for vars[105] frames, cycling the heading from 1 to 24.
						// Then the ship sinks 2 pixels per frame to the default y and becomes
						// ready through state 15.
						if(vars[105]-- > 0)
						{
							vars[29] = ((vars[29] + 1) % 24) + 1;
							vars[30] = frameBase[4][0] + vars[29];
							break;
						}
						vars[26] = vars[26] + 2;

						vars[30] = frameBase[4][0];

						if (vars[26] >= vars[24])
						{
							vars[26] = vars[24];
							vars[27] = 15;
							game.sound.stop();
						}
						break;

					case 8:

						// If the capturing boss is shot while the player is off the default y, the
						// player is released: it sinks back through state 5, and the
						// captured-fighter object is freed.
						if (vars[26] != vars[24] && vars[59] >= 0
							&& (objects[vars[59]][2] == -3 || objects[vars[59]][2] == -2))
						{
							vars[46] = 4;
							vars[30] = frameBase[4][0];
							vars[27] = 5;
							vars[105] = 0;
							vars[29] = 0;
							vars[37] = 0;
							vars[58] = 1;
							objects[vars[51]][2] = -4;
							vars[59] = -1;
							game.sound.stop();
							break;
						}

						// The respawn wait counts down; when it runs out one reserve ship is used.
						if (--vars[50] >= 0)
							break;

						vars[42]--;

						if (vars[42] < 0)
						{
							//game over
							vars[2] = -8;
							// Game over. The high score, and the stage it was reached on, are
							// saved when the score reaches or ties the high score. Then the stage
							// counter is reset.
							vars[62] = 60;
							vars[64] = vars[62];
							vars[63] = -8;
							vars[27] = -4;

							if (vars[41] <= vars[39])
							{
								vars[41] = vars[39];
								galaga.record()[2] = (byte)((vars[41] >>> 24) & 0xFF);
								galaga.record()[3] = (byte)((vars[41] >>> 16) & 0xFF);
								galaga.record()[4] = (byte)((vars[41] >>> 8) & 0xFF);
								galaga.record()[5] = (byte)(vars[41] & 0xFF);
								galaga.record()[6] = (byte)((vars[66] >>> 8) & 0xFF);
								galaga.record()[7] = (byte)(vars[66] & 0xFF);
								saveRecord();
							}
							vars[66] = 0;
							break;
						}

						vars[25] = vars[23];
						vars[26] = vars[24];
						//fall through

					case 15:
						// The shared reset for respawn and fresh game: state ready, speed 4, the
						// default glyph, and a pick cycle that starts with -2.
						vars[27] = 0;
						vars[46] = 4;
						vars[29] = 0;
						vars[47] = 4;
						vars[30] = frameBase[4][0];
						vars[57] = -2;
						vars[58] = 0;
						vars[21] = 1;
						break;

					case 13:

						// While the capturing boss is alive, the player first slides 6 pixels per
						// frame to the boss's x and snaps when within 3. It then spins and rises 3
						// pixels per frame until it is one ship height below the boss.
						if ((objects[vars[59]][2] != -3) && (objects[vars[59]][2] != -2))
						{
							int[] enemy = objects[vars[59]];

							//move below the capturing boss
							if (vars[25] != enemy[3])
							{
								if (vars[25] < enemy[3])
									vars[25] += 6;
								else
									vars[25] -= 6;

								if (Math.abs(vars[25] - enemy[3]) <= 3)
									vars[25] = enemy[3];

								break;
							}

							vars[29] = ((vars[29] + 1) % 24) + 1;

							vars[30] = frameBase[vars[46]][0] + vars[29];

							if(vars[26] <= enemy[4] + 11)
							{
								vars[26] = enemy[4] + 11;
								vars[46] = 5;
								vars[45] = 0;

								// The player turns into the captured-fighter object only at a
								// heading of 2 or less. Player state 8 then waits 170 frames.
								if (vars[29] <= 2)
								{
									vars[30] = -1;
									vars[27] = 8;
									vars[50] = 170;

									int[] shipObj = objects[vars[51]];
									shipObj[2] = 13;
									shipObj[3] = vars[25];
									shipObj[4] = vars[26];
									shipObj[0] = 5;
									shipObj[6] = frameBase[5][0];
								}
								break;
							}
							vars[26] -= 3;
							break;
						}

						// If the boss is hit during the capture, the player is released and sinks
						// back to its place.
						vars[46] = 4;
						vars[30] = frameBase[4][0];
						vars[27] = 5;
						vars[105] = 0;
						vars[29] = 0;
						vars[37] = 0;
						vars[58] = 1;
						vars[59] = -1;
						game.sound.stop();
						break;

					default:
						break;
				}

				//player shots
				for(int i = 31; i <= 34; i += 3)
				{
					// Two shot slots: vars[31..33] and vars[34..36], each {x, y, direction}. A
					// negative direction means the slot is free, and one fire request fills at
					// most one slot per frame.
					if(vars[i + 2] < 0)
					{
						if(vars[45] > 0 && (vars[27] == 0 || vars[27] == 13))
						{
							vars[45] = 0;
							vars[43]++;

							vars[i] = vars[25] + 5;
							vars[i + 1] = vars[26] - 5;

							// The direction follows the ship's heading in eight steps: 0 up, then
							// clockwise to 7 up-left. Headings 12 to 14 fall to 4, down. Example:
							// heading 4 fires with 7.
							switch(vars[29])
							{
								case 0: case 1: case 2: case 24:
									vars[i + 2] = 0; break;
								case 3: case 4: case 5:
									vars[i + 2] = 7; break;
								case 6: case 7: case 8:
									vars[i + 2] = 6; break;
								case 9: case 10: case 11:
									vars[i + 2] = 5; break;
								case 15: case 16: case 17:
									vars[i + 2] = 3; break;
								case 18: case 19: case 20:
									vars[i + 2] = 2; break;
								case 21: case 22: case 23:
									vars[i + 2] = 1; break;
								default: vars[i + 2] = 4; break;
							}

							game.sound.play(2, true);
						}
					}
					else
					{
						//move shot
						if (vars[i + 2] == 0)
						{
							// An upward shot is freed once it is a full sprite height above the
							// top. Other shots are freed when they leave the field.
							if (vars[i + 1] < -sprites[1][4])
							{
								vars[i]=-1;
								vars[i+1]=-1;
								vars[i+2]=-1;
								continue;
							}
							vars[i + 1] -= 15;
						}
						else
						{
							if (vars[i + 1] > vars[16] || vars[i] < 0 || vars[i] > vars[15])
							{
								vars[i]=-1;
								vars[i+1]=-1;
								vars[i+2]=-1;
								continue;
							}

							switch(vars[i + 2])
							{
								case 1:
								vars[i] += 15;
								vars[i+1] -= 15;
								break;

								case 2:
								vars[i] += 15;
								break;

								case 3:
								vars[i] += 15;
								vars[i+1] += 15;
								break;

								case 4:
								vars[i+1] += 15;
								break;

								case 5:
								vars[i] -= 15;
								vars[i+1] += 15;
								break;

								case 6:
								vars[i] -= 15;
								break;

								case 7:
								vars[i] -= 15;
								vars[i+1] -= 15;
								break;
							}
						}

						// The first pass marks every target the shot overlaps and finds the lowest
						// one. A dual ship's shot also tests 11 pixels to the right. A captured
						// fighter can be hit only once its boss object has a negative state.
						int maxYHit = -1;

						for (int objIt = 0; objIt < objects.length; objIt++)
						{
							int[] target = objects[objIt];
							if (target[2] >= 0 &&
								vars[i + 1] + 15 >= target[4] + 1 &&
								vars[i + 1] < target[4] + 11 - 1
								&& (	//normal shot
									(vars[i] + 1 >= target[3] + 1 &&
									vars[i] + 1 < target[3] + 11 - 1) ||

									//dual shot
									(vars[38] > 11 &&
									vars[i] + 11 + 1 >= target[3] + 1 &&
									vars[i] + 11 + 1 < target[3] + 11 - 1))
								&& (target[0] != 5 || objects[objIt - 40][2] < 0))
							{
								target[25] = 1;

								if (maxYHit < target[4])
									maxYHit = target[4];
							}
						}

						if (maxYHit >= 0)
						{
							for (int objIt = 0; objIt < objects.length; objIt++)
							{
								int[] target = objects[objIt];
								//hit only the lowest enemies
								if (target[25] > 0 && target[4] + 5 - maxYHit > 0 && target[4] - maxYHit <= 0)
								{
									// Only marked targets within 4 pixels above the lowest one are
									// hit. Example: marks at y 40 and y 60 hit only the ship at
									// 60.
									vars[44]++;

									switch(target[0])
									{
										case 0: case 10:
											game.sound.play(12, true);
											break;
										case 1:
											// Hitting a damaged boss (index below 4) whose
											// captured fighter is active frees that fighter. It
											// becomes type 4 in rescue state -1 and the new second
											// fighter.
											if (objIt < 4 && objects[objIt + 40][2] > 0)
											{
												//free the captured fighter
												game.sound.play(8, true);
												objects[objIt + 40][0] = 4;
												objects[objIt + 40][2] = -1;
												objects[objIt + 40][6] = frameBase[4][0];
												vars[52] = 0;
												vars[53] = 24;
												vars[37] = objIt + 40;
												vars[55]--;
												vars[58] = 1;
												break;
											}
											game.sound.play(13, true);
											break;
										case 2:
											game.sound.play(10, true);
											break;
										case 3: case 6: case 7: case 9: case 11:
											game.sound.play(11, true);
											break;
										case 5:
											game.sound.play(6, true);
											break;
										case 8:
											game.sound.play(13, true);
											break;
										default:
											break;
									}

									// A type 0 boss survives its first hit and becomes type 1. Any
									// other target records its state in [16] and enters state -3.
									if(target[0] == 0)
									{
										target[0] = 1;
									}
									else
									{
										target[16] = target[2];
										target[2] = -3;
									}

									vars[i + 2] = -1;
								}
							}
						}

						if (vars[i + 2] < 0)
						{
							vars[i] = -1;
							vars[i + 1] = -1;
						}
					}
				}

				// An unused fire request is dropped, so a press in a frame where both slots were
				// busy is lost.
				vars[45] = 0;

				// vars[69] flips every twelfth frame and sets the flap frame of ships in
				// formation.
				if(vars[70]-- < 0)
				{
					vars[70] = 10;
					vars[69] = vars[69] ^ 1;
				}

				//formation movement
				if (vars[92]-- <= 0)
				{
					// The formation moves every second frame. Phase -2 sways vars[93] between -21
					// and 21, and phase -1 moves vars[91] over the path pairs 0 to 21.
					switch (vars[94])
					{
						case -2:
							vars[92] = 1;

							// Once the attack phase is next (vars[3] = -1), the wait is held until
							// the sway is back at 0. The formation then switches to phase -1.
							if (vars[3] == -1)
							{
								if (vars[93] == 0)
								{
									vars[94] = -1;
									vars[90] = 0;
									break;
								}
								vars[62]++;
							}

							if (vars[90] == 0)
							{
								vars[93]++;

								if (vars[93] >= 21)
								{
									vars[93] = 21;
									vars[90]++;
								}
								break;
							}

							vars[93]--;

							if (vars[93] <= -21)
							{
								vars[93] = -21;
								vars[90]--;
							}
							break;

						case -1:
							vars[92] = 1;

							if (vars[90] == 0)
							{
								vars[91]++;

								if (vars[91] == 21)
									vars[90]++;
								break;
							}

							vars[91]--;

							if (vars[91] == 0)
								vars[90]--;
							break;

						default:
							break;
					}
				}

				// vars[97] starts at 40 and loses one for every object in state -5, so it counts
				// the enemies still alive in slots 0 to 39.
				vars[97] = 40;

				for (int objIt = 0; objIt < 64; objIt++)
				{
					int[] shipCurrent = objects[objIt];
					// [7] is the drawn flag and [25] the hit mark. Both are reset for each object
					// before its update.
					shipCurrent[7] = 1;
					shipCurrent[25] = 0;

					if (shipCurrent[2] <= 0)
					{
						if (vars[37] == objIt && vars[37] > 0)
						{
							//second fighter
							switch(shipCurrent[2])
							{
								// An exploding second fighter ends the dual ship: the player width
								// goes back to 11 and the fighter plays the explosion from sprite
								// 22.
								case -3:
									vars[37] = 0;
									vars[38] = 11;
									game.sound.play(9, true);
									shipCurrent[2] = -2;
									shipCurrent[6] = 22;
									shipCurrent[3] -= 5;
									shipCurrent[4] -= 5;
									shipCurrent[10] = 4;
									break;

								case -1:
									// Here && binds tighter than ||. Docking starts once the
									// 24-frame delay is over, no attacker is active, the player is
									// ready or already docking, and the fighter's spin is near its
									// first frame; or in any case after 160 frames.
									if (vars[53]-- <= 0 && vars[55] <= 0 && vars[27] <= 0
										&& shipCurrent[6] - frameBase[4][0] <= 2 || vars[52]++ > 160)
									{
										vars[55] = 0;
										shipCurrent[6] = frameBase[4][0];
										if(vars[27] == 0)
											vars[27] = -4;

										// Docking places the player 6 pixels left of centre and
										// the fighter 5 pixels right of centre. Both slide 2
										// pixels per frame into place, and then the fighter sinks
										// 2 pixels per frame.
										if (vars[25] == vars[23] - 6 && shipCurrent[3] == vars[23] + 5)
										{
											shipCurrent[4] = shipCurrent[4] + 2;

											if (vars[24] - shipCurrent[4] <= 2)
											{
												// If the player was waiting, the two ships join:
												// width 22, state 0, and a 60-frame pause that
												// returns to the current state. Otherwise the
												// fighter simply becomes the player.
												if(vars[27] == -4)
												{
													//dock as dual fighter
													shipCurrent[4] = vars[24];
													shipCurrent[2] = 0;
													vars[27] = 0;
													vars[38] = vars[38] * 2;
													vars[3] = vars[2];
													vars[2] = -6;
													vars[62] = 60;
												}
												else
												{
													vars[27] = 15;
													vars[37] = 0;
													vars[25] = shipCurrent[3];
													vars[26] = vars[24];
													shipCurrent[2] = -4;
													shipCurrent[6] = -1;
												}

												game.sound.stop();
												vars[58] = 0;
											}
											break;
										}

										if (vars[25] < vars[23] - 6) vars[25] = vars[25] + 2;
										else vars[25] = vars[25] - 2;

										if (Math.abs((vars[23] - 6) - vars[25]) <= 2)
											vars[25] = vars[23] - 6;

										if (shipCurrent[3] < vars[23] + 5) shipCurrent[3] = shipCurrent[3] + 2;
										else shipCurrent[3] = shipCurrent[3] - 2;

										if (Math.abs((vars[23] + 5) - shipCurrent[3]) <= 2)
											shipCurrent[3] = vars[23] + 5;
										break;
									}
									// While waiting, the rescued fighter spins through headings 1
									// to 24 relative to its glyph base.
									shipCurrent[6] = (shipCurrent[6] - frameBase[4][0] + 1)%24 + 1 + frameBase[4][0];
									break;

								// A docked fighter keeps 11 pixels right of the player.
								case 0:
									shipCurrent[3] = vars[25] + 11;
									break;

								default:
									break;
							}
						}
						else
						{
							switch(shipCurrent[2])
							{
								case -5:
									vars[97]--;
									break;

								case -4:
									break;

								case -3:
								{
									//enemy destroyed, add the score
									int slot = -1;
									// vars[40] keeps the score from before the kill, so the score
									// bar's extra-ship test compares the right values.
									vars[40] = vars[39];

									// A kill in flight scores column 2 of the frame base. A kill
									// while in formation (state 0) or while turning (state 8)
									// scores column 1.
									if(shipCurrent[16] != 0 && shipCurrent[16] != 8)
									{
										vars[39] = vars[39] + frameBase[shipCurrent[0]][2];

										if(shipCurrent[0] == 1 || shipCurrent[0] == 5)
										{
											do
											{
												slot++;
											}
											while(slot < explosions.length && explosions[slot][0] > 0);
										}
									}
									else
										vars[39] = vars[39] + frameBase[shipCurrent[0]][1];

									switch (shipCurrent[0])
									{
										case 1:
											// A boss shot in flight adds 800 per escort it took
											// along. It also shows explosion sprite 37 plus that
											// count for 40 frames.
											if(shipCurrent[16] != 0 && shipCurrent[16] != 8)
											{
												vars[39] = vars[39] + (800*shipCurrent[24]);

												explosions[slot][0] = 40;
												explosions[slot][1] = (short)(37 + shipCurrent[24]);
												explosions[slot][2] = (short)shipCurrent[3];
												explosions[slot][3] = (short)shipCurrent[4];
											}
											// Any boss kill stops enemy fire for 84 frames.
											vars[61] = 84;
											//fall through

										default:
											// In challenge flights, vars[84] counts the stage's
											// hits and vars[85] the group's hits. vars[86] keeps
											// the last hit object for the group bonus display.
											if (shipCurrent[16] == 14)
											{
												vars[84]++;
												vars[85]++;
												vars[86] = objIt;
											}
											else
											{
												if (vars[59] == objIt && vars[27] != 13)
												{
													vars[59] = -1;
													game.sound.stop();
												}

												// From the third kill of a transformed ship or its
												// escorts on, each such kill adds 1000 times
												// (variant + 1). It also shows a bonus sprite chosen
												// by the variant.
												if (shipCurrent[30] >= 0 ||
													(objIt >= 44 && shipCurrent[33] != 0))
												{
													vars[84]++;
													if (vars[84] >= 3)
													{
														vars[39] = vars[39] + (1000*(shipCurrent[30] + 1));

														int bonusSlot = -1;
														do
														{
															bonusSlot++;
														}while(bonusSlot < explosions.length && explosions[bonusSlot][0] > 0);

														explosions[bonusSlot][0] = 40;
														explosions[bonusSlot][2] = (short)shipCurrent[3];
														explosions[bonusSlot][3] = (short)shipCurrent[4];
														if(shipCurrent[30] == 0)
															explosions[bonusSlot][1] = 40;
														else if(shipCurrent[30] == 1)
															explosions[bonusSlot][1] = 42;
														else
															explosions[bonusSlot][1] = 43;
													}
												}
											}
											break;

										// Destroying the captured fighter loses it for good:
										// vars[37] goes back to 0.
										case 5:
											vars[37] = 0;

											if (shipCurrent[16] != 0 && shipCurrent[16] != 8)
											{
												explosions[slot][0] = 40;
												explosions[slot][1] = 40;
												explosions[slot][2] = (short)shipCurrent[3];
												explosions[slot][3] = (short)shipCurrent[4];
											}
											break;
									}

									// An active attacker that is destroyed frees its place in the
									// attacker count.
									if (shipCurrent[19] > 0)
									{
										vars[55]--;
										shipCurrent[19] = 0;
									}

									// Kills from formation (state 0) and from state 4 do not count
									// toward the launch group's remaining ships.
									if (vars[100] > 0 && shipCurrent[16] != 0 && shipCurrent[16] != 4)
									{
										vars[100]--;

										if (vars[100] <= 0)
										{
											vars[2] = -6;
											vars[62] = vars[99];
										}
									}

									// The explosion plays glyphs 26 and 27, one per frame.
									// continue skips the collision and flight code below.
									shipCurrent[2] = -2;
									shipCurrent[6] = 26;
									shipCurrent[10] = 0;
									continue;
								}

								case -2:
									//explosion animation
									if (shipCurrent[10]-- <= 0)
									{
										// A type 4 fighter explodes through sprites 22 to 24, one
										// per 5 frames, and then frees its slot.
										if (shipCurrent[0] == 4)
										{
											shipCurrent[10] = 4;
											shipCurrent[6]++;
											if (shipCurrent[6] > 24)
											{
												shipCurrent[2] = -4;
												shipCurrent[6] = -1;
												shipCurrent[10] = 0;
											}
											continue;
										}

										shipCurrent[10] = 0;
										shipCurrent[6]++;

										// After the explosion, slots below 40 become -5 and count
										// as dead. Slots 40 and up become -4, which frees them.
										if (shipCurrent[6] > 27)
										{
											shipCurrent[2] = -5;
											if (objIt >= 40)
												shipCurrent[2] = -4;

											shipCurrent[6] = -1;
										}
									}
									continue;

								// A ship in formation sits at its path pair vars[91], shifted by
								// the sway vars[93], and flaps with vars[69].
								case 0:
									//in formation
									shipCurrent[3] = paths[objIt][1 + 2*vars[91]] + vars[93];
									shipCurrent[4] = paths[objIt][2 + 2*vars[91]];
									shipCurrent[6] = frameBase[shipCurrent[0]][0] + vars[69];
									continue;

								default:
									continue;
							}
							// Only states -5 and -4 reach this line, which marks the object as not
							// drawn.
							shipCurrent[7] = -1;
						}
					}
					else
					{
						//collision with the player
						if (shipCurrent[2] > 4
							&& shipCurrent[4] + 11 - 1 >= vars[26] + 6 && shipCurrent[4] + 1 < vars[26] + 11 - 1
							&& shipCurrent[3] + 11 - 1 >= vars[25] + 1 && shipCurrent[3] + 1 < vars[25] + vars[38] - 1
							&& vars[27] == 0)
						{
							// An enemy in flight that overlaps the ready player destroys itself
							// and one ship. If the enemy is left of the player's x + 11 the main
							// ship is lost; otherwise the second fighter is.
							if (vars[25] + 11 > shipCurrent[3])
								vars[27] = -3;
							else
								objects[vars[37]][2] = -3;

							switch(shipCurrent[0])
							{
								case 0: case 10:
									game.sound.play(12, true);
									break;
								case 1:
									if (objIt < 4 && objects[objIt + 40][2] > 0)
									{
										game.sound.play(8, true);
										objects[objIt + 40][0] = 4;
										objects[objIt + 40][2] = -1;
										objects[objIt + 40][6] = frameBase[4][0];
										vars[52] = 0;
										vars[53] = 24;
										vars[37] = objIt + 40;
										vars[55]--;
										vars[58] = 1;
										break;
									}
									game.sound.play(13, true);
									break;
								case 2:
									game.sound.play(10, true);
									break;
								case 3: case 6: case 7: case 9: case 11:
									game.sound.play(11, true);
									break;
								case 5:
									game.sound.play(6, true);
									break;
								case 8:
									game.sound.play(13, true);
									break;
								default:
									break;
							}

							if(shipCurrent[0] == 0)
							{
								shipCurrent[0] = 1;
							}
							else
							{
								shipCurrent[16] = shipCurrent[2];
								shipCurrent[2] = -3;
							}
						}

						//enemy fire
						if (((shipCurrent[2] == 1 || shipCurrent[2] == 2) && vars[88] > 0
							|| shipCurrent[21] > 0 && shipCurrent[4] < vars[54] && shipCurrent[12] < vars[89])
							&& vars[61] <= 0 && random.nextInt() % 5 != 0 && --shipCurrent[13] <= 0 && vars[102] == 0)
						{
							// Fire comes from ships in dive states 1 and 2 while the fire budget
							// lasts, or from ships allowed to fire while above vars[54] and under
							// the per-ship limit vars[89]. A fire pause, a one-in-five chance, the
							// ship's 8-frame countdown and vars[102] can each stop the shot.
							int slot = 0;
							while (slot < bullets.length)
							{
								if (bullets[slot][1] >= 0)
								{
									slot++;
									continue;
								}

								// Bullets start below the ship's centre and fall 4 pixels per
								// frame. The step count is the distance to the field bottom
								// divided by 4.
								bullets[slot][0] = (short)(shipCurrent[3] + 5);
								bullets[slot][1] = (short)(shipCurrent[4] + 11);
								bullets[slot][2] = (short)((vars[16] - shipCurrent[4]) / 4);

								//aim at the player
								int targetX = vars[25]
									+ (vars[16] - vars[26]) * (vars[25] - shipCurrent[3]) / (vars[26] - shipCurrent[4]);
								// The target x extends the line from the ship through the player
								// down to the field bottom. Example: ship (50, 20), player (80,
								// 178), height 200 give 80 + 22 * 30 / 158 = 84.
								int dist = Math.abs(targetX - shipCurrent[3]);
								if (dist == 0)
									dist = 1;

								// x moves once every [3] frames, where [3] is the steps divided by
								// the horizontal distance and at least 1. Example: 45 steps over
								// 34 pixels give 1.
								bullets[slot][3] = (short)(bullets[slot][2] / dist);
								if (bullets[slot][3] == 0)
									bullets[slot][3] = 1;

								bullets[slot][4] = (short)targetX;
								vars[88]--;
								break;
							}
							// [12] counts this ship's shots against vars[89], and vars[103] counts
							// all enemy shots.
							shipCurrent[12]++;
							shipCurrent[13] = 8;
							vars[103]++;
						}

						switch (shipCurrent[2])
						{
							case 1:
								// A circling ship moves its centre [28], [29] along the path and
								// sits 12 pixels from it. It sits toward heading (frame + 17) mod
								// 24 + 1, and a nonzero [27] reverses the offset.
								if (shipCurrent[26] != 0)
								{
									//follow the path around the leader
									int rep = shipCurrent[8];
									if (shipCurrent[10] < 0)
										shipCurrent[10] = 0;

									while (rep-- > 0)
									{
										shipCurrent[28] += moves[shipCurrent[9]][shipCurrent[10]][0];
										shipCurrent[29] += moves[shipCurrent[9]][shipCurrent[10]][1];
										if (++shipCurrent[10] >= moves[shipCurrent[9]].length)
										{
											shipCurrent[10] = -1;
											shipCurrent[2] = 2;
											break;
										}
									}

									if (shipCurrent[10] >= 0)
										shipCurrent[6] = moves[shipCurrent[9]][shipCurrent[10]][2];
									else
										shipCurrent[6] = moves[shipCurrent[9]][moves[shipCurrent[9]].length - 1][2];

									int dir = (shipCurrent[6] + 17) % 24 + 1;
									int dx = 12 * angles[dir][0] / 10000;
									int dy = 12 * angles[dir][1] / 10000;
									if (shipCurrent[27] != 0)
									{
										dx *= -1;
										dy *= -1;
									}
									shipCurrent[3] = shipCurrent[28] + dx;
									shipCurrent[4] = shipCurrent[29] + dy;
									shipCurrent[6] += frameBase[shipCurrent[0]][0];
									break;
								}

								// An ordinary flight follows its path, and at the end state 2
								// decides what comes next.
								if (!advance(shipCurrent))
									shipCurrent[2] = 2;
								break;

							case 2:
								// Escorts in slots 44 and up take exit move 4 or 5 by slot parity,
								// one step per frame slower. Every other ship flies back to its
								// formation slot through state 7.
								if (objIt >= 44)
								{
									shipCurrent[9] = 4 + (objIt%2);
									shipCurrent[10] = -1;
									shipCurrent[2] = 3;
									shipCurrent[8]--;
								}
								else
								{
									//return to the formation
									shipCurrent[2] = 7;
									shipCurrent[16] = 4;
									shipCurrent[17] = 1;
									shipCurrent[14] = paths[objIt][1];
									shipCurrent[15] = paths[objIt][2];
									shipCurrent[18] = -1;
								}
								// objIt-- repeats this object in the same frame, so the new state
								// acts at once.
								objIt--;
								break;

							case 3:
								if (!advance(shipCurrent))
								{
									shipCurrent[2] = 5;
									// After its exit path, an escort flies straight to the field
									// bottom, aimed past the player as bullets are. It then
									// becomes free (-4).
									shipCurrent[14] = vars[25]
										+ (vars[16] - vars[26]) * (vars[25] - shipCurrent[3]) / (vars[26] - shipCurrent[4]);
									shipCurrent[15] = vars[16];
									shipCurrent[16] = -4;
									shipCurrent[18] = -1;
									objIt--;
								}
								break;

							// Arrival in the formation: snap to the current slot and become ready.
							// Later paths run at 3 steps per frame, or 4 if column 14 of the stage
							// row is set.
							case 4:
								shipCurrent[3] = paths[objIt][1 + 2*vars[91]] + vars[93];
								shipCurrent[4] = paths[objIt][2 + 2*vars[91]];
								shipCurrent[6] = frameBase[shipCurrent[0]][0] + vars[69];
								shipCurrent[2] = 0;
								shipCurrent[8] = 3;
								if (stats[vars[67]][14] > 0)
									shipCurrent[8] = 4;
								break;

							case 5: case 6: case 7:
							{
								//fly straight to the target
								if (shipCurrent[2] == 7)
								{
									// State 7 follows the moving formation slot by retargeting on
									// every frame.
									shipCurrent[14] = paths[objIt][1 + 2*vars[91]] + vars[93];
									shipCurrent[15] = paths[objIt][2 + 2*vars[91]];
									shipCurrent[18] = -1;
								}

								// A zero vertical distance is avoided by a one-pixel nudge, up or
								// down by the heading. The ratio below divides by aby.
								if (shipCurrent[15] == shipCurrent[4])
								{
									int diff = shipCurrent[6] - frameBase[shipCurrent[0]][0];

									if (diff > 7 && diff < 19)
										shipCurrent[4]--;
									else
										shipCurrent[4]++;
								}

								int abx = shipCurrent[14] - shipCurrent[3];
								int aby = shipCurrent[15] - shipCurrent[4];

								switch(shipCurrent[18])
								{
									case -1:
									{
										//find the closest angle
										int ratio = Math.abs(10000*abx/aby);

										// This finds the heading whose ratio in angles column 2 is
										// closest to 10000 times |dx/dy|. It is then mirrored for
										// the signs of dx and dy and offset by the type's glyph
										// base.
										int closest = 268435455;
										int heading = 0;

										for(int i = 1; i < angles.length; i++)
										{
											if(closest > Math.abs(angles[i][2] - ratio))
											{
												closest = Math.abs(angles[i][2] - ratio);
												heading = i;
											}
										}
										shipCurrent[6] = heading;

										if (abx > 0) shipCurrent[6] = (25 - shipCurrent[6])%24 + 1;
										if (aby > 0) shipCurrent[6] = ((25 - shipCurrent[6])%24 + 12)%24 + 1;

										shipCurrent[6] += frameBase[shipCurrent[0]][0];

										// [18] is the flight's frame count, set by the vertical
										// distance, the speed and the heading's y component. A
										// zero y component gives a one-frame flight.
										if(angles[heading][1] == 0)
										{
											shipCurrent[18] = 1;
										}
										else
											shipCurrent[18] = Math.abs(10000 * aby / ((shipCurrent[8] + 1) * angles[heading][1]));

										if (shipCurrent[18] <= 0)
										{
											shipCurrent[18] = 1;
										}

										// [22] and [23] move x and y only on every nth frame, so
										// short distances are spread over the flight. Example: dx
										// 30, dy 60 over 20 frames move 1 and 3 pixels every
										// frame.
										shipCurrent[22] = shipCurrent[18]/(Math.abs(abx)+1) + 1;
										shipCurrent[23] = shipCurrent[18]/(Math.abs(aby)+1) + 1;
										break;
									}
									default:
										break;
								}

								// Each move covers the remaining distance divided by the remaining
								// frames, or at least one pixel, so the last frame lands on the
								// target.
								if (shipCurrent[18] % shipCurrent[22] == 0)
								{
									if (abx / shipCurrent[18] == 0)
									{
										if (abx < 0)
											shipCurrent[3]--;
										else
											shipCurrent[3]++;
									}
									else
										shipCurrent[3] += abx / shipCurrent[18];
								}

								if (shipCurrent[18] % shipCurrent[23] == 0)
								{
									if (aby / shipCurrent[18] == 0)
									{
										if (aby < 0)
											shipCurrent[4]--;
										else
											shipCurrent[4]++;
									}
									else
										shipCurrent[4] += aby / shipCurrent[18];
								}

								shipCurrent[18]--;

								// On arrival the ship takes the follow-up state [16], the exact
								// target position and frame [17]. State 6 repeats this object at
								// once.
								if (shipCurrent[18] <= 0)
								{
									if (shipCurrent[2] == 6) objIt--;

									// A transformed ship that returns to the formation becomes its
									// normal type again, type 2 for slot 20 or higher and 3 below.
									if (shipCurrent[30] >= 0 && shipCurrent[2] == 7)
									{
										shipCurrent[30] = -1;
										if (objIt >= 20)
											shipCurrent[0] = 2;
										else
											shipCurrent[0] = 3;
									}

									if (vars[100] > 0)
									{
										vars[100]--;
										if (vars[100] <= 0)
										{
											vars[2] = -6;
											vars[62] = vars[99];
										}
									}

									shipCurrent[2] = shipCurrent[16];
									shipCurrent[3] = shipCurrent[14];
									shipCurrent[4] = shipCurrent[15];
									shipCurrent[6] = frameBase[shipCurrent[0]][0] + shipCurrent[17];
								}
								break;
							}

							case 8:
								// State 8 holds a ship in place for [11] frames; with [16] = 0 it
								// stays at its formation slot. A boss here also releases its
								// captured fighter by clearing vars[51].
								if (shipCurrent[16] == 0)
								{
									shipCurrent[3] = paths[objIt][1 + 2*vars[91]] + vars[93];
									shipCurrent[4] = paths[objIt][2 + 2*vars[91]];
									shipCurrent[6] = frameBase[shipCurrent[0]][0] + vars[69];
									if (objIt + 40 == vars[51])
										vars[51] = 0;
								}

								shipCurrent[11]--;
								// The hold also ends early once only a few enemies remain
								// (vars[87]), except for a capturing boss ([19] = 6).
								if (shipCurrent[11] >= 0 && (shipCurrent[19] == 6 || vars[87] <= 0))
									break;

								shipCurrent[2] = shipCurrent[16];
								break;

							case 9:
								shipCurrent[3] = paths[objIt][1 + 2*vars[91]] + vars[93];
								shipCurrent[4] = paths[objIt][2 + 2*vars[91]];
								shipCurrent[6] = frameBase[shipCurrent[0]][0] + vars[69];

								//transformation blinking
								if (shipCurrent[31]-- <= 0)
								{
									// A transformation blinks for 12 frames. The ship then becomes
									// type 8 plus its variant and starts its dive.
									shipCurrent[2] = 10;
									shipCurrent[0] = 8 + shipCurrent[30];
									shipCurrent[6] = frameBase[shipCurrent[0]][0] + 1;
									break;
								}

								// The other glyph is shown while [31]/4 is 0 or 2.
								if (shipCurrent[31]/4 != 0 && shipCurrent[31]/4 != 2)
									break;

								shipCurrent[6] = frameBase[12][0] + vars[69];
								if (shipCurrent[0] == 3)
									shipCurrent[6] += 2;
								break;

							// The dive starts on path 6 or 7 by the side flag; an escort of kind 4
							// follows its boss's side instead. Kinds 3 and 4 skip the first
							// straight leg, because [20] starts at 1.
							case 10:
								shipCurrent[2] = 11;
								shipCurrent[20] = 0;
								shipCurrent[12] = 0;
								shipCurrent[13] = 8;

								shipCurrent[9] = 6 + paths[objIt][0];

								if (shipCurrent[19] == 3 || shipCurrent[19] == 4)
								{
									if (shipCurrent[19] == 4)
										shipCurrent[9] = 6 + shipCurrent[24];

									shipCurrent[20]++;
								}
								game.sound.play(14, true);
								break;

							case 11:
								// At each path end [20] selects the next leg. The straight legs go
								// through state 5 with [16] = 11, so they return here, and [9] =
								// -1 makes advance() report the end at once.
								if (!advance(shipCurrent))
								{
									//path end
									shipCurrent[9] = -1;

									switch(shipCurrent[20])
									{
										// Leg 0 is a straight flight to a point. A transformed
										// ship flies to row 12's offsets, or launches escorts
										// first. A capturing boss flies to the player's x and 55
										// pixels above the player. Others fly to their type's
										// offsets plus up to 8 random pixels, mirrored by side.
										case 0:
											shipCurrent[20]++;
											shipCurrent[18] = -1;
											shipCurrent[2] = 5;
											shipCurrent[16] = 11;

											if (shipCurrent[30] >= 0)
											{
												if (vars[98] == 1)
												{
													shipCurrent[20] = 7;
													shipCurrent[32] = 0;
												}

												shipCurrent[15] = frameBase[12][4];
												shipCurrent[14] = frameBase[12][3];
												if (paths[objIt][0] != 0)
													shipCurrent[14] *= -1;
											}
											else
											{
												if (shipCurrent[19] == 1)
												{
													shipCurrent[14] = vars[25] - shipCurrent[3];
												}
												else
												{
													shipCurrent[14] = frameBase[shipCurrent[0]][3];
													shipCurrent[14] += random.nextInt() % 9;
													if (paths[objIt][0] != 0)
														shipCurrent[14] *= -1;
												}

												shipCurrent[15] = frameBase[shipCurrent[0]][4];

												if (shipCurrent[0] != 2)
													shipCurrent[15] += shipCurrent[4];
											}

											shipCurrent[14] += shipCurrent[3];

											if (paths[objIt][0] == 0)
												shipCurrent[17] = 16;
											else
												shipCurrent[17] = 10;

											//boss galaga goes to capture the player
											if (shipCurrent[19] == 1)
											{
												// The capture target is kept away from the field
												// edges by half the beam width. [20] jumps to 3, the
												// beam, and the beam height vars[60] restarts at 0.
												shipCurrent[17] = 13;
												shipCurrent[20] += 2;

												vars[60] = 0;

												if (shipCurrent[14] <= 4)
													shipCurrent[14] += sprites[44][3]/2;

												if (shipCurrent[14] >= vars[15] - 4 - 11)
													shipCurrent[14] -= sprites[44][3]/2;

												shipCurrent[15] = vars[26] - 55;
												break;
											}

											// [21] lets the ship fire in free flight.
											shipCurrent[21] = 1;
											break;

										case 1:
											shipCurrent[20]++;
											shipCurrent[10] = -1;
											shipCurrent[21] = 1;	//can shoot now

											// Leg 1 picks the dive path by kind. Kind 0 follows
											// its leader's side; kind 2 picks one of three paths
											// at random, and transformed ships use path 12 or 13.
											switch(shipCurrent[19])
											{
												case 0:
													shipCurrent[9] = 14 + paths[shipCurrent[33]][0];
													break;
												case 2:
													shipCurrent[9] = 16 + 2*Math.abs(random.nextInt()%3) + paths[objIt][0];
													if (shipCurrent[30] >= 0)
														shipCurrent[9] = 12 + paths[objIt][0];
													break;
												case 3:
													shipCurrent[9] = 8 + paths[objIt][0];
													break;
												case 4:
													shipCurrent[9] = 8 + shipCurrent[24];
													break;
												case 5:
													shipCurrent[9] = 10 + paths[objIt][0];
													if (shipCurrent[30] >= 0)
														shipCurrent[9] = 12 + paths[objIt][0];
													break;
												default:
													break;
											}

											advance(shipCurrent);
											break;

										case 2:
											//back to the formation
											shipCurrent[21] = 0;

											// Leg 2 returns. Escort copies launched by a
											// transformed ship vanish. A captured fighter that
											// dived alone flies out at the bottom.
											if (shipCurrent[19] == 0 && shipCurrent[33] != 0)
											{
												shipCurrent[2] = -4;
												shipCurrent[6] = -1;
												break;
											}

											if (shipCurrent[0] == 5 && shipCurrent[19] != 4)
											{
												vars[55]--;
												shipCurrent[2] = 5;
												shipCurrent[16] = -4;
												shipCurrent[17] = 13;
												shipCurrent[14] = shipCurrent[3];
												shipCurrent[15] = vars[16];
												shipCurrent[18] = -1;
												shipCurrent[19] = 0;
												break;
											}

											// When few enemies remain and the player is ready, a
											// ship loops through leg 6 instead of rejoining the
											// formation.
											if (vars[87] > 0 && vars[27] == 0)
											{
												shipCurrent[2] = 11;
												shipCurrent[20] = 6;

												if (shipCurrent[19] == 5)
												{
													shipCurrent[10] = -1;
													shipCurrent[9] = paths[objIt][0] + 22;
													advance(shipCurrent);
												}
												break;
											}

											shipCurrent[2] = 7;
											shipCurrent[16] = 12;
											shipCurrent[17] = 1;
											shipCurrent[14] = paths[objIt][1 + 2*vars[91]] + vars[93];
											shipCurrent[15] = paths[objIt][2 + 2*vars[91]];
											shipCurrent[18] = -1;
											shipCurrent[20]++;

											// Kinds below 5 come back from above the field and
											// drop into their slot.
											if (shipCurrent[19] < 5)
											{
												//reenter from the top
												shipCurrent[3] = paths[objIt][1 + 2*vars[91]] + vars[93];
												shipCurrent[4] -= vars[16] + 11;
												shipCurrent[17] = 13;
											}
											break;

										case 3:
											//open the capture beam
											shipCurrent[6] = frameBase[shipCurrent[0]][0] + 13;
											// Leg 3 opens the beam. The first frame starts a
											// 30-frame countdown; each frame then adds the missing
											// height divided by the frames left, so the beam is
											// full when the count reaches 1.
											if (vars[60] == 0)
											{
												vars[59] = objIt;
												shipCurrent[13] = 30;
												game.sound.stop();
												Thread.yield();
												game.sound.play(15, true);
											}

											shipCurrent[13]--;
											vars[60] += (sprites[44][4] - vars[60]) / shipCurrent[13];

											if (vars[60] >= sprites[44][4])
											{
												vars[60] = sprites[44][4];
												shipCurrent[20]++;
												shipCurrent[13] = stats[vars[67]][11] * 2;
											}
											break;

										case 4:
											//beam open, catch the player
											shipCurrent[6] = frameBase[shipCurrent[0]][0] + 13;
											shipCurrent[13]--;

											// Leg 4 keeps the beam open for twice column 11 of the
											// stage row. A ready player whose ship overlaps the
											// beam's width is captured: the captured fighter gets
											// slot boss + 40, and the stars scroll backward.
											if (vars[27] == 0
												&& vars[25] <= shipCurrent[3] + 5 + sprites[44][3]/2
												&& vars[25] + 11 >= shipCurrent[3] + 5 - sprites[44][3]/2)
											{
												vars[27] = 13;
												vars[51] = objIt + 40;
												vars[37] = -1;
												vars[21] = -1;
												game.sound.stop();
												Thread.yield();
												game.sound.play(18, true);
											}

											// The beam closes after the time runs out, or when the
											// player is waiting or exploding.
											if (vars[27] != 13
												&& (shipCurrent[13] <= 0 || vars[27] == 8 || vars[27] == -2))
											{
												shipCurrent[13] = 30;
												shipCurrent[20]++;
											}
											break;

										case 5:
											//close the capture beam
											shipCurrent[6] = frameBase[shipCurrent[0]][0] + 13;
											shipCurrent[13]--;

											// Leg 5 shrinks the beam by its height divided by the
											// frames left.
											vars[60] -= vars[60] / shipCurrent[13];

											if (vars[60] <= 0)
											{
												vars[60] = 0;
												vars[59] = -1;
												game.sound.stop();
												shipCurrent[20] = 2;
												shipCurrent[16] = 11;

												// After a capture the boss holds for 60 frames while
												// message 13 shows. vars[101] then makes it the next
												// attacker.
												if (vars[37] < 0)
												{
													shipCurrent[2] = 8;
													shipCurrent[11] = 60;
													shipCurrent[19] = 6;

													vars[63] = 13;
													vars[64] = 60;
													vars[21] = 1;

													vars[101] = objIt + 1;
													break;
												}

												// Without a capture the boss flies down out of the
												// field.
												shipCurrent[2] = 5;
												shipCurrent[17] = 13;
												shipCurrent[14] = shipCurrent[3];
												shipCurrent[15] = vars[16];
												shipCurrent[18] = -1;

												if (vars[87] > 0)
													shipCurrent[19] = 3;
											}
											break;

										case 6:
											shipCurrent[3] = paths[objIt][1 + 2*vars[91]] + vars[93];
											// Leg 6 puts the ship above the field and sends it in
											// state 6 to its first formation point. After that it
											// dives again from leg 0.
											shipCurrent[4] -= vars[16] + 20;
											shipCurrent[20] = 0;
											shipCurrent[12] = 0;
											shipCurrent[2] = 6;
											shipCurrent[16] = 11;
											shipCurrent[17] = 13;
											shipCurrent[14] = paths[objIt][1];
											shipCurrent[15] = paths[objIt][2];
											shipCurrent[18] = -1;

											if (shipCurrent[19] == 3 || shipCurrent[19] == 4)
											{
												shipCurrent[20]++;
											}

											if (shipCurrent[19] != 4)
												game.sound.play(14, true);
											break;

										case 7:
											//launch the escorts
											if (shipCurrent[31]-- <= 0)
											{
												// Leg 7 launches two copies of a transformed ship
												// into slots 44 and 45, one every third frame. Each
												// copy records its origin in [33], and then the ship
												// goes on with leg 1.
												shipCurrent[31] = 2;

												if (shipCurrent[32] >= 2)
												{
													vars[98] = 2;
													shipCurrent[20] = 1;
													objIt--;
													break;
												}

												int escort = 44 + shipCurrent[32];
												objects[escort][0] = shipCurrent[0];
												objects[escort][6] = shipCurrent[6];
												objects[escort][3] = shipCurrent[3];
												objects[escort][4] = shipCurrent[4];
												objects[escort][8] = shipCurrent[8];
												objects[escort][2] = 11;
												objects[escort][9] = -1;
												objects[escort][33] = objIt;
												objects[escort][30] = shipCurrent[30];
												objects[escort][19] = 0;
												objects[escort][20] = 1;
												shipCurrent[32]++;
											}
											break;

										default:
											break;
									}
								}
								break;

							case 12:
								// A ship turns in place until it reaches heading 1. It then
								// settles in formation, and bosses hold there for column 10 of the
								// stage row.
								if (shipCurrent[6] != frameBase[shipCurrent[0]][0] + 1)
								{
									//turn around in the formation
									shipCurrent[3] = paths[objIt][1 + 2*vars[91]] + vars[93];
									shipCurrent[4] = paths[objIt][2 + 2*vars[91]];
									shipCurrent[6]++;

									if (shipCurrent[6] - frameBase[shipCurrent[0]][0] > 24)
										shipCurrent[6] = frameBase[shipCurrent[0]][0] + 1;
									break;
								}

								vars[55]--;
								shipCurrent[19] = 0;
								shipCurrent[2] = 0;

								if (shipCurrent[0] == 0 || shipCurrent[0] == 1)
								{
									shipCurrent[2] = 8;
									shipCurrent[16] = 0;
									shipCurrent[11] = stats[vars[67]][10];
									shipCurrent[24] = 0;
								}
								break;

							case 13:
								//captured fighter follows its boss
								shipCurrent[3] = objects[objIt - 40][3];
								// The captured fighter hangs one ship height below its boss. When
								// vars[51] is cleared it flies to its own formation slot.
								shipCurrent[4] = objects[objIt - 40][4] + 11;

								if (vars[51] == 0)
								{
									shipCurrent[2] = 5;
									shipCurrent[8] = 2;
									shipCurrent[16] = 0;
									shipCurrent[17] = 0;
									shipCurrent[3] = objects[objIt - 40][3];
									shipCurrent[14] = paths[objIt][1 + 2*vars[91]] + vars[93];
									shipCurrent[15] = paths[objIt][2 + 2*vars[91]];
									shipCurrent[18] = -1;
								}
								break;

							case 14:
								// At the end of a challenge flight the ship leaves the stage and
								// counts as dead.
								if (!advance(shipCurrent))
								{
									shipCurrent[2] = -5;
									shipCurrent[6] = -1;

									if (vars[100] > 0)
									{
										vars[100]--;

										if (vars[100] <= 0)
										{
											vars[2] = -6;
											vars[62] = vars[99];
										}
									}
								}
								break;

							default:
								break;
						}
					}
				}

				//enemy bullets
				for (int i = 0; i < bullets.length; i++)
				{
					// A bullet that runs out of steps is removed. A ready player is hit by the
					// left part of the ship, and the second fighter by the right part, as in
					// collisions.
					if (bullets[i][1] >= 0)
					{
						if (bullets[i][2] <= 0)
						{
							bullets[i][1] = -1;
						}
						else if (vars[27] == 0
							&& bullets[i][1] + 4 >= vars[26] + 6
							&& bullets[i][1] <= vars[26] + 11 - 1
							&& bullets[i][0] >= vars[25] + 1
							&& bullets[i][0] + 1 <= vars[25] + vars[38] - 1)
						{
							//player hit
							if (vars[25] + 11 > bullets[i][0])
								vars[27] = -3;
							else
								objects[vars[37]][2] = -3;

							bullets[i][1] = -1;
						}
						else
						{
							// Every [3]th frame x moves toward the target: by the remaining
							// distance divided by the steps left, by at least 1 and at most 4
							// pixels. Example: distance 20 over 40 steps moves 1 pixel.
							if (bullets[i][2] % bullets[i][3] == 0)
							{
								int diff = bullets[i][4] - bullets[i][0];

								if (Math.abs(diff / bullets[i][2]) > 4)
								{
									if (diff < 0)
										bullets[i][0] -= 4;
									else
										bullets[i][0] += 4;
								}
								else
								{
									bullets[i][0] += diff / bullets[i][2];
									if (diff / bullets[i][2] == 0)
									{
										if (diff < 0) bullets[i][0]--;
										else bullets[i][0]++;
									}
								}
							}

							bullets[i][1] += 4;
							bullets[i][2]--;
						}
					}
				}

				// Few enemies left and no rescue pending. vars[87] sends ships into loops and cuts
				// holds short.
				if (vars[97] < stats[vars[67]][12] && vars[58] == 0)
				{
					//stage cleared
					if (vars[97] <= 0 && vars[2] == -1 && vars[55] <= 0)
					{
						// The stage is clear with no enemy alive, the attack phase running and no
						// attacker active. After 40 frames the next stage is set up, or after a
						// challenge stage the result screen comes first.
						vars[2] = -6;
						vars[62] = 40;
						vars[3] = -7;

						if ((vars[66] + 4) % 4 == 3)
						{
							vars[3] = -10;
							vars[95] = -1;
						}
					}

					vars[87] = 1;

					// If only one enemy remains and 256 or more shots have been fired at this
					// count, enemy fire stops for the rest of the stage.
					if (vars[97] == 1)
					{
						if (vars[103] >= 256) vars[102] = 1;
					}
					else
					{
						vars[103] = 0;
					}
				}
				else
				{
					// A challenge group of 8 destroyed in full earns 100 times column 16 of the
					// stage row. The bonus sprite is chosen by that value and shown where the last
					// ship was hit.
					if (vars[85] == 8)
					{
						vars[85] = 0;
						int slot = -1;
						do
						{
							slot++;
						}while(slot < explosions.length && explosions[slot][0] > 0);

						explosions[slot][0] = 40;
						explosions[slot][2] = (short)objects[vars[86]][3];
						explosions[slot][3] = (short)objects[vars[86]][4];

						switch (stats[vars[67]][16])
						{
							case 10:
								explosions[slot][1] = 40;
								break;
							case 15:
								explosions[slot][1] = 41;
								break;
							case 20:
								explosions[slot][1] = 42;
								break;
							case 30:
								explosions[slot][1] = 43;
								break;
							default:
								break;
						}

						vars[39] += 100 * stats[vars[67]][16];
					}

					// The per-ship shot limit comes from the stage row, column (alive - 1) / 10.
					// Example: 25 enemies left use column 2.
					vars[89] = stats[vars[67]][(vars[97] - 1)/10];

					vars[87] = 0;
				}

				drawScreen(g, 4);
			}

			// The softkey bar is drawn in canvas coordinates, outside the field translation.
			g.translate(-g.getTranslateX(), -g.getTranslateY());

			drawSoftkeys(g);
		}

        /** Draws a single sprite. */
		private void drawSprite(Graphics g, int sprite, int x, int y)
		{
			try
			{
				// A sprites row is {image, source x, y, width, height}. Any exception, such as a
				// bad index, is caught and draws nothing.
				g.drawRegion(images[sprites[sprite][0]], sprites[sprite][1],
					sprites[sprite][2], sprites[sprite][3], sprites[sprite][4],
					Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
			}
			catch (Exception e) {}
		}

        /** Draws an 11x11 ship glyph. */
		private void drawGlyph(Graphics g, int glyph, int x, int y)
		{
			try
			{
				if (glyph < 0)
					return;

				//only every third rotation frame exists
				if ((glyph % 25) != 0 && glyph < 300)
				{
					// Below 300, a glyph number's remainder mod 25 is its heading. Headings are
					// rounded down to 1, 4, 7, up to 22, inside the same group of 25. Example:
					// glyph 30 (heading 5) draws glyph 29, and glyph 49 (heading 24) draws 26.
					int tmp = glyph % 25;
					tmp = tmp % 24;
					glyph = (tmp - (tmp % 3)) + 1 + (glyph - (glyph % 25));
				}

				g.drawRegion(this.images[this.glyphs[glyph][0]], this.glyphs[glyph][1],
					this.glyphs[glyph][2], 11, 11,
					Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
			}
			catch (Exception e) {}
		}

		/**Draws a number with digit sprites starting at base.*/
		private void drawNumber(Graphics g, int number, int base, int x, int y, boolean leadZero, boolean rightAlign)
		{
			try
			{
				// Digits are drawn right to left, 8 pixels apart, with sprite base + digit. At
				// least one digit is drawn, or two with leadZero, and at most 13.
				int top = 12;

				if(leadZero) top--;

				// Right alignment moves x to the last digit so the number starts at the given x.
				// Example: 345 at x 84 puts 3 at 84 and 5 at 100.
				if(rightAlign) x = x + (String.valueOf(number).length()-1) * 8;

				for(int s = 12; s >= 0 && (number != 0 || s >= top); s--)
				{
					this.drawSprite(g, base + (number % 10), x, y);
					number /= 10;
					x = x - 8;
				}
			}
			catch (Exception e) {}
		}


		/**Paint a screen.
		  -1 			= Background stars
		  0 			= Loading screen
		  1 			= Title screen
		  2 			= Error screen
		  3 			= Sound off icon
		  4 			= Game screen
		  5 			= Score bar
		  6 			= Instruction screen
		  7				= Menu screen
		  9				= Splash Logo Screen
		*/
		private void drawScreen(Graphics g, int routine)
		{
			try
			{
				final int rowOfs	= vars[6];

				// Sizes come from the current clip: the field in game states, or the screen minus
				// the softkey bar elsewhere.
				final int screenX = g.getClipWidth();
				final int screenY = g.getClipHeight();
				final int screenCenter = screenX >> 1;

				switch(routine)
				{
					case -1:
					{
						// Stars scroll 2 pixels per frame in the direction of vars[21], except in
						// the pause menu.
						if (vars[2] != 0)
						{
							if (vars[21] > 0) vars[20] = vars[20] + 2;
							if (vars[21] < 0) vars[20] = vars[20] - 2;
						}

						vars[22] = vars[22] + 2;

						int offX = 0;
						int offY = 0;

						if (vars[2] == 1)
						{
							if (screenX > vars[15])
								offX = (screenX - vars[15]) >> 1;

							if (screenY > vars[16])
								offY = (screenY - vars[16]) >> 1;
						}

						for (int i = 0; i < stars.length; i++)
						{
							//blinking stars
							if(((stars[i][0] & 1) != 0 && (stars[i][1] + vars[22] & 8) != 0)
								|| (stars[i][0] & 1) == 0 && (stars[i][1] + vars[22] & 8) == 0)
							{
								// A star blinks when bit 3 of y plus the phase flips, which
								// happens every 4 frames. Odd and even x show on opposite halves
								// of the cycle, and y wraps at the field height.
								int top = (stars[i][1] + vars[20]) % vars[16];
								g.setColor(stars[i][2]);
								g.drawLine(stars[i][0] + offX, top + offY, stars[i][0] + offX, top + offY);
							}
						}
						break;
					}

					case 0:
					{
						// The loading bar is 127 pixels wide and filled in proportion to vars[11].
						int percY = screenY/2 - 10;
						g.setColor(0x00202020);
						g.fillRect(screenCenter - 63, percY, 127, 20);
						g.setColor(0x00FFFFFF);
						g.drawRect(screenCenter - 63, percY, 127, 20);
						g.fillRect(screenCenter - 63, percY, (vars[11] * 127)/100, 20);
						percY = percY - 20;
						g.drawString(game.strings.loading, screenCenter, percY, Graphics.BOTTOM | Graphics.HCENTER);
						break;
					}

					case 1:
					{
						drawSprite(g, 9, (screenX - this.sprites[9][3])/2, 12);					//LOGO
						drawSprite(g, 10, (screenX - this.sprites[10][3])/2, screenY - this.sprites[10][4] - 11);

						if(vars[2] == 1)
							drawScreen(g, 5);

						int titleY = 12 + this.sprites[9][4] + 3;
						int mainY = titleY + rowOfs;

						int noticeY = screenY - this.sprites[10][4] - 11 - 2 * rowOfs;
						int noticeY2 = noticeY + rowOfs;
						int blinkY = (mainY + noticeY) >> 1;

						g.setColor(0x00FFFFFF);

						g.drawString(game.strings.hiScore + " " + vars[41], screenCenter, mainY, Graphics.TOP | Graphics.HCENTER);
						g.drawString("\u00a91981-2005 STARFIELD GAMES LTD.", screenCenter, noticeY, Graphics.TOP | Graphics.HCENTER);
						g.drawString("ALL RIGHTS RESERVED.", screenCenter, noticeY2, Graphics.TOP | Graphics.HCENTER);

						if (galaga.record()[1] == 0)
							g.drawString(game.strings.soundOn, screenCenter, titleY, Graphics.TOP | Graphics.HCENTER);
						else
							g.drawString(game.strings.soundOff, screenCenter, titleY, Graphics.TOP | Graphics.HCENTER);

						// vars[64] counts 20 down to 1. The prompt shows while it is 10 or more, a
						// little over half the cycle.
						if (vars[64] >= 10)
						{
							g.setColor(0x0000FFFF);
							g.drawString(game.strings.pressFire, screenCenter, blinkY, Graphics.TOP | Graphics.HCENTER);
						}

						vars[64]--;

						if (vars[64] <= 0)
							vars[64] = 20;

						if (vars[65] > 0)
						{
							g.setColor(0x00FFFFFF);
							g.drawString(String.valueOf(vars[66]+1), 2, screenY - rowOfs, Graphics.BASELINE | Graphics.LEFT);
						}
						break;
					}

					case 2:
					{
						g.setColor(0x00FFFFFF);

						String st = "ERROR " + vars[5];
						int lineY = 10 + vars[7];

						g.drawString(st, screenX >> 1, 10 + vars[7], Graphics.BASELINE | Graphics.HCENTER);

						lineY = lineY + rowOfs;

						g.drawLine(10, lineY, screenX - 10, lineY);

						int textY = lineY + rowOfs;

						// Codes are grouped by their ten-thousands. Codes 10000 to 19999 print the
						// loading error line.
						switch((vars[5]/10000)*10000)
						{
							case 10000:
								g.drawString("data loading error", screenX >> 1, textY + rowOfs, Graphics.BASELINE | Graphics.HCENTER);
								break;

							case 30000: case 50000:
							{
								//scroll long texts over several lines
								int refsize = Font.getDefaultFont().stringWidth(errorText)/screenX;
								// A long text is drawn again on each line, shifted left by one
								// width more. Each line thus shows the next stretch of the same
								// string.
								int offs = 0;

								do
								{
									g.drawString(errorText, offs, textY, Graphics.BASELINE | Graphics.LEFT);
									textY += rowOfs;
									offs -= screenX;
								}while(refsize-- > 0);
								break;
							}

							default:
								break;
						}
						break;
					}

					case 3:
						if (galaga.record()[1] != 0)
							drawSprite(g, 47, screenX - this.sprites[47][3], 0);
						break;

					case 4:
					{
						drawScreen(g, -1);

						g.setColor(0);
						// A black strip at the bottom of the field keeps the score bar icons on a
						// clean background.
						g.fillRect(0, vars[16] - 11, vars[15], 11);

						if(vars[2] != 0)
						{
							// Moving objects are drawn only while playing, not in the pause menu.
							for (int i = 0; i < bullets.length; i++)
							{
								if (bullets[i][1] >= 0)
									drawSprite(g, 0, bullets[i][0], bullets[i][1]);
							}

							//player shots
							for (int shot = 31; shot <= 34; shot += 3)
							{
								if (vars[shot + 2] >= 0)
								{
									drawSprite(g, 1 + vars[shot + 2], vars[shot], vars[shot + 1]);

									// A dual ship's upward shot is drawn twice, 11 pixels apart,
									// matching the dual hit test.
									if(vars[shot + 2] == 0 && vars[38] > 11)
										drawSprite(g, 1, vars[shot] + 11, vars[shot + 1]);
								}
							}

							for(int i = 0; i < explosions.length; i++)
							{
								if (explosions[i][0] >= 0)
								{
									// An explosion slot is drawn once per frame and counts down
									// its timer; when the timer turns negative the slot is free
									// again.
									explosions[i][0]--;
									drawSprite(g, explosions[i][1], explosions[i][2], explosions[i][3]);
								}
							}

							// The player glyph is used for frame bases 4 and 5, and a plain sprite
							// otherwise, for example during the explosion.
							if (vars[46] != 4 && vars[46] != 5)
								drawSprite(g, vars[30], vars[25], vars[26]);
							else
								drawGlyph(g, vars[30], vars[25], vars[26]);

							//capture beam
							if (vars[59] >= 0)
							{
								int[] boss = objects[vars[59]];

								// The beam alternates between sprites 44 and 45 each frame. It is
								// cut to height vars[60] and centred under the capturing boss.
								int capture = 44 + vars[1] % 2;

								g.drawRegion(this.images[this.sprites[capture][0]],
									this.sprites[capture][1], this.sprites[capture][2], this.sprites[capture][3], vars[60],
									Sprite.TRANS_NONE, boss[3] + 5 - this.sprites[44][3]/2, boss[4] + 11 - 1, Graphics.TOP | Graphics.LEFT);
							}

							// Objects are drawn from 63 down, so lower slots are drawn on top.
							// Exploding ships (-2) use sprites, the others glyphs.
							for (int i = 63; i >= 0 ; i--)
							{
								int[] ship = objects[i];

								if (ship[7] > 0 && ship[6] >= 0)
								{
									if (ship[2] == -2)
										drawSprite(g, ship[6], ship[3], ship[4]);
									else
										drawGlyph(g, ship[6], ship[3], ship[4]);
								}
								ship[7] = 0;
							}
						}

						// In the pause menu a framed box covers the middle of the field.
						if (vars[2] == 0)
						{
							g.setColor(0x00000000);
							g.fillRect(vars[15]/6, vars[16]/6, (vars[15]*2)/3, (vars[16]*2)/3);

							g.setColor(0x0080C8FF);
							g.drawRect(vars[15]/6, vars[16]/6, (vars[15]*2)/3, (vars[16]*2)/3);
						}
						else if(vars[64] >= 0)
						{
							// A message shows while vars[64] counts down; vars[63] chooses which
							// one.
							vars[64]--;

							int offy = (200 - vars[16])/2;
							int startX;

							switch(vars[63])
							{
								case -10:

									// The challenge result reveals one line per 40 frames through
									// vars[95]. At step 3 the bonus vars[85] is added to the
									// score. A perfect stage (40 hits) draws its own lines.
									if(vars[84] == 40)
									{
										switch(vars[95])
										{
											case 0:
												drawSprite(g, 51, (vars[15] - 144)/2, 107 - offy);
												break;

											case 3:
												startX = (vars[15] - 152)/2;
												drawSprite(g, 66, startX, 131 - offy);
												drawSprite(g, 59, startX + 64, 131 - offy);
												drawNumber(g, 10000, 74, startX + 112, 131 - offy, false, true);
												//fall through

											case 2:
												if(vars[95] == 2 && vars[64]/4 % 2 == 1 || vars[95] > 2)
													drawSprite(g, 68, (vars[15] - 72)/2, 83 - offy);
												//fall through

											case 1:
												startX = (vars[15] - 144)/2;
												drawSprite(g, 88, startX + 128, 107 - offy);
												drawSprite(g, 84, startX + 136, 107 - offy);
												drawSprite(g, 51, (vars[15] - 144)/2, 107 - offy);
												break;

											default:
												break;
										}
									}
									else
									{
										switch (vars[95])
										{
											case 0:
												drawSprite(g, 51, (vars[15] - 144)/2, 107 - offy);
												break;

											case 3:
												drawNumber(g, vars[85], 84, (vars[15] - 88)/2 + 56, 131 - offy, false, true);
												//fall through

											case 2:
												drawSprite(g, 58, (vars[15] - 88)/2, 131 - offy);
												//fall through

											case 1:
												drawNumber(g, vars[84], 84, (vars[15] - 144)/2 + 128, 107 - offy, false, true);
												drawSprite(g, 51, (vars[15] - 144)/2, 107 - offy);
												break;

											default:
												break;
										}
									}

									if(vars[64] % 40 == 0)
									{
										vars[95] = vars[95] + 1;

										if(vars[95] == 3)
										{
											vars[39] = vars[39] + vars[85];
										}
									}
									break;

								case -8:
									drawSprite(g, 64, (vars[15] - 72)/2, 107 - offy);
									break;

								case -6:

									// During the first frames of the opening, sprites 62 and 85
									// show; after that, sprite 63 with the stage number.
									if(vars[64] > 60)
									{
										startX = (vars[15] - 64)/2;
										drawSprite(g, 62, startX, 107 - offy);
										drawSprite(g, 85, startX + 56, 107 - offy);
										break;
									}

									startX = (vars[15] - (48 + String.valueOf(vars[66]).length() * 8))/2;
									drawSprite(g, 63, startX, 107 - offy);
									drawNumber(g, vars[66], 84, startX + 48, 107 - offy, false, true);
									break;

								case -3:
									startX = (vars[15] - 136)/2;
									drawSprite(g, 57, startX, 107 - offy);
									drawSprite(g, 63, startX + 96, 107 - offy);
									break;

								case -2:

									if (vars[66] == 1)
									{
										startX = (vars[15] - 64)/2;
										drawSprite(g, 62, startX, 91 - offy);
										drawSprite(g, 85, startX + 56, 91 - offy);
									}

									startX = (vars[15] - (48 + String.valueOf(vars[66]).length() * 8))/2;
									drawSprite(g, 63, startX, 107 - offy);
									drawNumber(g, vars[66], 84, startX + 48, 107 - offy, false, true);
									break;

								case 13:

									// On shorter fields, message 13 moves to stay above the
									// capture height.
									if(200 > vars[16]) offy = 115 - (vars[24] - 55 - 11);

									drawSprite(g, 49, (vars[15] - 128)/2, 115 - offy);

									if(vars[64] == 0) game.sound.play(7, true);
									break;

								case 15:
									drawSprite(g, 61, (vars[15] - 40)/2, 115 - offy);
									break;

								default:
									break;
							}
						}

						drawScreen(g, 5);
						break;
					}

					case 5:
					{
						//score bar
						int score	= vars[39];
						int oldScore = vars[40];

						//extra ship at 20000 and every 70000
						if (score >= 20000 && oldScore < 20000
							|| score/70000 > 0 && oldScore/70000 < score/70000)
						{
							// An extra ship comes at 20000 and at every multiple of 70000.
							// Example: going from 139900 to 140200 crosses 2 * 70000 and adds a
							// ship.
							vars[40] = score;
							vars[42]++;
							game.sound.play(17, true);
						}

						drawSprite(g, 11, 9, 1);
						drawNumber(g, vars[39], 12, screenX - 17, 1, true, false);

						drawScreen(g, 3);

						// Badges are right-aligned at 4 pixels per slot. Only the first vars[68]
						// slots are drawn, which animates their appearance.
						int badgeX = screenX - 4*this.badges.length;

						for(int i = 0; i < this.vars[68]; i++)
						{
							if (this.badges[i] > 0)
								drawSprite(g, this.badges[i], badgeX, screenY - 11);
							badgeX += 4;
						}

						int shipX = 1;
						// At most five reserve ships are drawn.
						for(int i = 0; i < vars[42] && i < 5; i++)
						{
							drawSprite(g, 46, shipX, screenY - 11 + 3);
							shipX += 8;
						}
						break;
					}

					//instruction text
					case 6:
					{
						g.setColor(0x00FFFFFF);
						String lines[] = game.strings.instructions[page];

						// As many lines as fit, minus one, are drawn from line scroll on. Lines
						// that start with the marker are centred without it.
						for(int i = 0; i < screenY/rowOfs - 1; i++)
						{
							String line = lines[scroll + i];

							if (line.indexOf("%C%") == 0)
								g.drawString(line.substring("%C%".length()), screenCenter,
									rowOfs + (rowOfs>>1) + i*rowOfs, Graphics.BOTTOM | Graphics.HCENTER);
							else
								g.drawString(line, 2, rowOfs + (rowOfs>>1) + i*rowOfs, Graphics.BOTTOM | Graphics.LEFT);

							if (scroll + i + 1 >= lines.length) break;
						}
						break;
					}

					case 7:
					{
						String[] items = game.menuItems[game.screen];
						// The quit question keeps its title at a fifth of the height and its
						// answers at three fifths. Other menus are centred vertically.
						int startY = (game.screen == 2)
						? screenY/5
						: ((screenY -
						(
						(items.length + 1) * (rowOfs) + 8 + ((items.length-1)* 6)
						))/2);

						g.setColor(0x00FFFFFF);

						if (game.menuTitles[game.screen][0].length() > 0)
							g.drawString(game.menuTitles[game.screen][0], screenCenter, startY, Graphics.TOP | Graphics.HCENTER);

						startY += (rowOfs + 8);

						//draw subtitles
						for (int i = 1; i < game.menuTitles[game.screen].length; i++)
						{
							g.drawString(game.menuTitles[game.screen][i], screenCenter, startY, Graphics.TOP | Graphics.HCENTER);
							startY += rowOfs + 6;
						}

						if (game.screen == 2)
							startY = (screenY*3)/5;

						int startX = (screenX - game.menuWidths[game.screen])>>1;
						int currentY = 0;

						g.setFont(game.menuFonts[game.screen]);

						if (game.menuFonts[game.screen] != this.font)
							startY += (rowOfs - game.menuFonts[game.screen].getHeight())/2;

						for (int i = 0; i < items.length; i++)
						{
							// Disabled main menu entries leave a gap and cannot get the selection
							// frame, because the key handlers skip them.
							if (game.screen != 0 || game.menuEnabled[i])
								g.drawString(items[i], screenCenter, startY, Graphics.TOP | Graphics.HCENTER);

							if (game.selected == i) currentY = startY - 3;

							startY += (rowOfs+6);
						}

						g.setFont(this.font);

						//selection frame
						if (currentY != 0)
						{
							// A menu with another font is offset by half the height difference, so
							// the frame follows the text.
							if (game.menuFonts[game.screen] != this.font)
								currentY -= (rowOfs - game.menuFonts[game.screen].getHeight())/2;

							g.drawRect(startX, currentY, game.menuWidths[game.screen], rowOfs + 6);
						}
						break;
					}

					case 9:
					{
						//calculate splash logo offsets
						int logoX = screenCenter + 7 - (logo.getWidth()>>1);
						// The logo gets a white band across the full width behind it.
						int logoY = (screenY - logo.getHeight()) >> 1;

						g.setColor(0x00FFFFFF);
						g.fillRect(0, logoY, screenX, logo.getHeight());

						g.drawImage(logo, logoX, logoY, Graphics.TOP | Graphics.LEFT);
						break;
					}

					default:
						break;
				}
			}
			catch(Exception e)
			{
				// A drawing exception records code 50000 + routine * 1000 + state. Example:
				// routine 4 in state -1 gives 53999. Only the first error is kept.
				showError(50000 + (routine * 1000) + vars[2]);
				errorText = e.toString();
			}
		}

	/** Moves an object along its flight path, false at the path end. */
	private boolean advance(int[] obj)
	{
		// Moves the object [8] steps per frame along moves[obj[9]] from step [10]. An index of -1
		// restarts at step 0. At the path end [10] becomes -1 and false is returned, and the frame
		// is then left as it was.
		int rep = obj[8];

		if (obj[9] < 0) return false;

		if (obj[10] < 0) obj[10] = 0;

		while (rep-- > 0)
		{
			obj[3] = obj[3] + moves[obj[9]][obj[10]][0];
			obj[4] = obj[4] + moves[obj[9]][obj[10]][1];

			if (++obj[10] >= moves[obj[9]].length)
			{
				obj[10] = -1;
				return false;
			}
		}

		obj[6] = frameBase[obj[0]][0] + moves[obj[9]][obj[10]][2];

		return true;
	}

    /**
     * Adds the curve point between (x1, y1) and (x2, y2) if the segment is
     * long enough and returns the segment length.
     */
    private int addCurvePoint(Vector verts, int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3, int dir1, int dir2) {
        //get inbetween point
        int mx = (x0 * -625 + x1 * 5625 + x2 * 5625 + x3 * -625) / 10000;
        // The new point uses the four-point weights -1/16, 9/16, 9/16, -1/16 on the neighbouring
        // points, which puts it between (x1, y1) and (x2, y2).
        int my = (y0 * -625 + y1 * 5625 + y2 * 5625 + y3 * -625) / 10000;

        //direction between both directions
        int heading;

        // The headings are averaged the short way round the 24 steps. Example: 2 and 22 differ by
        // 20, so the result is 24 rather than 12.
        if(Math.abs(dir1 - dir2) <= 12)
            heading = (dir1 + ((dir2 - dir1)/2)) % 25;
        else
        if(dir1 - dir2 >= 0)
            heading = (dir1 + (((dir2 + 12) % 24 - (dir1 + 12) % 24) / 2)) % 25;
        else
            heading = (dir2 - (((dir2 + 12) % 24 - (dir1 + 12) % 24) / 2)) % 25;

        // The length is the larger of |dx| and |dy| from (x1, y1) to the new point, half the
        // segment. Only lengths of at least the minimum add the point.
        int segment = Math.abs(x1 - mx);

        if(segment < Math.abs(y1 - my))
            segment = Math.abs(y1 - my);

        if(segment >= vars[75] * 512)
            verts.addElement(new int[]{mx, my, heading});

        return segment;
    }

	/** Maps number keys to game actions. */
	public final int mapKey(int keyCode)
	{
		// Keys 0, 4 and 6 act as fire, left and right. Star, pound, 7 and 9 come back as their key
		// codes, which never clash with the small game action values.
		switch (keyCode)
		{
			case KEY_POUND:
			case KEY_STAR:
			case KEY_NUM7:
			case KEY_NUM9:
				return keyCode;

			case KEY_NUM0:
				return FIRE;

			case KEY_NUM4:
				return LEFT;

			case KEY_NUM6:
				return RIGHT;

			default:
				return getGameAction(keyCode);
		}
	}


	public final void keyPressed(int keyCode)
	{
		//softkeys
		try
		{
			// Key codes -6 and -7 are treated as the left and right softkeys and run the first and
			// last command. An empty command list throws, which is caught.
			if (keyCode == -6)
			{
				onCommand((Command)softkeys.firstElement(), null);
				return;
			}

			if (softkeys.size() > 1 && keyCode == -7)
			{
				onCommand((Command)softkeys.lastElement(), null);
				return;
			}
		}
		catch(NoSuchElementException e) {}

		switch (mapKey(keyCode))
		{
			case UP:

				switch (vars[2])
				{
					case 0: case 6:
						// Moving up wraps to the last entry and skips disabled main menu entries.
						game.selected--;
						if (game.selected < 0)
							game.selected = game.menuItems[game.screen].length - 1;

						while (game.screen == 0 && !game.menuEnabled[game.selected])
							game.selected--;
						repaint();
						break;

					case 5:
						scrollList(keyCode);
						break;
				}
				return;

			case LEFT:
				// Movement only sets key bits; paint() reads them in the next frame.
				keys |= 1;
				return;

			case RIGHT:
				keys |= 2;
				return;

			case DOWN:

				switch (vars[2])
				{
					case 0: case 6:
						game.selected++;
						if (game.selected >= game.menuItems[game.screen].length)
							game.selected = 0;

						while (game.screen == 0 && !game.menuEnabled[game.selected])
							game.selected++;
						repaint();
						break;

					case 5:
						scrollList(keyCode);
						break;
				}
				return;

			case FIRE:

				switch (vars[2])
				{
					//pause menu
					case 0:

						// Continue restores the interrupted state and clears held keys. Main menu
						// from the pause menu hides Start, so a game in progress can only be
						// continued or quit.
						switch (game.selected)
						{
							case 0:
								vars[2] = vars[4];
								this.setMenu(6, 2);
								keys = 0;
								game.sound.resume();
								break;

							case 1:
								game.menuEnabled[3] = false;
								game.screen = 0;
								vars[2] = 6;
								this.setMenu(4, 0);
								break;
						}

						game.selected = 0;
						return;

					case 6:

						switch (game.screen)
						{
							case 0:
								switch (game.selected)
								{
									case 0:
										scroll = 0;
										page = 0;
										vars[2] = 5;
										this.setMenu(4, 0);
										break;

									case 1:
										scroll = 0;
										page = 1;
										vars[2] = 5;
										this.setMenu(4, 0);
										break;

									case 2:
										scroll = 0;
										page = 2;
										vars[2] = 5;
										this.setMenu(4, 0);
										break;

									case 3:
										newGame();
										break;

									case 4:
										game.exit();
										break;
								}
								break;

							case 2:
								if (game.selected == 0)
								{
									// Yes returns to the title. The score is cleared unless the
									// game had ended (-8 or 2), so the title still shows it.
									if (vars[4] != -8 && vars[4] != 2)
										vars[39] = 0;

									vars[2] = 1;
									vars[66] = 0;
									vars[42] = 0;
									vars[37] = 0;
									this.setMenu(1, 5);
									game.sound.stopAll();
									break;
								}

								// No returns to the pause menu.
								vars[2] = 0;
								game.screen = 1;
								this.setMenu(6, 3);
								break;

							//language menu
							case 3:
								// Confirming a language releases the wait loop in run(), which
								// saves this index and loads that language.
								vars[2] = 3;
								galaga.record()[8] = (byte)game.selected;
								break;
						}

						game.selected = 0;
						return;

					case 7:
						// Fire skips the rest of the splash screen.
						vars[62] = 0;
						return;

					default:
						// Any other state takes fire as a held key. During play it also requests a
						// shot for the next frame.
						keys |= 16;

						if(vars[2] < 0)
							vars[45] = 1;
						return;
				}

			//sound on/off
			case KEY_STAR:

				// Star toggles the sound except while loading (3, 4). The change is saved at once.
				// Before loading the sound control does not exist yet; it starts as the record says.
				if (vars[2] != 3 && vars[2] != 4)
				{
					keys |= 32;

					galaga.record()[1] = (byte)(galaga.record()[1] ^ 1);

					if (game.sound != null)
					{
						if (galaga.record()[1] != 0)
							game.sound.disable();
						else
							game.sound.enable();
					}

					saveRecord();
					return;
				}
				break;

			case KEY_NUM7:
				// Keys 7 and 9 only have an effect on the title screen while vars[65] is set.
				keys |= 512;
				return;

			case KEY_NUM9:
				keys |= 1024;
				break;
		}
	}

		public final void keyRepeated(int keyCode)
		{
			// Held up or down keeps scrolling the instructions.
			switch (mapKey(keyCode))
			{
				case UP:
				case DOWN:

				if (vars[2] == 5)
				{
					scrollList(keyCode);
				}
				break;
			}
		}

		/** Scrolls the instruction text. */
		public final void scrollList(int keyCode)
		{
			switch (mapKey(keyCode))
			{
				case UP:

				if (--scroll < 0) scroll = 0;
				break;

				case DOWN:
				{
					String[] lines = game.strings.instructions[page];

					int h = getHeight() - softkeyHeight;

					// The last scroll position shows the final line at the bottom. Example: 30
					// lines with 11 visible rows stop at 19.
					if (++scroll > lines.length - ((h/vars[6]) - 1))
						scroll = lines.length - ((h/vars[6]) - 1);

					if (scroll < 0) scroll = 0;
					break;
				}
			}

			repaint();
		}

		public final void keyReleased(int keyCode)
		{
			// Releasing a key clears only its own bit, so other held keys keep working.
			switch(mapKey(keyCode))
			{
				case LEFT:
					keys &= ~1;
					return;

				case RIGHT:
					keys &= ~2;
					return;

				case FIRE:
					keys &= ~16;
					return;

				case KEY_STAR:
					keys &= ~32;
					return;

				case KEY_NUM7:
					keys &= ~512;
					return;

				case KEY_NUM9:
					keys &= ~1024;
					break;
			}
		}

   /**
    * Adds a new command of the canvas.
    */
    public final void addCommand(Command cmd)
    {
        // The commands go into this list instead of the platform's command handling. drawSoftkeys
        // and keyPressed use the first and last entries.
        softkeys.addElement(cmd);
    }

    /**
     * Removes a command from the canvas.
     */
    public final void removeCommand(Command cmd)
    {
    	softkeys.removeElement(cmd);
    }

    /**
     * Override to keep the softkeys out of the game actions.
     *
     * @see javax.microedition.lcdui.Canvas#getGameAction(int)
     */
    public final int getGameAction(int keyCode)
    {
    	// Softkey codes return no game action, so they never trigger moves or fire.
    	if (keyCode == -6 || keyCode == -7) return 0;

    	try
    	{
    		return super.getGameAction(keyCode);
    	}
    	catch (IllegalArgumentException e)
    	{
    		return 0;
    	}
    }

    /**
     * Draws the softkeys on the canvas: the first command on the left and
     * the last command on the right.
     */
    private void drawSoftkeys(Graphics g)
    {
    	final int h = getHeight();
        final int w = getWidth();

        g.setClip(0, 0, w, h);

        g.setFont(titleFont);

        // The bar fills the bottom softkeyHeight pixels under the play field.
        final int y = h - softkeyHeight;

        g.setColor(0x888888);
        g.fillRect(0, y, w, softkeyHeight);

        final int s = softkeys.size();
        if (s > 0)
        {
        	final int textY = y + 1;
        	g.setColor(0x00);
        	g.drawString(((Command)softkeys.firstElement()).getLabel(), 1, textY, Graphics.TOP | Graphics.LEFT);

        	if (s > 1)
        	{
        		g.drawString(((Command)softkeys.lastElement()).getLabel(), w - 1, textY, Graphics.TOP | Graphics.RIGHT);
        	}
        }
    }


    /**
     * Handles the softkey commands.
     */
    public final void onCommand(Command cmd, Displayable displayable)
    {
		// Pause stores the current state and opens the pause menu without the state check that
		// pause() makes.
		if (cmd == commands[2])
		{
			vars[4] = vars[2];

			game.screen = 1;
			game.selected = 0;

			vars[2] = 0;
			setMenu(6, 3);

			game.sound.pause();
		}
		else if (cmd == commands[3])
		{
			vars[2] = vars[4];
			this.setMenu(6, 2);
			keys = 0;
			game.sound.resume();
		}
		else if (cmd == commands[6])
		{
			// Quit remembers the interrupted state, but not when it comes from the pause menu
			// itself. No leads back to the pause menu.
			if (vars[2] != 0)
				vars[4] = vars[2];

			vars[2] = 6;

			game.screen = 2;
			game.selected = 0;

			this.setMenu(0, 0);
			game.sound.pause();
		}
		else if (cmd == commands[5])
		{
			game.menuEnabled[3] = true;
			game.selected = 0;

			// vars[4] = 1 marks the main menu as opened from the title, so Back returns there.
			vars[4] = 1;

			game.screen = 0;
			vars[2] = 6;
			this.setMenu(4, 0);
		}
		else if (cmd == commands[4])
		{
			// Back leaves the instructions for the main menu, the main menu for the title when it
			// was opened there, and otherwise returns to the pause menu.
			if (vars[2] == 5)
			{
				vars[2] = 6;
				this.setMenu(4, 0);
			}
			else if (vars[4] == 1)
			{
				vars[2] = 1;
                this.setMenu(1, 5);
			}
			else
			{
				game.selected = 0;
				vars[2] = 0;
				game.screen = 1;
            	this.setMenu(6, 3);
			}
		}
		else if (cmd == commands[1])
		{
        	game.exit();
		}
    }

    /**
     * Sets the softkey menu states.
     */
	private void setMenu(int left, int right)
	{
		// Both old commands are removed first. A zero or negative index shows the blank command,
		// so the list always holds a left and a right entry. Example: setMenu(6, 2) shows Quit on
		// the left and Pause on the right.
		this.removeCommand(this.leftCommand);
		this.removeCommand(this.rightCommand);
		this.rightCommand = null;
		this.leftCommand = null;
		if (left > 0)
		{
			this.addCommand(this.commands[left]);
			this.leftCommand = this.commands[left];
		}
		else
		{
			this.addCommand(this.commands[7]);
			this.leftCommand = this.commands[7];
		}

		if (right > 0)
		{
			this.addCommand(this.commands[right]);
			this.rightCommand = this.commands[right];
		}
		else
		{
			this.addCommand(this.commands[7]);
			this.rightCommand = this.commands[7];
		}
	}


	/** Saves the record store record 1. */
	private void saveRecord()
	{
		try
		{
            // The store is created if needed.
            RecordStore r = RecordStore.openRecordStore("GA", true);
			// Record 1 is updated, or created if it does not exist yet. The store is closed even
			// when that fails.
			try { r.setRecord(1, record(), 0, record().length); }
			catch (InvalidRecordIDException e) { r.addRecord(record(), 0, record().length); }
            finally { r.closeRecordStore(); }
		}
        catch (Exception e) {}
	}

	/** Loads the record store record 1, initializes it if invalid. */
	private void loadRecord()
	{
        try
		{
            RecordStore r = RecordStore.openRecordStore("GA", true);
			try
			{
				boolean init = true;
				// An existing store gives record 1. A first byte other than 'G' resets bytes 1 to
				// 7 and keeps the language byte, and the fixed record is written back: added to a
				// new store, replaced in an old one.
				if (r.getNumRecords() > 0)
				{
					galaga.setRecord(r.getRecord(1));
					init = false;
				}

				if (record()[0] != (byte)'G')
				{
					record()[0] = (byte)'G';

					record()[1] = 0;
					record()[2] = 0;
					record()[3] = 0;
					record()[4] = 0;
					record()[5] = 0;
					record()[6] = 0;
					record()[7] = 0;

					if (init) r.addRecord(record(), 0, record().length);
					else r.setRecord(1, record(), 0, record().length);
				}
			}
			finally { r.closeRecordStore(); }
        }
        catch (RecordStoreException e) {}
	}

	/** Displays an error. */
	private void showError(int errcode)
	{
		// The first error wins, and all softkeys go blank.
		if(vars[5] != 0) return;

		setMenu(0, 0);
        vars[5] = errcode;
	}
	}
}
