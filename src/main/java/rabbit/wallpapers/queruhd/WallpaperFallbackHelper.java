package rabbit.wallpapers.queruhd;

import android.app.Activity;
import android.content.Intent;

/**
 * Where no app takes a photo through the set-as chooser, the system's wallpaper picker is the
 * fallback.
 */
public final class WallpaperFallbackHelper {

    private WallpaperFallbackHelper() {
    }

    /**
     * Whether releases that can write the wallpaper directly go through the chooser all the same.
     */
    public static boolean isChooserForced() {
        return false;
    }

    public static boolean hasFallback() {
        AndromoApplication app = AndromoApplication.getInstance();
        return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(app.getPackageManager()) != null;
    }

    public static void applyFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
