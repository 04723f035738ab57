package rabbit.wallpapers.queruhd;

/**
 * States the audio service reports.
 */
public final class AudioPlayback {

    public enum PlaybackState {
        Playing, Paused, Stopped
    }

    private AudioPlayback() {
    }
}
