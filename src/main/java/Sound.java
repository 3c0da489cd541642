/**
 * The sound control: loads the game's tracks and plays them by number.
 */
public interface Sound
{
	/**
	 * Takes the tracks: their resource names, their load order (-2 leaves a track out, the others
	 * load from the lowest order up) and their priorities. types holds the content type of each
	 * track, null for MIDI.
	 */
	void setTracks(String[] names, int[] loadOrder, int[] priority, String[] types);

	/** Loads the next track. Returns the percent of the loading bar that it adds, 0 once all are loaded. */
	int loadNext();

	/** Returns how many players can sound at once. */
	int getMaxPlayers();

	/**
	 * Plays a track while sound is on, unless a playing track has a higher priority. With restart
	 * a track that is playing starts again from its beginning.
	 */
	void play(int track, boolean restart);

	/** Turns sound on. */
	void enable();

	/** Turns sound off and stops what plays. */
	void disable();

	/** Pauses the track that plays. */
	void pause();

	/** Resumes the paused track. */
	void resume();

	/** Stops the track that plays. */
	void stop();

	/** Stops all tracks. */
	void stopAll();
}
