/*
 * Tests fetching ad images into the views. setUp prepares the ad environment, writes two
 * single-colour PNGs into a temporary folder and serves that folder as the image host through
 * StubHosts. tearDown removes both host names so a later test cannot reach them. The first test
 * builds and shows the view of a "ksv" ad, runs real time and main-looper time in turn until the
 * picture and icon hold decoded bitmaps, then reads the host's hit log. The second test puts a
 * redirect in front of the file host and checks that VideoDownloadTask stores the file under the
 * requested name and does not fetch it a second time.
 */
package com.cmcm.ad.ui.bitmapcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.ImageView;

import com.cmcm.ad.AdDelegate;
import com.cmcm.ad.R;
import com.cmcm.ad.data.core.item.AdItem;
import com.cmcm.ad.data.impl.VideoDownloadTask;
import com.cmcm.ad.ui.AdViewTestEnv;
import com.cmcm.ad.ui.view.style.AdViewPresenter;
import com.special.base.application.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubs.FileHostServer;
import stubs.StubHosts;

/** An ad's picture and icon, fetched from the ad's image host into its view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class AdImageLoadTest {
    /**
     * The name the ad's image addresses use; StubHosts routes fetches for it to imageHost, whose
     * hit log the first test reads.
     */
    private static final String HOST = "img.ad.example";
    /**
     * Only the redirect test serves this name, but tearDown removes it after every test.
     */
    private static final String FILE_HOST = "apk.example";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Kept as a field so tests can read its hit log, and so the redirect test can serve the same
     * folder under FILE_HOST.
     */
    private FileHostServer imageHost;

    @Before
    public void setUp() throws Exception {
        AdViewTestEnv.setUp();
        // The TemporaryFolder rule creates a new folder for each test and deletes it afterwards.
        File images = folder.newFolder("images");
        writePng(new File(images, "banner.png"), 0xFF2E7D32);
        writePng(new File(images, "icon.png"), 0xFFC62828);
        imageHost = new FileHostServer(images);
        StubHosts.serve(HOST, imageHost);
    }

    @After
    public void tearDown() {
        StubHosts.remove(HOST);
        StubHosts.remove(FILE_HOST);
    }

    /**
     * Writes a 64x36 ARGB bitmap, filled with one colour, to the file as PNG.
     */
    private static void writePng(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // try-with-resources closes the stream, so the file is complete before the host can serve
        // it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void theAdsPictureAndIconComeFromItsImageHost() throws Exception {
        AdItem ad = AdViewTestEnv.loadAd("ksv");
        Activity activity = AdViewTestEnv.screen();
        ad.setShowType(0);
        AdViewPresenter presenter = AdDelegate.getAdDelegate().createView(activity, ad, null, null);
        AdViewTestEnv.show(activity, presenter.getView());
        presenter.resume();
        ImageView picture = presenter.getView().findViewById(R.id.app_bg);
        ImageView icon = presenter.getView().findViewById(R.id.app_s_icon);

        // before the host answers, both show their placeholder shapes
        assertFalse(picture.getDrawable() instanceof BitmapDrawable);
        assertFalse(icon.getDrawable() instanceof BitmapDrawable);

        // Up to 200 rounds of 25 ms sleep plus 25 ms of main-looper time, about 10 s at most: the
        // sleep gives other threads real time, and the idle runs what they posted to the views.
        for (int i = 0; i < 200 && !(loaded(picture) && loaded(icon)); i++) {
            Thread.sleep(25);
            AdViewTestEnv.idle(25);
        }
        assertTrue(loaded(picture));
        assertTrue(loaded(icon));
        List<String> paths = new ArrayList<>();
        // Every hit must have status 200, not only the two expected paths.
        for (FileHostServer.Hit hit : imageHost.hits()) {
            assertEquals(200, hit.status);
            paths.add(hit.path);
        }
        // The path list is the failure message, so a failure shows which paths were actually
        // requested.
        assertTrue(paths.toString(), paths.contains("/banner.png") && paths.contains("/icon.png"));
        // a download ad: its button downloads
        assertEquals(activity.getString(R.string.adsdk_download_download),
                ((Button) presenter.getView().findViewById(R.id.btn_download)).getText().toString());
    }

    @Test
    public void aGifPictureBehindARedirectIsKeptUnderItsOwnNameAndFetchedOnce() throws Exception {
        // PNG data under a .gif name; this test checks only the stored name and the number of
        // fetches, not the content.
        writePng(new File(folder.getRoot(), "images/gift_720.gif"), 0xFF1565C0);
        // the ad's http address sends the client on to an https file host, under another name
        StubHosts.serve(HOST, exchange -> {
            exchange.getResponseHeaders().set("Location", "https://" + FILE_HOST + "/gift_720.gif");
            exchange.sendResponseHeaders(302, -1);
        });
        // The same FileHostServer now answers for FILE_HOST, so its hit log counts only the
        // redirected fetches, not the 302 answers.
        StubHosts.serve(FILE_HOST, imageHost);
        String url = "http://" + HOST + "/gift.gif";
        // as the GIF displayer fetches an ad's picture file, once for each showing
        new VideoDownloadTask(url, "com.example.gift", 2, null).start();
        File download = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(""), "Download");
        // Stored as gift.gif, the last segment of the requested URL, not gift_720.gif from the
        // redirect target.
        assertTrue(new File(download, "gift.gif").isFile());
        new VideoDownloadTask(url, "com.example.gift", 2, null).start();
        // The second run reaches the file host no more: one hit across both runs.
        assertEquals(1, imageHost.hits().size());
    }

    /** The view shows a picture decoded from what the host sent. */
    private static boolean loaded(ImageView view) {
        // Placeholder shapes are other drawable types, so only a BitmapDrawable with a bitmap
        // counts as loaded.
        Drawable drawable = view.getDrawable();
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null;
    }
}
