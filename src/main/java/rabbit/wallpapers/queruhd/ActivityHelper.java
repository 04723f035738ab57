package rabbit.wallpapers.queruhd;

import android.app.Activity;

/**
 * Finds a screen's parent in the class names it lists (top screen first).
 */
public final class ActivityHelper {

    /**
     * @param navigationStyle the app's navigation style; parents are reached the same way in each
     */
    public boolean isParentReachable(Activity activity, String navigationStyle) {
        return getParentClassName(activity) != null;
    }

    /**
     * The listed screen just above this one, or null for the top screen.
     */
    static String getParentClassName(Activity activity) {
        if (!(activity instanceof AndromoActivity)) {
            return null;
        }
        String parent = null;
        for (String name : ((AndromoActivity) activity).getParentClassNamesArray()) {
            if (name.equals(activity.getClass().getName())) {
                break;
            }
            parent = name;
        }
        return parent;
    }
}
