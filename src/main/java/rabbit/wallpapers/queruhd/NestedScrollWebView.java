/*
 * Subclasses WebView with just the two constructors used to create it in code and from a layout,
 * and adds no behaviour.
 */
package rabbit.wallpapers.queruhd;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of the detail pages.
 */
public class NestedScrollWebView extends WebView {

    public NestedScrollWebView(Context context) {
        super(context);
    }

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
