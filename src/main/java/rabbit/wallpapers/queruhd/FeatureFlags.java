package rabbit.wallpapers.queruhd;

/**
 * Features this build turns off.
 */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    public static boolean isWallpaperDisabled() {
        return false;
    }
}
