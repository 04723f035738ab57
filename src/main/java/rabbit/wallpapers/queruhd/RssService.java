package rabbit.wallpapers.queruhd;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.Html;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches one RSS 2.0 feed (extras URL, CHANNEL_ID, MEDIA_SUPPORT, REMOVE_ITEMS_NOT_IN_FEED) and
 * stores its items as the channel's entries. It broadcasts FEED_STARTING before and FEED_PROCESSED
 * after each run, whether the feed could be read or not.
 */
public class RssService extends IntentService {

    static final String ACTION_FEED_STARTING = "rabbit.wallpapers.queruhd.intent.action.FEED_STARTING";
    static final String ACTION_FEED_PROCESSED = "rabbit.wallpapers.queruhd.intent.action.FEED_PROCESSED";
    private static final String CONTENT_NS = "http://purl.org/rss/1.0/modules/content/";
    private static final String MEDIA_NS = "http://search.yahoo.com/mrss/";

    public RssService() {
        super("RssService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("URL");
        long channelId = intent.getLongExtra("CHANNEL_ID", -1);
        sendBroadcast(feedIntent(ACTION_FEED_STARTING, url));
        try {
            List<ContentValues> items = fetch(url, intent.getBooleanExtra("MEDIA_SUPPORT", false));
            store(channelId, items, intent.getBooleanExtra("REMOVE_ITEMS_NOT_IN_FEED", false));
        } catch (IOException | XmlPullParserException e) {
            // the refresh ends all the same, and the stored entries stay as they were
        } finally {
            sendBroadcast(feedIntent(ACTION_FEED_PROCESSED, url).putExtra("STARTING", false));
        }
    }

    private Intent feedIntent(String action, String url) {
        return new Intent(action).addCategory(Intent.CATEGORY_DEFAULT).setPackage(getPackageName())
                .putExtra("URL", url);
    }

    private static List<ContentValues> fetch(String url, boolean mediaSupport)
            throws IOException, XmlPullParserException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try (InputStream input = connection.getInputStream()) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(input, null);
            return parseItems(parser, mediaSupport);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The items of an RSS 2.0 document, each as entry columns (title, link, description, summary,
     * content, pubdate and, with media support, media_link and thumb). Title, link and description
     * are "" where the item has none.
     */
    static List<ContentValues> parseItems(XmlPullParser parser, boolean mediaSupport)
            throws IOException, XmlPullParserException {
        List<ContentValues> items = new ArrayList<>();
        ContentValues item = null;
        boolean rss = false;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.END_TAG && item != null && "item".equals(parser.getName())) {
                items.add(item);
                item = null;
            }
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String ns = parser.getNamespace();
            String name = parser.getName();
            rss |= parser.getDepth() == 1 && "rss".equals(name);
            if ("item".equals(name)) {
                // The screens read title, link and description as strings, so a missing one is "".
                item = new ContentValues();
                item.put("title", "");
                item.put("link", "");
                item.put("description", "");
            } else if (item == null) {
                continue;
            } else if (ns.isEmpty() && ("title".equals(name) || "link".equals(name))) {
                item.put(name, parser.nextText().trim());
            } else if (ns.isEmpty() && "pubDate".equals(name)) {
                item.put("pubdate", parser.nextText().trim());
            } else if (ns.isEmpty() && "description".equals(name)) {
                String description = parser.nextText();
                item.put("description", description);
                // Html leaves U+FFFC where an image was; the summary is the text alone.
                item.put("summary", Html.fromHtml(description).toString().replace("\uFFFC", "").trim());
            } else if (CONTENT_NS.equals(ns) && "encoded".equals(name)) {
                item.put("content", parser.nextText());
            } else if (mediaSupport && MEDIA_NS.equals(ns) && "thumbnail".equals(name)) {
                item.put("thumb", parser.getAttributeValue(null, "url"));
            } else if (mediaSupport && ("enclosure".equals(name) || MEDIA_NS.equals(ns) && "content".equals(name))) {
                String mediaUrl = parser.getAttributeValue(null, "url");
                item.put("media_link", mediaUrl);
                if (!item.containsKey("thumb")) {
                    item.put("thumb", mediaUrl);
                }
            }
        }
        if (!rss) {
            throw new XmlPullParserException("Not an RSS document");
        }
        return items;
    }

    /**
     * Stores the items as the channel's entries, updating those whose link is stored already (an
     * item without a link: whose title and description are), with their place in the feed as
     * feed_order, and records the refresh time in the RssRefreshDates preferences.
     */
    private void store(long channelId, List<ContentValues> items, boolean removeItemsNotInFeed) {
        String refreshTime = FeedDateUtils.getCurrentTimestamp();
        String channel = String.valueOf(channelId);
        ContentResolver resolver = getContentResolver();
        for (int i = 0; i < items.size(); i++) {
            ContentValues item = items.get(i);
            item.put("channel_id", channelId);
            item.put("last_update", refreshTime);
            item.put("feed_order", i);
            String link = item.getAsString("link");
            String selection = "channel_id = ? AND link = ?";
            String[] selectionArgs = {channel, link};
            if (link.isEmpty()) {
                selection += " AND title = ? AND description = ?";
                selectionArgs = new String[]{channel, link, item.getAsString("title"), item.getAsString("description")};
            }
            Cursor existing = resolver.query(FeedContract.EntriesColumns.CONTENT_URI, new String[]{"_id"},
                    selection, selectionArgs, null);
            try {
                if (existing != null && existing.moveToFirst()) {
                    resolver.update(FeedContract.EntriesColumns.CONTENT_URI, item, "_id = ?",
                            new String[]{existing.getString(0)});
                } else {
                    resolver.insert(FeedContract.EntriesColumns.CONTENT_URI, item);
                }
            } finally {
                if (existing != null) {
                    existing.close();
                }
            }
        }
        if (removeItemsNotInFeed) {
            resolver.delete(FeedContract.EntriesColumns.CONTENT_URI, "channel_id = ? AND last_update < ?",
                    new String[]{channel, refreshTime});
        }
        getSharedPreferences("rabbit.wallpapers.queruhd.RssRefreshDates", Context.MODE_PRIVATE).edit()
                .putString(channel, refreshTime).apply();
    }
}
