/*
 * Shows a swipeable gallery of photos bundled as app assets, with one page per entry of the photo
 * file array, and lets the user share the current photo, set it as wallpaper or toggle captions.
 * The pager adapter builds each page from three parallel string arrays and keeps weak references
 * to live fragments by position, so a caption toggle can reach pages that already exist. Setting a
 * wallpaper first passes a storage permission check. Once permission is held, applyWallpaper
 * either streams the asset straight to WallpaperManager on very old platforms, or copies it into
 * the public Pictures folder, registers it with MediaStore and offers a "set as" chooser. A
 * receiver registered in onCreate and unregistered in onDestroy shows a success toast only after a
 * direct wallpaper set has raised wallpaperSetPending. Sharing copies the asset into app file
 * storage and exposes it through a file provider URI.
 */
package rabbit.wallpapers.queruhd;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the pager's page change listener, so that scrolling and page selection re-apply
 * captionState to the pages involved.
 */
public class Gallery97588_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     ** Receives broadcasts when the system wallpaper changes.
     */
    final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {

            // The flag is raised only just before a direct WallpaperManager.setStream call, so
            // wallpaper changes made through the chooser or by other apps produce no toast.
            if (wallpaperSetPending) {

                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Cleared after one toast, so a later unrelated wallpaper change does not report
                // success again.
                wallpaperSetPending = false;
            }
        }
    }

    /**
     ** Viewpager adapter for individual photos.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keyed by pager position. Weak references keep the adapter from holding fragments the
         * state pager has released. Entries are cleared but never removed, so a key can map to a
         * reference whose get() returns null.
         */
        Map<Integer, WeakReference<Fragment>> fragments;

        /**
         ** Overridden implementation of parent's constructor.
         *
         * @param fm fragment manager
         */
        public PhotoPagerAdapter(FragmentManager fm) {

            super(fm);
            fragments = new HashMap<Integer, WeakReference<Fragment>>();
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {

            super.destroyItem(container, position, object);

            // Only the reference's target is dropped; the position key stays in the map and is
            // overwritten by the next instantiateItem for that position.
            WeakReference<Fragment> existing = fragments.get(position);
            if (existing != null) {
                existing.clear();
            }
        }

        /**
         ** {@inheritDoc}
         */
        @Override
        public final int getCount() {
            // The page count follows the file array alone, while getItem also indexes the titles
            // and captions arrays by the same position, so those arrays must be at least as long.
            return getResources().getStringArray(R.array.Gallery97588_photo_files).length;
        }

        @Override
        public final Fragment getItem(int i) {

            Resources rr = getResources();

            if (rr != null) {
                String[] photoFiles = rr.getStringArray(R.array.Gallery97588_photo_files);
                String[] photoTitles = rr.getStringArray(R.array.Gallery97588_photo_titles);
                String[] photoCaptions = rr.getStringArray(R.array.Gallery97588_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // Caption visibility and metadata are fixed when the fragment is created, so
                    // later caption toggles must be pushed through setCaptionVisible.
                    return PhotoViewerFragment.newInstance("Gallery97588/gallery_0/" + photoFiles[i], photoTitles[i], photoCaptions[i], captionState, photoMetadata);
                }
            }

            // Reached only when resources or one of the three arrays are unavailable.
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {

            // FragmentStatePagerAdapter returns the fragment it already holds for this position,
            // and otherwise calls getItem and adds the result.
            Object created = super.instantiateItem(container, position);

            if (created != null) {

                // The cast relies on getItem always producing PhotoViewerFragment instances.
                PhotoViewerFragment fragment = (PhotoViewerFragment) created;

                WeakReference<Fragment> existing = fragments.get(position);
                if (existing != null) {
                    existing.clear();
                }

                // Records the fragment each time it is instantiated, so the caption toggle in
                // onOptionsItemSelected can reach pages other than the current one.
                fragments.put(position, new WeakReference<Fragment>(fragment));
            }

            return created;
        }

    }

    //region Member data

    private static ActivityHelper activityHelper = new ActivityHelper();
    int selectedIndex = -1;
    PhotoViewPager viewPager;
    PhotoPagerAdapter pagerAdapter;
    /**
     * Set to 2 before each permission request; onRequestPermissionsResult handles that code by
     * applying the wallpaper.
     */
    private int storageRequestCode;
    /**
     * When true, onCreate opens the page given by the "index_position" intent extra.
     */
    private boolean useIntentIndex = true;
    /**
     * Read once, when the activity is constructed. When false, the wallpaper menu entries are
     * removed and both wallpaper methods do nothing.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();
    /**
     * Shared between the direct wallpaper paths, which raise it, and WallpaperChangedReceiver,
     * which consumes it.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Starts from captionsEnabled. onCreate and onRestoreInstanceState replace it with the saved
     * value, and the captions option flips it.
     */
    private boolean captionState = captionsEnabled;
    private ImageCache photoMetadata = null;
    //endregion

    //region Helper methods

    private Uri copyToPictures(final int positionToCopy, final boolean isWallpaper) {
        // An empty path means the position is out of range or the array entry is empty; the method
        // then returns null.
        String assetPath = getPhotoAssetPath(positionToCopy);
        if (assetPath == "") {
            return null;
        }

        Uri uri = Uri.parse(assetPath);
        if (uri == null) {
            return null;
        }

        String assetFileName = uri.getLastPathSegment();
        String assetFileNameBase = null;
        // The extension keeps its dot, so "sunset.jpg" gives ".jpg". The name must contain a dot,
        // because lastIndexOf returns -1 otherwise and substring would throw.
        String assetFileExtension = assetFileName.substring(assetFileName.lastIndexOf("."));
        if (isWallpaper) {
            // For wallpapers every copy gets the base name "wallpaper", and uniqueFileUri numbers
            // the copies wallpaper.jpg, wallpaper1.jpg, wallpaper2.jpg and so on.
            assetFileNameBase = "wallpaper";
            if (assetFileName != null && !"".equals(assetFileName)) {
                assetFileExtension = assetFileName.substring(assetFileName.lastIndexOf("."));
            } else {
                assetFileExtension = ".jpg";
            }
        } else {
            assetFileNameBase = assetFileName;
            if (assetFileName == null || "".equals(assetFileName)) {
                assetFileNameBase = "image";
                assetFileExtension = ".jpg";
            }
        }

        String externalStorageDir = null;
        File externalStoragePath = null;
        // getExternalStoragePublicDirectory exists only from API 8. Older builds assemble the same
        // Pictures/Rabbit Wallpapers path by hand from the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            externalStorageDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES) + File.separator + "Rabbit Wallpapers";
            externalStoragePath = new File(externalStorageDir);
        } else {
            externalStorageDir = Environment.getExternalStorageDirectory() + File.separator +
                    "Pictures" + File.separator + "Rabbit Wallpapers";
            externalStoragePath = new File(externalStorageDir);
        }

        if (!externalStoragePath.exists()) {
            // mkdirs also creates any missing parent folders.
            externalStoragePath.mkdirs();
        }

        File assetFile = null;
        // From here on, uri holds the destination file URI rather than the asset path, and it is
        // what the method returns.
        uri = null;

        String uriString = externalStoragePath.getAbsolutePath();

        if (uriString != null) {
            uriString = uniqueFileUri(uriString, assetFileNameBase, assetFileExtension);
        }

        if (uriString != null) {

            uri = Uri.parse(uriString);

            if (uri != null) {
                assetFile = new File(uri.getPath());
            }
        }

        if (assetFile != null) {

            try {
                // openFd works only for assets stored uncompressed in the package. Any
                // IOException, including that case, makes the method return null.
                copyStream(getResources().getAssets().openFd(assetPath), assetFile);
                // Asks the media scanner to index the new file so gallery apps can see it.
                Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                sendBroadcast(mediaScannerIntent);
            } catch (IOException e) {
                e.printStackTrace();
                uri = null;
            }
        }

        return uri;
    }

    /**
     * Looks up the MediaStore row whose DATA column equals the file's absolute path and builds a
     * content URI from its _ID. If no row exists and the file is present, it inserts a row holding
     * only the path. It returns null when the file is missing.
     */
    private static Uri findOrInsertMediaUri(Context context, File imageFile) {

        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]
                        {MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);

        // moveToFirst is false for an empty result, which sends control to the insert branch.
        if (cursor != null && cursor.moveToFirst()) {
            // We found the ID
            int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            cursor.close();
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
            return uri;
        } else {
            if (cursor != null) {
                cursor.close();
            }

            if (imageFile.exists()) {
                // We can't find the ID. Must insert into the Media content provider
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Tries the plain name first and then appends an increasing counter. If wallpaper.jpg and
     * wallpaper1.jpg both exist, the counter reaches 2 and the result ends in wallpaper2.jpg.
     */
    private static String uniqueFileUri(String path, String filename, String extension) {

        int counter = 0;
        String tempName = filename + extension;
        File file = new File(path, tempName);

        while (file.exists()) {
            tempName = filename + ++counter + extension;
            file = new File(path, tempName);
        }

        return "file://" + path + File.separator + tempName;
    }

    /**
     * With permission already granted, the wallpaper is applied at once to the current page.
     * Otherwise the request's answer arrives later in onRequestPermissionsResult under code 2.
     */
    private void checkStoragePermissionThenSet() {
        storageRequestCode = 2;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Request storage permission for save
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // The system reports that a rationale should be shown when the user has denied the
                // request before, so an explanation dialog runs before asking again.
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {

                        // OK and Cancel share this listener; only the positive button leads to a
                        // permission request.
                        if (which == DialogInterface.BUTTON_POSITIVE) {

                            ActivityCompat.requestPermissions(
                                    Gallery97588_Content.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    storageRequestCode);
                        }
                    }
                };

                showPermissionRationale(message, listener);
            } else {

                // The literal 2 matches storageRequestCode and the case handled in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {

            applyWallpaper(viewPager.getCurrentItem());
        }
    }

    private void refreshFragment(int index, boolean enabled, boolean refreshNow) {
        // The bounds check lets callers pass position + 1 beyond the last page, which is then
        // ignored.
        if (index >= 0 && index < pagerAdapter.getCount()) {
            // instantiateItem returns the existing fragment for the index, or creates one, and in
            // both cases records it in the adapter's weak map.
            PhotoViewerFragment f = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, index);
            if (f != null) {
                f.setCaptionVisible(enabled, refreshNow);
            }
        }
    }

    private static void copyStream(AssetFileDescriptor src, File dest) throws IOException {

        InputStream is = null;
        OutputStream os = null;

        try {

            // Copies in 8 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[8192];
            is = new BufferedInputStream(src.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(dest));
            int read;
            while ((read = is.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }

        } catch (IOException e) {
            e.printStackTrace();
            // The exception is rethrown after logging, so copyToPictures can catch it and return
            // null.
            throw e;
        } finally {
            // The input stream is closed first, then the output stream, which flushes its buffered
            // bytes to the file.
            try {

                if (is != null) {
                    is.close();
                }

                if (os != null) {
                    os.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
    //endregion

    //region Event processing

    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {

        // Both buttons get the same listener, which tells them apart by the "which" argument.
        AlertDialog adl = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create();

        adl.show();
    }

    private Intent buildShareIntent(int positionToShare) {

        if (shareEnabled) {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String assetPath = getPhotoAssetPath(positionToShare);
            if (assetPath == "") {
                return null;
            }

            // Save the file as a new temporary file with a real filename
            String assetFileExtension = assetPath.substring(assetPath.lastIndexOf("."));
            String assetFileName = System.currentTimeMillis() + assetFileExtension;
            File cacheFile = new File(getFilesDir(), assetFileName);

            try (InputStream is = getAssets().open(assetPath);
                 FileOutputStream os = new FileOutputStream(cacheFile)) {

                int size = 0;
                byte[] buffer = new byte[1024];

                // Copies 1 KB at a time and stops when read returns -1 at end of stream.
                while ((size = is.read(buffer, 0, 1024)) > 0) {
                    os.write(buffer, 0, size);
                }

                // The file is exposed through a content URI whose authority is the package name
                // plus ".provider". FLAG_GRANT_READ_URI_PERMISSION then lets the receiving app
                // read it.
                Uri sharedFileUri = FileProviderWrapper.getUriForFile(
                        getApplicationContext(),
                        getPackageName() + ".provider",
                        cacheFile);

                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, sharedFileUri);

                return shareIntent;

            } catch (Exception ignored) {
            }
        }

        return null;
    }

    private Intent createShareChooser(int positionToShare) {

        if (shareEnabled) {

            Intent shareIntent = buildShareIntent(positionToShare);

            if (shareIntent != null) {

                String shareCaption = getString(R.string.share_using);
                // Wraps the send intent in the system chooser, titled with the share_using string.
                return Intent.createChooser(shareIntent, shareCaption);
            }
        }

        return null;
    }

    private String getPhotoAssetPath(int positionToGet) {

        String[] photoFiles = getResources().getStringArray(R.array.Gallery97588_photo_files);

        // Uses the same asset prefix as the adapter's getItem, so a page and its share or
        // wallpaper action refer to the same file.
        if (positionToGet >= 0 && positionToGet < photoFiles.length && photoFiles[positionToGet] != "") {
            return "Gallery97588/gallery_0/" + photoFiles[positionToGet];
        } else {
            return "";
        }
    }

    private void applyWallpaper(int positionToSet) {

        if (wallpaperEnabled) {

            // Below API 9 the asset is written directly to WallpaperManager unless the fallback
            // helper forces the chooser. Newer platforms always go through setWallpaperViaIntent.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperFallbackHelper.isChooserForced()) {

                String assetPath = getPhotoAssetPath(positionToSet);
                if (assetPath != "") {

                    try (InputStream is = getResources().getAssets().open(assetPath)) {

                        // The flag is raised before setStream, so the wallpaper-changed broadcast
                        // that follows shows the success toast.
                        wallpaperSetPending = true;
                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        wm.setStream(is);

                    } catch (IOException e) {

                        // Lowered again so a later, unrelated wallpaper change does not show a
                        // success toast.
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

            } else {
                setWallpaperViaIntent(positionToSet);
            }
        }
    }

    private void setWallpaperViaIntent(int positionToSet) {

        if (wallpaperEnabled) {

            String assetPath = getPhotoAssetPath(positionToSet);

            if (assetPath != "") {

                // Passes wallpaperEnabled, which is true here, so the copy is named wallpaper,
                // wallpaper1 and so on.
                Uri uri = copyToPictures(positionToSet, wallpaperEnabled);

                if (uri != null) {
                    File file = new File(uri.getPath());
                    uri = findOrInsertMediaUri(Gallery97588_Content.this, file);
                }

                if (uri != null) {

                    Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setAsIntent.setDataAndType(uri, "image/*");
                    setAsIntent.putExtra("mimeType", "image/*");
                    // ACTION_ATTACH_DATA with read and write grants lets the chosen app open the
                    // image through the content URI.
                    setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent intent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
                    // FLAG_ACTIVITY_NEW_TASK is added to the chooser intent before it is started.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try {
                        startActivity(intent);
                        return;
                    } catch (ActivityNotFoundException ignored) {

                        // Without a handler for the chooser, the fallback helper takes over when
                        // it has one. Otherwise the asset is streamed straight to
                        // WallpaperManager, as on old platforms.
                        if (WallpaperFallbackHelper.hasFallback()) {
                            WallpaperFallbackHelper.applyFallback(this);
                            return;
                        }

                        // Fall back to direct wallpapering
                        try {

                            if (assetPath != "") {

                                try (InputStream is = getResources().getAssets().open(assetPath)) {

                                    wallpaperSetPending = true;
                                    WallpaperManager wm = WallpaperManager.getInstance(this);
                                    wm.setStream(is);

                                } catch (IOException e) {

                                    wallpaperSetPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }

                        } catch (NullPointerException npe) {

                        }
                    }
                } else {
                    // Reached when the copy or the MediaStore lookup produced no URI.
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    //endregion

    //region Event methods

    /**
     ** Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery97588_activity_title);

        // Restores the saved caption state, defaulting to true when the key is missing. On a fresh
        // start it uses captionsEnabled.
        captionState = savedInstanceState != null ?
                savedInstanceState.getBoolean("CaptionState", true) :
                captionsEnabled;

        photoMetadata = ImageCache.getInstance(this);

        IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(wallpaperChangedReceiver, wallpaperChangedFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);

        // Converts 16 dp to pixels for the gap between pages; at a density of 2.0 that is 32 px.
        int pageMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMarginPx);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        if (useIntentIndex) {
            Bundle intentExtras = getIntent().getExtras();
            final int index = intentExtras != null ? intentExtras.getInt("index_position", -1) : -1;
            if (index != -1) {
                // Jumps to the requested page without animation; -1 means no index was passed.
                viewPager.setCurrentItem(index, false);
            }
        }

        AdBanner.load(this,
                (LinearLayout) findViewById(R.id.contentAdLayout),
                AdSettings.contentAdConfig);
    }

    /**
     ** Called when a context menu is about to be displayed.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, view, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            // Context items are told apart by group id (1 for wallpaper, 3 for share), which
            // onContextItemSelected switches on. Their item ids are all 0.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     ** Called to create options menu.
     *
     * @param menu options menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        // The menu is inflated in full first, and entries for disabled features are then removed.
        menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {

            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {

            // The share item is added in code with the id R.id.share, which onOptionsItemSelected
            // matches, and is always shown as a toolbar action.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);

            if (shareItem != null) {

                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     ** Handles items selected from a context menu.
     *
     * @param menuItem selected menu item
     * @return <i>true</i> if handled, <i>false</i> if not handled
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {

        int currentPosition = viewPager.getCurrentItem();
        Intent i = null;

        if (currentPosition != -1) {

            switch (menuItem.getGroupId()) {

                case 1: // Set as wallpaper

                    if (wallpaperEnabled) {
                        checkStoragePermissionThenSet();
                    }

                    break;

                // Group 2 never appears in this menu and is consumed without action.
                case 2: // Open with

                    break;

                case 3: // Share

                    if (shareEnabled) {

                        i = createShareChooser(currentPosition);
                        if (i != null) {
                            startActivity(i);
                        }
                    }

                    break;

                default:
                    return super.onContextItemSelected(menuItem);
            }

            return true;

        } else {
            return super.onContextItemSelected(menuItem);
        }
    }

    /**
     ** Called when a menu item is selected.
     *
     * @param item selected menu item
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        Intent i = null;

        switch (item.getItemId()) {

            case R.id.set_as_wallpaper:
                checkStoragePermissionThenSet();
                return true;

            case R.id.share:
                i = createShareChooser(viewPager.getCurrentItem());
                if (i != null) {
                    startActivity(i);
                }
                return true;

            case R.id.captions:

                // The current page is refreshed immediately. Other live pages are updated without
                // an immediate refresh, and pages created later receive captionState through
                // getItem.
                captionState = !captionState;

                int index = viewPager.getCurrentItem();
                refreshFragment(index, captionState, true);

                for (int i2 = 0; i2 < pagerAdapter.getCount(); i2++) {

                    // Positions that were never instantiated, or whose fragment has been
                    // collected, yield null and are skipped.
                    WeakReference<Fragment> fragmentReference = pagerAdapter.fragments.get(i2);
                    PhotoViewerFragment fragment = fragmentReference != null ?
                            (PhotoViewerFragment) fragmentReference.get() :
                            null;

                    if (i2 != index && fragment != null) {
                        fragment.setCaptionVisible(captionState, false);
                    }
                }

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     ** Called before the started activity calls {@link #onStart()} if necessary.
     *
     * @param savedInstanceState Bundle containing the activity's previous state, or <i>null</i> if an existing state is not found
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // Reads the same "CaptionState" key that onSaveInstanceState writes, with true as the
            // default.
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     ** Saves the current activity state into the provided Bundle.
     *
     * @param outState Bundle in which the state is saved
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {

        super.onSaveInstanceState(outState);

        if (outState != null) {
            // The saved key is read back by onCreate and onRestoreInstanceState after recreation.
            outState.putBoolean("CaptionState", captionState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // Updates both the page being left and the one coming in, e.g. pages 3 and 4 while
        // dragging between them. A position + 1 beyond the end is ignored by refreshFragment.
        refreshFragment(position, captionState, false);
        refreshFragment(position + 1, captionState, false);
    }

    @Override
    public void onPageSelected(int position) {

        viewPager.currentView = null;
        refreshFragment(position, captionState, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDelayedAdLoad() {

        super.onDelayedAdLoad();

        // Reloads the banner into the same layout that onCreate uses.
        AdBanner.load(this,
                (LinearLayout) findViewById(R.id.contentAdLayout),
                AdSettings.contentAdConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case 2: // Save wallpaper

                // An empty grantResults array means the request was interrupted. A denial likewise
                // does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(viewPager.getCurrentItem());
                }

                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    //endregion

    //region Implementations

    @Override
    protected void setContentView() {

        setContentView(R.layout.photo_main);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected int getDetailOverridesResId() {

        int overridesResId = super.getDetailOverridesResId();

        // Maps each unpinned detail style to its pinned counterpart; any other style is returned
        // unchanged.
        if (overridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            overridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (overridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            overridesResId = R.style.DetailOverrides_PinnedNoImage;
        }

        return overridesResId;
    }
    //endregion

    //region Overrides

    /**
     ** Does this activity require custom color support?
     */
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     ** Get the type of the current activity for analytics tracking.
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Get the title of the current activity for analytics tracking.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery97588_activity_title);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isParentReachable(this, "material");
    }
    //endregion
}
