/*
 * Glide target that requests a resource at its original size and passes the result, cast to a
 * Palette, to a listener. getSize reports SIZE_ORIGINAL for both dimensions. Glide's
 * Util.isValidDimensions accepts that value, so with these fixed fields the exception branch is
 * not taken. Failure and clear events go only to BaseTarget.
 */
package rabbit.wallpapers.queruhd;

import android.graphics.drawable.Drawable;
import android.support.v7.graphics.Palette;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.util.Util;

public final class PaletteTarget extends BaseTarget {

	private final int width;
	private final int height;
	PaletteReadyListener listener;
	
	public PaletteTarget(final PaletteReadyListener listener) {
		// The public constructor delegates to the private one; the byte argument only gives that
		// constructor a distinct signature.
		this(listener, (byte) 0);
	}

	private PaletteTarget(PaletteReadyListener listener, byte unused) {
		this.listener = listener;
		// load at the original size
		this.width = SIZE_ORIGINAL;
		this.height = SIZE_ORIGINAL;
	}

	@Override
	public final void getSize(SizeReadyCallback callback) {
		if (Util.isValidDimensions(width, height)) {
			callback.onSizeReady(width, height);
		} else {
			throw new IllegalArgumentException(
				"Width and height must both be > 0"
				+ " or Target#SIZE_ORIGINAL, but given"
				+ " width: " + width + " and height: " + height
				+ ", either provide dimensions in the constructor"
				+ " or call override()");
		}
	}

	@Override
	public final void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
    }

	@Override
	public final void onResourceReady(Object resource, GlideAnimation transition) {
		// The cast throws ClassCastException unless the request delivers a Palette.
		Palette p = (Palette) resource;
		// With a null listener the palette is silently discarded.
		if (listener != null) listener.onPaletteReady(p);
	}
	
	@Override
	public final void onLoadCleared(Drawable placeholder) {
        super.onLoadCleared(placeholder);
	}

}
