/*
 * Runs the Bible reader: a drawer holds three pager tabs (Old Testament books, New Testament
 * books, chapters of the current book), and the main area shows a TabsChapterBible for the current
 * chapter. The public idBook and idChapter fields hold the current position. The book lists report
 * through onBookSelected, the chapter list through onChapterSelected and the chapter fragment
 * through onTabSelected, and each of these updates the position, the title or the bookmark icon,
 * and the other views. The list fragments store themselves in the protected fields so the activity
 * can call back into them, and BookDAO and BibleDAO supply books and favorite state and record the
 * last chapter read.
 */
package ldm.com.himnario.activity.bible;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import ldm.com.himnario.R;
import ldm.com.himnario.model.bible.Book;
import ldm.com.himnario.persistence.bible.BibleDAO;
import ldm.com.himnario.persistence.bible.BookDAO;
import ldm.com.himnario.utils.Utils;

public class BrowserBible extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        BrowserListBible.OnFragmentInteractionListener,
        BrowserListChapterBlible.OnFragmentInteractionListener,
        TabsChapterBible.OnFragmentInteractionListener,
        ChapterBible.OnFragmentInteractionListener {

    /**
     * The book being shown, reloaded from BookDAO whenever idBook changes and used to build the
     * title.
     */
    private Book book;
    private BookDAO bookDAO;
    private BibleDAO bibleDAO;
    /**
     * Bookmark state of the current chapter, recomputed on each chapter change and shown as the
     * icon of the first menu item.
     */
    private boolean isFavorite;
    /**
     * Null until onCreateOptionsMenu runs, so icon updates before that are skipped and applied
     * there instead.
     */
    private Menu menu;

    private ViewPager viewPager;
    private Adapter adapter;
    private TabLayout tabs;

    /**
     * Each BrowserListBible stores itself here in its own onCreate (type 0 into the O field, any
     * other type into N), and the chapter list does the same below; each field stays null until
     * its fragment is created.
     */
    protected BrowserListBible browserListBibleO;
    protected BrowserListBible browserListBibleN;
    protected TabsChapterBible tabsChapterBible;
    protected BrowserListChapterBlible browserListChapterBlible;

    /**
     * Current position, also read directly by BrowserListChapterBlible; chapters count from 1.
     */
    public int idBook;
    public int idChapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser_bible);
        // Missing extras default to book 1, chapter 1; ListBible passes only idBook, so it opens
        // at chapter 1. A recreated screen goes back to the book and chapter it showed.
        idBook = getIntent().getIntExtra("idBook", 1);
        idChapter = getIntent().getIntExtra("idChapter", 1);
        if (savedInstanceState != null) {
            idBook = savedInstanceState.getInt("idBook", idBook);
            idChapter = savedInstanceState.getInt("idChapter", idChapter);
        }
        bookDAO = new BookDAO(this);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        bibleDAO = new BibleDAO(this);

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);

        toggle.syncState();

        book = bookDAO.getBookById(idBook);
        isFavorite = bibleDAO.isFavoriteC(idBook, idChapter);

        // Book type 0 is titled as Old Testament and any other type as New Testament, followed by
        // the book's name.
        setTitle((book.getType() == 0 ? getResources().getString(R.string.bible_old):
                getResources().getString(R.string.bible_new)) + " : " + book.getEs());

        final NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Ads load unless the no-ads flag is true; a null flag counts as ads allowed.
        if(Utils.isNoAds == null || !Utils.isNoAds) {
            final AdView mAdView = findViewById(R.id.adView);
            final AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        }

        viewPager = findViewById(R.id.viewpager_dra);
        setupViewPager(viewPager);
        tabs = findViewById(R.id.result_tabs);
        tabs.setupWithViewPager(viewPager);

        // Tab index 2 is the chapter list, the third page added in setupViewPager. Selecting it
        // first makes the next call close the drawer and scroll that list to idChapter.
        tabs.getTabAt(2).select();
        onChapterSelected(idChapter);

        // Records the opened chapter as last read, off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                bibleDAO.updateLastRead(idBook, idChapter);
            }
        }).start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These are the keys that onCreate reads back when the activity is recreated.
        super.onSaveInstanceState(outState);
        outState.putInt("idBook", idBook);
        outState.putInt("idChapter", idChapter);
    }

    /**
     * Builds the three drawer pages in the fixed order that tab indices elsewhere rely on: 0 for
     * old books, 1 for new books, 2 for the chapters of idBook.
     */
    private void setupViewPager(final ViewPager viewPager) {
        adapter = new Adapter(getSupportFragmentManager());
        final BrowserListBible fragmentO = new BrowserListBible();
        final BrowserListBible fragmentN = new BrowserListBible();
        final BrowserListChapterBlible fragmentC = new BrowserListChapterBlible();
        Bundle argumentsO = new Bundle();
        argumentsO.putInt("type", 0);
        fragmentO.setArguments(argumentsO);
        Bundle argumentsN = new Bundle();
        argumentsN.putInt("type", 1);
        fragmentN.setArguments(argumentsN);
        Bundle argumentsC = new Bundle();
        argumentsC.putInt("book", idBook);
        fragmentC.setArguments(argumentsC);
        adapter.addFragment(fragmentO, getResources().getString(R.string.bible_old));
        adapter.addFragment(fragmentN, getResources().getString(R.string.bible_new));
        adapter.addFragment(fragmentC, getResources().getString(R.string.bible_chapters));
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onBookSelected(int book) {
        idBook = book;
        idChapter = 1;
        this.book = bookDAO.getBookById(book);
        setTitle((this.book.getType() == 1 ? getResources().getString(R.string.bible_new):
                getResources().getString(R.string.bible_old)) + " : " + this.book.getEs());

        // Resets the list on the other book tab: from tab 1 (new books) the old list is reset,
        // otherwise the new one.
        if(tabs.getSelectedTabPosition() == 1) browserListBibleO.clearSelectionList();
        else browserListBibleN.clearSelectionList();

        onChapterSelected(1);

        // After 80 ms the chapter list reloads its chapters if its own book differs from idBook,
        // and the drawer switches to the chapter tab.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                browserListChapterBlible.onChangeBook();
                tabs.getTabAt(2).select();
            }
        }, 80);
    }

    @Override
    public void onChapterSelected(int chapter) {
        idChapter = chapter;
        final Bundle args = new Bundle();
        args.putInt("idBook", idBook);
        args.putInt("idChapter", idChapter);
        final Fragment nFragment = new TabsChapterBible();
        nFragment.setArguments(args);
        final FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.content_main, nFragment);
        trans.commit();

        // Only while the chapter tab is showing: after 80 ms the drawer closes and the chapter
        // list selects row idChapter - 1, so chapter 3 selects row 2.
        if(tabs.getSelectedTabPosition() == 2) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
                    if(browserListChapterBlible != null) browserListChapterBlible.notifyData();
                }
            }, 80);
        }

        isFavorite = bibleDAO.isFavoriteC(idBook, idChapter);
        // menu is still null when onCreate calls this; onCreateOptionsMenu then sets the icon from
        // isFavorite.
        if(menu != null) {
            if (isFavorite)
                menu.getItem(0).setIcon(R.drawable.icon_bookmark_active);
            else menu.getItem(0).setIcon(R.drawable.icon_bookmark);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        return true;
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        // Not used.
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.i_back:
                finish();
                break;
            case R.id.i_mark:
                // Flips the bookmark for the current chapter, stores it, then updates the icon and
                // shows a matching toast.
                isFavorite = !isFavorite;
                bibleDAO.updateFavoriteC(idBook, idChapter, isFavorite);
                if(isFavorite) {
                    menu.getItem(0).setIcon(R.drawable.icon_bookmark_active);
                    Toast.makeText(this, getResources().getString(R.string.bible_markers_add), Toast.LENGTH_SHORT).show();
                } else {
                    menu.getItem(0).setIcon(R.drawable.icon_bookmark);
                    Toast.makeText(this, getResources().getString(R.string.bible_markers_remove), Toast.LENGTH_SHORT).show();
                }
                break;
        }
        // Both handled items still go on to the superclass call.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bible_menu, menu);
        this.menu = menu;
        // Applies the bookmark state worked out in onCreate, which ran before the menu existed.
        if (isFavorite)
            menu.getItem(0).setIcon(R.drawable.icon_bookmark_active);
        return true;
    }

    @Override
    public void onTabSelected(int position) {
        idChapter = position + 1;
        if(browserListChapterBlible != null) browserListChapterBlible.onchangeTab(position);

        // Database work runs on a new thread, and the icon change is posted back to the UI thread
        // because views must be changed there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                bibleDAO.updateLastRead(idBook, idChapter);
                isFavorite = bibleDAO.isFavoriteC(idBook, idChapter);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (menu != null) {
                            if (isFavorite)
                                menu.getItem(0).setIcon(R.drawable.icon_bookmark_active);
                            else menu.getItem(0).setIcon(R.drawable.icon_bookmark);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Pager adapter over fragments built in advance. The two lists run in parallel and addFragment
     * keeps them the same length, so one position indexes both.
     */
    public static class Adapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public Adapter(final FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(final int position) {
            // Returns the same stored instance on each call instead of creating a new fragment.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(final Fragment fragment, final String title) {
            mFragmentList.add(fragment); mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
