/*
 * Gives a feed screen its title from the label declared for that activity in the manifest, and
 * gives the theme's primary colour.
 */
package rabbit.wallpapers.queruhd;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public final class FeedUtils {

    private FeedUtils() {
    }

    /**
     * The feed's title is the label of the screen that shows it; -1 when it has none.
     */
    public static int getFeedTitleId(Activity activity) {
        try {
            int labelRes = activity.getPackageManager()
                    .getActivityInfo(activity.getComponentName(), 0).labelRes;
            // 0 means the activity declares no label resource. It becomes -1, so getFeedTitle,
            // which resolves only ids above 0, returns "".
            return labelRes != 0 ? labelRes : -1;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static String getFeedTitle(Context context, int titleId) {
        return titleId > 0 ? context.getString(titleId) : "";
    }

    public static int getThemeColor(Context context) {
        return ThemeUtils.resolveColor(context, R.attr.colorPrimary);
    }
}
