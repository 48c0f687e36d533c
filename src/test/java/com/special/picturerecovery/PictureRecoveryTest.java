/*
 * End-to-end tests of the picture recovery flow on Robolectric. Files with chosen magic bytes are
 * planted under a shadowed external storage root, the home screen is opened through its ARouter
 * route, and the scan is awaited on the main looper. The tests then inspect the grid's adapter and
 * its laid-out children. Recovery runs in PictureRecoveryingActivity, and its result is handed
 * back to the home screen with receiveResult. All tests share one temporary storage folder that
 * setUp empties. The helpers depend on order: plant writes under root, layOut must run before
 * childOfType, and showAllPhotos waits for the scan before switching category.
 */
package com.special.picturerecovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.special.base.application.BaseApplication;
import com.special.picturerecovery.adapter.PhotoRecoveryAdapter;
import com.special.picturerecovery.result.PhotoFile;
import com.special.picturerecovery.result.ResultItem;
import com.special.picturerecovery.view.PicRecoveryClassifyView;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.function.BooleanSupplier;

import host.MainLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PictureRecoveryTest {

    /**
     * The JPEG start and the eight-byte PNG signature that plant writes over a file's first bytes.
     */
    private static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0};
    private static final byte[] PNG = {(byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A};

    /**
     * One storage root for every test: the scanner and the recovery keep their folders in
     * statics, as a phone's storage root never moves.
     */
    private static java.nio.file.Path storage;

    private Application app;
    private File root;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Points the app's static context at this test's application, since each test gets a new
        // Application.
        ReflectionHelpers.setStaticField(BaseApplication.class, "appContext", app);
        // MMKV is initialised in a folder under this app's files dir before any screen or helper
        // touches its stores.
        MMKV.initialize(app.getFilesDir().getAbsolutePath() + "/mmkv");
        ARouter.init(app);
        // Only the first test creates the folder. Later tests reuse it after clear has emptied it,
        // so no file from one test reaches the next.
        if (storage == null) {
            storage = Files.createTempDirectory("picture-recovery-storage");
        }
        clear(storage.toFile());
        ShadowEnvironment.setExternalStorageDirectory(storage);
        // The storage is reported as mounted, and both storage permissions are granted, before any
        // screen opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        root = Environment.getExternalStorageDirectory();
    }

    /**
     * Depth first, because File.delete fails on a non-empty directory: a folder's contents go
     * before the folder itself. The folder passed in is kept.
     */
    private static void clear(File dir) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            clear(files[i]);
            files[i].delete();
        }
    }

    /** A file of size bytes under the storage root that starts with the given magic bytes. */
    private File plant(String path, byte[] magic, int size) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        byte[] data = new byte[size];
        // Seeded by the path's hash, so a given path gets the same body bytes on every run.
        new Random(path.hashCode()).nextBytes(data);
        // The magic overwrites the first bytes, so size must be at least magic.length.
        System.arraycopy(magic, 0, data, 0, magic.length);
        Files.write(file.toPath(), data);
        return file;
    }

    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // Runs main looper tasks until the condition holds, passing 20000 as the limit to
        // MainLooper.
        MainLooper.runUntil(20000, condition);
    }

    private static List<PhotoFile> photos(RecyclerView grid) {
        // The adapter mixes several item kinds. Only PhotoFile items are kept, in adapter order.
        PhotoRecoveryAdapter adapter = (PhotoRecoveryAdapter) grid.getAdapter();
        List<PhotoFile> photos = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ResultItem item = adapter.getItem(i);
            if (item instanceof PhotoFile) {
                photos.add((PhotoFile) item);
            }
        }
        return photos;
    }

    private static Set<String> paths(List<PhotoFile> photos) {
        Set<String> paths = new HashSet<>();
        for (PhotoFile photo : photos) {
            paths.add(photo.getPath());
        }
        return paths;
    }

    /**
     * Searches only children a layout pass has attached, so callers lay the grid out first.
     * Returns null when no attached child has the view type.
     */
    private static View childOfType(RecyclerView grid, int viewType) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (grid.getChildViewHolder(child).getItemViewType() == viewType) {
                return child;
            }
        }
        return null;
    }

    private static void layOut(View view) {
        // A fixed measure and layout at 480 by 6000, tall enough that every cell of these small
        // scans is bound and attached as a child.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 6000);
    }

    /** The guide popup's route. */
    private WifiPictureRecoveryHomeActivity openFromRoute(int from) {
        // A bare host activity starts the route. The intent it would have started is taken from
        // its shadow and used to build the real screen, carrying comefrom 3 and the given from as
        // int extras.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/picturerecovery/PictureRecoveryHomeActivity")
                .withInt("comefrom", 3).withInt("from", from).navigation(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(WifiPictureRecoveryHomeActivity.class, intent).setup().get();
    }

    /** Waits for the scan to end, then picks "all photos" on the tab's category list. */
    private static void showAllPhotos(final WifiPictureRecoveryHomeActivity home, final RecyclerView grid)
            throws InterruptedException {
        runUntil(() -> {
            layOut(grid);
            // A type 6 row holds the all-photos switch. ll_bottom turning GONE is taken as the
            // scan's end.
            return childOfType(grid, 6) != null && home.findViewById(R.id.ll_bottom).getVisibility() == View.GONE;
        });
        // The category list lives in a popup held in the adapter's static classifyPopup field, so
        // it is reached by reflection rather than through the activity's views.
        childOfType(grid, 6).findViewById(R.id.ll_all_photo).performClick();
        PicRecoveryClassifyView classify = (PicRecoveryClassifyView) ((android.widget.PopupWindow)
                ReflectionHelpers.getStaticField(PhotoRecoveryAdapter.class, "classifyPopup")).getContentView();
        RecyclerView categories = classify.findViewById(R.id.rcv_classify);
        layOut(categories);
        // The first row of the category list is the all-photos entry.
        categories.getChildAt(0).performClick();
    }

    @Test
    public void deletedPhotosAreFoundByTheirBytesShownByCategoryAndTheTickedOnesRecovered() throws Exception {
        // Six files are planted, and exactly three must be found: a JPEG cached under a .cnt name,
        // a named camera JPEG, and a PNG kept as a .dat file in a chat folder. The 20 KB JPEG, the
        // 200 KB file with no magic, and the 130 KB PNG under Music are not in the expected set.
        File cached = plant("DCIM/.thumbnails/1500000001.cnt", JPEG, 150 * 1024);
        File named = plant("Pictures/IMG_0001.jpg", JPEG, 120 * 1024);
        File chat = plant("Android/data/com.tencent.mm/MicroMsg/abc/image2/9f/a1.dat", PNG, 110 * 1024);
        plant("Pictures/small.jpg", JPEG, 20 * 1024);
        plant("Download/notes.bin", new byte[]{1, 2, 3, 4}, 200 * 1024);
        plant("Music/cover.png", PNG, 130 * 1024);

        final WifiPictureRecoveryHomeActivity home = openFromRoute(0);
        final RecyclerView grid = home.findViewById(R.id.recycler);
        showAllPhotos(home, grid);
        // Waits again after switching category, until exactly three photos are in the adapter.
        runUntil(() -> photos(grid).size() == 3);

        // Compared as sets of paths, so the grid's order does not matter.
        assertEquals(paths(java.util.Arrays.asList(
                new PhotoFile(cached), new PhotoFile(named), new PhotoFile(chat))), paths(photos(grid)));
        for (PhotoFile photo : photos(grid)) {
            assertEquals(1, photo.spanSize);
            // Every photo takes one grid column, and only the PNG from the chat folder is flagged
            // as social.
            assertEquals(photo.getFile().equals(chat), photo.isSocial);
        }

        // tick the two camera photos, then recover
        layOut(grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            int position = grid.getChildAdapterPosition(cell);
            ResultItem item = ((PhotoRecoveryAdapter) grid.getAdapter()).getItem(position);
            if (item instanceof PhotoFile && !((PhotoFile) item).getFile().equals(chat)) {
                CheckBox box = cell.findViewById(R.id.checkbox);
                // The box is held pressed while it is clicked, as a finger tap would leave it.
                box.setPressed(true);
                box.performClick();
                box.setPressed(false);
            }
        }
        home.findViewById(R.id.tv_recovery).performClick();
        // The recovery screen is started for a result. Its intent is kept so receiveResult can
        // pair the reply with it later.
        Intent recover = shadowOf(home).getNextStartedActivityForResult().intent;
        final PictureRecoveryingActivity recovering =
                Robolectric.buildActivity(PictureRecoveryingActivity.class, recover).setup().get();
        // The screen finishes once copying ends, and extra_photo_size in its result holds the
        // number of photos copied.
        runUntil(recovering::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(recovering).getResultCode());
        assertEquals(2, shadowOf(recovering).getResultIntent().getIntExtra("extra_photo_size", 0));

        // Both copies are named .jpg, the one from the .cnt file included. Their bytes are matched
        // against the originals in either order, since listFiles guarantees no order.
        File[] copies = new File(RecoveryManager.recoveryDir).listFiles();
        assertEquals(2, copies.length);
        List<byte[]> copied = new ArrayList<>();
        for (File copy : copies) {
            assertTrue(copy.getName(), copy.getName().endsWith(".jpg"));
            copied.add(Files.readAllBytes(copy.toPath()));
        }
        byte[] first = Files.readAllBytes(cached.toPath());
        byte[] second = Files.readAllBytes(named.toPath());
        assertTrue(java.util.Arrays.equals(copied.get(0), first) || java.util.Arrays.equals(copied.get(1), first));
        assertTrue(java.util.Arrays.equals(copied.get(0), second) || java.util.Arrays.equals(copied.get(1), second));
        assertTrue("the originals stay", cached.exists() && named.exists());

        // back on the result screen: the banner leads to the recovered photos
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        // Hands the recovery result to the home screen, which is what brings up the banner.
        shadowOf(home).receiveResult(recover, shadowOf(recovering).getResultCode(), shadowOf(recovering).getResultIntent());
        View banner = null;
        // The banner is added straight to the window manager, not to the activity's layout, so it
        // is searched among the window's views. If more than one holds tv_btn, the last one is
        // used.
        for (View view : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow
                .extract(home.getWindowManager())).getViews()) {
            if (view.findViewById(R.id.tv_btn) != null) {
                banner = view;
            }
        }
        assertNotNull("the recovery banner shows", banner);
        banner.findViewById(R.id.tv_btn).performClick();
        // The list screen is started through the application context, so its intent is read from
        // the app's shadow.
        Intent list = shadowOf(app).getNextStartedActivity();
        WifiPhotoRecoveryActivity recoveredList = Robolectric.buildActivity(WifiPhotoRecoveryActivity.class, list).setup().get();
        // Two cells and a hidden empty text: both recovered copies are listed.
        assertEquals(2, ((android.widget.GridView) recoveredList.findViewById(R.id.gv_photos)).getAdapter().getCount());
        assertEquals(View.GONE, recoveredList.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void anEmptyStorageEndsTheScanWithTheEmptyText() throws Exception {
        final RecyclerView grid = openFromRoute(0).findViewById(R.id.recycler);
        final String empty = app.getString(R.string.picture_recovery_empty);
        // No files are planted, so the scan must end with a TextItem carrying the empty-result
        // string. The wait fails if that item never appears.
        runUntil(() -> {
            PhotoRecoveryAdapter adapter = (PhotoRecoveryAdapter) grid.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (adapter.getItem(i) instanceof com.special.picturerecovery.result.TextItem
                        && empty.equals(((com.special.picturerecovery.result.TextItem) adapter.getItem(i)).text)) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void aTickedPhotoGoneBeforeItsCopyIsNotCountedAsRecovered() throws Exception {
        File kept = plant("DCIM/Camera/kept.jpg", JPEG, 120 * 1024);
        File gone = plant("DCIM/Camera/gone.jpg", JPEG, 130 * 1024);
        // The selection is set straight on SelectionHolder, bypassing the grid. One of the two
        // files is then deleted before the recovery screen is created.
        SelectionHolder.getInstance().setSelected(new ArrayList<>(java.util.Arrays.asList(new PhotoFile(kept), new PhotoFile(gone))));
        assertTrue(gone.delete());
        // Built without an intent, so the screen works only from the holder's selection.
        final PictureRecoveryingActivity recovering = Robolectric.buildActivity(PictureRecoveryingActivity.class).setup().get();
        runUntil(recovering::isFinishing);
        // The missing file is neither counted nor copied.
        assertEquals(1, shadowOf(recovering).getResultIntent().getIntExtra("extra_photo_size", 0));
        assertEquals(1, new File(RecoveryManager.recoveryDir).listFiles().length);
    }

    @Test
    public void aPhotoDeletedInItsPreviewLeavesTheGridAndTheStorage() throws Exception {
        final File first = plant("DCIM/Camera/a.jpg", JPEG, 120 * 1024);
        File second = plant("DCIM/Camera/b.jpg", JPEG, 130 * 1024);
        final WifiPictureRecoveryHomeActivity home = openFromRoute(0);
        final RecyclerView grid = home.findViewById(R.id.recycler);
        showAllPhotos(home, grid);
        runUntil(() -> photos(grid).size() == 2);

        layOut(grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            ResultItem item = ((PhotoRecoveryAdapter) grid.getAdapter()).getItem(grid.getChildAdapterPosition(grid.getChildAt(i)));
            if (item instanceof PhotoFile && ((PhotoFile) item).getFile().equals(first)) {
                // Clicking the cell itself, not its checkbox, opens the preview for a result.
                grid.getChildAt(i).performClick();
            }
        }
        org.robolectric.shadows.ShadowActivity.IntentForResult preview = shadowOf(home).getNextStartedActivityForResult();
        WifiPhotoPreviewActivity previewing = Robolectric.buildActivity(WifiPhotoPreviewActivity.class, preview.intent).setup().get();
        previewing.findViewById(R.id.tv_delete).performClick();
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The dialog's button1 confirms the deletion.
        confirm.findViewById(com.special.widgets.R.id.button1).performClick();
        // Idling the main looper runs the work the click posted, after which the preview must be
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(previewing.isFinishing());
        // The preview's result goes back to the home screen, which then drops the photo from the
        // grid.
        shadowOf(home).receiveResult(preview.intent, shadowOf(previewing).getResultCode(), shadowOf(previewing).getResultIntent());

        runUntil(() -> photos(grid).size() == 1);
        assertFalse(first.exists());
        assertEquals(second.getAbsolutePath(), photos(grid).get(0).getPath());
    }

    @Test
    public void thePreScansPersonPhotosComeBackAsTheirAgeBucket() throws Exception {
        File old = plant("DCIM/Camera/party.jpg", JPEG, 140 * 1024);
        // Dated one year back, so the photo falls into the bucket for photos about a year old.
        old.setLastModified(System.currentTimeMillis() - 365L * 24 * 3600 * 1000);
        // what the background pre-scan keeps for a photo with a face
        com.special.picturerecovery.helper.ScanStore.RecordEntry entry = new com.special.picturerecovery.helper.ScanStore.RecordEntry();
        entry.path = old.getAbsolutePath();
        entry.lastModified = old.lastModified();
        entry.addFlag(8);
        // save writes the cache out so the home screen can read the entry back.
        com.special.picturerecovery.helper.FileCache.getInstance().addItem(entry);
        com.special.picturerecovery.helper.FileCache.getInstance().save();
        com.special.common.prefs.AppPrefs.getInstance().putBoolean("key_pic_recovery_show_human_scan_order", false);

        com.special.picturerecovery.helper.PhotoAdvanceScanner.getInstance().startScan(app);
        // The pre-scan must be running, or the next check would prove nothing.
        assertTrue(com.special.picturerecovery.helper.PhotoAdvanceScanner.getInstance().isScanning());
        // Opened with from 833. Opening the screen must stop the pre-scan.
        final WifiPictureRecoveryHomeActivity home = openFromRoute(833);
        assertFalse("opening the screen stops the pre-scan",
                com.special.picturerecovery.helper.PhotoAdvanceScanner.getInstance().isScanning());
        final RecyclerView grid = home.findViewById(R.id.recycler);
        // Type 4 rows carry a group title. The wait ends when one reads the person-photo label for
        // about a year ago.
        runUntil(() -> {
            layOut(grid);
            View bucket = childOfType(grid, 4);
            return bucket != null && "约1年前的人物照片".contentEquals(
                    ((android.widget.TextView) bucket.findViewById(R.id.tv_group)).getText());
        });
        // The planted photo is the first one listed.
        assertEquals(old.getAbsolutePath(), photos(grid).get(0).getPath());
    }
}
