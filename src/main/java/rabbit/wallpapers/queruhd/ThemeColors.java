package rabbit.wallpapers.queruhd;

/**
 * Colours the app sets over its themes; 0 is none.
 */
public final class ThemeColors {

    public static int accentColor = 0;

    private ThemeColors() {
    }
}
