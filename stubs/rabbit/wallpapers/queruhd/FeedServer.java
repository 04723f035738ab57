/*
 * Stand-in for the feed's web server, which can't be had here: a small HTTP server on this
 * machine's loopback address serving a sample RSS 2.0 feed of three items (after any that runs add)
 * at any path, and a placeholder image at /images/<n>.png for each item's thumbnail. Runs point the
 * feed's host at it with the JVM settings http.proxyHost=127.0.0.1 and http.proxyPort=getPort()
 * (see README).
 */
package rabbit.wallpapers.queruhd;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class FeedServer {

    private static final byte[] PLACEHOLDER_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAIAAAAlC+aJAAAAUElEQVR42u3PQQ0AMAgEsGN2UYB7VOxB0jpoZTqXvRwnICAgICAgICAgICAgICAgI"
            + "CAgICAgICAgICAgICAgICAgICAgICAgICAgICAg8N8COkYBZI2EEvgAAAAASUVORK5CYII=");

    private final HttpServer server;
    private final String[] titles = {"Spring wallpapers are here", "Five tips for a tidy home screen",
            "Behind the lens: the red series"};
    private final String[] dates = {"Mon, 14 Dec 2026 09:00:00 +0000", "Tue, 15 Dec 2026 10:30:00 +0000",
            "Wed, 16 Dec 2026 18:45:00 +0000"};
    private final StringBuilder addedItems = new StringBuilder();

    public FeedServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Changes the title of item index (0 to 2) on the server.
     */
    public synchronized void setTitle(int index, String title) {
        titles[index] = title;
    }

    /**
     * Puts an item, given as its RSS 2.0 XML, first in the feed.
     */
    public synchronized void addFirst(String itemXml) {
        addedItems.insert(0, itemXml + "\n");
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.startsWith("/images/")) {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            body = PLACEHOLDER_PNG;
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/rss+xml; charset=utf-8");
            body = feed("http://" + exchange.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }

    private synchronized String feed(String base) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\""
                + " xmlns:media=\"http://search.yahoo.com/mrss/\">\n<channel>\n<title>Rabbit Wallpapers News</title>\n"
                + "<link>" + base + "/</link>\n<description>Sample feed</description>\n").append(addedItems);
        for (int i = 0; i < titles.length; i++) {
            int n = i + 1;
            xml.append("<item>\n<title>").append(titles[i]).append("</title>\n")
                    .append("<link>").append(base).append("/posts/").append(n).append("</link>\n")
                    .append("<description><![CDATA[<p>Summary of post ").append(n).append(".</p>]]></description>\n")
                    .append("<content:encoded><![CDATA[<h1>Post ").append(n).append("</h1><p>The whole post ")
                    .append(n).append(".</p>]]></content:encoded>\n")
                    .append("<pubDate>").append(dates[i]).append("</pubDate>\n")
                    .append("<media:thumbnail url=\"").append(base).append("/images/").append(n).append(".png\"/>\n")
                    .append("</item>\n");
        }
        return xml.append("</channel>\n</rss>\n").toString();
    }
}
