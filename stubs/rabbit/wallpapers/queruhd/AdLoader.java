/*
 * Stand-in for the ad service's content ads, which are not rebuilt: ads are off, so the ad
 * container is left empty.
 */
package rabbit.wallpapers.queruhd;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdLoader {

    private AdLoader() {
    }

    public static void loadContentAd(Activity activity, LinearLayout container) {
    }

    public static void loadContentAd(Activity activity, LinearLayout container, AdSettings.Mode mode,
                                     boolean suppressAdMob) {
    }
}
