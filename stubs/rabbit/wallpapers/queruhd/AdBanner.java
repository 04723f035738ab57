/*
 * Stand-in for the ad service's banners, which are not rebuilt: ads are off, so the ad
 * container is left empty.
 */
package rabbit.wallpapers.queruhd;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdBanner {

    private AdBanner() {
    }

    public static void refresh() {
    }

    public static void loadAd(Activity activity, LinearLayout container) {
    }

    public static void load(Activity activity, LinearLayout container, AdSettings.Mode mode) {
    }
}
