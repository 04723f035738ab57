/*
 * Plain subclass of the support library FileProvider, adding no behavior.
 */
package rabbit.wallpapers.queruhd;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
