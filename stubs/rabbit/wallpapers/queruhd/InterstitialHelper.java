/*
 * Stand-in for the ad service's interstitials, which are not rebuilt: ads are off, no ad is ever
 * ready, so show() runs its continuation at once. It registers the audio service receiver as the
 * real helper does.
 */
package rabbit.wallpapers.queruhd;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public final class InterstitialHelper extends InterstitialHelperBase {

    public InterstitialHelper(Context context) {
        adsEnabled = false;
        appContext = context.getApplicationContext();
        broadcastManager = LocalBroadcastManager.getInstance(appContext);
        audioServiceReceiver = new AudioServiceReceiver();
        broadcastManager.registerReceiver(audioServiceReceiver, new IntentFilter(""));
    }

    @Override
    protected boolean isLoaded() {
        return false;
    }

    @Override
    protected int getState() {
        return AdState.ON_DISMISS;
    }

    @Override
    protected boolean isFailed() {
        return false;
    }

    @Override
    protected boolean canShow() {
        return false;
    }

    @Override
    protected void requestLoad() {
    }

    @Override
    protected boolean tryShow(Activity parentActivity) {
        return false;
    }
}
