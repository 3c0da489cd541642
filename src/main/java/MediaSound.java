import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The sound control on MIDP 2.0 media: one player for each track. A track that the device cannot
 * play stays silent.
 */
public class MediaSound implements Sound
{
	/** The loading bar's share of all tracks together, in percent. */
	private static final int LOAD_PERCENT = 20;

	/** Sound on. */
	private boolean on;

	/** Tracks repeat until stopped. */
	private final boolean loop;

	private String[] names;
	private String[] types;
	private int[] priority;

	/** Track numbers in load order, and how many of them are loaded. */
	private int[] queue;
	private int loaded;

	private Player[] players;

	/** The track that plays last, and the track paused by pause(), -1 for none. */
	private int playing = -1;
	private int paused = -1;

	public MediaSound(boolean on, boolean loop)
	{
		this.on = on;
		this.loop = loop;
	}

	public void setTracks(String[] names, int[] loadOrder, int[] priority, String[] types)
	{
		this.names = names;
		this.types = types;
		this.priority = priority;
		this.players = new Player[names.length];

		// Insertion sort by load order keeps equal orders in track order.
		int count = 0;
		queue = new int[names.length];
		for (int track = 0; track < names.length; track++)
		{
			// A left-out track gets no player, so play() ignores it.
			if (loadOrder[track] == -2) continue;

			int pos = count++;
			// The strict > stops at an equal order, so equal orders keep track order.
			for (; pos > 0 && loadOrder[queue[pos - 1]] > loadOrder[track]; pos--)
				queue[pos] = queue[pos - 1];
			queue[pos] = track;
		}

		// Trims the queue to the tracks that are kept.
		int[] tracks = new int[count];
		System.arraycopy(queue, 0, tracks, 0, count);
		queue = tracks;
	}

	public int loadNext()
	{
		if (queue == null || loaded >= queue.length) return 0;

		load(queue[loaded++]);
		// A difference of cumulative shares, so the parts add up to exactly LOAD_PERCENT. With 3
		// tracks they are 6, 7 and 7.
		return (LOAD_PERCENT * loaded) / queue.length - (LOAD_PERCENT * (loaded - 1)) / queue.length;
	}

	/** Creates the player of a track, null where the device cannot play it. */
	private void load(int track)
	{
		// Cleared first, so a failed load leaves null rather than an earlier player.
		players[track] = null;
		try
		{
			Player player = Manager.createPlayer(getClass().getResourceAsStream("/" + names[track]),
				(types == null) ? "audio/midi" : types[track]);
			player.realize();
			player.prefetch();
			players[track] = player;
		}
		catch (Exception ex) {}
	}

	public int getMaxPlayers()
	{
		// Two players only when the host reports mixing support.
		return "true".equals(System.getProperty("supports.mixing")) ? 2 : 1;
	}

	public void play(int track, boolean restart)
	{
		if (!on || players == null || players[track] == null) return;

		// A started track of higher priority is not cut off. Equal priority does cut in.
		if (playing >= 0 && playing != track && players[playing].getState() == Player.STARTED
			&& priority[playing] > priority[track])
			return;

		try
		{
			// The same track without restart keeps its position.
			if (playing != track || restart) stop();

			// Some hosts close a player at the end of its media; such a track is loaded again.
			if (players[track].getState() == Player.CLOSED) load(track);

			players[track].setLoopCount(loop ? -1 : 1);
			players[track].start();
			playing = track;
		}
		catch (Exception ex) {}
	}

	public void enable()
	{
		on = true;
	}

	public void disable()
	{
		on = false;
		stopAll();
	}

	public void pause()
	{
		paused = -1;
		// Cleared first, so resume() after a pause that stopped nothing starts nothing.
		if (playing < 0 || players[playing].getState() != Player.STARTED) return;

		try
		{
			players[playing].stop();
			paused = playing;
		}
		catch (Exception ex) {}
	}

	public void resume()
	{
		if (paused < 0 || !on) return;

		try { players[paused].start(); }
		catch (Exception ex) {}
		paused = -1;
	}

	public void stop()
	{
		if (playing >= 0) stop(players[playing]);
		playing = -1;
	}

	public void stopAll()
	{
		for (int track = 0; players != null && track < players.length; track++)
			stop(players[track]);
		playing = -1;
		paused = -1;
	}

	/** Stops a player and winds it back to its beginning. */
	private static void stop(Player player)
	{
		try
		{
			player.stop();
			// Rewinds, so the next start plays from the beginning.
			player.setMediaTime(0);
		}
		catch (Exception ex) {}
	}
}
