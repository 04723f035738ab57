/*
 * Robolectric tests for the feed's detail pager, RSSClassicContentActivity, opened from a card in
 * the feed list after a real fetch from the local feed server that the rule keeps up for each
 * test. The helpers are shared with RssFeedTest: openEntry taps a card and builds the pager from
 * the started intent, page finds the page on screen, and text reads a TextView. The tests cover
 * what a page shows, the content fallback, sharing, up navigation and the refresh item, which
 * depends on OPEN_LINK_IN_APP.
 */
package rabbit.wallpapers.queruhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.MatrixCursor;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RssDetailTest {

    /**
     * Starts the feed server and points the HTTP proxy properties at it before each test, then
     * stops it and clears them after.
     */
    @Rule
    public final Host.FeedServerRule feedServer = new Host.FeedServerRule();

    /**
     * Opens the feed with its default three cards and then the first card.
     */
    private static RSSClassicContentActivity openFirstEntry(boolean openLinkInApp) throws Exception {
        return openEntry(RssFeedTest.openFeed(), 0, openLinkInApp);
    }

    /** Taps the feed list's card and opens the detail pager from the intent the tap starts. */
    static RSSClassicContentActivity openEntry(Rss78774 feed, int card, boolean openLinkInApp) throws Exception {
        RssFeedTest.list(feed).getChildAt(card).performClick();
        // The extra is added to the intent that the tap started, so the test decides whether links
        // open inside the app.
        Intent intent = shadowOf(feed).getNextStartedActivity().putExtra("OPEN_LINK_IN_APP", openLinkInApp);
        RSSClassicContentActivity detail = Robolectric.buildActivity(RSSClassicContentActivity.class, intent).setup().get();
        // Waits until the pager has a page on screen.
        assertTrue(Host.idleUntil(() -> page(detail) != null));
        return detail;
    }

    /**
     * The page on screen is the fragment whose menu is visible, since the pager marks only its
     * current item that way; returns null when no page has a view yet.
     */
    static View page(RSSClassicContentActivity detail) {
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (fragment.getView() != null && fragment.isMenuVisible()) {
                return fragment.getView();
            }
        }
        return null;
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheTappedEntryAndSwipesToTheNext() throws Exception {
        RSSClassicContentActivity detail = openFirstEntry(false);
        assertEquals("News", detail.getTitle().toString());
        View page = page(detail);
        assertEquals("Spring wallpapers are here", text(page, R.id.title));
        // The date is shown relative to now.
        assertTrue(text(page, R.id.date).endsWith("ago"));
        ExtendedWebView web = page.findViewById(R.id.webview);
        // The web view is handed the entry's content HTML, not its link.
        assertEquals("<h1>Post 1</h1><p>The whole post 1.</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);

        detail.viewPager.setCurrentItem(1);
        // After the swipe the visible page changes, so the lookup is repeated until it shows the
        // second entry's title.
        assertTrue(Host.idleUntil(() -> text(page(detail), R.id.title).equals("Five tips for a tidy home screen")));
    }

    @Test
    public void contentFallsBackFromContentToDescriptionToSummary() {
        // Each row checks one step of the fallback: content when non-empty, then description, then
        // summary. The third row shows that empty strings are skipped like nulls, and the last row
        // shows that all missing gives "".
        MatrixCursor rows = new MatrixCursor(new String[]{"content", "description", "summary"});
        rows.addRow(new Object[]{"<p>content</p>", "<p>description</p>", "summary"});
        rows.addRow(new Object[]{null, "<p>description</p>", "summary"});
        rows.addRow(new Object[]{"", "", "summary"});
        rows.addRow(new Object[]{null, null, null});
        String[] expected = {"<p>content</p>", "<p>description</p>", "summary", ""};
        for (String text : expected) {
            rows.moveToNext();
            assertEquals(text, RSSContentActivity.getContentText(rows));
        }
        rows.close();
    }

    @Test
    public void shareSendsTheTitleAndLinkOfThePageShown() throws Exception {
        RSSClassicContentActivity detail = openFirstEntry(false);
        assertTrue(shadowOf(detail).clickMenuItem(R.id.share));
        Intent send = shadowOf(detail).getNextStartedActivity();
        // The shared text is "title: link" for the page on screen.
        assertEquals("Spring wallpapers are here: " + RssFeedTest.POST_1, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void upReturnsToTheFeedList() throws Exception {
        RSSClassicContentActivity detail = openFirstEntry(false);
        assertTrue(shadowOf(detail).clickMenuItem(android.R.id.home));
        assertEquals(Rss78774.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refreshIsOfferedAndReloadsOnlyWhenLinksOpenInTheApp() throws Exception {
        RSSClassicContentActivity classic = openFirstEntry(false);
        // In classic mode the toolbar offers no refresh.
        assertNull(((Toolbar) classic.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh));

        RSSClassicContentActivity inApp = openFirstEntry(true);
        ExtendedWebView web = page(inApp).findViewById(R.id.webview);
        // In in-app mode the page loads the entry's link itself.
        assertEquals(RssFeedTest.POST_1, shadowOf(web).getLastLoadedUrl());
        // The refresh item appears only after the menu has been rebuilt on the looper.
        assertTrue(Host.idleUntil(() ->
                ((Toolbar) inApp.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh) != null));
        assertTrue(((Toolbar) inApp.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.refresh, 0));
        // Refresh reloads the web view exactly once.
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // Channel 2 has no entries, so the pager has no page to refresh even in in-app mode.
        Intent noEntries = new Intent(inApp, RSSClassicContentActivity.class)
                .putExtra("CHANNELID", 2L).putExtra("OPEN_LINK_IN_APP", true);
        RSSClassicContentActivity empty = Robolectric.buildActivity(RSSClassicContentActivity.class, noEntries).setup().get();
        // The menu is rebuilt only after the cursor has loaded, and the share item shows that this
        // rebuild has happened before the refresh item is checked.
        assertTrue(Host.idleUntil(() -> empty.pagerAdapter.getCursor() != null));
        empty.invalidateOptionsMenu();
        assertTrue(Host.idleUntil(() -> ((Toolbar) empty.findViewById(R.id.toolbar)).getMenu().findItem(R.id.share) != null));
        assertNull(((Toolbar) empty.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh));
    }
}
