/*
 * Callback that receives a Palette once one is ready.
 */
package rabbit.wallpapers.queruhd;

import android.support.v7.graphics.Palette;

public interface PaletteReadyListener {
    void onPaletteReady(Palette palette);
}
