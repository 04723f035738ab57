/*
 * Robolectric launch runner with a single test method that walks the app's launcher screens and
 * prints the rows of each screen's list as text. Between building each screen and reading it, it
 * runs the services the screen started and idles the looper.
 */
package rabbit.wallpapers.queruhd;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start (README): starts each launcher activity from its launcher intent under
 * Robolectric, with the stand-in feed server up, does the host's part and prints what each screen
 * shows. Not one of the tests: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        FeedServer server = Host.startFeedServer();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // Each launcher activity in this package is built from a copy of the launcher intent,
            // made explicit with its class name.
            for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launcher, 0)) {
                Intent intent = new Intent(launcher).setClassName(info.activityInfo.packageName, info.activityInfo.name);
                Activity activity = Robolectric.buildActivity(
                        Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
                // Runs any services the screen started, such as the feed fetch, before its list is
                // read.
                Host.runStartedServices();
                // Each launcher screen is assumed to hold its list under R.id.recycler.
                RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
                // Waits for the first row's image to load; the result is ignored, so after ten
                // seconds the screen is printed in whatever state it has reached.
                Host.idleUntil(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0
                        && describe(list.getChildAt(0)).indexOf("loading") < 0);
                System.out.println("== " + info.activityInfo.name + ": " + activity.getTitle());
                for (int i = 0; i < list.getChildCount(); i++) {
                    System.out.println("  " + (i + 1) + ". " + describe(list.getChildAt(i)));
                }
            }
        } finally {
            // Stops the server and clears the proxy properties even when a screen fails.
            Host.stopFeedServer(server);
        }
    }

    /**
     * Flattens a row's visible content into one line with " | " between its parts.
     */
    private static String describe(View view) {
        List<String> parts = new ArrayList<>();
        collect(view, parts);
        return String.join(" | ", parts);
    }

    /**
     * Hidden views are skipped together with their children. A non-empty TextView adds its text,
     * an ImageView adds "image loading" or its intrinsic width, and other groups are searched
     * child by child; empty TextViews add nothing.
     */
    private static void collect(View view, List<String> parts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            parts.add(((TextView) view).getText().toString());
        } else if (view instanceof ImageView) {
            parts.add(((ImageView) view).getDrawable() == null ? "image loading"
                    : "image " + ((ImageView) view).getDrawable().getIntrinsicWidth() + "px");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), parts);
            }
        }
    }
}
