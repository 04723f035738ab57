/*
 * Supplies RSSActivityBase with this screen's feed URL, layout, options menu, card adapter, detail
 * activity and analytics labels. The refresh and detail-intent hooks are left empty, so the base
 * class's behaviour is used as is.
 */
package rabbit.wallpapers.queruhd;

import android.content.Intent;
import android.view.Menu;

/**
 * The feed screen: the entries of the app's feed as cards; a tap opens them in the detail pager.
 */
public class Rss78774 extends RSSActivityBase {

    @Override
    protected String getFeedUrl() {
        return getString(R.string.Rss78774_feed_url);
    }

    @Override
    protected int getOpenMode() {
        return ClickAction.OPEN_DETAIL;
    }

    @Override
    protected Class<?> getDetailActivityClass() {
        return RSSClassicContentActivity.class;
    }

    @Override
    protected Intent getUpIntent() {
        // CLEAR_TOP with SINGLE_TOP brings back an existing instance of this screen and clears the
        // activities above it, instead of stacking a new copy.
        return new Intent(this, Rss78774.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @Override
    protected void onDetailIntent(Intent intent) {
    }

    @Override
    protected String getAnalyticsType() {
        return "RSS Feed";
    }

    @Override
    protected String getAnalyticsTitle() {
        return FeedUtils.getFeedTitle(this, feedTitleId);
    }

    @Override
    protected void prepareRefresh() {
    }

    @Override
    protected void onRefreshStopped() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.rss_main);
    }

    @Override
    protected CursorCardAdapter createAdapter() {
        // The activity serves as both the tap and long-press listener, and the feed URL goes to
        // the adapter as its signature token.
        return new RSSCursorAdapter(this, this, this, getFeedUrl());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rss_options_menu, menu);
        // Calling super lets the base class add its own items after this menu is inflated.
        return super.onCreateOptionsMenu(menu);
    }
}
