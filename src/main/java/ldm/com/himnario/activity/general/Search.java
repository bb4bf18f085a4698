/*
 * Fragment that runs a delayed text search over songs, Bible books and dictionary entries, lists
 * the results and opens the matching screen when an item is tapped. On create it registers itself
 * with the host Main activity, which calls search with the query and the id of the current
 * navigation item. search waits 500 ms on a fresh Timer, cancelling any pending one, then starts
 * AsyncTaskLoad. That task queries the three DAOs off the main thread, picked by the navigation
 * id, and builds one flat list in which each group starts with a header Song and holds either its
 * matches or a single not-found row. onPostExecute binds that list to a SearchAdapter and routes
 * taps by each item's runtime type.
 */
package ldm.com.himnario.activity.general;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ldm.com.himnario.R;
import ldm.com.himnario.activity.bible.BrowserBible;
import ldm.com.himnario.activity.hymnal.ViewFinderHimnal;
import ldm.com.himnario.activity.main.Main;
import ldm.com.himnario.business.dictionary.DictionaryDescriptionDialog;
import ldm.com.himnario.model.bible.Book;
import ldm.com.himnario.model.common.HymnalBible;
import ldm.com.himnario.model.common.adapter.SearchAdapter;
import ldm.com.himnario.model.dictionary.Dictionary;
import ldm.com.himnario.model.hymnal.Song;
import ldm.com.himnario.persistence.bible.BookDAO;
import ldm.com.himnario.persistence.dictionary.DictionaryDAO;
import ldm.com.himnario.persistence.himnal.SongDAO;

public class Search extends Fragment {

    private OnSearchListener mListener;

    private SongDAO songDAO;
    private BookDAO bookDAO;
    private DictionaryDAO dictionaryDAO;

    private TextView tvInfo;
    private ListView lvSearch;
    private SearchAdapter searchAdapter;
    /**
     * Timer of the pending search; each search call replaces it, so only the last query typed
     * within 500 ms runs, and onDestroy cancels it.
     */
    private Timer timer;
    /**
     * Kept from onCreate, so a search that ends after the fragment is detached still has its texts.
     */
    private Resources resources;

    /**
     * Built once in onCreate and reused for every tapped dictionary result.
     */
    private DictionaryDescriptionDialog dictionaryDescriptionDialog;

    public Search() {
        // Required empty public constructor
    }

    /**
     * Returns a fragment with an empty argument bundle; neither parameter is stored.
     */
    public static Search newInstance(String param1, String param2) {
        Search fragment = new Search();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        songDAO = new SongDAO(getActivity());
        bookDAO = new BookDAO(getActivity());
        dictionaryDAO = new DictionaryDAO(getActivity());
        resources = getActivity().getResources();

        ((Main)getActivity()).searchAcction = this;

        dictionaryDescriptionDialog = new DictionaryDescriptionDialog(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_search, container, false);

        // These views are used by AsyncTaskLoad's callbacks, so a search is only shown once the
        // view exists.
        lvSearch = view.findViewById(R.id.lv_search);
        tvInfo = view.findViewById(R.id.tv_info);

        return view;
    }

    public void onButtonPressed(Uri uri) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops a pending delayed search from starting a task after the fragment
        // is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    public interface OnSearchListener {
        void onSearch(String query);
    }

    /**
     * Delays each query: every call cancels the previous timer before its task fires, so typing
     * "a", "ab", "abc" within 500 ms runs one search, for "abc", 500 ms after the last call. While
     * the fragment has no activity the old timer is still cancelled but no new one is started.
     */
    public void search(final String text, final int viewId) {
        if (timer != null) {
            timer.cancel();
        }
        if (getActivity() != null) {
            // current holds this call's timer so the task cancels its own Timer even after a newer
            // search has replaced the field.
            final Timer current = timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // execute() is called on the Timer thread, not the main thread, so
                    // onPreExecute also runs there. The timer's thread ends after this one task.
                    new AsyncTaskLoad().execute(text, viewId);
                    current.cancel();
                }
            }, 500);
        }
    }

    private class AsyncTaskLoad extends AsyncTask<Object, Void, List<HymnalBible>> {

        /**
         * Saved in doInBackground and read in onPostExecute to tell an empty query from a real
         * one.
         */
        private String text;

        @Override
        protected void onPreExecute() {
            // Because this runs on the Timer thread, the view changes are posted with
            // runOnUiThread instead of being made directly.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvInfo.setVisibility(View.VISIBLE);
                        tvInfo.setText(resources.getString(R.string.common_search_searching));
                        // Removing the adapter hides the previous results while the new search
                        // runs.
                        lvSearch.setAdapter(null);
                    }
                });
            }
        }

        @Override
        protected List<HymnalBible> doInBackground(Object... params) {
            text = (String) params[0];
            Integer viewId = (Integer) params[1];
            // An empty query returns null; onPostExecute then takes its else branch and never
            // reads the results.
            if (!text.equals("")) {
                List<HymnalBible> hymnalBibles = new ArrayList<>();
                // Hymnal and news search the three song types; Bible searches books then
                // dictionary; share, info and pro search all five groups in that order. Any other
                // id returns an empty list.
                if (viewId == R.id.nav_himnal || viewId == R.id.nav_news) {
                    hymnalBibles.addAll(getSongList("5b98683a0048318538e17f1d", text));
                    hymnalBibles.addAll(getSongList("5ba0855fa8053a2d75b71e6f", text));
                    hymnalBibles.addAll(getSongList("5b9868ce0048318538e17f56", text));
                } else if (viewId == R.id.nav_bible) {
                    hymnalBibles.addAll(getBookList(text));
                    hymnalBibles.addAll(getDictionaryList(text));
                } else if (viewId == R.id.nav_share || viewId == R.id.nav_info
                        || viewId == R.id.nav_pro) {
                    hymnalBibles.addAll(getSongList("5b98683a0048318538e17f1d", text));
                    hymnalBibles.addAll(getSongList("5ba0855fa8053a2d75b71e6f", text));
                    hymnalBibles.addAll(getSongList("5b9868ce0048318538e17f56", text));
                    hymnalBibles.addAll(getBookList(text));
                    hymnalBibles.addAll(getDictionaryList(text));
                }
                return hymnalBibles;
            }
            return null;
        }

        @Override
        protected void onPostExecute(final List<HymnalBible> results) {
            // A fragment detached meanwhile has no screen to show the results on.
            if (getActivity() == null) {
                return;
            }
            if (!text.equals("")) {
                // Each getXList adds a header and at least one row, so the list is non-empty
                // whenever a branch above ran, even with no matches; the not-found text here only
                // appears for a navigation id that matched no branch.
                if (results.size() > 0) {
                    tvInfo.setVisibility(View.INVISIBLE);
                } else {
                    tvInfo.setText(getActivity().getResources().getString(R.string.common_search_not_found));
                }

                // The adapter shows the same list the click listener indexes, so a tapped position
                // maps straight into results.
                searchAdapter = new SearchAdapter(getActivity(), results);
                lvSearch.setAdapter(searchAdapter);
                lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        HymnalBible hymnalBible = results.get(position);
                        // Songs open ViewFinderHimnal with their id and type, books open
                        // BrowserBible by id, and dictionary entries open the shared description
                        // dialog; other items do nothing.
                        if (hymnalBible instanceof Song) {
                            Song song = (Song) hymnalBible;
                            Intent intent = new Intent(getActivity(), ViewFinderHimnal.class);
                            intent.putExtra("songId", song.getId());
                            intent.putExtra("type", song.getType());
                            getActivity().startActivity(intent);
                            getActivity().overridePendingTransition(R.animator.derecha_centro, R.animator.centro_izquierda);
                        } else if (hymnalBible instanceof Book) {
                            Book book = (Book) hymnalBible;
                            Intent intent = new Intent(getActivity(), BrowserBible.class);
                            intent.putExtra("idBook", book.getId());
                            getActivity().startActivity(intent);
                            getActivity().overridePendingTransition(R.animator.derecha_centro, R.animator.centro_izquierda);
                        } else if (hymnalBible instanceof Dictionary) {
                            Dictionary dictionary = (Dictionary) hymnalBible;
                            dictionaryDescriptionDialog.show(dictionary.getId());
                        }
                    }
                });
            } else {
                if (getActivity() != null) {
                    // Empty query: clear the list and show the prompt asking for text.
                    lvSearch.setAdapter(null);
                    tvInfo.setText(getActivity().getResources().getString(R.string.common_search_info_write));
                }
            }
        }

    }

    /**
     * Builds one result group for a song type: a header Song titled from the string resource
     * matched to the type, then the DAO matches, or one not-found row when there are none. A type
     * matching none of the three strings gets no header.
     */
    private List<HymnalBible> getSongList(String type, String query) {
        List<HymnalBible> hymnalBibles = new ArrayList<>();
        List<HymnalBible> hymnalBiblesAux = songDAO.searchSongs(type, query);
        if (type.equals("5b98683a0048318538e17f1d")) {
            hymnalBibles.add(new Song(true, resources.getString(R.string.navigation_drawer_himnal)));
        } else if (type.equals("5ba0855fa8053a2d75b71e6f")) {
            hymnalBibles.add(new Song(true, resources.getString(R.string.hymnal_new_era)));
        } else if (type.equals("5b9868ce0048318538e17f56")) {
            hymnalBibles.add(new Song(true, resources.getString(R.string.hymnal_add)));
        }
        if (hymnalBiblesAux.size() > 0) {
            hymnalBibles.addAll(hymnalBiblesAux);
        } else {
            hymnalBibles.add(new HymnalBible().convertNotFound(resources.getString(R.string.common_search_not_found)));
        }
        return hymnalBibles;
    }

    /**
     * Same group layout as getSongList for Bible books, under the Bible title.
     */
    private List<HymnalBible> getBookList(String query) {
        List<HymnalBible> hymnalBibles = new ArrayList<>();
        List<HymnalBible> hymnalBiblesAux = bookDAO.searchBooks(query);
        hymnalBibles.add(new Song(true, resources.getString(R.string.navigation_drawer_bible)));
        if (hymnalBiblesAux.size() > 0) {
            hymnalBibles.addAll(hymnalBiblesAux);
        } else {
            hymnalBibles.add(new HymnalBible().convertNotFound(resources.getString(R.string.common_search_not_found)));
        }
        return hymnalBibles;
    }

    /**
     * Same group layout for dictionary entries, under the dictionary title.
     */
    private List<HymnalBible> getDictionaryList(String query) {
        List<HymnalBible> hymnalBibles = new ArrayList<>();
        List<HymnalBible> hymnalBiblesAux = dictionaryDAO.searchDictionary(query);
        hymnalBibles.add(new Song(true, resources.getString(R.string.navigation_drawer_dictionary)));
        if (hymnalBiblesAux.size() > 0) {
            hymnalBibles.addAll(hymnalBiblesAux);
        } else {
            hymnalBibles.add(new HymnalBible().convertNotFound(resources.getString(R.string.common_search_not_found)));
        }
        return hymnalBibles;
    }
}
