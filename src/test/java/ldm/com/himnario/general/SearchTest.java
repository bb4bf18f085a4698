/*
 * Robolectric tests of Main's toolbar search. Each test opens the search item, types into its
 * SearchView and waits for the lv_search list to fill. The results come as group headers
 * ("Himnario", "Nueva Era", "Adicionales", and "Biblia" and "Diccionario" where they apply), with
 * NOT_FOUND standing in for a group that has no match. Tests then tap a row and check the screen
 * that opens. Other tests collapse the search and check that Main is back in its section with
 * searchAcction cleared.
 */
package ldm.com.himnario.general;

import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Queue;

import ldm.com.himnario.R;
import ldm.com.himnario.activity.bible.BrowserBible;
import ldm.com.himnario.activity.hymnal.ViewFinderHimnal;
import ldm.com.himnario.activity.main.Main;

import static ldm.com.himnario.Screen.holdTasks;
import static ldm.com.himnario.Screen.next;
import static ldm.com.himnario.Screen.openSection;
import static ldm.com.himnario.Screen.rows;
import static ldm.com.himnario.Screen.runTasks;
import static ldm.com.himnario.Screen.startMain;
import static ldm.com.himnario.Screen.tapRow;
import static ldm.com.himnario.Screen.texts;
import static ldm.com.himnario.Screen.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Row text shown under a group header when that group has no match; every expected list below
     * uses it for each empty group.
     */
    private static final String NOT_FOUND = "No se encontraron resultados";

    /**
     * The item is looked up again on every call, so one helper serves both expanding and
     * collapsing the same search entry.
     */
    private static MenuItem searchItem(Main main) {
        return main.<Toolbar>findViewById(R.id.toolbar).getMenu().findItem(R.id.i_search);
    }

    /** Types the text into Main's search box and waits for the results. */
    private static ListView search(Main main, String text) throws Exception {
        MenuItem item = searchItem(main);
        // The item is expanded before the query is set, so the action view is open before text is
        // typed into it.
        item.expandActionView();
        final ListView results = main.findViewById(R.id.lv_search);
        ((SearchView) item.getActionView()).setQuery(text, false);
        // A query with no matches still fills the adapter with headers and NOT_FOUND rows, so this
        // wait also ends for "zzz".
        until(() -> results.getAdapter() != null && !results.getAdapter().isEmpty());
        return results;
    }

    @Test
    public void hymnalSectionSearchesTheThreeHymnalsByNameAndNumber() throws Exception {
        Main main = startMain().get();
        ListView results = search(main, "amor");
        // "amor" matches titles: each hit is a "Canto n" row followed by its title, grouped under
        // the hymnal that holds it.
        assertEquals(Arrays.asList("Himnario", "Canto 3", "Amor divino", "Canto 9", "Dios es amor",
                "Nueva Era", NOT_FOUND, "Adicionales", NOT_FOUND), rows(results));

        // "4" matches song numbers, so song 4 of the first two hymnals appears; the viewer opened
        // from Nueva Era's row is titled "4 - Alegría eterna".
        results = search(main, "4");
        assertEquals(Arrays.asList("Himnario", "Canto 4", "Ángeles cantan", "Nueva Era", "Canto 4", "Alegría eterna",
                "Adicionales", NOT_FOUND), rows(results));
        tapRow(results, "Alegría eterna");
        ViewFinderHimnal viewer = next(main, ViewFinderHimnal.class);
        until(() -> viewer.getTitle().toString().equals("4 - Alegría eterna"));
    }

    @Test
    public void leavingTheSearchWhileItRunsReturnsToTheSection() throws Exception {
        final Main main = startMain().get();
        MenuItem item = searchItem(main);
        item.expandActionView();
        // The queue is taken after expanding and before the query, so the work that setQuery
        // starts is held instead of run.
        Queue<Runnable> tasks = holdTasks();
        ((SearchView) item.getActionView()).setQuery("amor", false);
        until(() -> !tasks.isEmpty());
        // Collapsing while the held search work is still pending stands for leaving the search
        // mid-run.
        item.collapseActionView();
        until(() -> {
            // Running the late tasks on each poll checks that late search results do not cover the
            // hymnal section once it shows "Alabad a Dios" again.
            runTasks(tasks);
            return texts(main.getWindow().getDecorView()).contains("Alabad a Dios");
        });
        assertTrue(main.searchAcction == null);
    }

    @Test
    public void bibleSectionSearchesBooksAndDictionary() throws Exception {
        Main main = startMain().get();
        openSection(main, R.id.nav_bible);
        ListView results = search(main, "sal");
        // In the Bible section only the Bible books and the dictionary are searched; "sal" matches
        // one book and no entry.
        assertEquals(Arrays.asList("Biblia", "Salmos", "Diccionario", NOT_FOUND), rows(results));
        tapRow(results, "Salmos");
        // Tapping "Salmos" opens BrowserBible on book 19.
        assertEquals(19, next(main, BrowserBible.class).idBook);

        results = search(main, "Be");
        assertEquals(Arrays.asList("Biblia", NOT_FOUND, "Diccionario", "Belén", "Betel"), rows(results));
        // A dictionary entry opens a dialog with its definition instead of a new screen.
        tapRow(results, "Belén");
        until(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Pequeña ciudad de Judá, lugar del nacimiento de David."));
    }

    @Test
    public void otherItemsSearchEverythingEmptyTextShowsHintAndClosingReturns() throws Exception {
        final Main main = startMain().get();
        assertEquals(Arrays.asList("Himnario", NOT_FOUND, "Nueva Era", NOT_FOUND, "Adicionales", NOT_FOUND),
                rows(search(main, "zzz")));
        // With a navigation id that is none of the sections, the search covers all five groups:
        // the three hymnals, then the Bible and the dictionary.
        main.searchAcction.search("Dios", R.id.nav_share);
        final ListView results = main.findViewById(R.id.lv_search);
        // The list still holds the "zzz" rows at this point, so the wait is for the last expected
        // hit, not merely for a non-empty adapter.
        until(() -> results.getAdapter() != null && rows(results).contains("Gloria a Dios"));
        List<String> rows = rows(results);
        assertEquals(Arrays.asList("Himnario", "Canto 1", "Alabad a Dios", "Canto 9", "Dios es amor", "Canto 10", "Gloria a Dios",
                "Nueva Era", NOT_FOUND, "Adicionales", NOT_FOUND, "Biblia", NOT_FOUND, "Diccionario", NOT_FOUND), rows);

        ((SearchView) searchItem(main).getActionView()).setQuery("", false);
        final TextView info = main.findViewById(R.id.tv_info);
        // Clearing the text removes the adapter and shows the hint in tv_info instead of an empty
        // result list.
        until(() -> results.getAdapter() == null && info.getText().toString().equals("Escriba para buscar"));

        searchItem(main).collapseActionView();
        until(() -> texts(main.getWindow().getDecorView()).contains("Alabad a Dios"));
        assertEquals("Himnario", main.getTitle().toString());
        assertTrue(main.searchAcction == null);
    }
}
