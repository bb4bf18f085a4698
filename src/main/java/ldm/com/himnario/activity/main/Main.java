/*
 * Hosts one section at a time in content_frame. A drawer tap, a search, the settings or a saved
 * configuration all go through show or showSection. viewId records the section in view. Search and
 * settings replace the section without changing it, so collapsing the search or saving the
 * settings rebuilds that section. Text typed in the SearchView goes to the Search fragment held in
 * searchAcction, together with viewId.
 */
package ldm.com.himnario.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import ldm.com.himnario.R;
import ldm.com.himnario.activity.bible.TabsBlible;
import ldm.com.himnario.activity.general.Animation;
import ldm.com.himnario.activity.general.CommentSystemActivity;
import ldm.com.himnario.activity.general.Search;
import ldm.com.himnario.activity.hymnal.TabsHymnal;
import ldm.com.himnario.activity.news.ContentTabsFragment;
import ldm.com.himnario.activity.settings.HymnalSettings;
import ldm.com.himnario.model.common.Option;
import ldm.com.himnario.persistence.pro.ProDAO;
import ldm.com.himnario.utils.Utils;

/**
 * The start: a drawer with the hymnal, Bible and news sections, and in the toolbar the search, the
 * display settings and the comment form.
 */
public class Main extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        HymnalSettings.OnHymnalConfigInteractionListener {

    /**
     * Set by the Search fragment when it is created; the SearchView hands it each text.
     */
    public Search searchAcction;

    /**
     * The drawer item of the section in view; the search and the settings return to it.
     */
    private int viewId = R.id.nav_himnal;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private Utils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        utils = new Utils(this);
        // Every screen reads the purchase from Utils.isNoAds, so it is known before any shows.
        utils.isNoAds(new ProDAO(this));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        // syncState after adding the listener makes the toolbar icon match the drawer's current
        // state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Only on first creation. On recreation the fragment manager restores the shown fragment,
        // and the Animation screen does not open again.
        if (savedInstanceState == null) {
            startActivity(new Intent(this, Animation.class));
            showSection(R.id.nav_himnal);
        }
    }

    /**
     * Sets viewId before building the section, so a later collapse or save returns here. Any id
     * other than Bible or news, including nav_himnal, shows the hymnal tabs.
     */
    private void showSection(int id) {
        viewId = id;
        // Cleared so that search text is not sent to a Search fragment that has been replaced. A
        // new Search fragment sets it again when it is created.
        searchAcction = null;
        if (id == R.id.nav_bible) {
            show(new TabsBlible(), R.string.navigation_drawer_bible);
        } else if (id == R.id.nav_news) {
            show(new ContentTabsFragment(), R.string.navigation_drawer_news);
        } else {
            show(new TabsHymnal(), R.string.navigation_drawer_himnal);
        }
        navigationView.setCheckedItem(id);
    }

    private void show(Fragment fragment, int title) {
        // commitNow makes the swap run synchronously, so the fragment is in place before the title
        // changes and before any later call.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitNow();
        setTitle(title);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        showSection(item.getItemId());
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem searchItem = menu.findItem(R.id.i_search);
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // viewId is left untouched, so it still names the section that collapsing returns
                // to.
                show(new Search(), R.string.common_search);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                showSection(viewId);
                return true;
            }
        });
        ((SearchView) searchItem.getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submit is handled the same way as a text change.
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Null before the Search fragment has registered itself, or after a section has
                // replaced it; text typed then is dropped.
                if (searchAcction != null) {
                    searchAcction.search(text, viewId);
                }
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.i_settings) {
            // Like the search, the settings screen leaves viewId as it is, and onSaveConfig later
            // goes back to that section.
            show(new HymnalSettings(), R.string.common_settings);
            return true;
        } else if (item.getItemId() == R.id.i_comments) {
            Bundle bundle = new Bundle();
            // The comment screen gets "type" set to the general type.
            bundle.putString("type", Option.TYPE_GENNERAL);
            utils.openActivity(CommentSystemActivity.class, bundle);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveConfig() {
        // Rebuilds the section that was in view, replacing the settings screen.
        showSection(viewId);
    }
}
