import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Packs data/tables.txt into src/main/resources/galaga_nosound.dat, in the format that
 * galaga.loadResources() unpacks: a 16-bit table count, then each table as its 16-bit row and
 * column counts, one bit width a column and the values packed most significant bit first, each
 * table starting on a byte boundary. A column with a negative value is 32 bits wide.
 * Run from the project root: java data/Pack.java
 */
public class Pack
{
	public static void main(String[] args) throws Exception
	{
		List<String> names = new ArrayList<>();
		List<List<long[]>> tables = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get("data/tables.txt")))
		{
			// Strips a # comment to the end of the line before trimming, so a line holding only a
			// comment is skipped as empty.
			line = line.replaceAll("#.*", "").trim();
			if (line.isEmpty()) continue;
			if (line.startsWith("table "))
			{
				// "table " is 6 characters long, and the rest of the line is the table's name,
				// which picks a generated table below.
				names.add(line.substring(6).trim());
				tables.add(new ArrayList<>());
				continue;
			}
			String[] fields = line.split("\\s+");
			long[] row = new long[fields.length];
			for (int i = 0; i < row.length; i++) row[i] = Long.parseLong(fields[i]);
			// A value line before any table line has no table to go to and throws here.
			tables.get(tables.size() - 1).add(row);
		}

		Bits out = new Bits();
		out.write(tables.size(), 16);
		for (int t = 0; t < tables.size(); t++)
		{
			List<long[]> rows = tables.get(t);
			// For these names the rows read from the file are replaced, or for curve extended by a
			// heading. Other tables keep the file's rows.
			switch (names.get(t))
			{
				case "glyphs": rows = glyphs(); break;
				case "paths": rows = paths(); break;
				case "angles": rows = angles(); break;
				case "curve": rows = headings(rows); break;
			}

			// A table needs at least one row. Its first row sets the column count, and every row
			// must have that many values.
			int columns = rows.get(0).length;
			int[] width = new int[columns];
			for (int c = 0; c < columns; c++)
			{
				// Starting at 1 gives an all-zero column a width of 1 bit. A maximum of 5 gives 64
				// - 61 = 3 bits, and a maximum of 8 gives 4 bits.
				long max = 1;
				// Once a negative value is seen the column stays at Long.MAX_VALUE, since Math.max
				// cannot lower it. Such a column is written as the low 32 bits of each long.
				for (long[] row : rows) max = (row[c] < 0) ? Long.MAX_VALUE : Math.max(max, row[c]);
				width[c] = (max == Long.MAX_VALUE) ? 32 : 64 - Long.numberOfLeadingZeros(max);
			}

			// Row and column counts above 65535 would lose their high bits.
			out.write(rows.size(), 16);
			out.write(columns, 16);
			for (int w : width) out.write(w, 8);
			for (long[] row : rows)
				for (int c = 0; c < columns; c++) out.write(row[c], width[c]);
			// Pads with zero bits so that the next table starts on a byte boundary.
			out.align();
		}

		byte[] data = out.bytes.toByteArray();
		// loadResources() reads into a 17842-byte buffer and reads up to 4 bytes past the last one.
		if (data.length > 17842 - 4) throw new IllegalStateException("too large: " + data.length);
		Files.write(Paths.get("src/main/resources/galaga_nosound.dat"), data);
		System.out.println(tables.size() + " tables, " + data.length + " bytes");
	}

	/** Glyph cells: a block of 25 a type, row r at x = 11 * (r % 25), y = 11 * (r / 25), in image 2. */
	static List<long[]> glyphs()
	{
		List<long[]> rows = new ArrayList<>();
		// Steps of 11 px: r = 30 gives x = 55, y = 11.
		for (int r = 0; r < 304; r++) rows.add(new long[] {2, 11 * (r % 25), 11 * (r / 25)});
		return rows;
	}

	/**
	 * Formation slots of the objects 0..63 in a grid of 10 columns, 12 px apart, in play-field pixels
	 * (156 wide): bosses 0..3 in columns 3..6 of row 0, 4..19 in columns 1..8 of rows 1 and 2,
	 * 20..39 in rows 3 and 4, the captured fighters 40..43 above their bosses, the rest at the top.
	 * The spread slots are 14 px apart around the centre and 15 px between rows.
	 */
	static List<long[]> paths()
	{
		List<long[]> rows = new ArrayList<>();
		for (int i = 0; i < 64; i++)
		{
			int row, col;
			if (i < 4) { row = 0; col = 3 + i; }
			else if (i < 20) { row = 1 + (i - 4) / 8; col = 1 + (i - 4) % 8; }
			else if (i < 40) { row = 3 + (i - 20) / 10; col = (i - 20) % 10; }
			else if (i < 44) { row = -1; col = 3 + i - 40; }
			else { row = -2; col = 4 + i % 2; }

			// Columns 0..4 get 0 and columns 5..9 get 1. For col 3, row 0 the row is 0, 55, 36, 73
			// - 21 = 52, 36. Rows -1 and -2 still give non-negative values, so no column here
			// becomes 32 bits wide.
			rows.add(new long[] {col < 5 ? 0 : 1, 19 + 12 * col, 36 + 12 * row,
				73 + Math.round((col - 4.5) * 14), 36 + 15 * row});
		}
		return rows;
	}

	/**
	 * Unit headings: heading h points (h - 1) * 15 degrees anticlockwise from up (1 up, 7 left,
	 * 13 down, 19 right); x and y times 10000 and abs(x / y) times 10000, large where y is 0.
	 */
	static List<long[]> angles()
	{
		List<long[]> rows = new ArrayList<>();
		// Row 0 is all zero, so row h holds heading h.
		rows.add(new long[] {0, 0, 0});
		for (int h = 1; h <= 24; h++)
		{
			double a = Math.toRadians((h - 1) * 15);
			// Up is y = -10000. h = 7 (90 degrees) gives x = -10000, y = 0.
			long x = Math.round(-Math.sin(a) * 10000), y = Math.round(-Math.cos(a) * 10000);
			// Negative x and y make these two columns 32 bits wide.
			rows.add(new long[] {x, y, (y == 0) ? 99999999 : Math.round(Math.abs(Math.tan(a)) * 10000)});
		}
		return rows;
	}

	/** Adds to each control point of a curve the heading of the curve there. */
	static List<long[]> headings(List<long[]> points)
	{
		List<long[]> rows = new ArrayList<>();
		for (int i = 0; i < points.size(); i++)
		{
			// The first and last points use themselves as one end, so their heading comes from a
			// one-sided difference.
			long[] from = points.get(Math.max(0, i - 1)), to = points.get(Math.min(points.size() - 1, i + 1));
			double degrees = Math.toDegrees(Math.atan2(-(to[0] - from[0]), -(to[1] - from[1])));
			// Rounds to the nearest 15-degree step, and floorMod maps negative steps into 0..23. A
			// move of x by -1 gives atan2(1, 0) = 90 degrees, step 6, heading 7 (left).
			long heading = Math.floorMod(Math.round(degrees / 15), 24) + 1;
			rows.add(new long[] {points.get(i)[0], points.get(i)[1], heading});
		}
		return rows;
	}

	/** Writes values most significant bit first. */
	static class Bits
	{
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int current, used;

		void write(long value, int width)
		{
			for (int bit = width - 1; bit >= 0; bit--)
			{
				current = (current << 1) | (int)((value >>> bit) & 1);
				// A final partial byte is written only by align().
				if (++used == 8) { bytes.write(current); current = 0; used = 0; }
			}
		}

		void align()
		{
			while (used != 0) write(0, 1);
		}
	}
}
