/*
 * Shows a grid of bundled photo assets as square thumbnails and lets the user open one, share it,
 * or set it as wallpaper. onCreate sizes the grid from the display and hands the cell size to
 * PhotoAdapter, whose ThumbnailHolder sends taps to onPositionChanged and builds the long-press
 * menu; menu choices return through onContextItemSelected with the adapter position as the item
 * id. The wallpaper path checks storage permission, keeps the position in selectedPosition, then
 * either streams the asset to WallpaperManager or copies it to Pictures, indexes it in MediaStore
 * and offers a chooser. wallpaperPending is shared with WallpaperChangeReceiver, which is
 * registered in onCreate and unregistered in onDestroy.
 */
package rabbit.wallpapers.queruhd;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery97588 extends AndromoActivity implements PositionListener {

    /**
     * Static so the static nested ThumbnailHolder can read it when building its context menu;
     * every wallpaper entry point checks it first and returns when it is false.
     */
    private static boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();
    private static boolean canShare = true;
    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Set just before a permission request so the rationale dialog's listener, which runs later,
     * asks with the same request code that onRequestPermissionsResult matches.
     */
    int pendingPermissionCode;
    /**
     * -1 means not loaded yet; onCreate fills it from FeedUtils only in that case.
     */
    int themeColor = -1;
    /**
     * Context menu group ids: ThumbnailHolder stores the adapter position in the item id, so
     * onContextItemSelected picks the action by group and reads the position from the id.
     */
    private static final int CONTEXT_MENU_WALLPAPER = 1;
    private static final int CONTEXT_MENU_SHARE = 3;
    private static final int PERMISSION_REQUEST_STORAGE = 2;
    /**
     * Keeps the chosen photo across the asynchronous permission request, so the grant callback
     * applies the same position the user long-pressed.
     */
    private int selectedPosition;
    private int lastIndex = -1;
    /**
     * True from the moment a direct WallpaperManager set starts until WallpaperChangeReceiver
     * shows its success toast or the set fails.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Side length in pixels of one grid cell and the number of grid columns, both worked out from
     * the display in onCreate.
     */
    private int itemSize = 0;
    private int spanCount = 0;
    /**
     * 1 selects a GridLayoutManager with spacing; 0 or any other value selects a vertical
     * LinearLayoutManager.
     */
    private int layoutType = 1;
    private static ActivityHelper activityHelper = new ActivityHelper();

    private Uri copyAssetToPictures(int position, boolean bIsWallpaper) {
        Uri uri = null;
        String filename = "";

        String photoPath = getPhotoPath(position);
        if (photoPath != null && photoPath != "") {
            uri = Uri.parse(photoPath);
            if (uri != null) {
                filename = uri.getLastPathSegment();
                // The extension keeps its dot: an asset named sunset.jpg gives .jpg, and as a
                // wallpaper copy it becomes wallpaper.jpg, then wallpaper1.jpg on the next copy.
                String ext = filename.substring(filename.lastIndexOf("."));

                String fileNameBase = filename;
                if (bIsWallpaper) {
                    fileNameBase = "wallpaper";
                    if (filename != null && !"".equals(filename)) {
                        ext = filename.substring(filename.lastIndexOf("."));
                    } else {
                        ext = ".jpg";
                    }
                } else {
                    if (filename == null || "".equals(filename)) {
                        fileNameBase = "image";
                        ext = ".jpg";
                    }
                }
                String folder_main = "Rabbit Wallpapers";
                File newFolder = null;
                // getExternalStoragePublicDirectory exists only from API 8, so older devices build
                // the same Pictures path by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    newFolder = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + folder_main);
                } else {
                    newFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                            File.separator + folder_main);
                }

                // The folder must exist before uniqueFileUrl probes it and FileOutputStream
                // creates the file inside it.
                if (!newFolder.exists()) {
                    newFolder.mkdirs();
                }
                String fileUrl = newFolder.getAbsolutePath();
                if (fileUrl != null) {
                    fileUrl = uniqueFileUrl(fileUrl, fileNameBase, ext);
                }

                File imageFile = null;
                if (fileUrl != null) {
                    uri = Uri.parse(fileUrl);
                    if (uri != null) {
                        imageFile = new File(uri.getPath());
                    }
                } else {
                    uri = null;
                }

                if (imageFile != null) {
                    try {
                        copyAssetToFile(getResources().getAssets().openFd(photoPath), imageFile);
                        // Asks the media scanner to index the new file so gallery apps and the
                        // MediaStore lookup can see it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A null result tells launchSetWallpaperIntent to show the failure toast
                        // instead of opening the chooser.
                        uri = null;
                    }
                }

            }
        }
        return uri;
    }

    /**
     * Looks up the MediaStore content Uri for the file by its absolute path, inserting a new row
     * when none exists. Returns null when the file is neither indexed nor present on disk.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        Uri fileUri = null;
        String absolutePath = file.getAbsolutePath();
        ContentResolver contentResolver = context.getContentResolver();

        // Matches rows whose _data column equals the file's absolute path; at most the first match
        // is used.
        Cursor cursor = contentResolver.query(
                Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {ImageColumns._ID},
                "_data=? ",
                new String[] {absolutePath}, null
        );
        // check whether the file is already in the media store
        if (cursor != null && cursor.moveToFirst()) {
            // get the uri for the media store
            int id = cursor.getInt(cursor.getColumnIndex(ImageColumns._ID));
            // Appends the row id to the images collection Uri, for example id 42 gives the content
            // Uri of the images collection ending in /42.
            fileUri = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI,
                    String.valueOf(id));
        } else if (file.exists()) {
            // insert the media
            ContentValues values = new ContentValues();
            values.put(ImageColumns.DATA, absolutePath);
            fileUri = context.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // The cursor is closed on both the found and the inserted path.
        if (cursor != null) {
            cursor.close();
        }
        return fileUri;
    }
    private static String uniqueFileUrl(String folderUrl, String fileName, String ext) {
        String fileUrl = null;
        int suffix = 0;
        File file = new File(folderUrl, fileName + ext);
        while (file.exists()) {
            suffix++;
            file = new File(folderUrl, fileName + suffix + ext);
        }
        fileUrl = file.toString();
        fileUrl = "file://" + fileUrl;
        return fileUrl;
    }
    /**
     * Streams the asset into the file through an 8 KB buffer. Errors are logged and rethrown so
     * copyAssetToPictures can return null; both streams are closed in finally, and an IOException
     * from closing is rethrown as well.
     */
    private static void copyAssetToFile(AssetFileDescriptor asset, File file) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            byte[] buffer = new byte[8192];
            input = new BufferedInputStream(asset.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(file));
            int bytesRead = 0;
            while ((bytesRead = input.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
    /**
     * Builds the asset path for a grid position by prefixing the asset folder, so entry a.jpg at
     * position 0 gives Gallery97588/gallery_0/a.jpg. The position that indexes this array also
     * indexes the adapter's Gallery97588_photo_index_files, so the two arrays are read in the same
     * order.
     */
    private String getPhotoPath(int position) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery97588_photo_files);
        String photoPath = "";
        if (photoFiles[position] != "") {
            photoPath = "Gallery97588/gallery_0/"+photoFiles[position];
        }
        return photoPath;
    }
    /**
     * Below API 9, unless the fallback helper forces the chooser, streams the asset straight into
     * WallpaperManager; otherwise hands off to launchSetWallpaperIntent.
     */
    private void applyWallpaper(int position) {
        if (!canSetWallpaper) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD &&
                !WallpaperFallbackHelper.isChooserForced()) {
            String photoPath = getPhotoPath(position);

            if (photoPath != null && photoPath != "") {
                try (InputStream fs = getResources().getAssets().open(photoPath)) {
                    // The flag is raised before setStream so the wallpaper-changed broadcast that
                    // follows finds it set; it is lowered on failure so a later, unrelated
                    // wallpaper change shows no success toast.
                    wallpaperPending = true;
                    WallpaperManager wM = WallpaperManager.getInstance(this);
                    wM.setStream(fs);
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            launchSetWallpaperIntent(position);
        }
    }

    /**
     * Copies the asset to shared storage, converts the file to a MediaStore content Uri and offers
     * an ACTION_ATTACH_DATA chooser so the user picks an app to set it with. canSetWallpaper is
     * always true past the guard, so the copy is always named as a wallpaper.
     */
    private void launchSetWallpaperIntent(int position) {
        if (!canSetWallpaper) {
            return;
        }
        Intent intent = null;
        Uri uri = null;

        String photoPath = getPhotoPath(position);
        if (photoPath != null && photoPath != "") {
            // The copy returns null when it fails.
            uri = copyAssetToPictures(position, canSetWallpaper);
            if (uri != null) {
                File fullImageFile = new File(uri.getPath());
                uri = findOrInsertMediaUri(this, fullImageFile);
            }
            if (uri != null) {
                intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(uri, "image/*");
                // The MIME type is sent both as the data type and as a mimeType extra for handlers
                // that read the extra.
                intent.putExtra("mimeType", "image/*");

                // The grants let the chosen app open the MediaStore Uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                Intent chooser = Intent.createChooser(intent,
                        getString(R.string.set_as_chooser_title));
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    startActivity(chooser);
                } catch (ActivityNotFoundException ex) {
                    // No activity can handle the chooser: use the fallback helper if it has one,
                    // otherwise set the wallpaper directly from the asset stream
                    if (WallpaperFallbackHelper.hasFallback()) {
                        WallpaperFallbackHelper.applyFallback(this);
                    } else {
                        try {
                            if (photoPath != null && photoPath != "") {
                                try (InputStream fs = getResources().getAssets().open(photoPath)) {
                                    wallpaperPending = true;
                                    WallpaperManager wM = WallpaperManager.getInstance(this);
                                    wM.setStream(fs);
                                } catch (IOException e) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException ne) {}
                    }
                }
            } else {
                // Reached when either the copy or the MediaStore lookup produced null.
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Opens the photo detail activity, found by class name, and passes the tapped position as
     * index_position; CLEAR_TOP reuses an instance already on the back stack. If the class cannot
     * be loaded, the tap does nothing.
     */
    @Override
    public final void onPositionChanged(int position) {
        Class<?> contentClass = null;
        try {
            contentClass = Class.forName("rabbit.wallpapers.queruhd.Gallery97588_Content");
            Intent intent = new Intent(this, contentClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityNavigator.navigate(this, intent);
        }catch (ClassNotFoundException e) {}
    }
    /**
     * Title and type strings this activity reports to the base class for analytics.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery97588_activity_title);
    }
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    /**
     * Parent activity class names come from the activity_000_classes resource array.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    @Override
    protected boolean isDetailActivity() {
        return false;
    }
    @Override
    protected boolean isParentReachable() {
        return activityHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * The item id holds the adapter position set in ThumbnailHolder.onCreateContextMenu;
     * NO_POSITION means the holder was not bound when the menu was built, so the base class
     * handles it.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();

        if (index == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case CONTEXT_MENU_SHARE:
                if (canShare) {
                    Intent intent = linkShareIntent(index);
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            // Group 2 is consumed without any action.
            case 2:
                break;
            case CONTEXT_MENU_WALLPAPER:
                if (canSetWallpaper) {
                    // Both values are stored before the permission check because the request
                    // completes in onRequestPermissionsResult, which needs the position.
                    pendingPermissionCode = PERMISSION_REQUEST_STORAGE;
                    selectedPosition = index;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = getString(R.string.file_save_permission_request);
                            Dialog.OnClickListener popupClickListener = new Dialog.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {
                                    // Only the OK button starts the request; Cancel closes the
                                    // dialog and the wallpaper is not applied.
                                    if (which == Dialog.BUTTON_POSITIVE) {
                                        ActivityCompat.requestPermissions(Gallery97588.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionCode);
                                    }
                                }
                            };
                            new AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, popupClickListener)
                                    .setNegativeButton(android.R.string.cancel, popupClickListener)
                                    .create()
                                    .show();
                        } else {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    PERMISSION_REQUEST_STORAGE);
                        }
                    } else {
                        // Permission already held, so the wallpaper is applied at once.
                        applyWallpaper(selectedPosition);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Returning true marks the share and wallpaper items as handled.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        if (themeColor == -1) {
            themeColor = FeedUtils.getThemeColor(this);
        }
        setToolbarTitle(R.string.Gallery97588_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

            // Cell size is a third of the shorter side, columns are rounded up, and the cell is
            // then shrunk to fill the width. Example 1000x1600: min(333, 533) is 333, 1000/333 is
            // 3, 3 is less than 3.003 so 4 columns, cell 1000/4 = 250. For 1080x1920: 360, exactly
            // 3 columns, cell 360.
            itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / itemSize;
            // round the column count up when the width is not an exact multiple of the item size
            if (spanCount < (double) display.getWidth() / itemSize) {
                spanCount++;
            }
            itemSize = display.getWidth() / spanCount;
            // The item count does not change while the activity runs, so the RecyclerView need not
            // re-measure itself for adapter changes.
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // The adapter gets the cell size for square thumbnails and this activity as the tap
            // listener.
            adapter = new PhotoAdapter(this, itemSize, this);
            if (layoutType == 1) {
                // Spacing between cells is added only in grid mode.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }
        AdBanner.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    // Reloads the banner for ads that are loaded after a delay
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdBanner.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * Only the first result is checked because a single permission is requested; an empty array,
     * as from an interrupted request, or a denial leaves the wallpaper unset.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(selectedPosition);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    /**
     * onCreate looks up the recycler and contentAdLayout views in this layout.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Builds a share chooser for the asset at position, pointing EXTRA_STREAM at the app's
     * FileAssetProvider with the asset path appended, for example
     * .../FileAssetProvider/Gallery97588/gallery_0/a.jpg. Returns null when sharing is off or the
     * path is empty, and the caller then starts nothing.
     */
    private Intent linkShareIntent(int position) {
        Intent sendIntent = null;
        if (canShare) {
            sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("image/jpeg");

            String photoPath = getPhotoPath(position);
            if (photoPath != null && photoPath != "") {
                String contentUri = 
                        "content://rabbit.wallpapers.queruhd.provider.FileAssetProvider/"+photoPath;
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(contentUri));
                sendIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
            } else {
                sendIntent = null;
            }
        }
        return sendIntent;
    }

    /**
     * Binds thumbnail images from Gallery97588_photo_index_files into square cells; the file list
     * is read once in the constructor and its length is the item count.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private ImageCache imageCache = null;
        private PositionListener clickListener;
        int photoArrayRes = R.array.Gallery97588_photo_index_files;

        private final LayoutInflater inflater;
        private int thumbSize;
        String[] photoFiles;
        Resources resources;

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder thumbHolder = (ThumbnailHolder) holder;
            if (thumbHolder != null && thumbHolder.thumbnail != null) {
                String url = "Gallery97588/gallery_0/"+photoFiles[position];
                // The view is tagged with the asset path before the cache lookup; when loadBitmap
                // returns a drawable at once it is shown directly and the tag is cleared,
                // otherwise the task passed in is left to fill the view.
                ThumbnailLoadTask task = new ThumbnailLoadTask(thumbHolder.thumbnail, url);
                thumbHolder.thumbnail.setTag(url);
                BitmapDrawable drawable = imageCache.loadBitmap(url, task);
                if (drawable != null) {
                    thumbHolder.thumbnail.setImageDrawable(drawable);
                    thumbHolder.thumbnail.setTag(null);
                }
            }
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View v = inflater.inflate(R.layout.index_grid_entry, viewGroup, false);
            return new PhotoAdapter.ThumbnailHolder(v, thumbSize, clickListener);
        }

        /**
         * thumbSize is the cell side worked out in onCreate; clickListener receives taps from
         * every holder.
         */
        public PhotoAdapter(Context context, int thumbSize, PositionListener clickListener) {
            this.inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayRes);
            this.thumbSize = thumbSize;
            this.clickListener = clickListener;
        }

        /**
         * Static, so it reads only the outer class's static flags and reports taps through the
         * PositionListener it is given.
         */
        public static final class ThumbnailHolder
                extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PositionListener callback;

            public ThumbnailHolder(View v, int thumbSize, PositionListener callback) {
                super(v);
                this.callback = callback;
                v.setOnClickListener(this);
                // The long-press menu is attached only when at least one of its two actions is
                // enabled.
                if (canSetWallpaper || canShare) {
                    v.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Square layout params make every thumbnail exactly one grid cell wide and
                    // tall.
                    LinearLayout.LayoutParams lp =
                            new LinearLayout.LayoutParams(thumbSize, thumbSize);
                    thumbnail.setLayoutParams(lp);
                }
            }

            @Override
            public final void onClick(final View view) {
                if (callback != null) {
                    // The current adapter position, not one captured at bind time, is reported, so
                    // it stays correct after items move.
                    int position = getAdapterPosition();
                    callback.onPositionChanged(position);
                }
            }
            @Override
            public final void onCreateContextMenu(
                    ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The position goes into each item's id and the action into its group, which
                // onContextItemSelected decodes.
                int index = this.getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    menu.add(CONTEXT_MENU_WALLPAPER, index, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(CONTEXT_MENU_SHARE, index, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Inner class so it can read and clear the activity's wallpaperPending flag: the success toast
     * shows once per direct set, and wallpaper changes at other times show nothing.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context,
                        R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

}
