/*
 * Stand-in for the ad service's settings, which are not rebuilt.
 */
package rabbit.wallpapers.queruhd;

public final class AdSettings {

    public enum Mode {
        DEFAULT
    }

    public static final Mode contentAdConfig = Mode.DEFAULT;

    private AdSettings() {
    }
}
