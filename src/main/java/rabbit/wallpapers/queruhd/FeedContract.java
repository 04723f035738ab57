/*
 * Holds the content URIs for the RSSFeed provider authority: one for channels and two for entries.
 * BaseColumns supplies the _ID and _COUNT column names.
 */
package rabbit.wallpapers.queruhd;

import android.net.Uri;
import android.provider.BaseColumns;

public final class FeedContract {
    public static final class ChannelsColumns implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://rabbit.wallpapers.queruhd.provider.RSSFeed/channels");
    }

    public static final class EntriesColumns implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://rabbit.wallpapers.queruhd.provider.RSSFeed/entries");
        /**
         * A separate entrieslist path from the plain entries path under the same authority.
         */
        public static final Uri ENTRIES_LIST_URI = Uri.parse("content://rabbit.wallpapers.queruhd.provider.RSSFeed/entrieslist");
    }
}
