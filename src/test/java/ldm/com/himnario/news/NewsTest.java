package ldm.com.himnario.news;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import appserver.AppServer;
import ldm.com.himnario.R;
import ldm.com.himnario.Served;
import ldm.com.himnario.activity.main.Main;
import ldm.com.himnario.activity.news.NewsViewer;

import static ldm.com.himnario.Screen.next;
import static ldm.com.himnario.Screen.openSection;
import static ldm.com.himnario.Screen.rows;
import static ldm.com.himnario.Screen.shown;
import static ldm.com.himnario.Screen.startMain;
import static ldm.com.himnario.Screen.tapRow;
import static ldm.com.himnario.Screen.texts;
import static ldm.com.himnario.Screen.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Rule
    public Served served = new Served();

    private void write(String path, String text) throws Exception {
        served.write(path, text.getBytes(StandardCharsets.UTF_8));
    }

    private void fillServer() throws Exception {
        write("news/t1/name.txt", "Avisos");
        write("news/t2/name.txt", "Eventos");
        write("news/t1/n1.json", "{\"title\":\"Ensayo del coro\",\"description\":\"Sábado por la tarde\","
                + "\"mainImage\":{\"path\":\"/images/coro.png\"},\"releaseDate\":\"2026-03-07T23:59:59.999Z\"}");
        write("news/t1/n2.json", "{\"title\":\"Nuevo himnario\",\"description\":\"Ya disponible\",\"releaseDate\":null}");
        served.write("images/coro.png", Files.readAllBytes(Paths.get("src/main/res/drawable/icon_play.png")));
    }

    private static View screen(Main main) {
        return main.getWindow().getDecorView();
    }

    @Test
    public void newsTabsListTheServersNewsAndOpenTheViewer() throws Exception {
        fillServer();
        final Main main = startMain().get();
        openSection(main, R.id.nav_news);
        until(() -> texts(screen(main)).contains("Ensayo del coro"));
        List<String> texts = texts(screen(main));
        assertTrue(texts.contains("Avisos"));
        assertTrue(texts.contains("Eventos"));
        final ListView list = shown(screen(main), R.id.lv_news);
        // Late in the day stays that day: the .999 are milliseconds.
        assertEquals(java.util.Arrays.asList("Ensayo del coro", "Sábado por la tarde", "2026/03/07",
                "Nuevo himnario", "Ya disponible", "nell"), rows(list));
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
    public void serverDownShowsNoNetworkAndRetryLoadsOnceItIsUp() throws Exception {
        served.server.close();
        final Main main = startMain().get();
        openSection(main, R.id.nav_news);
        until(() -> main.findViewById(R.id.b_error).getVisibility() == View.VISIBLE);
        assertTrue(texts(screen(main)).contains("No fue posible conectar con el servidor"));

        fillServer();
        served.server = new AppServer(served.getRoot()).useAsProxy();
        main.findViewById(R.id.b_error).performClick();
        until(() -> texts(screen(main)).contains("Ensayo del coro"));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_info).getVisibility());
        assertEquals(2, main.<ViewPager>findViewById(R.id.viewpager).getAdapter().getCount());
    }
}
