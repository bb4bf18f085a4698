/*
 * Gives TabsFragment five pages in this tab order: Old Testament books, New Testament books, the
 * dictionary, the marked chapters and the recently read chapters. The helpers build each list
 * fragment with the single argument it needs.
 */
package ldm.com.himnario.activity.bible;

import android.os.Bundle;

import ldm.com.himnario.R;
import ldm.com.himnario.activity.dictionary.ListDictionary;
import ldm.com.himnario.activity.general.TabsFragment;

/**
 * The Bible section: the books of each testament, the dictionary, and the marked and the recently
 * read chapters.
 */
public class TabsBlible extends TabsFragment {

    @Override
    protected void addPages(BrowserBible.Adapter adapter) {
        // Types 0 and 1 are the two testament values of Book.type.
        adapter.addFragment(books(0), getString(R.string.bible_old));
        adapter.addFragment(books(1), getString(R.string.bible_new));
        adapter.addFragment(new ListDictionary(), getString(R.string.navigation_drawer_dictionary));
        adapter.addFragment(markers(false), getString(R.string.bible_markers));
        adapter.addFragment(markers(true), getString(R.string.bible_last));
    }

    /**
     * Passes "type" as its only argument to a new ListBible page.
     */
    private ListBible books(int type) {
        Bundle arguments = new Bundle();
        arguments.putInt("type", type);
        return withArguments(new ListBible(), arguments);
    }

    /**
     * With false the page lists the marked chapters, and with true the recently read ones, as
     * ListMarkersBible reads "last".
     */
    private ListMarkersBible markers(boolean last) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("last", last);
        return withArguments(new ListMarkersBible(), arguments);
    }
}
