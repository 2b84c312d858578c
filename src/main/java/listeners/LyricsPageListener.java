package listeners;

/**
 * Told by RamJiService when playback pauses, also on audio-focus loss.
 */
public interface LyricsPageListener {

    void onPlaybackPaused();
}
