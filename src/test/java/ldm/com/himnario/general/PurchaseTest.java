/*
 * Checks how the song viewer, BrowserBible and NewsViewer treat ads depending on Utils.isNoAds,
 * which is set by the time startMain returns. Without a purchase, each screen's adView gets a
 * background. With the purchase row stored, the ad views are absent or have no background, and
 * playing a song downloads its mp3 from the Served folder with no alert dialog. Utils.isRecolector
 * is static, so it is set only inside try and cleared in finally.
 */
package ldm.com.himnario.general;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import ldm.com.himnario.R;
import ldm.com.himnario.Served;
import ldm.com.himnario.activity.bible.BrowserBible;
import ldm.com.himnario.activity.hymnal.ViewFinderHimnal;
import ldm.com.himnario.activity.main.Main;
import ldm.com.himnario.activity.news.NewsViewer;
import ldm.com.himnario.persistence.config.ConfigDAO;
import ldm.com.himnario.persistence.pro.ProDAO;
import ldm.com.himnario.utils.Utils;

import static ldm.com.himnario.Screen.openSong;
import static ldm.com.himnario.Screen.startMain;
import static ldm.com.himnario.Screen.until;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Rule
    public Served served = new Served();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Opens the Bible browser straight on book 1, without going through Main.
     */
    private BrowserBible bible() {
        return Robolectric.buildActivity(BrowserBible.class, new Intent(app, BrowserBible.class).putExtra("idBook", 1)).setup().get();
    }

    private NewsViewer news() {
        return Robolectric.buildActivity(NewsViewer.class, new Intent(app, NewsViewer.class).putExtra("id", "n1")).setup().get();
    }

    @Test
    public void shippedDatabaseIsUnpaidSoTheScreensLoadAds() throws Exception {
        Main main = startMain().get();
        assertFalse(Utils.isNoAds);
        // A background on adView is taken as the sign that an ad was loaded.
        assertNotNull(openSong(main, "Alabad a Dios").findViewById(R.id.adView).getBackground());
        assertNotNull(bible().findViewById(R.id.adView).getBackground());
        assertNotNull(news().findViewById(R.id.adView).getBackground());
    }

    @Test
    public void storedPurchaseRemovesAdsAndTheVideoBeforeDownloads() throws Exception {
        // Nothing in the app sets the purchase: the test stores it itself.
        new ProDAO(app).getWritableDatabase().execSQL("UPDATE bibleHymnal SET type = 1 WHERE typeR = 'PRO'");
        new ConfigDAO(app).updateNumSongs(0);
        // The server serves this folder, so this file is what the download of song 103 fetches.
        // The granted permission lets the app write it to external storage.
        served.write("assets/static/mp3/103.mp3", new byte[3000]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Main main = startMain().get();
        assertTrue(Utils.isNoAds);
        ViewFinderHimnal viewer = openSong(main, "Amor divino");
        // With the purchase the song viewer has neither the ad view nor tv_title.
        assertNull(viewer.findViewById(R.id.adView));
        assertNull(viewer.findViewById(R.id.tv_title));
        viewer.findViewById(R.id.iv_play).performClick();
        final File mp3 = new File(Environment.getExternalStorageDirectory(), "Music/LDMHB/103.mp3");
        // The play button starts the download, which is polled until the file holds all 3000
        // bytes.
        until(() -> mp3.length() == 3000);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        assertNull(bible().findViewById(R.id.adView).getBackground());

        // The collector's video is an ad too, so with the purchase the button shows none.
        Utils.isRecolector = true;
        try {
            viewer = openSong(main, "Bendito el Señor");
            // Clears the latest dialog so that the null check below sees only what the tap opens.
            ShadowDialog.reset();
            viewer.findViewById(R.id.iv_play).performClick();
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            Utils.isRecolector = false;
        }
        NewsViewer news = news();
        assertNull(news.findViewById(R.id.adView).getBackground());
        news.onBackPressed();
        assertTrue(news.isFinishing());
    }
}
