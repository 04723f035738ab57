/*
 * Base for interstitial ad helpers. Subclasses report load state and do the showing, while show,
 * onAdDismissed and onAdShowFailed compare getState against AdState constants to decide when the
 * caller's onDismiss action runs. The action sits in pendingAction and is cleared after one run,
 * so whichever path reaches it first consumes it. Static audio fields are kept here and updated by
 * a receiver.
 */
package rabbit.wallpapers.queruhd;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public abstract class InterstitialHelperBase {

    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {

            // Acts only on the expected action. When the playback state extra reads Paused while
            // audioPausedPending is set, it stores the parceled audio item and clears the flag.
            if (intent != null && "".equals(intent.getAction())) {
                String s = intent.getStringExtra("");
                switch (AudioPlayback.PlaybackState.valueOf(s)) {
                    case Paused:
                        if (InterstitialHelperBase.audioPausedPending) {
                            InterstitialHelperBase.currentAudioItem = intent.getParcelableExtra("");
                            InterstitialHelperBase.audioPausedPending = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    static AudioItem currentAudioItem;
    static boolean audioPausedPending;
    static Context appContext;
    static LocalBroadcastManager broadcastManager;
    static AudioServiceReceiver audioServiceReceiver;
    boolean adsEnabled = true;

    private Runnable pendingAction;

    /**
     * Runs the stored action at most once and then clears it, so later calls do nothing.
     */
    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    protected abstract boolean isLoaded();

    protected abstract int getState();

    protected abstract boolean isFailed();

    protected abstract boolean canShow();

    protected abstract void requestLoad();

    protected abstract boolean tryShow(Activity parentActivity);

    public String getDefaultKey() {
        return "developer_forgot_about_this_one";
    }

    public final boolean show(Runnable onDismiss) {

        pendingAction = onDismiss;

        // With IMMEDIATE, the action runs before canShow is even checked, which makes the later
        // run below a no-op.
        if (getState() == AdState.IMMEDIATE) {
            runPendingAction();
            AdBanner.refresh();
        }

        boolean result = canShow();

        // When no ad can be shown, the caller's action runs at once. With AFTER_SHOW it runs right
        // after the show check instead of waiting for dismissal.
        if (!result || getState() == AdState.AFTER_SHOW) {
            runPendingAction();
            AdBanner.refresh();
        }

        return result;
    }

    protected final void onAdDismissed() {

        // ON_DISMISS and ALWAYS run the action on dismissal; the banner is refreshed in every
        // case.
        if (getState() == AdState.ON_DISMISS || getState() == AdState.ALWAYS) {
            runPendingAction();
        }

        AdBanner.refresh();
    }

    protected final void onAdShowFailed() {

        // Only ALWAYS runs the action after a failed show. Under ON_DISMISS the action stays
        // pending.
        if (getState() == AdState.ALWAYS) {
            runPendingAction();
        }

        AdBanner.refresh();
    }
}
