/*
 * Robolectric tests for the photo gallery: a grid screen (Gallery97588) that lists four asset
 * photos and a pager screen (Gallery97588_Content) that shows one photo per page. Each test opens
 * a screen through openGrid or openViewer, which idle the main looper until the images have
 * loaded. It then drives the screen through clicks, context menus, options menus and permission
 * results, and checks the intents started, the files written and the views shown. Photos loaded on
 * a background path become visible only after Host.idleUntil, so every check on a drawable or a
 * page view must come after one of the waiting helpers.
 */
package rabbit.wallpapers.queruhd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Asset path of the first photo in the gallery; grid position 0 and viewer index 0 both stand
     * for it, and its bytes are the reference for the copied and streamed data below.
     */
    private static final String PHOTO_1 = "Gallery97588/gallery_0/photo_01.jpg";

    /**
     * Returns only once the recycler has at least one child and each child's thumbnail has a
     * drawable; an empty list counts as not ready, so the loop alone cannot end the wait.
     */
    private static Gallery97588 openGrid() throws Exception {
        Gallery97588 grid = Robolectric.buildActivity(Gallery97588.class).setup().get();
        RecyclerView list = grid.findViewById(R.id.recycler);
        // Fails the test if the thumbnails are still missing after idleUntil's 400 rounds.
        assertTrue(Host.idleUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (((ImageView) list.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
                    return false;
                }
            }
            return list.getChildCount() > 0;
        }));
        return grid;
    }

    /**
     * The "index_position" extra chooses the page the viewer starts on, and the same index is then
     * awaited, so the returned viewer already shows that photo.
     */
    private static Gallery97588_Content openViewer(int index) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery97588_Content.class)
                .putExtra("index_position", index);
        Gallery97588_Content viewer = Robolectric.buildActivity(Gallery97588_Content.class, intent).setup().get();
        awaitPhoto(viewer, index);
        return viewer;
    }

    /**
     * The pager adapter keeps its pages as weak references, so the entry can be null before the
     * page is built and its referent can be gone; both are checked before the page's view and
     * photo drawable are read.
     */
    private static void awaitPhoto(Gallery97588_Content viewer, int index) throws Exception {
        assertTrue(Host.idleUntil(() -> {
            WeakReference<Fragment> page = ((Gallery97588_Content.PhotoPagerAdapter) viewer.viewPager.getAdapter())
                    .fragments.get(index);
            return page != null && page.get() != null && page.get().getView() != null
                    && ((ImageView) page.get().getView().findViewById(R.id.photo)).getDrawable() != null;
        }));
    }

    /** Long-presses the view and picks the context menu's entry with the title. */
    private static void pickFromContextMenu(View view, int titleRes) {
        assertTrue(view.performLongClick());
        // The menu is read as the latest shown dialog and cast to the platform AlertDialog, so the
        // long-pressed view must open its context menu as one.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        String title = view.getContext().getString(titleRes);
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            // Entries are matched on their toString text against the resolved string, so the first
            // entry with an equal title is clicked.
            if (title.equals(menu.getListView().getItemAtPosition(i).toString())) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        fail("no context menu entry " + title);
    }

    /**
     * The folder under the public Pictures directory where the wallpaper copies are expected to be
     * written.
     */
    private static File wallpaperFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Rabbit Wallpapers");
    }

    /**
     * Dereferences the page with no null checks, so call it only after awaitPhoto has succeeded
     * for that index.
     */
    private static View page(Gallery97588_Content viewer, int index) {
        return ((Gallery97588_Content.PhotoPagerAdapter) viewer.viewPager.getAdapter())
                .fragments.get(index).get().getView();
    }

    @Test
    public void gridShowsOneLoadedThumbnailPerPhotoInTheComputedColumns() throws Exception {
        Gallery97588 grid = openGrid();
        RecyclerView list = grid.findViewById(R.id.recycler);
        // Four items, one per photo in the gallery's assets.
        assertEquals(4, list.getAdapter().getItemCount());
        int width = grid.getWindowManager().getDefaultDisplay().getWidth();
        int height = grid.getWindowManager().getDefaultDisplay().getHeight();
        // Mirrors the screen's sizing rule: a cell about a third of the shorter side, and as many
        // columns as it takes to fill the width. For example, width 320 and height 470 give
        // min(106, 156) = 106, then ceil(320 / 106) = 4 columns.
        int itemSize = Math.min(width / 3, height / 3);
        int columns = (int) Math.ceil((double) width / itemSize);
        assertEquals(columns, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        ImageView first = list.getChildAt(0).findViewById(R.id.thumbnail);
        // Cells share the width evenly, so with 320 pixels and 4 columns each thumbnail is 80
        // wide.
        assertEquals(width / columns, first.getLayoutParams().width);
        assertEquals(120, first.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void tapOpensTheViewerOnThatPhotoAndSwipingShowsTheNext() throws Exception {
        Gallery97588 grid = openGrid();
        RecyclerView list = grid.findViewById(R.id.recycler);
        // The second cell stands for index 1, and the tap is expected to carry that index in the
        // started intent.
        list.getChildAt(1).performClick();
        Intent started = shadowOf(grid).getNextStartedActivity();
        assertEquals(Gallery97588_Content.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("index_position", -1));

        // The viewer is built from the exact intent the grid started, so the index is carried
        // through rather than set by the test.
        Gallery97588_Content viewer = Robolectric.buildActivity(Gallery97588_Content.class, started).setup().get();
        awaitPhoto(viewer, 1);
        assertEquals(1, viewer.viewPager.getCurrentItem());
        assertEquals("Green", ((TextView) page(viewer, 1).findViewById(R.id.title)).getText().toString());
        // Setting the current item stands in for a swipe, and the new page is then awaited before
        // its views are read.
        viewer.viewPager.setCurrentItem(2);
        awaitPhoto(viewer, 2);
        View third = page(viewer, 2);
        assertEquals("Blue", ((TextView) third.findViewById(R.id.title)).getText().toString());
        assertEquals("A plain blue placeholder", ((TextView) third.findViewById(R.id.caption)).getText().toString());
        assertEquals(View.VISIBLE, third.findViewById(R.id.caption_panel).getVisibility());
        assertNotNull(((ImageView) third.findViewById(R.id.photo)).getDrawable());
    }

    @Test
    public void setAsWallpaperAsksForStorageThenCopiesThePhotoAndOffersIt() throws Exception {
        Gallery97588 grid = openGrid();
        RecyclerView list = grid.findViewById(R.id.recycler);
        // Position 0 is PHOTO_1, whose size is compared against the written copy further down.
        pickFromContextMenu(list.getChildAt(0), R.string.photo_context_menu_wallpaper);
        // The first pick only requests write access and writes no file until the result comes
        // back.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(grid).getLastRequestedPermission().requestedPermissions);
        assertFalse(new File(wallpaperFolder(), "wallpaper.jpg").exists());

        // The grant has to be recorded in the application shadow and then delivered with the
        // request code that was actually used, since the screen acts on that code.
        shadowOf(grid.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        grid.onRequestPermissionsResult(shadowOf(grid).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once access is granted, the copy is offered through a chooser wrapping
        // ACTION_ATTACH_DATA on a media-store image URI.
        Intent chooser = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertTrue(setAs.getData().toString().startsWith("content://media/external/images/media/"));
        File copy = new File(wallpaperFolder(), "wallpaper.jpg");
        assertEquals(read(grid.getAssets().open(PHOTO_1)).length, copy.length());

        // the viewer's menu: granted now, the next copy takes the next free name
        Gallery97588_Content viewer = openViewer(2);
        // No permission request comes in between here, because the grant recorded in the
        // application shadow still holds for the viewer.
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(viewer).getNextStartedActivity().getAction());
        assertTrue(new File(wallpaperFolder(), "wallpaper1.jpg").exists());
    }

    @Test
    public void setAsWallpaperExplainsBeforeAskingAndWritesNothingWhenDenied() throws Exception {
        Gallery97588_Content viewer = openViewer(0);
        // Makes the screen show its rationale first, so that no request is made until the user
        // agrees.
        shadowOf(viewer.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        pickFromContextMenu(page(viewer, 0).findViewById(R.id.photo), R.string.photo_context_menu_wallpaper);
        // The rationale is a support-library dialog, unlike the platform dialog used for the
        // context menu.
        android.support.v7.app.AlertDialog rationale =
                (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        assertNull(shadowOf(viewer).getLastRequestedPermission());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The request starts only after the positive button is clicked and the looper has run.
        assertTrue(Host.idleUntil(() -> shadowOf(viewer).getLastRequestedPermission() != null));
        // The same request code is fed back with a denial below.
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
        shadowOf(viewer).getNextStartedActivity(); // the permission request itself

        viewer.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial starts no chooser, and the folder is either absent or left empty.
        assertNull(shadowOf(viewer).getNextStartedActivity());
        assertFalse(wallpaperFolder().exists() && wallpaperFolder().list().length > 0);
    }

    @Test
    public void whereNoAppTakesThePhotoItIsWrittenAsWallpaperDirectly() throws Exception {
        // The permission is granted before the screen opens, so the pick writes at once without
        // any prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With activity checking on, starting an intent that no activity resolves throws, so the
        // chooser path fails and the photo goes to WallpaperManager directly.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Gallery97588 grid = openGrid();
        pickFromContextMenu(((RecyclerView) grid.findViewById(R.id.recycler)).getChildAt(0),
                R.string.photo_context_menu_wallpaper);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(grid);
        // The bitmap lands in the system wallpaper slot.
        assertNotNull(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // The test sends the change broadcast itself; the success toast appears only once the app
        // has handled it.
        grid.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        assertTrue(Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(grid.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareFromTheGridStreamsTheAssetThroughFileAssetProvider() throws Exception {
        Gallery97588 grid = openGrid();
        pickFromContextMenu(((RecyclerView) grid.findViewById(R.id.recycler)).getChildAt(0),
                R.string.photo_context_menu_share);
        Intent chooser = shadowOf(grid).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The share URI is the provider's authority followed by the asset path, with no copy made.
        assertEquals("content://rabbit.wallpapers.queruhd.provider.FileAssetProvider/" + PHOTO_1, stream.toString());

        ContentResolver resolver = grid.getContentResolver();
        // The provider answers the openable columns: the display name is the file name, and the
        // size is the asset's byte length.
        try (Cursor info = resolver.query(stream, null, null, null, null)) {
            assertTrue(info.moveToFirst());
            assertEquals("photo_01.jpg", info.getString(info.getColumnIndexOrThrow("_display_name")));
            assertEquals(read(grid.getAssets().open(PHOTO_1)).length, info.getLong(info.getColumnIndexOrThrow("_size")));
        }
        assertArrayEquals(read(grid.getAssets().open(PHOTO_1)), read(resolver.openInputStream(stream)));
        // A path with no asset behind it must raise FileNotFoundException, whose message is the
        // formatted unable_to_open_file string with the URI.
        Uri missing = Uri.parse("content://rabbit.wallpapers.queruhd.provider.FileAssetProvider/none.jpg");
        try {
            resolver.openAssetFileDescriptor(missing, "r");
            fail();
        } catch (FileNotFoundException e) {
            assertEquals(grid.getString(R.string.unable_to_open_file, missing), e.getMessage());
        }
    }

    @Test
    public void shareFromTheViewerOffersACopyThroughFileProviderWrapper() throws Exception {
        Gallery97588_Content viewer = openViewer(1);
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.share));
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The viewer's share goes through a different authority than the grid's asset provider,
        // which serves a copy of the photo.
        assertEquals("rabbit.wallpapers.queruhd.provider", stream.getAuthority());
        // The receiving app can read the URI only because of this grant flag.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Index 1 is photo_02, and the shared bytes must match it exactly.
        assertArrayEquals(read(viewer.getAssets().open("Gallery97588/gallery_0/photo_02.jpg")),
                read(viewer.getContentResolver().openInputStream(stream)));

        // the copy can't be written: a file stands where the app's files folder was
        File files = viewer.getFilesDir();
        // The earlier copies are deleted first so that the folder can be removed.
        for (File copy : files.listFiles()) {
            assertTrue(copy.delete());
        }
        // A plain file now takes the folder's path, so writing the next copy fails.
        assertTrue(files.delete() && files.createNewFile());
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.share));
        // When the copy fails, nothing is started.
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void captionsToggleOnTheLivePagesAndSurviveRecreation() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery97588_Content.class)
                .putExtra("index_position", 1);
        ActivityController<Gallery97588_Content> controller =
                Robolectric.buildActivity(Gallery97588_Content.class, intent).setup();
        Gallery97588_Content viewer = controller.get();
        // Waits for page 2, the offscreen neighbour of page 1, so that both pages exist when
        // captions are toggled.
        awaitPhoto(viewer, 2);
        // A single toggle hides the caption panel on every live page, not just the one shown.
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.captions));
        assertEquals(View.GONE, page(viewer, 1).findViewById(R.id.caption_panel).getVisibility());
        assertEquals(View.GONE, page(viewer, 2).findViewById(R.id.caption_panel).getVisibility());

        // After recreation the current item is read back rather than assumed, and the hidden state
        // must still apply to it.
        viewer = controller.recreate().get();
        awaitPhoto(viewer, viewer.viewPager.getCurrentItem());
        assertEquals(View.GONE, page(viewer, viewer.viewPager.getCurrentItem()).findViewById(R.id.caption_panel).getVisibility());
        // A second toggle shows the panel again.
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.captions));
        assertEquals(View.VISIBLE, page(viewer, viewer.viewPager.getCurrentItem()).findViewById(R.id.caption_panel).getVisibility());
    }

    /**
     * Reads the stream to its end in 4096-byte chunks and always closes it, including streams
     * passed in from the assets or the resolver.
     */
    private static byte[] read(InputStream input) throws Exception {
        try (InputStream in = input) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
