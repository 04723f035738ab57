package rabbit.wallpapers.queruhd;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts screens through the interstitial helper, whose ad state decides when the start runs.
 */
public final class ActivityNavigator {

    private ActivityNavigator() {
    }

    public static void navigate(final Activity activity, final Intent intent) {
        AndromoApplication.getInstance().getInterstitialHelper().show(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }
}
