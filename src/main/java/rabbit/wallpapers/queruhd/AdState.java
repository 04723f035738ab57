package rabbit.wallpapers.queruhd;

/**
 * When a screen start continues around an interstitial ad (see InterstitialHelperBase).
 */
public final class AdState {
    public static final int IMMEDIATE = 0;
    public static final int AFTER_SHOW = 1;
    public static final int ON_DISMISS = 2;
    public static final int ALWAYS = 3;

    private AdState() {
    }
}
