package rabbit.wallpapers.queruhd;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Detail screen paging through the entries of one channel. Its extras come from
 * RSSActivityBase.onItemClick.
 */
public abstract class RSSContentActivity
        extends AndromoActivity
        implements LoaderManager.LoaderCallbacks<Cursor>,
                   ViewPager.OnPageChangeListener
{
    /**
     * Title String used for analytics.
     */
    String activityTitle = "";
    /**
     * Displays Views and controls that help the user to
     * navigate through the articles.
     */
    protected ViewPager viewPager;
    /**
     * CursorPagerAdapter for cursor based data access.
     */
    protected CursorPagerAdapter pagerAdapter;
    /**
     * Open link in browser or in-app webview
     */
    boolean openLinkInApp = false;
    int initialPosition = -1;
    /**
     * Page to show once the cursor is loaded.
     */
    private int position = -1;

    /**
     * Channel ID that identifies the selected RSS feed
     */
    private long channelId = 0;

    /**
     * Parameter for the up navigation Intent.
     */
    private Intent upIntent;

    private boolean suppressAdMob;
    private boolean suppressAds;

    /**
     * Indicates that all feed items have to be in the feed definition
     */
    private boolean onlyShowItemsInFeed = false;

    /**
     * Extracts the HTML formatted content text
     * @param cursor Cursor from SQLite
     * @return HTML formatted string
     */
    protected static String getContentText(Cursor cursor) {
        // Returns the first non-empty value of content, description and summary. Null columns
        // count as empty, so the result is never null, and it is "" when all three are empty.
        String contentText = cursor.getString(cursor.getColumnIndexOrThrow("content"));
        if (contentText == null) {
            contentText = "";
        }
        if (contentText.equals("")) {
            contentText = cursor.getString(cursor.getColumnIndexOrThrow("description"));
            if (contentText == null) {
                contentText = "";
            }
        }
        if (contentText.equals("")) {
            contentText = cursor.getString(cursor.getColumnIndexOrThrow("summary"));
            if (contentText == null) {
                contentText = "";
            }
        }
        return contentText;
    }
    /**
     * Creates the pager adapter for the articles.
     * @return CursorPagerAdapter instance
     */
    protected abstract CursorPagerAdapter createPagerAdapter();
    @Override
    public void onPageScrollStateChanged(int value) {
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
    /**
     * Reads the implementation dependent Intent extras.
     * @param extras Bundle out of the Intent that started
     *               the RSSContentActivity process.
     */
    protected abstract void onReadExtras(Bundle extras);
    /**
     * Returns the ViewPager to be used in this Activity.
     * @return Returns the ViewPager derivate to be used in this Activity.
     */
    protected abstract ViewPager createViewPager();
    @Override
    public void onPageSelected(int position) {

    }
    /**
     * Returns the options menu Id of
     * rss_content_options_menu or rss_content_options_menu_no_refresh.
     * @return Resource Id of the menu.
     */
    protected abstract int getMenuResId();
    @Override
    protected String getActivityTitleForAnalytics() {
        return activityTitle;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    public void onClick(View v) {
    }
    /**
     * Reads RSS feed specific extras from the Intent
     * and loads the articles of the RSS feed channel.
     * Derived Activities may read additional parameters in onReadExtras().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // POSITION defaults to 0 and CHANNELID to -1. Without any extras, position stays -1
            // and channelId stays 0.
            position = extras.getInt("POSITION", 0);
            channelId = extras.getLong("CHANNELID", -1);
            activityTitle = extras.getString("FEED_LIST_ACTIVITY_TITLE");
            openLinkInApp = extras.getBoolean("OPEN_LINK_IN_APP", false);
            suppressAdMob = extras.getBoolean("SUPPRESS_ADMOB", false);
            suppressAds = extras.getBoolean("SUPPRESS_ADS", false);
            upIntent = extras.getParcelable("UP_INTENT");
            onlyShowItemsInFeed = extras.getBoolean("ONLY_SHOW_ITEMS_IN_FEED", false);

            onReadExtras(extras);
        }

        // The title extra can be missing even when other extras are present.
        if (activityTitle == null) {
            activityTitle = "";
        }

        setToolbarTitle(activityTitle);

        // The pager is used right away, so createViewPager must not return null.
        viewPager = createViewPager();
        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = createPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        // The loader reads channelId and onlyShowItemsInFeed, so it starts only after the extras
        // are read.
        getSupportLoaderManager().initLoader(1, null, this);

        // Load a content Ad if possible
        if (!suppressAds) {
            LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
            AdLoader.loadContentAd(this, contentAdLayout, AdSettings.Mode.DEFAULT, suppressAdMob);
        }
    }
    /**
     * Static content loader string array
     * Every field we need for this Activity
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final String[] PROJECTION = {
                        "_id",
                        "title",
                        "summary",
                        "description",
                        "content",
                        "link",
                        "media_link",
                        "pubdate",
                        "_data",
                        "thumb"};

        String selectionString = "channel_id = ?";
        String channelIdString = Long.toString(channelId);
        String[] selectionArgs = { channelIdString };

        // With onlyShowItemsInFeed, entries are limited to those whose last_update is at or after
        // the date stored for this channel in the RssRefreshDates preferences. If no date is
        // stored, all entries of the channel are shown.
        if (onlyShowItemsInFeed) {
            SharedPreferences sp =
                    getSharedPreferences("rabbit.wallpapers.queruhd.RssRefreshDates", Context.MODE_PRIVATE);
            String lastUpdateDateString = null;
            if (sp != null) {
                lastUpdateDateString =
                        sp.getString(channelIdString, null);
            }
            if (lastUpdateDateString != null) {
                selectionString += " AND last_update >= ?";
                selectionArgs = new String[] { channelIdString, lastUpdateDateString };
            }
        }

        return new CursorLoader(this, FeedContract.EntriesColumns.CONTENT_URI, PROJECTION,
                                selectionString, selectionArgs, null);
    }
    /**
     * Inflates the menu defined in getMenuResId().
     * Also adds some custom menu items.
     * All Activities derived from RssContentActivity
     * have a share button.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(getMenuResId(), menu);

        // Share is added in code, so every subclass menu has it whatever getMenuResId() returns.
        MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
        if (shareItem != null) {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }

        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Load a content Ad if possible
        if (!suppressAds) {
            LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
            AdLoader.loadContentAd(this, contentAdLayout, AdSettings.Mode.DEFAULT, suppressAdMob);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Swaps the new cursor into the pager's
     * adapter.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 1:
                if (pagerAdapter != null) {
                    pagerAdapter.swapCursor(data);
                }
                if (viewPager != null && position != -1) {
                    // Pages to the clicked entry once the first data arrives; later loads keep the
                    // page shown. position is -1 when the Intent had no extras.
                    viewPager.setCurrentItem(position, false);
                    onPageSelected(position);
                    position = -1;
                }
                break;
        }
    }
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        pagerAdapter.swapCursor(null);
    }
    /**
     * Specific implementation for RSS content.
     * Without an up Intent, the home item shares the current article.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        switch (item.getItemId()) {
            case android.R.id.home:
                if (upIntent != null) {
                    ActivityNavigator.navigate(this, upIntent);
                    return true;
                }
            case R.id.share:
                int pageIndex = viewPager.getCurrentItem();
                String title = "";
                String url = "";
                Cursor cursor = pagerAdapter.getCursor();
                // With no rows nothing is shared, but the item still counts as handled.
                if (pageIndex >= 0 && cursor != null && cursor.getCount() > 0) {
                    cursor.moveToPosition(pageIndex);
                    // String.valueOf turns a null title into the text "null", which then prefixes
                    // the URL.
                    title = String.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                    url = cursor.getString(cursor.getColumnIndexOrThrow("link"));

                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    if (!title.equals("")) {
                        title += ": ";
                    }
                    intent.putExtra(Intent.EXTRA_TEXT, title + url);
                }
                if (intent != null) {
                    startActivity(intent);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
}
