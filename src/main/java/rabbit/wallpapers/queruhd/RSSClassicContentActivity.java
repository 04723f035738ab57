package rabbit.wallpapers.queruhd;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import java.util.Date;

/**
 * Detail pager that shows one RSSContentFragment per entry of the channel that RSSContentActivity
 * loads.
 */
public class RSSClassicContentActivity extends RSSContentActivity {

    /**
     * Inherits from CursorPagerAdapter
     * to model a cursor based pager.
     */
    public final class ContentPagerAdapter extends CursorPagerAdapter {

        public ContentPagerAdapter(Context context, FragmentManager fragManager) {
            super(context, fragManager);
        }

        /**
         * Creates the content fragment for the current cursor row.
         */
        @Override
        public final Fragment createFragment(Cursor cursor) {
            // Get the index for each field
            int titleIndex = cursor.getColumnIndexOrThrow("title");
            int contentLinkIndex = cursor.getColumnIndexOrThrow("link");
            int dateIndex = cursor.getColumnIndexOrThrow("pubdate");

            // Retrieve the values out of the cursor
            String title = cursor.getString(titleIndex);
            String contentLink = cursor.getString(contentLinkIndex);
            // Falls back from content to description to summary, and is never null.
            String contentText = getContentText(cursor);

            String dateString = cursor.getString(dateIndex);
            // A missing, empty or unparseable pubdate becomes an empty string. Otherwise the date
            // is shown relative to the current time.
            if (dateString != null) {
                if (!dateString.equals("")) {
                    Date entryDate = FeedDateUtils.parseDate(dateString);

                    Date currentDate = new Date();
                    if (entryDate != null) {
                        dateString = FeedDateUtils.formatTimeAgo(entryDate, currentDate);
                    } else {
                        dateString = "";
                    }
                } else {
                    dateString = "";
                }
            } else {
                dateString = "";
            }

            return RSSContentFragment.newInstance(title, contentLink, contentText,
                                                  dateString, openLinkInApp);
        }
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }
    @Override
    protected boolean isParentReachable() {
        return true;
    }
    @Override
    public String[] getParentClassNamesArray() {
        return new String[0];
    }
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    @Override
    protected final CursorPagerAdapter createPagerAdapter() {
        return new ContentPagerAdapter(this, getSupportFragmentManager());
    }
    /**
     * This implementation does nothing.
     */
    @Override
    protected final void onReadExtras(Bundle extras) {

    }
    /**
     * This implementation uses the WebViewPager from the layout.
     */
    @Override
    protected final ViewPager createViewPager() {
        return (WebViewPager) findViewById(R.id.pager);
    }
    /**
     * The menu with refresh is only used when links open in the app
     * and the current item has a link.
     */
    @Override
    protected final int getMenuResId() {
        // Starts empty, so without a cursor or a pager the menu without refresh is chosen.
        String postLink = "";
        Cursor c = pagerAdapter.getCursor();
        if (c != null) {
            // This moves the adapter's shared cursor to the current page. Later readers of that
            // cursor must not rely on its old position. Without an entry there no link is read.
            if (viewPager != null && c.moveToPosition(viewPager.getCurrentItem())) {
                int linkIndex = c.getColumnIndexOrThrow("link");
                postLink = c.getString(linkIndex);
            }
        }

        if (openLinkInApp && postLink != null && !postLink.equals("")) {
            return R.menu.rss_content_options_menu;
        } else {
            return R.menu.rss_content_options_menu_no_refresh;
        }
    }
    @Override
    protected String getActivityTypeForAnalytics() {
        return "RSS Content";
    }
    /**
     * This implementation uses the standard layout.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.rss_details_main);
    }
}
