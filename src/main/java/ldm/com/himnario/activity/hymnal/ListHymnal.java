/*
 * Fragment that lists songs, either for one song type or, when the "favirite" argument is set, the
 * favourites of all three types grouped under separator rows. onCreateView starts AsyncTaskLoad
 * with the inflated view; its background step fills the shared songs list from SongDAO, inserting
 * a separator before each new first letter for the first type and recording where each lands. Its
 * post step binds a SongAdapter to the list view and opens the song screen on tap. onTouch uses
 * the recorded separator positions to jump the list from the letter bar. The starting flag keeps
 * the first onResume from reloading; later resumes rebuild the list from the DAO and copy it into
 * the bound list or bind a new adapter.
 */
package ldm.com.himnario.activity.hymnal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ldm.com.himnario.R;
import ldm.com.himnario.model.hymnal.Song;
import ldm.com.himnario.model.hymnal.adapter.SongAdapter;
import ldm.com.himnario.persistence.himnal.SongDAO;
import ldm.com.himnario.utils.Utils;

public class ListHymnal extends Fragment implements View.OnTouchListener, AbsListView.OnScrollListener {


    private OnFragmentInteractionListener mListener;

    private Activity activity;
    private ListView lvHymnario;
    private List<Song> songs;
    private String type;
    private SongAdapter songAdapter = null;
    private SongDAO songDAO;
    /**
     * Read from the "favirite" argument; when true all three types are loaded as favourites and
     * type is not used for loading.
     */
    private boolean favorites;
    private TextView tvInfo;
    /**
     * True from view creation until the next onResume finishes, so that resume skips reloading
     * while AsyncTaskLoad is still filling the list.
     */
    private boolean starting = true;
    private Utils utils;
    private LinearLayout llScroll;
    /**
     * Maps a section number (0 for the first letter, 1 for the next and so on) to the list index
     * of that letter's separator row.
     */
    private Map<Integer, Integer> positionsScroll;
    /**
     * Maps a separator's list index to the letter bar TextView with id "tv_" plus the lowercase
     * letter; created once and kept across reloads.
     */
    private Map<Integer, TextView> tvsScroll;
    private TextView tvCurrentLetter;
    private RelativeLayout rlCurrentLetter;

    /**
     * List index of the separator whose letter bar entry is highlighted; 0 matches the first
     * separator when the list starts with one.
     */
    private int lastLetterPosition = 0;

    public ListHymnal() {
        // Required empty public constructor
    }

    public static ListHymnal newInstance(String param1, String param2) {
        ListHymnal fragment = new ListHymnal();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        utils = new Utils(getActivity());
        songDAO = new SongDAO(activity);
        // The fragment needs an arguments bundle; getArguments() is dereferenced without a check.
        favorites = getArguments().getBoolean("favirite");
        type = getArguments().getString("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (type != null && type.equals("5b98683a0048318538e17f1d")) {
            view = inflater.inflate(R.layout.fragment_list_hymnal, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_list_hymnal, container, false);
        }

        tvInfo = view.findViewById(R.id.tv_info);
        llScroll = view.findViewById(R.id.ll_scroll);
        rlCurrentLetter = view.findViewById(R.id.rl_current_letter);
        tvCurrentLetter = view.findViewById(R.id.tv_current_letter);
        // Touches on the letter bar go to onTouch, which moves the list.
        llScroll.setOnTouchListener(this);

        // Reset on every new view so the onResume that follows does not reload while the
        // asynchronous load is running.
        starting = true;

        if (favorites) {
            tvInfo.setText(getResources().getString(R.string.hymnal_not_favorite));
        }

        // The view is passed through the task so the post step can find the list view and letter
        // TextViews in it.
        new AsyncTaskLoad().execute(view);

        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Later resumes reload from the DAO, for example after a favourite was toggled in the song
        // screen, once the first load has shown its list.
        if (!starting && lvHymnario != null) {
            Song wildCard = new Song();
            wildCard.setWildcard(true);

            List<Song> songsAux = null;

            // Rebuilds the favourites grouping the same way AsyncTaskLoad does: a separator and
            // the songs for each type that has any favourites.
            if (favorites) {
                songsAux = new ArrayList<>();
                List<Song> songs1 = songDAO.getSongs("5b98683a0048318538e17f1d", favorites);
                List<Song> songs2 = songDAO.getSongs("5ba0855fa8053a2d75b71e6f", favorites);
                List<Song> songs3 = songDAO.getSongs("5b9868ce0048318538e17f56", favorites);

                boolean theres1 = songs1 != null && songs1.size() > 0;
                boolean theres2 = songs2 != null && songs2.size() > 0;
                boolean theres3 = songs3 != null && songs3.size() > 0;

                if (theres1) {
                    Song songTmp = new Song();
                    songTmp.setSeparator(true);
                    songTmp.setSeparatorName(getActivity().getResources().getString(R.string.navigation_drawer_himnal));
                    songsAux.add(songTmp);
                    songsAux.addAll(songs1);
                }

                if (theres2) {
                    Song songTmp = new Song();
                    songTmp.setSeparator(true);
                    songTmp.setSeparatorName(getActivity().getResources().getString(R.string.hymnal_new_era));
                    songsAux.add(songTmp);
                    songsAux.addAll(songs2);
                }

                if (theres3) {
                    Song songTmp = new Song();
                    songTmp.setSeparator(true);
                    songTmp.setSeparatorName(getActivity().getResources().getString(R.string.hymnal_add));
                    songsAux.add(songTmp);
                    songsAux.addAll(songs3);
                }
            } else {
                if (type.equals("5b98683a0048318538e17f1d")) {
                    // A null view rebuilds positionsScroll without looking up the letter TextViews
                    // again; tvsScroll keeps the ones found on the first load.
                    songsAux = convertSongsByWord(songDAO.getSongs(type, favorites), null);
                } else if (type.equals("5ba0855fa8053a2d75b71e6f")) {
                    songsAux = songDAO.getSongs(type, favorites);
                } else if (type.equals("5b9868ce0048318538e17f56")) {
                    songsAux = songDAO.getSongs(type, favorites);
                }
            }

            // The wildcard row closes every non-favourite list, as in the first load.
            if (!favorites) {
                songsAux.add(wildCard);
            }

            // Non-favourite lists, and favourite lists of unchanged length, are copied over the
            // bound list by index so the adapter is kept; set only replaces existing indices, so
            // the new list must be no longer than the old one. A favourites list whose length
            // changed, for example 2 rows dropping to 0 after the only favourite is removed, gets
            // a new adapter instead, with the info text shown when it is empty.
            if (!favorites || songsAux.size() == songs.size()) {
                for (int i = 0; i < songsAux.size(); i++) {
                    songs.set(i, songsAux.get(i));
                }
            } else {
                if (songsAux.size() == 0) {
                    tvInfo.setVisibility(View.VISIBLE);
                    songsAux = new ArrayList<>();
                } else {
                    tvInfo.setVisibility(View.INVISIBLE);
                }
                songAdapter = new SongAdapter(getActivity(), songsAux, favorites);
                lvHymnario.setAdapter(songAdapter);
                // The field now points at the bound list, so later taps and touches index the new
                // rows.
                songs = songsAux;
            }

            // Redraws the rows of whichever adapter is now bound.
            songAdapter.notifyDataSetChanged();
        } else {
            // First resume after a view was created: the highlight starts again from index 0.
            lastLetterPosition = 0;
        }

        starting = false;

    }

    /**
     * Returns a new list with a separator row before each song whose first character differs from
     * the current letter; names starting with Á, ¡, ¿, É or Ó never start a section and stay in
     * the current one. The comparison is case-sensitive and the label is upper-cased. Example:
     * "Alma", "Amor", "Bello" give [A, Alma, Amor, B, Bello] with positionsScroll {0→0, 1→3}. Each
     * name must have at least one character.
     */
    private List<Song> convertSongsByWord(List<Song> songsAux, View view) {
        List<Song> songs = new ArrayList<>();
        positionsScroll = new HashMap<>();
        // Only the first call creates the map; reloads from onResume pass a null view and keep it.
        if (tvsScroll == null) {
            tvsScroll = new HashMap<>();
            lastLetterPosition = 0;
        }
        int section = 0;
        String letter = "";
        for (int i = 0; i < songsAux.size(); i++) {
            if (!letter.equals(songsAux.get(i).getNameEs().substring(0,1)) && !(songsAux.get(i).getNameEs().startsWith("Á"))
                && !(songsAux.get(i).getNameEs().startsWith("¡"))
                && !(songsAux.get(i).getNameEs().startsWith("¿"))
                && !(songsAux.get(i).getNameEs().startsWith("É"))
                && !(songsAux.get(i).getNameEs().startsWith("Ó"))) {
                letter = songsAux.get(i).getNameEs().substring(0,1);
                Song song = new Song();
                song.setSeparator(true);
                song.setSeparatorName(letter.toUpperCase());
                songs.add(song);
                positionsScroll.put(section, songs.size() - 1);
                if (view != null) {
                    try {
                        // Finds the letter bar TextView by the resource name "tv_" plus the
                        // lowercase letter; exceptions during the lookup are logged and that
                        // letter is skipped.
                        tvsScroll.put(positionsScroll.get(section), view.findViewById(getResources().getIdentifier("tv_" + letter.toLowerCase(), "id", activity.getPackageName())));
                    } catch (Exception ex) {
                        Log.d("errorXX", ex.getMessage());
                    }
                }
                section++;
            }
            songs.add(songsAux.get(i));
        }
        return songs;
    }

    /**
     * Splits the letter bar height equally among the sections: with 20 sections on a 1000 px bar
     * the interval is 50, so a touch at y = 430 gives section 8. On down, move and up the list
     * jumps to that section's separator only if it differs from the highlighted one, the floating
     * letter shows its label and the highlight moves to the new TextView. Up, cancel and other
     * actions hide the floating letter, and every touch handled inside the bar returns true.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (positionsScroll != null) {
            // Touches above or below the bar's height fall through to the code at the end.
            if (event.getY() > 0 && event.getY() < v.getMeasuredHeight()) {
                int actionMasked = MotionEventCompat.getActionMasked(event);
                // Each letter of the side bar takes an equal slice of its height
                float intervalo = v.getMeasuredHeight() / (float) positionsScroll.size();
                int i = (int) (event.getY() / intervalo);
                // Keeps the computed section within the map even at the bar's lower edge.
                if (i < positionsScroll.size()) {
                    int positionScroll = positionsScroll.get(i);
                    switch (actionMasked) {
                        case MotionEvent.ACTION_DOWN:
                            if (lastLetterPosition != positionScroll) {
                                lvHymnario.setSelection(positionScroll);
                                rlCurrentLetter.setVisibility(View.VISIBLE);
                                tvCurrentLetter.setText(songs.get(positionScroll).getSeparatorName());
                                tvsScroll.get(lastLetterPosition).setBackgroundColor(Color.TRANSPARENT);
                                tvsScroll.get(positionScroll).setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gradient_common_scroll_active));
                                lastLetterPosition = positionScroll;
                            }
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            if (lastLetterPosition != positionScroll) {
                                lvHymnario.setSelection(positionScroll);
                                rlCurrentLetter.setVisibility(View.VISIBLE);
                                tvCurrentLetter.setText(songs.get(positionScroll).getSeparatorName());
                                tvsScroll.get(lastLetterPosition).setBackgroundColor(Color.TRANSPARENT);
                                tvsScroll.get(positionScroll).setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gradient_common_scroll_active));
                                lastLetterPosition = positionScroll;
                            }
                            return true;
                        case MotionEvent.ACTION_UP:
                            if (lastLetterPosition != positionScroll) {
                                lvHymnario.setSelection(positionScroll);
                                tvCurrentLetter.setText(songs.get(positionScroll).getSeparatorName());
                                tvsScroll.get(lastLetterPosition).setBackgroundColor(Color.TRANSPARENT);
                                tvsScroll.get(positionScroll).setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gradient_common_scroll_active));
                                lastLetterPosition = positionScroll;
                            }
                            rlCurrentLetter.setVisibility(View.INVISIBLE);
                            return true;
                        case MotionEvent.ACTION_CANCEL:
                            rlCurrentLetter.setVisibility(View.INVISIBLE);
                            return true;
                        default:
                            rlCurrentLetter.setVisibility(View.INVISIBLE);
                            return true;
                    }
                }
            }
        }
        // Touches that are not handled still hide the floating letter on release and return false,
        // so the event is not consumed.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            rlCurrentLetter.setVisibility(View.INVISIBLE);
        }
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * The inflated view goes through doInBackground unchanged so onPostExecute can reach the list
     * view on the main thread.
     */
    private class AsyncTaskLoad extends AsyncTask<View, Void, View> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected View doInBackground(View... params) {
            Song wildCard = new Song();
            wildCard.setWildcard(true);

            // Favourites: each type with favourites adds a separator and its songs. The early
            // return skips the wildcard row, so with no favourites the list stays empty and the
            // info text remains.
            if (favorites) {
                songs = new ArrayList<>();
                List<Song> songs1 = songDAO.getSongs("5b98683a0048318538e17f1d", favorites);
                List<Song> songs2 = songDAO.getSongs("5ba0855fa8053a2d75b71e6f", favorites);
                List<Song> songs3 = songDAO.getSongs("5b9868ce0048318538e17f56", favorites);
                boolean theres1 = songs1 != null && songs1.size() > 0;
                boolean theres2 = songs2 != null && songs2.size() > 0;
                boolean theres3 = songs3 != null && songs3.size() > 0;
                if (theres1) {
                    Song songTmp = new Song();
                    songTmp.setSeparator(true);
                    songTmp.setSeparatorName(activity.getResources().getString(R.string.navigation_drawer_himnal));
                    songs.add(songTmp);
                    songs.addAll(songs1);
                }
                if (theres2) {
                    Song songTmp = new Song();
                    songTmp.setSeparator(true);
                    songTmp.setSeparatorName(activity.getResources().getString(R.string.hymnal_new_era));
                    songs.add(songTmp);
                    songs.addAll(songs2);
                }
                if (theres3) {
                    Song songTmp = new Song();
                    songTmp.setSeparator(true);
                    songTmp.setSeparatorName(activity.getResources().getString(R.string.hymnal_add));
                    songs.add(songTmp);
                    songs.addAll(songs3);
                }
                return params[0];
            } else {
                // One type only: the first type gets letter separators and fills the letter bar
                // maps from the view; the other two are used as the DAO returns them.
                if (type.equals("5b98683a0048318538e17f1d")) {
                    songs = convertSongsByWord(songDAO.getSongs(type, false), params[0]);
                } else if (type.equals("5ba0855fa8053a2d75b71e6f")) {
                    songs = songDAO.getSongs(type, false);
                } else if (type.equals("5b9868ce0048318538e17f56")) {
                    songs = songDAO.getSongs(type, false);
                }
            }

            // The wildcard row is appended after the songs of a single-type list.
            songs.add(wildCard);

            return params[0];
        }

        @Override
        protected void onPostExecute(View view) {
            // The adapter wraps the songs field itself, which onResume later updates in place or
            // replaces.
            songAdapter = new SongAdapter(activity, songs, favorites);
            lvHymnario = view.findViewById(R.id.lv_hymnal);
            lvHymnario.setAdapter(songAdapter);
            // Only an empty favourites list keeps the info text; isAdded guards getResources,
            // which needs the fragment attached.
            if (favorites && songs.size() == 0) {
                if (isAdded()) {
                    tvInfo.setText(getResources().getString(R.string.hymnal_not_favorite));
                }
            } else {
                tvInfo.setVisibility(View.INVISIBLE);
            }
            // Both scroll callbacks in this class are empty.
            lvHymnario.setOnScrollListener(ListHymnal.this);
            lvHymnario.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The field is read at tap time, so after onResume replaces the list the
                    // position still indexes the list the adapter shows.
                    Song song = songs.get(position);
                    Intent intent = new Intent(activity, ViewFinderHimnal.class);
                    intent.putExtra("songId", song.getId());
                    intent.putExtra("type", song.getType());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.animator.derecha_centro, R.animator.centro_izquierda);
                }
            });
        }

    }

}
