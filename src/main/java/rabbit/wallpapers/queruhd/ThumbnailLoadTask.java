package rabbit.wallpapers.queruhd;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Loads a thumbnail into the cache and onto its view, while the view's tag still names it.
 */
public final class ThumbnailLoadTask implements BitmapLoader.BitmapLoadCallback {

    private final ImageView view;
    private final String assetPath;
    private ImageCache cache;

    public ThumbnailLoadTask(ImageView view, String assetPath) {
        this.view = view;
        this.assetPath = assetPath;
    }

    void start(ImageCache cache) {
        this.cache = cache;
        BitmapLoader.load(view.getContext(), assetPath, this);
    }

    @Override
    public void onBitmapLoaded(BitmapDrawable bitmapDrawable) {
        cache.put(assetPath, bitmapDrawable);
        if (assetPath.equals(view.getTag())) {
            view.setImageDrawable(bitmapDrawable);
        }
    }
}
