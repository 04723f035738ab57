/*
 * Robolectric tests covering three areas: when an interstitial runs its continuation, how the
 * audio receiver updates static state, and up navigation from a detail screen. The audio test
 * writes static fields of InterstitialHelperBase, so it sets each flag itself before every
 * broadcast.
 */
package rabbit.wallpapers.queruhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrameTest {

    /** An interstitial whose state and readiness the test sets; it logs when it is asked to show. */
    private static final class ScriptedInterstitial extends InterstitialHelperBase {
        /**
         * Records calls in order: "show" each time canShow is asked, and "run" each time the
         * continuation executes.
         */
        final List<String> log = new ArrayList<>();
        final int state;
        final boolean ready;

        ScriptedInterstitial(int state, boolean ready) {
            this.state = state;
            this.ready = ready;
        }

        @Override protected boolean isLoaded() { return ready; }
        @Override protected int getState() { return state; }
        @Override protected boolean isFailed() { return false; }
        @Override protected boolean canShow() { log.add("show"); return ready; }
        @Override protected void requestLoad() { }
        @Override protected boolean tryShow(Activity parentActivity) { return ready; }

        ScriptedInterstitial showing() {
            show(() -> log.add("run"));
            return this;
        }
    }

    @Test
    public void interstitialRunsTheContinuationOnceWhenItsStateSays() {
        // IMMEDIATE runs the continuation before canShow is consulted, while AFTER_SHOW runs it
        // just after.
        assertEquals(Arrays.asList("run", "show"), new ScriptedInterstitial(AdState.IMMEDIATE, true).showing().log);
        assertEquals(Arrays.asList("show", "run"), new ScriptedInterstitial(AdState.AFTER_SHOW, true).showing().log);

        ScriptedInterstitial onDismiss = new ScriptedInterstitial(AdState.ON_DISMISS, true).showing();
        // With ON_DISMISS, a failed show does not run the continuation. The first dismissal runs
        // it, and the second adds nothing.
        onDismiss.onAdShowFailed();
        assertEquals(Arrays.asList("show"), onDismiss.log);
        onDismiss.onAdDismissed();
        onDismiss.onAdDismissed();
        assertEquals(Arrays.asList("show", "run"), onDismiss.log);

        ScriptedInterstitial always = new ScriptedInterstitial(AdState.ALWAYS, true).showing();
        // With ALWAYS, the failure already ran the continuation, so the later dismissal must not
        // run it again.
        always.onAdShowFailed();
        always.onAdDismissed();
        assertEquals(Arrays.asList("show", "run"), always.log);

        // An ad that is not ready runs the continuation straight after the show check, even under
        // ON_DISMISS.
        assertEquals(Arrays.asList("show", "run"), new ScriptedInterstitial(AdState.ON_DISMISS, false).showing().log);
    }

    @Test
    public void audioReceiverRecordsThePausedItemOnlyWhileAPauseIsAwaited() {
        RuntimeEnvironment.getApplication(); // the application registers the receiver
        AudioItem earlier = new AudioItem("http://audio.example/earlier.mp3");
        InterstitialHelperBase.currentAudioItem = earlier;
        // With no pause awaited, a Paused broadcast must leave the current item untouched.
        InterstitialHelperBase.audioPausedPending = false;
        Intent paused = new Intent("").putExtra("", AudioPlayback.PlaybackState.Paused.name());
        InterstitialHelperBase.broadcastManager.sendBroadcastSync(paused);
        assertSame(earlier, InterstitialHelperBase.currentAudioItem);

        InterstitialHelperBase.audioPausedPending = true;
        // A Playing broadcast leaves the awaited pause pending; only Paused clears it.
        InterstitialHelperBase.broadcastManager.sendBroadcastSync(
                new Intent("").putExtra("", AudioPlayback.PlaybackState.Playing.name()));
        assertTrue(InterstitialHelperBase.audioPausedPending);
        InterstitialHelperBase.broadcastManager.sendBroadcastSync(paused);
        assertFalse(InterstitialHelperBase.audioPausedPending);
        // the item is read from the broadcast's (hidden) item extra, which this one does not carry
        assertNull(InterstitialHelperBase.currentAudioItem);
    }

    @Test
    public void upFromADetailScreenReturnsToItsParent() {
        Gallery97588 grid = Robolectric.buildActivity(Gallery97588.class).setup().get();
        // The top-level grid shows no home-as-up, so its flag bit is 0.
        assertEquals(0, grid.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        Gallery97588_Content viewer = Robolectric.buildActivity(Gallery97588_Content.class).setup().get();
        assertTrue((viewer.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The click is reported as handled only if the viewer consumes home. It must then start
        // its parent with CLEAR_TOP and finish itself.
        assertTrue(shadowOf(viewer).clickMenuItem(android.R.id.home));
        Intent up = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Gallery97588.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(viewer.isFinishing());
    }
}
