/*
 * Delivers a loaded bitmap to a PhotoView only if that view still exists and carries a String tag
 * equal to the expected tag, ignoring case. On a match it sets the drawable and then clears the
 * tag, so any later callback for the same view no longer matches.
 */
package rabbit.wallpapers.queruhd;

import android.graphics.drawable.BitmapDrawable;

import com.github.chrisbanes.photoview.PhotoView;

import java.lang.ref.SoftReference;

public final class BitmapViewCallback implements BitmapLoader.BitmapLoadCallback {

	/**
	 * A soft reference lets the view be reclaimed while loading; get() then returns null and the
	 * bitmap is dropped.
	 */
	private final SoftReference<PhotoView> viewRef;
	private final String expectedTag;
	
	public BitmapViewCallback(PhotoView photoView, String expectedTag) {
		viewRef = new SoftReference<>(photoView);
		this.expectedTag = expectedTag;
	}
	
	@Override
	public final void onBitmapLoaded(BitmapDrawable bitmapDrawable) {
        final PhotoView photoView = viewRef.get();
        if (photoView != null) {
            Object tag = photoView.getTag();
            if (tag != null && tag instanceof String) {
                String viewTag = (String) tag;
                boolean tagMatch = viewTag != null ? viewTag.equalsIgnoreCase(expectedTag) : true;
                if (tagMatch) {
                    photoView.setImageDrawable(bitmapDrawable);
                    photoView.setTag(null);
                }
            }
        }
	}
	
}
