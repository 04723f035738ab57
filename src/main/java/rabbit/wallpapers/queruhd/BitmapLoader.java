/*
 * Decodes a bundled asset into a BitmapDrawable on the AsyncTask thread pool and hands it to the
 * callback on the main thread. A missing asset or undecodable data ends quietly, with no callback
 * call.
 */
package rabbit.wallpapers.queruhd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a bundled photo off the main thread and hands it to a callback on the main thread.
 */
public final class BitmapLoader {

    public interface BitmapLoadCallback {
        void onBitmapLoaded(BitmapDrawable bitmapDrawable);
    }

    private BitmapLoader() {
    }

    public static void load(Context context, final String assetPath, final BitmapLoadCallback callback) {
        // Only the application context is captured, so the running task holds no reference to the
        // calling screen.
        final Context appContext = context.getApplicationContext();
        new AsyncTask<Void, Void, BitmapDrawable>() {
            @Override
            protected BitmapDrawable doInBackground(Void... params) {
                // try-with-resources closes the asset stream on every path. decodeStream returns
                // null for data it cannot decode, and that null is passed on rather than wrapped.
                try (InputStream input = appContext.getAssets().open(assetPath)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(input);
                    return bitmap == null ? null : new BitmapDrawable(appContext.getResources(), bitmap);
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(BitmapDrawable drawable) {
                if (drawable != null) {
                    callback.onBitmapLoaded(drawable);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
