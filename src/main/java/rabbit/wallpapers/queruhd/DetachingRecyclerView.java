/*
 * A RecyclerView that, when taken off its window, swaps its adapter for null so the adapter stops
 * being attached to a detached view.
 */
package rabbit.wallpapers.queruhd;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
	public DetachingRecyclerView(final Context context) {
		super(context);
	}

	public DetachingRecyclerView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public DetachingRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Passing true removes and recycles the existing item views instead of keeping them for a
		// next adapter.
		swapAdapter(null, true);
	}
}
