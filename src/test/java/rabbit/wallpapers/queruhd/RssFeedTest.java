/*
 * Robolectric tests for the feed list screen, Rss78774, against the local feed server that the
 * rule starts and reaches through the HTTP proxy properties. openFeed builds the screen, runs the
 * fetch service it started with Host.runStartedServices, and waits until the cards are bound and
 * the refresh spinner has collapsed. refresh goes through the same cycle and uses the channel's
 * last_update column as the sign that a fetch has ended. Tests change the server's items first and
 * then check the list, the stored entries and the intents that taps and long presses start.
 */
package rabbit.wallpapers.queruhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class RssFeedTest {

    /**
     * The URL the fetch service must be started with; requests to its host go through the proxy to
     * the local server.
     */
    static final String FEED_URL = "http://feed.rabbit-wallpapers.example/rss.xml";
    /**
     * Link of the feed's first item; shares and in-app loads are checked against it.
     */
    static final String POST_1 = "http://feed.rabbit-wallpapers.example/posts/1";
    @Rule
    public final Host.FeedServerRule feedServer = new Host.FeedServerRule();

    /**
     * The server's feed holds three items unless a test adds more.
     */
    static Rss78774 openFeed() throws Exception {
        return openFeed(3);
    }

    /** Opens the feed screen and runs the fetch it starts, until it lists that many cards. */
    static Rss78774 openFeed(int cards) throws Exception {
        // The screen only starts the fetch service; Robolectric runs it only when
        // runStartedServices is called.
        Rss78774 feed = Robolectric.buildActivity(Rss78774.class).setup().get();
        Host.runStartedServices();
        // A collapsed refresh action view marks the fetch as finished, not just the item count.
        assertTrue(Host.idleUntil(() -> list(feed).getAdapter().getItemCount() == cards && list(feed).getChildCount() > 0
                && !refreshItem(feed).isActionViewExpanded()));
        return feed;
    }

    static RecyclerView list(Rss78774 feed) {
        return feed.findViewById(R.id.recycler);
    }

    private static MenuItem refreshItem(Rss78774 feed) {
        return ((Toolbar) feed.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);
    }

    private static String title(Rss78774 feed, int position) {
        return ((TextView) list(feed).getChildAt(position).findViewById(R.id.title)).getText().toString();
    }

    /** Asks for a refresh and runs the fetch, until the list screen has handled its end. */
    private static void refresh(Rss78774 feed) throws Exception {
        // The action view expands while the fetch runs, and the channel's last_update is blanked
        // until the fetch ends.
        assertTrue(((Toolbar) feed.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.refresh, 0));
        assertTrue(refreshItem(feed).isActionViewExpanded());
        assertEquals("", lastUpdate(feed));
        Host.runStartedServices();
        // A non-empty last_update shows that the fetch has ended, whether it succeeded or failed,
        // and the spinner must have collapsed by then.
        assertTrue(Host.idleUntil(() -> !lastUpdate(feed).isEmpty()));
        assertFalse(refreshItem(feed).isActionViewExpanded());
    }

    /**
     * Reads last_update from the first channel row.
     */
    private static String lastUpdate(Rss78774 feed) {
        try (Cursor channel = feed.getContentResolver().query(FeedContract.ChannelsColumns.CONTENT_URI,
                new String[]{"last_update"}, null, null, null)) {
            channel.moveToFirst();
            return channel.getString(0);
        }
    }

    @Test
    public void openingFetchesTheFeedOnceAndListsItsItems() throws Exception {
        Rss78774 feed = openFeed();
        assertEquals("News", feed.getTitle().toString());
        assertEquals("Spring wallpapers are here", title(feed, 0));
        assertEquals("Summary of post 1.",
                ((TextView) list(feed).getChildAt(0).findViewById(R.id.summary)).getText().toString());
        assertTrue(((TextView) list(feed).getChildAt(0).findViewById(R.id.date)).getText().toString().contains("2026"));
        // The fetch time is also kept in shared preferences under the channel id "1".
        assertNotNull(feed.getSharedPreferences("rabbit.wallpapers.queruhd.RssRefreshDates", 0).getString("1", null));

        // A second open right after the fetch starts no new service, because the data is still
        // fresh.
        Robolectric.buildActivity(Rss78774.class).setup();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // Moving the channel's stored update time six minutes back, in UTC and in the "yyyy-MM-dd
        // HH:mm:ss" form, makes the next open start a fetch of the feed URL.
        ContentValues stale = new ContentValues();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        stale.put("last_update", format.format(new Date(System.currentTimeMillis() - 6 * 60 * 1000)));
        feed.getContentResolver().update(FeedContract.ChannelsColumns.CONTENT_URI, stale, null, null);
        Robolectric.buildActivity(Rss78774.class).setup();
        Intent fetch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FEED_URL, fetch.getStringExtra("URL"));
    }

    @Test
    public void refreshFetchesAgainAndShowsWhatChanged() throws Exception {
        Rss78774 feed = openFeed();
        // Renames item 0 on the server only; the list changes only after a refresh.
        feedServer.server.setTitle(0, "Spring wallpapers, updated");
        refresh(feed);
        assertTrue(Host.idleUntil(() -> title(feed, 0).equals("Spring wallpapers, updated")));
        assertEquals(3, list(feed).getAdapter().getItemCount());
    }

    @Test
    public void aFeedThatCannotBeFetchedEndsTheRefreshAndKeepsTheList() throws Exception {
        Rss78774 feed = openFeed();
        // With the server down the fetch fails, yet refresh still sees the spinner collapse and a
        // last_update written.
        feedServer.server.stop();
        refresh(feed);
        assertEquals(3, list(feed).getAdapter().getItemCount());
        assertEquals("Spring wallpapers are here", title(feed, 0));
        // A failed fetch leaves refresh usable, and the next click starts the service again.
        assertTrue(shadowOf(feed).clickMenuItem(R.id.refresh));
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void tapOpensTheEntryInTheDetailPager() throws Exception {
        Rss78774 feed = openFeed();
        list(feed).getChildAt(1).performClick();
        Intent detail = shadowOf(feed).getNextStartedActivity();
        assertEquals(RSSClassicContentActivity.class.getName(), detail.getComponent().getClassName());
        // Card 1 opens at pager position 1 of channel 1 with the list's title and theme; links
        // stay outside the app by default, and an up intent leads back to the list.
        assertEquals(1, detail.getIntExtra("POSITION", -1));
        assertEquals(1L, detail.getLongExtra("CHANNELID", -1));
        assertEquals("News", detail.getStringExtra("FEED_LIST_ACTIVITY_TITLE"));
        assertFalse(detail.getBooleanExtra("OPEN_LINK_IN_APP", true));
        assertEquals(R.style.ActivityTheme_Rss78774, detail.getIntExtra("ThemeResourceId", 0));
        Intent up = detail.getParcelableExtra("UP_INTENT");
        assertEquals(Rss78774.class.getName(), up.getComponent().getClassName());
    }

    @Test
    public void longPressSharesTheEntrysTitleAndLink() throws Exception {
        Rss78774 feed = openFeed();
        // A long press opens a chooser wrapping ACTION_SEND with "title: link".
        assertTrue(list(feed).getChildAt(0).performLongClick());
        Intent send = shadowOf(feed).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Spring wallpapers are here: " + POST_1, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void itemsWithoutTitleOrLinkAreListedOnceAndStillOpenAndShare() throws Exception {
        // addFirst puts an item in front, so the second call ends up at position 0: first the item
        // with neither title nor link, then the one with only a title.
        feedServer.server.addFirst("<item><title>No link here</title><description>Plain words.</description></item>");
        feedServer.server.addFirst("<item><description><![CDATA[<img src=\"/images/9.png\"/> Look at this burrow.]]>"
                + "</description></item>");
        // Three server items plus the two added give five cards.
        Rss78774 feed = openFeed(5);
        refresh(feed);
        try (Cursor entries = feed.getContentResolver().query(FeedContract.EntriesColumns.CONTENT_URI, null, null, null, null)) {
            // Refetching the same items adds no rows, even for items with no link.
            assertEquals(5, entries.getCount());
        }
        assertEquals("", title(feed, 0));
        // The summary keeps the description's text and drops its image tag.
        assertEquals("Look at this burrow.",
                ((TextView) list(feed).getChildAt(0).findViewById(R.id.summary)).getText().toString());
        assertEquals("No link here", title(feed, 1));

        assertTrue(list(feed).getChildAt(0).performLongClick());
        Intent send = shadowOf(feed).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // With neither title nor link, the shared text is empty.
        assertEquals("", send.getStringExtra(Intent.EXTRA_TEXT));
        RSSClassicContentActivity detail = RssDetailTest.openEntry(feed, 0, true);
        // An entry with no link offers no refresh even when links open in the app.
        assertNull(((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh));
        assertTrue(RssDetailTest.text(RssDetailTest.page(detail), R.id.title).isEmpty());
    }

    @Test
    public void aRefreshListsTheItemsInTheFeedsOrderInTheListAndThePager() throws Exception {
        Rss78774 feed = openFeed();
        // The new item's link is POST_1 with "0" appended, so it is a separate entry from post 1.
        feedServer.server.addFirst("<item><title>Fresh from the burrow</title><link>" + POST_1 + "0</link></item>");
        refresh(feed);
        assertTrue(Host.idleUntil(() -> title(feed, 0).equals("Fresh from the burrow")));
        assertEquals("Spring wallpapers are here", title(feed, 1));
        // The pager lists entries in the same order as the list, so position 0 opens the new item.
        RSSClassicContentActivity detail = RssDetailTest.openEntry(feed, 0, false);
        assertEquals("Fresh from the burrow", RssDetailTest.text(RssDetailTest.page(detail), R.id.title));
    }
}
