/*
 * Drives the Bible screens under Robolectric: Main's Bible section with its book, dictionary,
 * marked and recent tabs, and BrowserBible with its chapter pager, drawer and toolbar menu. Each
 * test reaches a screen through the Screen helpers and waits with until for content that appears
 * only after the looper runs. It then checks both what shows on screen and what BibleDAO has
 * stored. Row state is read by building rows afresh from the adapter, so the checks follow the
 * adapter's data rather than the views on screen.
 */
package ldm.com.himnario.bible;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ldm.com.himnario.R;
import ldm.com.himnario.activity.bible.BrowserBible;
import ldm.com.himnario.activity.main.Main;
import ldm.com.himnario.model.bible.Book;
import ldm.com.himnario.model.bible.Verse;
import ldm.com.himnario.persistence.bible.BibleDAO;
import ldm.com.himnario.utils.Utils;

import static ldm.com.himnario.Screen.next;
import static ldm.com.himnario.Screen.openSection;
import static ldm.com.himnario.Screen.shown;
import static ldm.com.himnario.Screen.startMain;
import static ldm.com.himnario.Screen.tapRow;
import static ldm.com.himnario.Screen.texts;
import static ldm.com.himnario.Screen.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BibleTest {

    /**
     * The Robolectric application, handed to each BibleDAO so the tests read and write the data
     * the screens show.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The activity's whole window, so texts and shown search the toolbar, drawer and content
     * together.
     */
    private static View screen(android.app.Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Opens Main's Bible section on the given tab. */
    private static Main bibleTab(ActivityController<Main> controller, int tab, String shows) throws Exception {
        final Main main = controller.get();
        // Opens the section as a drawer tap does, then jumps to the tab with no animation. The
        // until waits for the given text, since the tab's rows fill only after the looper runs.
        openSection(main, R.id.nav_bible);
        main.<ViewPager>findViewById(R.id.viewpager).setCurrentItem(tab, false);
        until(() -> texts(screen(main)).contains(shows));
        return main;
    }

    /**
     * Opens Main on tab 0, taps the named book and starts the BrowserBible that Main asked for. It
     * then waits until a TextView reads exactly "1.".
     */
    private BrowserBible openBook(String name) throws Exception {
        Main main = bibleTab(startMain(), 0, name);
        tapRow(shown(screen(main), R.id.lv_bible), name);
        final BrowserBible browser = next(main, BrowserBible.class);
        until(() -> texts(screen(browser)).contains("1."));
        return browser;
    }

    /**
     * A row counts as highlighted when it has a background other than a fully transparent color. A
     * row built by getView with no recycled view reflects the adapter's current state, not a view
     * kept on screen.
     */
    private static boolean highlighted(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return row.getBackground() != null && !(row.getBackground() instanceof ColorDrawable && ((ColorDrawable) row.getBackground()).getColor() == 0);
    }

    @Test
    public void bookOpensAtChapterOneAndVersesToggleTheirHighlight() throws Exception {
        BrowserBible browser = openBook("Génesis");
        assertEquals("Antiguo Testamento : Génesis", browser.getTitle().toString());
        List<String> texts = texts(screen(browser));
        assertTrue(texts.contains("Capítulo 1"));
        assertTrue(texts.contains("En el principio crió Dios los cielos y la tierra."));
        assertEquals(1, browser.idChapter);

        ListView verses = shown(screen(browser), R.id.lv_common);
        // Position 2 is the third verse, the one the taps below target, so verse rows start at
        // position 0. A second tap on the same row clears the highlight again.
        assertFalse(highlighted(verses, 2));
        tapRow(verses, "Y dijo Dios: Sea la luz: y fué la luz.");
        assertTrue(highlighted(verses, 2));
        tapRow(verses, "Y dijo Dios: Sea la luz: y fué la luz.");
        assertFalse(highlighted(verses, 2));
    }

    @Test
    public void changingChapterPageMovesTheDrawerListAndStampsLastRead() throws Exception {
        final BrowserBible browser = openBook("Génesis");
        ViewPager chapters = browser.findViewById(R.id.content_main).findViewById(R.id.viewpager);
        // Page index 1 of the chapter pager is chapter 2. Once its second-chapter text shows,
        // idChapter must follow the page.
        chapters.setCurrentItem(1, false);
        until(() -> texts(screen(browser)).contains("Y fueron acabados los cielos y la tierra, y todo su ornamento."));
        assertEquals(2, browser.idChapter);
        ListView drawerChapters = browser.findViewById(R.id.lv_chapter);
        // The drawer's chapter list moves its highlight with the page: row 1, which is chapter 2,
        // is on and row 0 is off.
        assertTrue(highlighted(drawerChapters, 1));
        assertFalse(highlighted(drawerChapters, 0));
        // The last-read entry is not there at once, so the DAO is polled until getLast holds an
        // entry for chapter 2.
        until(() -> {
            for (Verse read : new BibleDAO(app).getLast()) {
                if (read.getChapter() == 2) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void drawerChangesBookThenChapterAndTheRecreatedScreenKeepsThem() throws Exception {
        // The purchase is not read yet, as when Android brings back this screen before Main.
        Utils.isNoAds = null;
        // Built with its own controller so that recreate can be called on it below; idBook 1 is
        // the book the other tests reach as Génesis.
        ActivityController<BrowserBible> controller = Robolectric.buildActivity(BrowserBible.class,
                new Intent(app, BrowserBible.class).putExtra("idBook", 1)).setup();
        final BrowserBible browser = controller.get();
        ListView newBooks = null;
        ViewPager drawer = browser.findViewById(R.id.viewpager_dra);
        drawer.setCurrentItem(1, false);
        // until(() -> true) returns after a single 50 ms idle of the looper, so the drawer pager
        // has laid out its pages before they are searched.
        until(() -> true);
        // The pager's children are not tied to page numbers, so the book list is found by content
        // instead: the one whose first book has type 1. The title checked below shows type 1 is
        // the New Testament list.
        for (int i = 0; i < drawer.getChildCount(); i++) {
            ListView list = drawer.getChildAt(i).findViewById(R.id.lv_bible);
            if (list != null && ((Book) list.getAdapter().getItem(0)).getType() == 1) {
                newBooks = list;
            }
        }
        tapRow(newBooks, "Juan");
        until(() -> texts(screen(browser)).contains("En el principio era el Verbo, y el Verbo era con Dios, y el Verbo era Dios."));
        assertEquals("Nuevo Testamento : Juan", browser.getTitle().toString());
        final ListView chapterList = browser.findViewById(R.id.lv_chapter);
        // The chapter list refills after the book change, and here Juan has three chapters.
        until(() -> chapterList.getAdapter().getCount() == 3);
        // Picking a book leaves the drawer's tab row on its third tab, position 2.
        assertEquals(2, ((android.support.design.widget.TabLayout) browser.findViewById(R.id.result_tabs)).getSelectedTabPosition());

        tapRow(chapterList, "Capítulo 3");
        until(() -> texts(screen(browser)).contains("Y había un hombre de los Fariseos que se llamaba Nicodemo, príncipe de los Judíos."));
        // Juan is book 43 and the tapped row is chapter 3, which the drawer list highlights at
        // position 2.
        assertEquals(43, browser.idBook);
        assertEquals(3, browser.idChapter);
        assertTrue(highlighted(chapterList, 2));

        // As on turning the device.
        final BrowserBible turned = controller.recreate().get();
        // recreate rebuilds the activity from its saved state, so the same chapter, title and
        // highlight must come back. The chapter list refills after a while, hence the wait on
        // count and highlight together.
        until(() -> texts(screen(turned)).contains("Y había un hombre de los Fariseos que se llamaba Nicodemo, príncipe de los Judíos."));
        assertEquals("Nuevo Testamento : Juan", turned.getTitle().toString());
        final ListView turnedChapters = turned.findViewById(R.id.lv_chapter);
        until(() -> turnedChapters.getAdapter().getCount() == 3 && highlighted(turnedChapters, 2));
    }

    @Test
    public void bookmarkTogglesAndIsStoredAndBackCloses() throws Exception {
        BrowserBible browser = openBook("Génesis");
        // onOptionsItemSelected gets the toolbar's own item, so the handler runs as on a tap and
        // swaps that item's icon, which the shadow reports by resource id.
        MenuItem mark = browser.<Toolbar>findViewById(R.id.toolbar).getMenu().findItem(R.id.i_mark);
        browser.onOptionsItemSelected(mark);
        // Book 1, chapter 1 is now stored as a favorite; the second call removes it and restores
        // the plain icon.
        assertTrue(new BibleDAO(app).isFavoriteC(1, 1));
        assertEquals("Capítulo marcado", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icon_bookmark_active, shadowOf(mark.getIcon()).getCreatedFromResId());
        browser.onOptionsItemSelected(mark);
        assertFalse(new BibleDAO(app).isFavoriteC(1, 1));
        assertEquals("Marcador eliminado", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.icon_bookmark, shadowOf(mark.getIcon()).getCreatedFromResId());

        // The i_back item finishes the activity.
        browser.onOptionsItemSelected(browser.<Toolbar>findViewById(R.id.toolbar).getMenu().findItem(R.id.i_back));
        assertTrue(browser.isFinishing());
    }

    @Test
    public void markedChaptersTabIsUpToDateOnReturnAndOpensTheChapter() throws Exception {
        // Marks Juan 3 before Main starts, so tab 3 lists it with its verse text on first load.
        new BibleDAO(app).updateFavoriteC(43, 3, true);
        ActivityController<Main> controller = startMain();
        final Main main = bibleTab(controller, 3, "Juan : 3");
        assertTrue(texts(screen(main)).contains("Y había un hombre de los Fariseos que se llamaba Nicodemo, príncipe de los Judíos."));
        // A mark stored while Main is paused must show after resume; the until fails unless resume
        // reloads the list.
        controller.pause();
        new BibleDAO(app).updateFavoriteC(1, 2, true);
        controller.resume();
        until(() -> texts(screen(main)).contains("Génesis : 2"));

        // Tapping a marked row starts BrowserBible on that book and chapter, here 43 and 3.
        tapRow(shown(screen(main), R.id.lv_common), "Juan : 3");
        BrowserBible browser = next(main, BrowserBible.class);
        assertEquals(43, browser.idBook);
        assertEquals(3, browser.idChapter);
    }

    @Test
    public void recentChaptersShowNewestFirstWithTheirDate() throws Exception {
        BibleDAO bibleDAO = new BibleDAO(app);
        bibleDAO.updateLastRead(1, 1);
        // The stamp counts whole seconds.
        Thread.sleep(1100);
        bibleDAO.updateLastRead(19, 23);
        // getLast returns newest first, so Salmos 23, stamped over a second later, comes before
        // Génesis 1. Its stamp has the form yyyy/MM/dd HH:mm:ss.
        List<Verse> last = bibleDAO.getLast();
        assertEquals(2, last.size());
        assertEquals("Salmos", last.get(0).getBookName());
        assertEquals(23, last.get(0).getChapter());
        assertTrue(last.get(0).getLastRead().matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}"));

        // Tab 4 lists the same two entries. Each row shows its reference, a verse text and the
        // stamp, so the flattened texts run reference, verse, stamp, then the next reference.
        final Main main = bibleTab(startMain(), 4, "Salmos : 23");
        List<String> texts = texts(shown(screen(main), R.id.lv_common));
        assertEquals("Salmos : 23", texts.get(0));
        assertEquals("Jehová es mi pastor; nada me faltará.", texts.get(1));
        assertEquals(last.get(0).getLastRead(), texts.get(2));
        assertEquals("Génesis : 1", texts.get(3));
    }

    @Test
    public void dictionaryHasLetterSectionsSideBarAndEntryDialog() throws Exception {
        final Main main = bibleTab(startMain(), 2, "Abba");
        final ListView list = shown(screen(main), R.id.lv_dictionary);
        assertEquals("A", texts(list).get(0));
        View bar = shown(screen(main), R.id.ll_scroll);
        // Sections A B C E J S; the fourth is E, after 2 + 2 + 1 entries.
        float slice = bar.getMeasuredHeight() / 6f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, slice * 3.5f, 0));
        // Counting rows: A's heading plus two entries is 3, B's is 3, and C's heading plus one
        // entry is 2. E's heading therefore sits at position 8, where the touch scrolls the list,
        // and the overlay shows E.
        until(() -> list.getFirstVisiblePosition() == 8);
        assertEquals("E", ((TextView) shown(screen(main), R.id.tv_current_letter)).getText().toString());
        // Lifting the finger hides the letter overlay again.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, slice * 3.5f, 0));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rl_current_letter).getVisibility());

        // Scrolling the list moves the highlight to the section above the first row shown.
        list.setSelection(4);
        // Position 4 is B's first entry, since B spans positions 3 to 5.
        until(() -> list.getFirstVisiblePosition() == 4);
        ldm.com.himnario.activity.dictionary.ListDictionary dictionary = null;
        // The dictionary fragment is a child of Main's first fragment; it is found by class so its
        // scroll listener can be called by hand.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (f instanceof ldm.com.himnario.activity.dictionary.ListDictionary) {
                dictionary = (ldm.com.himnario.activity.dictionary.ListDictionary) f;
            }
        }
        // State 0 is AbsListView's idle scroll state. After this call the bar must show B with the
        // active gradient and E with a transparent color.
        dictionary.onScrollStateChanged(list, 0);
        assertEquals(R.drawable.gradient_common_scroll_active, shadowOf(bar.findViewById(R.id.tv_b).getBackground()).getCreatedFromResId());
        assertEquals(0, ((ColorDrawable) bar.findViewById(R.id.tv_e).getBackground()).getColor());

        tapRow(list, "Betel");
        // Tapping an entry opens a dialog with the word and its meaning, which is waited for since
        // it appears after the looper runs.
        until(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Ciudad cuyo nombre significa casa de Dios."));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Betel"));
    }
}
