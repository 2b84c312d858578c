package listeners;

/**
 * Told by RamJiService when a track has played to its end.
 */
public interface PlaybackListener {

    void onPlaybackStopped();
}
