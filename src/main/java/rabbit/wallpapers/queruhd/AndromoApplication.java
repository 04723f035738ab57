package rabbit.wallpapers.queruhd;

import android.app.Application;

/**
 * The application: keeps the instance for code without a context at hand and sets up the
 * interstitial helper that screen starts go through.
 */
public class AndromoApplication extends Application {

    private static AndromoApplication instance;
    private InterstitialHelperBase interstitialHelper;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        interstitialHelper = new InterstitialHelper(this);
    }

    public InterstitialHelperBase getInterstitialHelper() {
        return interstitialHelper;
    }
}
