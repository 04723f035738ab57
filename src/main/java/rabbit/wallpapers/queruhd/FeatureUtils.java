package rabbit.wallpapers.queruhd;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class FeatureUtils {

    private FeatureUtils() {
    }

    /**
     * Opens the link in the app that views it; throws ActivityNotFoundException when there is none.
     */
    public static void openLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
