/*
 * Packs one entry's fields into the arguments bundle in newInstance, and onCreateView reads them
 * back to fill two text views and a web view. The refresh item then reloads that same web view.
 * Because every field comes from getArguments(), the fragment has to be built through newInstance,
 * since a fragment with no arguments gets null there.
 */
package rabbit.wallpapers.queruhd;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One entry of the detail pager: its title and date, and its content, or the page it links to
 * when links open in the app. Refresh reloads the page.
 */
public class RSSContentFragment extends Fragment {

    /**
     * Assigned only in onCreateView, so the refresh handler relies on the view having been created
     * first.
     */
    private ExtendedWebView webView;

    public static RSSContentFragment newInstance(String title, String link, String contentText,
                                                 String date, boolean openLinkInApp) {
        RSSContentFragment fragment = new RSSContentFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("link", link);
        args.putString("contentText", contentText);
        args.putString("date", date);
        args.putBoolean("openLinkInApp", openLinkInApp);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment is not offered menu items, and refresh would never reach
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.rss_content_fragment, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString("title"));
        ((TextView) view.findViewById(R.id.date)).setText(args.getString("date"));
        webView = (ExtendedWebView) view.findViewById(R.id.webview);
        String link = args.getString("link");
        // The page is loaded only when the flag is set and the link is non-empty; openLinkInApp
        // true with link "" still shows the stored content.
        if (args.getBoolean("openLinkInApp") && link != null && !link.isEmpty()) {
            webView.loadUrl(link);
        } else {
            // The link serves as the base URL, so relative links and images in the content resolve
            // against the entry's page.
            webView.loadDataWithBaseURL(link, args.getString("contentText"), "text/html", "utf-8", null);
        }
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            webView.reload();
            // Returning true marks the item as consumed, so it is not passed on further.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
