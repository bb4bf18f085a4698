/*
 * Robolectric tests of the news section. fillServer puts two news categories, two news items and
 * one image on the served tree; tests then open nav_news in Main and check the tabs, the rows,
 * image loading into reused rows, the NewsViewer and its banner, and the retry after the server
 * was down. One test switches away mid-load to check that the other section still shows. The JVM's
 * default time zone, which one test changes, is restored after each test.
 */
package ldm.com.himnario.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Queue;
import java.util.TimeZone;

import appserver.AppServer;
import ldm.com.himnario.R;
import ldm.com.himnario.Served;
import ldm.com.himnario.activity.main.Main;
import ldm.com.himnario.activity.news.NewsViewer;
import ldm.com.himnario.utils.Utils;

import static ldm.com.himnario.Screen.holdTasks;
import static ldm.com.himnario.Screen.next;
import static ldm.com.himnario.Screen.openSection;
import static ldm.com.himnario.Screen.rows;
import static ldm.com.himnario.Screen.runTasks;
import static ldm.com.himnario.Screen.shown;
import static ldm.com.himnario.Screen.startMain;
import static ldm.com.himnario.Screen.tapRow;
import static ldm.com.himnario.Screen.texts;
import static ldm.com.himnario.Screen.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Rule
    public Served served = new Served();
    /**
     * Taken when the test object is built, before any test changes it, so restoreTimeZone can put
     * it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    private void write(String path, String text) throws Exception {
        served.write(path, text.getBytes(StandardCharsets.UTF_8));
    }

    private void fillServer() throws Exception {
        // Each category folder's name.txt gives its tab title, so t1 and t2 make the two tabs
        // "Avisos" and "Eventos".
        write("news/t1/name.txt", "Avisos");
        write("news/t2/name.txt", "Eventos");
        // n1 has an image and a UTC release date. n2 has neither, and its null date gives the
        // third text asserted for its row.
        write("news/t1/n1.json", "{\"title\":\"Ensayo del coro\",\"description\":\"Sábado por la tarde\","
                + "\"mainImage\":{\"path\":\"/images/coro.png\"},\"releaseDate\":\"2026-03-08T03:59:59.999Z\"}");
        write("news/t1/n2.json", "{\"title\":\"Nuevo himnario\",\"description\":\"Ya disponible\",\"releaseDate\":null}");
        // Bytes of a real PNG from the app's resources, so loading the image gives a decodable
        // bitmap.
        served.write("images/coro.png", Files.readAllBytes(Paths.get("src/main/res/drawable/icon_play.png")));
    }

    private static View screen(Main main) {
        return main.getWindow().getDecorView();
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void newsTabsListTheServersNewsAndOpenTheViewer() throws Exception {
        // UTC-6 all year.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Mexico_City"));
        fillServer();
        final Main main = startMain().get();
        openSection(main, R.id.nav_news);
        until(() -> texts(screen(main)).contains("Ensayo del coro"));
        List<String> texts = texts(screen(main));
        assertTrue(texts.contains("Avisos"));
        assertTrue(texts.contains("Eventos"));
        final ListView list = shown(screen(main), R.id.lv_news);
        // The server's time is UTC, so 03:59:59.999 is the evening before here.
        assertEquals(java.util.Arrays.asList("Ensayo del coro", "Sábado por la tarde", "2026/03/07",
                "Nuevo himnario", "Ya disponible", "nell"), rows(list));
        // Images load separately from the rows, so the first row's picture is waited for after its
        // texts are there.
        until(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.iv_main)).getDrawable() != null);

        tapRow(list, "Ensayo del coro");
        NewsViewer viewer = next(main, NewsViewer.class);
        assertEquals("http://content-host.example/#!/public/visor-contenido/n1",
                shadowOf(viewer.<WebView>findViewById(R.id.bv_viewer)).getLastLoadedUrl());
        assertTrue(viewer.findViewById(R.id.adView).getBackground() != null);
        // Back shows the interstitial, whose closing closes the viewer.
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aReusedRowShowsOnlyTheImageOfItsNews() throws Exception {
        fillServer();
        final Main main = startMain().get();
        openSection(main, R.id.nav_news);
        until(() -> texts(screen(main)).contains("Ensayo del coro"));
        ListView list = shown(screen(main), R.id.lv_news);
        // Held from here on, so each image load started by getView below waits until runTasks.
        Queue<Runnable> tasks = holdTasks();
        View row = list.getAdapter().getView(0, null, list);
        ImageView image = row.findViewById(R.id.iv_main);
        runTasks(tasks);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        // Reusing the row for n2, which has no image, clears the bitmap at once rather than
        // keeping n1's picture.
        list.getAdapter().getView(1, row, list);
        assertNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        // The first news' image arrives after its row shows the second news.
        list.getAdapter().getView(0, row, list);
        list.getAdapter().getView(1, row, list);
        runTasks(tasks);
        // n1's late load must not set its picture, because the row now belongs to n2.
        assertNull(((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void leavingTheNewsWhileTheyLoadShowsTheOtherSection() throws Exception {
        fillServer();
        final Main main = startMain().get();
        final Queue<Runnable> tasks = holdTasks();
        openSection(main, R.id.nav_news);
        runTasks(tasks);
        // The news load runs in stages; the test waits for the next held step so that the switch
        // below happens mid-load.
        until(() -> !tasks.isEmpty());
        openSection(main, R.id.nav_himnal);
        runTasks(tasks);
        openSection(main, R.id.nav_news);
        // Quick switches leave more news work pending; running it all must still leave the hymnal
        // section showing.
        openSection(main, R.id.nav_himnal);
        until(() -> {
            runTasks(tasks);
            return texts(screen(main)).contains("Alabad a Dios");
        });
    }

    @Test
    public void offlineBannerRetriesOnlyWhileTheViewerIsOpen() throws Exception {
        // Ads are forced on so the viewer tries to load the banner.
        Utils.isNoAds = false;
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        ActivityController<NewsViewer> controller = Robolectric.buildActivity(NewsViewer.class,
                new Intent(RuntimeEnvironment.getApplication(), NewsViewer.class).putExtra("id", "n1")).setup();
        View banner = controller.get().findViewById(R.id.adView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // After 2.5 s offline the banner still has no background, so nothing was loaded.
        assertNull(banner.getBackground());
        shadowOf(network).setActiveNetworkInfo(connected);
        controller.pause().stop().destroy();
        // With the network back but the viewer destroyed, 3 more seconds of main-looper time still
        // bring no banner; retries do not outlive the viewer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(banner.getBackground());
    }

    @Test
    public void serverDownShowsNoNetworkAndRetryLoadsOnceItIsUp() throws Exception {
        // The server is closed before Main starts, so the first news load fails and shows the
        // error button.
        served.server.close();
        final Main main = startMain().get();
        openSection(main, R.id.nav_news);
        until(() -> main.findViewById(R.id.b_error).getVisibility() == View.VISIBLE);
        assertTrue(texts(screen(main)).contains("No fue posible conectar con el servidor"));

        fillServer();
        // A new server on the same root serves what fillServer just wrote; the retry button must
        // reload from it.
        served.server = new AppServer(served.getRoot()).useAsProxy();
        main.findViewById(R.id.b_error).performClick();
        until(() -> texts(screen(main)).contains("Ensayo del coro"));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_info).getVisibility());
        // Two pages, one for each category tab.
        assertEquals(2, main.<ViewPager>findViewById(R.id.viewpager).getAdapter().getCount());
    }
}
