/*
 * Robolectric tests of the hymnal list, the song viewer and the MP3 download flow. Files written
 * through the Served rule are what the app downloads. setUp grants storage permission and gives
 * the shadow media player a 1000 ms duration for any source, so downloaded songs can play. Helpers
 * give the path where a song's MP3 is expected, put zero-filled MP3s on the served tree, read the
 * resource id behind an icon, and build touch events. Tests check the iv_play icon for each state
 * (no MP3, download, play, pause) and the counters kept by SongDAO (getDownloaded) and ConfigDAO
 * (getNumSongs).
 */
package ldm.com.himnario.hymnal;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import ldm.com.himnario.R;
import ldm.com.himnario.Screen;
import ldm.com.himnario.Served;
import ldm.com.himnario.activity.general.CommentSystemActivity;
import ldm.com.himnario.activity.hymnal.ViewFinderHimnal;
import ldm.com.himnario.activity.main.Main;
import ldm.com.himnario.model.common.Option;
import ldm.com.himnario.persistence.config.ConfigDAO;
import ldm.com.himnario.persistence.himnal.SongDAO;
import ldm.com.himnario.utils.Utils;

import static ldm.com.himnario.Screen.next;
import static ldm.com.himnario.Screen.shown;
import static ldm.com.himnario.Screen.startMain;
import static ldm.com.himnario.Screen.tapRow;
import static ldm.com.himnario.Screen.texts;
import static ldm.com.himnario.Screen.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HymnalTest {

    /**
     * Hymnal identifiers used both as the viewer's "type" extra and as the first argument to the
     * DAOs.
     */
    private static final String HIMNARIO = "5b98683a0048318538e17f1d";
    private static final String NUEVA_ERA = "5ba0855fa8053a2d75b71e6f";

    @Rule
    public Served served = new Served();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // MediaInfo(duration, preparationDelay): every data source reports 1000 ms and no delay,
        // so play can start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Opens a song from the first hymnal's list, as a finger would. */
    private ViewFinderHimnal openSong(String name) throws Exception {
        return Screen.openSong(startMain().get(), name);
    }

    /**
     * Where a downloaded song is expected: Music/LDMHB/<id>.mp3 under external storage. Tests both
     * create files here and check their length.
     */
    private static File mp3(String id) {
        return new File(Environment.getExternalStorageDirectory(), "Music/LDMHB/" + id + ".mp3");
    }

    private void serveMp3(String id, int size) throws Exception {
        // Zero bytes of the given size; the downloaded file's length is later compared with this
        // size.
        served.write("assets/static/mp3/" + id + ".mp3", new byte[size]);
    }

    private static int resId(View image) {
        // Icons are compared by the drawable resource they were made from, because the drawables
        // themselves differ per load.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static MotionEvent touch(int action, float y) {
        // Both times are now, x is fixed at 5 and meta state is 0; only y matters to the side bar.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, y, 0);
    }

    @Test
    public void sideBarJumpsToLetterHighlightsItAndHidesOnLift() throws Exception {
        Main main = startMain().get();
        ListView list = main.findViewById(R.id.lv_hymnal);
        View bar = main.findViewById(R.id.ll_scroll);
        View bubble = main.findViewById(R.id.rl_current_letter);
        // Sections A B C D G J S share the bar's height; the third slice is C, the row after 4 + 2 songs.
        float slice = bar.getMeasuredHeight() / 7f;
        // 2.5 slices is the middle of the third slice (C). The bar must consume the press for the
        // move and lift that follow to mean anything.
        assertTrue(bar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, slice * 2.5f)));
        until(() -> list.getFirstVisiblePosition() == 8);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertEquals("C", ((TextView) main.findViewById(R.id.tv_current_letter)).getText().toString());
        // The active letter gets the gradient background, while an inactive one such as A keeps a
        // colour of 0.
        assertEquals(R.drawable.gradient_common_scroll_active, shadowOf(main.findViewById(R.id.tv_c).getBackground()).getCreatedFromResId());
        assertEquals(0, ((ColorDrawable) main.findViewById(R.id.tv_a).getBackground()).getColor());

        // 6.5 slices is the middle of the last slice (S); moving the finger keeps jumping the list
        // and updates the bubble letter.
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, slice * 6.5f));
        until(() -> texts(list).contains("Santo, santo, santo"));
        assertEquals("S", ((TextView) main.findViewById(R.id.tv_current_letter)).getText().toString());
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, slice * 6.5f));
        // Lifting hides the bubble again but leaves the list where it is.
        assertEquals(View.INVISIBLE, bubble.getVisibility());
    }

    @Test
    public void songViewerShowsTitleLyricsWithSettingsAndNeighbours() throws Exception {
        ViewFinderHimnal viewer = openSong("Alabad a Dios");
        assertEquals("1 - Alabad a Dios", viewer.getTitle().toString());
        // The lyrics arrive as data loaded into the WebView, so the test waits for that load
        // before reading the page.
        until(() -> shadowOf(viewer.<android.webkit.WebView>findViewById(R.id.wv_viewHimnal)).getLastLoadDataWithBaseURL().data.contains("Primera estrofa"));
        String page = shadowOf(viewer.<android.webkit.WebView>findViewById(R.id.wv_viewHimnal)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("url(DejaVuSans.ttf)"));
        // With the default settings the page uses 300px width, 16px text and line-height 1.5, the
        // values SettingsTest starts from.
        assertTrue(page.contains("width: 300px;font-size: 16px;"));
        assertTrue(page.contains("line-height: 1.5;"));
        // The first song has no song before it.
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.iv_before).getVisibility());
        viewer.findViewById(R.id.iv_next).performClick();
        final ViewFinderHimnal second = next(viewer, ViewFinderHimnal.class);
        until(() -> second.getTitle().toString().equals("2 - ¡Aleluya, cantad!"));
        assertEquals(View.VISIBLE, second.findViewById(R.id.iv_before).getVisibility());
        second.findViewById(R.id.iv_before).performClick();
        // The back arrow starts a viewer for the neighbouring song, so its intent carries songId
        // "101", the first song.
        assertEquals("101", shadowOf(second).getNextStartedActivity().getStringExtra("songId"));
    }

    @Test
    public void lastSongOfAHymnalHasNoNext() throws Exception {
        // Song "112" is titled "12 - Santo, santo, santo", the last of HIMNARIO, so only the back
        // arrow may show.
        Intent intent = new Intent(app, ViewFinderHimnal.class).putExtra("songId", "112").putExtra("type", HIMNARIO);
        startMain();
        final ViewFinderHimnal viewer = Robolectric.buildActivity(ViewFinderHimnal.class, intent).setup().get();
        until(() -> viewer.getTitle().toString().equals("12 - Santo, santo, santo"));
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.iv_next).getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.iv_before).getVisibility());
    }

    @Test
    public void starRemovesFavouriteAndFavouritesTabUpdatesOnReturn() throws Exception {
        // Marked as a favourite before Main starts, so the favourites tab lists it when it is
        // first built.
        new SongDAO(app).updateFavorite(NUEVA_ERA, "114", true);
        ActivityController<Main> controller = startMain();
        final Main main = controller.get();
        // Robolectric draws no frames, so the pager is moved without the tab's smooth scroll.
        main.<ViewPager>findViewById(R.id.viewpager).setCurrentItem(3, false);
        until(() -> texts(main.getWindow().getDecorView()).contains("Luz del mundo"));
        assertTrue(texts(main.getWindow().getDecorView()).contains("Nueva Era"));

        // Several tabs hold an lv_hymnal, so the one currently shown is picked.
        ListView favourites = shown(main.getWindow().getDecorView(), R.id.lv_hymnal);
        // Main is paused before the tap and resumed after back, so returning to it re-reads the
        // favourites.
        controller.pause();
        tapRow(favourites, "Luz del mundo");
        final ViewFinderHimnal viewer = next(main, ViewFinderHimnal.class);
        until(() -> viewer.getTitle().toString().equals("2 - Luz del mundo"));
        assertEquals(R.drawable.icon_star_active, resId(viewer.findViewById(R.id.iv_star)));
        viewer.findViewById(R.id.iv_star).performClick();
        assertEquals("Eliminado de favoritos", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icon_star, resId(viewer.findViewById(R.id.iv_star)));
        // getSongs(..., true) lists only favourites; removing the star empties Nueva Era's
        // favourites in the database, not only on screen.
        assertTrue(new SongDAO(app).getSongs(NUEVA_ERA, true).isEmpty());

        viewer.onBackPressed();
        controller.resume();
        until(() -> texts(main.getWindow().getDecorView()).contains("Aún no tiene cantos favoritos"));
        assertFalse(texts(main.getWindow().getDecorView()).contains("Luz del mundo"));
    }

    @Test
    public void songWithoutMp3SaysSo() throws Exception {
        ViewFinderHimnal viewer = openSong("Alabad a Dios");
        // A song with no MP3 gets the disabled download icon, and tapping it only shows a toast.
        assertEquals(R.drawable.icon_player_download_off, resId(viewer.findViewById(R.id.iv_play)));
        viewer.findViewById(R.id.iv_play).performClick();
        assertEquals("Este canto no tiene MP3", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadsMp3SpendsAFreeDownloadThenPlaysAndPauses() throws Exception {
        serveMp3("103", 20000);
        final ViewFinderHimnal viewer = openSong("Amor divino");
        assertEquals(R.drawable.selector_player_download, resId(viewer.findViewById(R.id.iv_play)));
        viewer.findViewById(R.id.iv_play).performClick();
        until(() -> resId(viewer.findViewById(R.id.iv_play)) == R.drawable.selector_play_button);
        assertEquals(20000, mp3("103").length());
        // A finished download moves the song's downloaded value from 1 to 2 and spends one of the
        // 2 free downloads, leaving 1.
        assertEquals(2, new SongDAO(app).getSongById(HIMNARIO, "103").getDownloaded());
        assertEquals(1, new ConfigDAO(app).getNumSongs());
        // The download dialog is closed once the file is saved.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Once downloaded, the same button switches between play and pause, starting from the play
        // icon.
        viewer.findViewById(R.id.iv_play).performClick();
        assertEquals(R.drawable.selector_pause_button, resId(viewer.findViewById(R.id.iv_play)));
        viewer.findViewById(R.id.iv_play).performClick();
        assertEquals(R.drawable.selector_play_button, resId(viewer.findViewById(R.id.iv_play)));
    }

    @Test
    public void withoutFreeDownloadsTheRewardedVideoGrantsTwo() throws Exception {
        serveMp3("103", 5000);
        // With no free downloads left, tapping play asks first, and nothing is downloaded until
        // the positive button is pressed.
        new ConfigDAO(app).updateNumSongs(0);
        final ViewFinderHimnal viewer = openSong("Amor divino");
        viewer.findViewById(R.id.iv_play).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(mp3("103").exists());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The video grants two downloads and this one spends one, so 0 becomes 1.
        until(() -> mp3("103").length() == 5000 && new ConfigDAO(app).getNumSongs() == 1);
        assertEquals(2, new SongDAO(app).getSongById(HIMNARIO, "103").getDownloaded());
    }

    @Test
    public void withThePurchaseNotYetReadTheLastFreeDownloadAsksForTheVideo() throws Exception {
        new ConfigDAO(app).updateNumSongs(0);
        // A null isNoAds stands for the purchase state not read yet; the test expects the video
        // confirmation all the same.
        Utils.isNoAds = null;
        Intent intent = new Intent(app, ViewFinderHimnal.class).putExtra("songId", "103").putExtra("type", HIMNARIO);
        final ViewFinderHimnal viewer = Robolectric.buildActivity(ViewFinderHimnal.class, intent).setup().get();
        until(() -> viewer.getTitle().toString().equals("3 - Amor divino"));
        viewer.findViewById(R.id.iv_play).performClick();
        until(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(app.getString(R.string.common_mp3_cofirm)));
    }

    @Test
    public void mp3MissingOnServerEndsInError() throws Exception {
        final ViewFinderHimnal viewer = openSong("Amor divino");
        viewer.findViewById(R.id.iv_play).performClick();
        until(() -> "No se pudo descargar el archivo".equals(ShadowToast.getTextOfLatestToast()));
        // A failed download changes neither count: the song stays at 1 and the 2 free downloads
        // are kept.
        assertEquals(1, new SongDAO(app).getSongById(HIMNARIO, "103").getDownloaded());
        assertEquals(2, new ConfigDAO(app).getNumSongs());
    }

    @Test
    public void withoutNetworkTheDownloadWarns() throws Exception {
        final ViewFinderHimnal viewer = openSong("Amor divino");
        // With no active network the tap ends in a warning dialog, before any download starts.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        viewer.findViewById(R.id.iv_play).performClick();
        until(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("No tiene conexion a internet."));
    }

    @Test
    public void downloadedSongPlaysAndGoesBackToDownloadWhenItsFileIsGone() throws Exception {
        mp3("102").getParentFile().mkdirs();
        // A 100-byte file put where song 102 is expected makes the viewer treat it as downloaded,
        // showing icon_play without any server.
        Files.write(mp3("102").toPath(), new byte[100]);
        ViewFinderHimnal viewer = openSong("¡Aleluya, cantad!");
        assertEquals(R.drawable.icon_play, resId(viewer.findViewById(R.id.iv_play)));
        viewer.findViewById(R.id.iv_play).performClick();
        assertEquals(R.drawable.selector_pause_button, resId(viewer.findViewById(R.id.iv_play)));

        viewer = openSong("Bendito el Señor");
        assertEquals(R.drawable.selector_player_download, resId(viewer.findViewById(R.id.iv_play)));
        // Song 105 has no file, so its viewer offers the download again and the database keeps it
        // at 1.
        assertEquals(1, new SongDAO(app).getSongById(HIMNARIO, "105").getDownloaded());
    }

    @Test
    public void optionsReportAnErrorOpensTheCommentForm() throws Exception {
        ViewFinderHimnal viewer = openSong("Cristo vive");
        viewer.findViewById(R.id.iv_options).performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = options.getListView();
        // Position 0 of the options dialog is the report-an-error entry; clicking it starts the
        // comment form for this song.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(CommentSystemActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("108", intent.getStringExtra("id"));
        assertEquals("Cristo vive", intent.getStringExtra("name"));
        assertEquals(Option.TYPE_HYMNAL, intent.getStringExtra("type"));
    }
}
