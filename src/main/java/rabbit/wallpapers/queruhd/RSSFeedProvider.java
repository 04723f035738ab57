/*
 * Maps four content URIs to two SQLite tables through one UriMatcher, and the id forms narrow
 * every selection to "_id = ?". All reads and writes go through the helper created in onCreate.
 * Any write that changes rows notifies the collection URI of its table. Query cursors watch that
 * same URI, so a change made through an item URI also refreshes list cursors.
 */
package rabbit.wallpapers.queruhd;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores the feeds' channels and entries (FeedContract) in SQLite. Inserting a channel whose link
 * is stored already yields that channel's row. Entries asked for with no sort order come as the
 * latest fetch of their feed gave them, followed by those it no longer held.
 */
public class RSSFeedProvider extends ContentProvider {

    private static final String AUTHORITY = "rabbit.wallpapers.queruhd.provider.RSSFeed";
    private static final int CHANNELS = 1;
    private static final int CHANNEL_ID = 2;
    private static final int ENTRIES = 3;
    private static final int ENTRY_ID = 4;
    /**
     * Unmatched URIs yield NO_MATCH, which table() turns into an IllegalArgumentException.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "channels", CHANNELS);
        // "#" matches only a numeric segment, so "channels/abc" matches nothing and is rejected.
        MATCHER.addURI(AUTHORITY, "channels/#", CHANNEL_ID);
        MATCHER.addURI(AUTHORITY, "entries", ENTRIES);
        MATCHER.addURI(AUTHORITY, "entries/#", ENTRY_ID);
    }

    private static final class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "rssfeed.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The UNIQUE link makes a second row with the same link fail in db.insert, so insert()
            // looks the link up first and hands back the existing row.
            db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, "
                    + "link TEXT UNIQUE, last_update TEXT)");
            // last_update and feed_order drive the default ordering of entries in query().
            db.execSQL("CREATE TABLE entries (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "channel_id INTEGER, title TEXT, "
                    + "summary TEXT, description TEXT, content TEXT, link TEXT, media_link TEXT, "
                    + "pubdate TEXT, _data TEXT, thumb TEXT, last_update TEXT, feed_order INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Every public operation goes through here, so an unknown URI fails before the database is
     * touched.
     */
    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CHANNELS:
            case CHANNEL_ID:
                return "channels";
            case ENTRIES:
            case ENTRY_ID:
                return "entries";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static boolean hasId(Uri uri) {
        int match = MATCHER.match(uri);
        return match == CHANNEL_ID || match == ENTRY_ID;
    }

    /**
     * Narrows the selection to the row of a URI that ends in an id.
     */
    private static String selection(Uri uri, String selection) {
        if (!hasId(uri)) {
            return selection;
        }
        // The id clause comes first so its placeholder lines up with args[0], and the caller's
        // clause is bracketed so an OR inside it cannot widen the match. For entries/7 with "title
        // = ?", this gives "_id = ? AND (title = ?)".
        return selection == null || selection.isEmpty() ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] selectionArgs(Uri uri, String[] selectionArgs) {
        if (!hasId(uri)) {
            return selectionArgs;
        }
        // For entries/7 with args {"x"}, count is 1 and the result is {"7", "x"}.
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    /**
     * Returns the collection URI even for an item URI, so notifications reach cursors watching the
     * whole table.
     */
    private Uri baseUri(Uri uri) {
        return "channels".equals(table(uri)) ? FeedContract.ChannelsColumns.CONTENT_URI
                : FeedContract.EntriesColumns.CONTENT_URI;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (sortOrder == null && "entries".equals(table(uri))) {
            // Newest refresh first, then position within that fetch. Rows a refresh did not touch
            // keep an older last_update and so sort after its rows. For example, rows stamped T2
            // with feed_order 0 and 1 come before a row left at T1.
            sortOrder = "last_update DESC, feed_order";
        }
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection,
                selection(uri, selection), selectionArgs(uri, selectionArgs), null, null, sortOrder);
        // Registering on the collection URI lets notifyChange from insert, update or delete
        // re-query this cursor.
        cursor.setNotificationUri(getContext().getContentResolver(), baseUri(uri));
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Item URIs also get the dir type here, because only the table name is used.
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        if ("channels".equals(table) && values.containsKey("link")) {
            // MAX over no rows is NULL, so COALESCE turns "no such channel" into -1 for
            // longForQuery.
            long existing = DatabaseUtils.longForQuery(db,
                    "SELECT COALESCE(MAX(_id), -1) FROM channels WHERE link = ?",
                    new String[]{values.getAsString("link")});
            if (existing != -1) {
                // The existing id is returned without writing the other values or notifying
                // observers.
                return ContentUris.withAppendedId(baseUri(uri), existing);
            }
        }
        long id = db.insert(table, null, values);
        // db.insert reports a failed row, such as a constraint violation, as -1, and then no URI
        // is returned and nothing is notified.
        if (id == -1) {
            return null;
        }
        getContext().getContentResolver().notifyChange(baseUri(uri), null);
        return ContentUris.withAppendedId(baseUri(uri), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, selection(uri, selection), selectionArgs(uri, selectionArgs));
        // Observers are told only when at least one row actually changed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(baseUri(uri), null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), selection(uri, selection), selectionArgs(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(baseUri(uri), null);
        }
        return count;
    }
}
