/*
 * Adds a check of whether the nested-scroll web view can still scroll horizontally in a given
 * direction, using its protected scroll metrics.
 */
package rabbit.wallpapers.queruhd;

import android.content.Context;
import android.util.AttributeSet;

public class ExtendedWebView extends NestedScrollWebView {
	public ExtendedWebView(final Context context) {
		super(context);
	}

	public ExtendedWebView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public final boolean canScrollHorizontallyInDirection(final int direction) {
		final int offset = computeHorizontalScrollOffset();
		final int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
		// A zero range means nothing overflows. A negative direction is possible once offset is
		// above 0; otherwise until offset reaches range - 1, so range 500 allows offsets up to
		// 498.
		return range == 0 ? false : direction < 0 ? offset > 0 : offset < range - 1;
	}
}
