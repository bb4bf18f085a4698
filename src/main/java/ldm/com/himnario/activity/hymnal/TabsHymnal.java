/*
 * Fills TabsFragment with four ListHymnal tabs. Three of them each get one hymnal id string as
 * "type", and the last gets only a favourites flag.
 */
package ldm.com.himnario.activity.hymnal;

import android.os.Bundle;

import ldm.com.himnario.R;
import ldm.com.himnario.activity.bible.BrowserBible;
import ldm.com.himnario.activity.general.TabsFragment;

/**
 * The hymnal section: a tab for each hymnal and one for the favourite songs of all three.
 */
public class TabsHymnal extends TabsFragment {

    @Override
    protected void addPages(BrowserBible.Adapter adapter) {
        // Each id string is passed unchanged as the page's "type" argument.
        adapter.addFragment(hymnal("5b98683a0048318538e17f1d"), getString(R.string.navigation_drawer_himnal));
        adapter.addFragment(hymnal("5ba0855fa8053a2d75b71e6f"), getString(R.string.hymnal_new_era));
        adapter.addFragment(hymnal("5b9868ce0048318538e17f56"), getString(R.string.hymnal_add));
        Bundle favorites = new Bundle();
        // The key is read as spelled here. This page gets no "type" argument at all.
        favorites.putBoolean("favirite", true);
        adapter.addFragment(withArguments(new ListHymnal(), favorites), getString(R.string.hymnal_favorites));
    }

    private ListHymnal hymnal(String type) {
        Bundle arguments = new Bundle();
        arguments.putString("type", type);
        return withArguments(new ListHymnal(), arguments);
    }
}
