/*
 * Robolectric test of the settings screen. It opens the screen from the toolbar menu, moves the
 * three seek bars and the font spinner, and checks the labels and the preview HTML. It then saves,
 * reads the stored values back through ConfigHymnalDAO, and checks that a song opened afterwards
 * uses the same style. Each bar's progress is stored raw, while the labels and the page show
 * values derived from it.
 */
package ldm.com.himnario.settings;

import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ldm.com.himnario.R;
import ldm.com.himnario.activity.main.Main;
import ldm.com.himnario.model.settings.HymnalSettingsConfig;
import ldm.com.himnario.persistence.config.ConfigHymnalDAO;

import static ldm.com.himnario.Screen.openSong;
import static ldm.com.himnario.Screen.startMain;
import static ldm.com.himnario.Screen.texts;
import static ldm.com.himnario.Screen.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static String page(WebView view) {
        // Gives "" before anything is loaded, so polling with contains works before the first
        // load.
        return shadowOf(view).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    /** Moves the bar and lifts the finger. */
    private static void slide(Main main, int id, int progress) {
        SeekBar bar = main.findViewById(id);
        bar.setProgress(progress);
        // setProgress does not call onStopTrackingTouch, so the listener's stop handler is called
        // as a lifted finger would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private static String label(Main main, int id) {
        return main.<TextView>findViewById(id).getText().toString();
    }

    @Test
    public void settingsChangeLabelsAndPreviewAndTheSavedOnesShowInTheSongViewer() throws Exception {
        final Main main = startMain().get();
        main.onOptionsItemSelected(main.<Toolbar>findViewById(R.id.toolbar).getMenu().findItem(R.id.i_settings));
        assertEquals("Configuración", main.getTitle().toString());
        // The default labels 7 and 6 go with the default page values of 16px and line-height 1.5.
        assertEquals("7", label(main, R.id.tv_size_font));
        assertEquals("6", label(main, R.id.tv_line_height));

        slide(main, R.id.sb_size_font, 14);
        slide(main, R.id.sb_line_height, 8);
        slide(main, R.id.sb_size_content, 20);
        // Progress 14 gives label 15 and 24px text; 8 gives label 9 and line-height 1.8; 20 gives
        // label 400 and a 400px width.
        assertEquals("15", label(main, R.id.tv_size_font));
        assertEquals("9", label(main, R.id.tv_line_height));
        assertEquals("400", label(main, R.id.tv_size_content));
        // Font index 1 is DejaVuSerif; index 0 gives the DejaVuSans of the default page.
        main.<Spinner>findViewById(R.id.s_fonts).setSelection(1);
        final WebView preview = main.findViewById(R.id.wv_preview);
        until(() -> page(preview).contains("url(DejaVuSerif.ttf)"));
        assertTrue(page(preview).contains("line-height: 1.8;"));
        assertTrue(page(preview).contains("width: 400px;font-size: 24px;"));

        main.findViewById(R.id.b_save).performClick();
        assertEquals("Cambios guardados", ShadowToast.getTextOfLatestToast());
        // Saving returns Main to the hymnal list, shown here by its first song.
        until(() -> texts(main.getWindow().getDecorView()).contains("Alabad a Dios"));
        HymnalSettingsConfig stored = new ConfigHymnalDAO(RuntimeEnvironment.getApplication()).getConfig();
        // The raw progress values and the font index are stored, not the label or pixel values.
        assertEquals(14, stored.getFontSize());
        assertEquals(8, stored.getLineHeight());
        assertEquals(20, stored.getSizeContent());
        assertEquals(1, stored.getFont());

        // The song opened after saving must use the stored settings, not the defaults.
        final WebView lyrics = openSong(main, "Amor divino").findViewById(R.id.wv_viewHimnal);
        until(() -> page(lyrics).contains("Amor divino"));
        assertTrue(page(lyrics).contains("url(DejaVuSerif.ttf)"));
        assertTrue(page(lyrics).contains("line-height: 1.8;"));
        assertTrue(page(lyrics).contains("width: 400px;font-size: 24px;"));
    }
}
