package rabbit.wallpapers.queruhd;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

/**
 * Base list screen for one RSS feed. It takes the feed URL from the subclass and makes sure a
 * channel row exists. It starts RssService when the channel is stale and lists that channel's
 * entries through loader 1. Subclasses decide how a clicked entry opens.
 */
public abstract class RSSActivityBase
        extends AndromoRecyclerActivity
        implements LoaderManager.LoaderCallbacks<Cursor>,
                   RSSCursorAdapter.OnItemClickListener,
                   RSSCursorAdapter.OnItemLongClickListener
{

    /**
     * Click actions
     */
    public static final class ClickAction {
        /**
         * getOpenMode() must return one of these values. Any other value makes onItemClick do
         * nothing.
         */
        public static final int OPEN_DETAIL = 1;
        public static final int OPEN_DETAIL_IN_APP = 2;
        public static final int OPEN_EXTERNAL_LINK = 3;

        protected ClickAction() {
        }
    }
    /**
     * Class for the broadcast receiver for feed start events
     */
    public class RSSStartReceiver extends BroadcastReceiver {
        /**
         * Only broadcasts naming the feed shown here turn the indicator on. Intents without a URL
         * extra are ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String feedUrl = intent.getStringExtra("URL");
            if (feedUrl != null) {
                // feedUrl is static, so this compares against the URL set by the most recent
                // onCreate of any instance of a subclass.
                if (feedUrl.equals(RSSActivityBase.feedUrl)) {
                    showRefreshIndicator();
                }
            }
        }
    }
    /**
     * Class for the broadcast receiver that listens
     * for results coming from the RssService
     */
    public class RSSResponseReceiver extends BroadcastReceiver {

        /**
         * The refresh ends here: a processed broadcast for this feed with STARTING false stops the
         * indicator and records the update time. Any other case shows the indicator.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String feedUrl = intent.getStringExtra("URL");
            boolean isStarting = intent.getBooleanExtra("STARTING", false);
            // A FEED_STARTING action skips the URL check and always reaches
            // showRefreshIndicator().
            if (!intent.getAction().equals("rabbit.wallpapers.queruhd.intent.action.FEED_STARTING")) {
                if (feedUrl == null || !feedUrl.equals(RSSActivityBase.feedUrl)) {
                    return;
                }
                if (!isStarting) {
                    stopRefreshIndicator();
                    // Dropping the receiver re-enables loadFeed, which returns early while a
                    // response receiver exists.
                    unregisterResponseReceiver();

                    String currentDateString = FeedDateUtils.getCurrentTimestamp();
                    ContentResolver contentResolver = getContentResolver();
                    ContentValues updateValues = new ContentValues();
                    // loadFeed cleared this column before starting the service. The timestamp
                    // written here is what its five-minute check reads, so a non-forced load
                    // within five minutes fetches nothing.
                    updateValues.put("last_update", currentDateString);
                    String[] selectionArgs = {"" + channelId};
                    contentResolver.update(FeedContract.ChannelsColumns.CONTENT_URI,
                                           updateValues,
                                           "_id=?",
                                           selectionArgs);
                    return;
                }
            }
            showRefreshIndicator();
        }
    }
    /**
     * Broadcast receiver for feed start events
     */
    private RSSStartReceiver startReceiver;
    /**
     * Broadcast receiver for RssService responses
     */
    private RSSResponseReceiver responseReceiver;
    /**
     * Refresh button menu item
     */
    private MenuItem refreshItem;
    /**
     * Channel ID for the selected feed
     */
    private long channelId = -1;
    /**
     * Indicates that an attempt to start a Refresh
     * is waiting for the action menu to be created.
     */
    private boolean pendingRefresh;
    /**
     * Id of the RSS feed title to be used in menus and page titles
     */
    int feedTitleId = -1;
    /**
     * Url of the selected RSS feed
     */
    private static String feedUrl;
    /**
     * Sets and register the start receiver
     */
    private void registerStartReceiver() {
        // The null check keeps onCreate followed by onResume from registering two receivers.
        // onPause unregisters the receiver and nulls it.
        if (startReceiver == null) {
            IntentFilter startIntentFilter = new IntentFilter("rabbit.wallpapers.queruhd.intent.action.FEED_STARTING");
            startIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            startReceiver = new RSSStartReceiver();
            registerReceiver(startReceiver, startIntentFilter);
        }
    }
    /**
     * Provides the open mode for the details Activity.
     * @return One of the values of [ClickAction]
     */
    protected abstract int getOpenMode();
    /**
     * Can be used by derived classes to add additional parameters to
     * the intent that will call the detail Activity.
     * @param intent Intent to be filled with the extra data.
     */
    protected abstract void onDetailIntent(Intent intent);
    /**
     * Opens the clicked item as defined by getOpenMode().
     */
    @Override
    public final void onItemClick(Cursor cursor, int position) {
        Intent intent = null;
        // Negative positions are ignored, so the cursor is only read for a real row.
        if (position >= 0) {
            int linkColumnIndex = cursor.getColumnIndexOrThrow("link");
            String url = cursor.getString(linkColumnIndex);
            // OPEN_EXTERNAL_LINK leaves intent null, so the detail extras below are only added for
            // the two in-app modes.
            switch (getOpenMode()) {
                case ClickAction.OPEN_EXTERNAL_LINK:
                    try {
                        FeatureUtils.openLink(this, url);
                    } catch (ActivityNotFoundException anf) {
                        Toast.makeText(this, R.string.error_loading_url, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case ClickAction.OPEN_DETAIL_IN_APP:
                    intent = new Intent(this, getDetailActivityClass());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("OPEN_LINK_IN_APP", true);
                    break;
                case ClickAction.OPEN_DETAIL:
                    intent = new Intent(this, getDetailActivityClass());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("OPEN_LINK_IN_APP", false);
                    break;
            }
            if (intent != null) {
                // RSSContentActivity.onCreate reads POSITION and CHANNELID. It loads the same
                // channel with the same selection and no sort order, then pages to this position.
                intent.putExtra("POSITION", position);
                intent.putExtra("CHANNELID", channelId);
                intent.putExtra("FEED_LIST_ACTIVITY_TITLE", FeedUtils.getFeedTitle(this, feedTitleId));
                intent.putExtra("SUPPRESS_ADMOB", false);
                intent.putExtra("SUPPRESS_ADS", false);
                intent.putExtra("UP_INTENT", getUpIntent());
                intent.putExtra("ONLY_SHOW_ITEMS_IN_FEED", false);
                intent.putExtra("ThemeResourceId", R.style.ActivityTheme_Rss78774);
                // This runs after the defaults, so extras a subclass puts here replace them.
                onDetailIntent(intent);
                try {
                    ActivityNavigator.navigate(this, intent);
                } catch (ActivityNotFoundException anf) {

                }
            }
        }
    }
    /**
     * Starts the RssService to refresh the selected feed
     * @param forceLoad When true, a refresh is forced, otherwise a decision
     *                  is made by checking the last feed update timestamp
     */
    public final void loadFeed(boolean forceLoad) {
        // A non-null response receiver means a refresh is running. Because of this, onCreate
        // followed by onResume starts the service at most once.
        if (responseReceiver != null) {
            return;
        }

        // Without a feed URL there is nothing to fetch. channelId stays as it was, and onCreate
        // also skips the loader.
        if (feedUrl == null || feedUrl.equals("")) {
            return;
        }

        ContentResolver cr = getContentResolver();

        // Force creation of the channel
        ContentValues newChannelValues = new ContentValues();
        newChannelValues.put("title", feedUrl);
        newChannelValues.put("link", feedUrl);
        // The code below queries the returned URI and takes its id as channelId. The insert has to
        // yield this feed's row even when the row exists already.
        Uri newChannel = cr.insert(FeedContract.ChannelsColumns.CONTENT_URI, newChannelValues);

        boolean needsRefresh = false;
        String lastUpdateString;
        String currentDateString = FeedDateUtils.getCurrentTimestamp();

        Cursor curChannelInfos = cr.query(newChannel, null, null, null, null);
        if (curChannelInfos != null) {
            if (curChannelInfos.moveToFirst()) {
                // channelId is only set when the channel row can be read. Otherwise it keeps its
                // earlier value (initially -1), and needsRefresh stays false.
                channelId = ContentUris.parseId(newChannel);
                needsRefresh = forceLoad;
                if (!needsRefresh) {
                    // Get the last update date
                    int index = curChannelInfos.getColumnIndexOrThrow("last_update");
                    lastUpdateString = curChannelInfos.getString(index);
                    // If there is no record on the last update set the download flag to true
                    if (lastUpdateString == null || lastUpdateString.equals("")) {
                        needsRefresh = true;
                    }
                    else {
                        // Parse the date and add five minutes to it
                        Date lastUpdatePlus5 = FeedDateUtils.parseDate(lastUpdateString);
                        // If the record is older than 5 minutes set the download flag to true
                        if (lastUpdatePlus5 != null) {
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(lastUpdatePlus5);
                            cal.add(Calendar.MINUTE, 5);
                            lastUpdatePlus5 = cal.getTime();
                            Date currentDate = FeedDateUtils.parseDate(currentDateString);
                            // Starting at -1 means a current time that cannot be parsed counts as
                            // stale.
                            int compareValue = -1;
                            if (lastUpdatePlus5 != null && currentDate != null) {
                                compareValue = lastUpdatePlus5.compareTo(currentDate);
                            }
                            // Example: a last update at 10:00 gives a limit of 10:05. At 10:04 the
                            // limit is later (compare > 0) and nothing is fetched. At 10:06 it is
                            // earlier (compare < 0) and the feed refreshes. Equal times do not
                            // refresh.
                            if (compareValue < 0) {
                                needsRefresh = true;
                            }
                        }
                        else {
                            needsRefresh = true;
                        }
                    }
                }
            }
            curChannelInfos.close();
        }

        if (needsRefresh) {
            // prepareRefresh runs only for automatic refreshes. The refresh button skips it.
            if (!forceLoad) {
                prepareRefresh();
            }

            IntentFilter responseIntentFilter = new IntentFilter("rabbit.wallpapers.queruhd.intent.action.FEED_PROCESSED");
            responseIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // The receiver is registered before the service starts, so this run's FEED_PROCESSED
            // broadcast is not missed. Its non-null value also blocks further loadFeed calls until
            // that broadcast arrives.
            responseReceiver = new RSSResponseReceiver();
            registerReceiver(responseReceiver, responseIntentFilter);

            // Clear the channel's last update so it gets refreshed
            ContentValues updateValues = new ContentValues();
            // An empty last_update counts as never updated. If the screen pauses before the
            // response arrives, the next loadFeed(false) refreshes again.
            updateValues.put("last_update", "");
            String[] selectionArgs = {"" + channelId};
            cr.update(FeedContract.ChannelsColumns.CONTENT_URI,
                    updateValues,
                    "_id=?",
                    selectionArgs);

            Intent intent = new Intent(this, RssService.class);
            intent.putExtra("URL", feedUrl);
            intent.putExtra("CHANNEL_ID", channelId);
            intent.putExtra("MEDIA_SUPPORT", true);
            intent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", false);
            this.startService(intent);
        }
        else {
            unregisterResponseReceiver();
        }
    }
    protected abstract String getFeedUrl();
    /**
     * Builds and starts an Intent to share the selected RSS item.
     */
    @Override
    public final void onItemShare(Cursor cursor, int position) {
        if (position >= 0) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            int linkIndex = cursor.getColumnIndexOrThrow("link");
            String link = cursor.getString(linkIndex);
            String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));

            if (!title.equals("")) {
                title += ": ";
            }
            shareIntent.putExtra(Intent.EXTRA_TEXT, title + link);

            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_using)));
        }
    }
    /**
     * Returns the analytics definition of this Activity
     */
    protected abstract String getAnalyticsType();
    /**
     * Returns the analytics title of this Activity
     */
    protected abstract String getAnalyticsTitle();
    /**
     * Called when the refresh indicator is stopped.
     */
    protected abstract void onRefreshStopped();
    /**
     * Called before a refresh of the selected RSS feed
     * is started that was not forced.
     */
    protected abstract void prepareRefresh();
    /**
     * Returns the Class for the details Activity
     */
    protected abstract Class<?> getDetailActivityClass();
    @Override
    protected String getActivityTitleForAnalytics() {
        return getAnalyticsTitle();
    }
    @Override
    protected String getActivityTypeForAnalytics() {
        return getAnalyticsType();
    }
    /**
     * Returns an Intent used by the up navigation button
     * @return  Up navigation Intent
     */
    protected abstract Intent getUpIntent();
    /**
     * Unregisters the response broadcast receiver
     */
    protected final void unregisterResponseReceiver() {
        // The null check lets onPause, the response receiver and loadFeed all call this without
        // unregistering twice, which would throw IllegalArgumentException.
        if (responseReceiver != null) {
            unregisterReceiver(responseReceiver);
            responseReceiver = null;
        }
    }
    @Override
    protected boolean isDetailActivity() {
        return false;
    }
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    /**
     * Shows the refresh indicator on the refresh item in the
     * action bar, or remembers it until the menu is created.
     */
    protected final void showRefreshIndicator() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            pendingRefresh = false;
        }
        else {
            pendingRefresh = true;
        }
    }
    /**
     * Removes the refresh indicator from the refresh item
     * in the action bar.
     */
    protected final void stopRefreshIndicator() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        // onRefreshStopped runs even before the menu exists. Clearing the pending flag keeps a
        // later menu creation from showing the indicator.
        onRefreshStopped();
        pendingRefresh = false;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Default OnCreate implementation.
     * Also handles the RSS feed input data.
     * Derived Activities do not have to do anything with
     * the RSS feed input data in order to read articles from that feed.
     * They must return the RSS feed url of the handled feed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before loadFeed, which returns early without a URL. It also updates the
        // static value that the receivers compare against.
        feedUrl = getFeedUrl();
        // Only resolved when feedTitleId was not already set before onCreate.
        if (feedTitleId == -1) {
            feedTitleId = FeedUtils.getFeedTitleId(this);
        }

        registerStartReceiver();
        loadFeed(false);

        if (feedUrl != null && !feedUrl.equals("")) {
            // Loader 1 selects entries by the channelId that loadFeed just set. Without a feed URL
            // no loader starts and the list stays empty.
            getSupportLoaderManager().initLoader(1, null, this);
        }

        // Load a content Ad
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadContentAd(this, contentAdLayout);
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

        // channelId is -1 when loadFeed could not read the channel row, and then no entry matches.
        String[] selectionArgs = { Long.toString(channelId) };

        return new CursorLoader(this, FeedContract.EntriesColumns.CONTENT_URI, PROJECTION,
                                "channel_id = ?", selectionArgs, null);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A refresh can begin in onCreate before the menu exists. The pending flag replays the
        // indicator once refreshItem is known.
        refreshItem = menu.findItem(R.id.refresh);
        if (pendingRefresh) {
            showRefreshIndicator();
        }
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadContentAd(this, contentAdLayout);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Sets the articles Cursor to the loaded cursor.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 1:
                swapCursor(data);
                break;
        }
    }
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        swapCursor(null);
    }
    /**
     * Override for the options menu (action bar)
     * items click handler
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                // A forced load skips the five-minute check and prepareRefresh. It still does
                // nothing while a refresh is running.
                loadFeed(true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onPause() {
        super.onPause();

        // Every pause drops both receivers, stops the indicator and stops the service. If a run
        // was cut off, last_update is still empty, so the loadFeed(false) in onResume fetches
        // again.
        if (startReceiver != null) {
            unregisterReceiver(startReceiver);
            startReceiver = null;
        }

        unregisterResponseReceiver();

        stopRefreshIndicator();
        stopService(new Intent(this, RssService.class));
    }
    @Override
    public void onResume() {
        super.onResume();

        registerStartReceiver();
        loadFeed(false);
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
