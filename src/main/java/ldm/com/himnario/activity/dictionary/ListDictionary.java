/*
 * Shows the dictionary entries in a list grouped under letter separators, with a side letter bar
 * for jumping between groups. A background task loads the entries, inserts a separator row
 * wherever the first letter changes, and fills two maps that tie bar slots, list positions and bar
 * views together. Touch and scroll handling do nothing until that task has created those
 * structures. Touching the bar picks a group by touch height, moves the list there, highlights the
 * letter and shows it in an overlay. A change of scroll state brings the highlight back into step
 * with the list, and tapping a row opens its description dialog.
 */
package ldm.com.himnario.activity.dictionary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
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
import java.util.Set;
import java.util.TreeSet;

import ldm.com.himnario.R;
import ldm.com.himnario.business.dictionary.DictionaryDescriptionDialog;
import ldm.com.himnario.model.dictionary.Dictionary;
import ldm.com.himnario.model.dictionary.adapter.DictionaryAdapter;
import ldm.com.himnario.persistence.dictionary.DictionaryDAO;

public class ListDictionary extends Fragment implements View.OnTouchListener, AbsListView.OnScrollListener{

    private OnFragmentInteractionListener mListener;

    private LinearLayout llScroll;
    private RelativeLayout rlCurrentLetter;
    private TextView tvCurrentLetter, tvInfo;
    /**
     * List rows in display order: a separator row built by the loader, followed by the entries of
     * its letter.
     */
    private List<Dictionary> dictionaries;
    /**
     * Maps the list position of each separator row to that letter's view in the side bar, keyed
     * like lastLetterPosition.
     */
    private Map<Integer, TextView> tvsScroll;
    /**
     * Maps a bar slot, counted from 0 in the order letters were found, to its separator's list
     * position. For example, with separators at rows 0 and 3 this holds {0→0, 1→3}.
     */
    private Map<Integer, Integer> positionsScroll;
    /**
     * List position of the separator whose bar letter is highlighted; starts at 0, the first list
     * row.
     */
    private int lastLetterPosition = 0;
    private ListView lvDictionaries;
    private DictionaryAdapter dictionaryAdapter;
    private DictionaryDAO dictionaryDAO;

    private Activity activity;

    private DictionaryDescriptionDialog dictionaryDescriptionDialog;

    public ListDictionary() {
        // Required empty public constructor
    }

    /**
     * Both parameters are ignored; the fragment gets an empty argument bundle.
     */
    public static ListDictionary newInstance(String param1, String param2) {
        ListDictionary fragment = new ListDictionary();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = getActivity();
        this.dictionaryDAO = new DictionaryDAO(getActivity());
        dictionaryDescriptionDialog = new DictionaryDescriptionDialog(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =inflater.inflate(R.layout.fragment_list_dictionary, container, false);
        lvDictionaries = view.findViewById(R.id.lv_dictionary);
        tvInfo = view.findViewById(R.id.tv_info);
        llScroll = view.findViewById(R.id.ll_scroll);
        rlCurrentLetter = view.findViewById(R.id.rl_current_letter);
        tvCurrentLetter = view.findViewById(R.id.tv_current_letter);
        llScroll.setOnTouchListener(this);
        lvDictionaries.setOnScrollListener(this);
        // The inflated view is passed in so the loader can find the bar's letter views in it; the
        // list has no adapter until the task finishes.
        new AsyncTaskLoad().execute(view);
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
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


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action;
        if(positionsScroll != null && event.getY() > 0 && event.getY() < v.getMeasuredHeight()) {
            action = MotionEventCompat.getActionMasked(event);
            // Splits the bar height evenly across the found letters. For example, a 520-pixel bar
            // with 26 letters gives rows of 20, so a touch at y=65 maps to slot 3, the fourth
            // separator.
            float hRow = v.getMeasuredHeight()/ (float) positionsScroll.size();
            int posY = (int) (event.getY() / hRow);
            // Keeps the slot inside the map even if the float division lands on the slot count at
            // the bottom edge.
            if(posY < positionsScroll.size()) {
                int positionListView = positionsScroll.get(posY);
                switch (action) {
                    // Returning true for the down event lets the bar receive the rest of the
                    // gesture. The list, overlay and highlight change only when the slot differs
                    // from the current one, so touching the highlighted letter shows no overlay.
                    case MotionEvent.ACTION_DOWN:
                        if(lastLetterPosition != positionListView) {
                            lvDictionaries.setSelection(positionListView);
                            rlCurrentLetter.setVisibility(View.VISIBLE);
                            tvCurrentLetter.setText(dictionaries.get(positionListView).getSeparatorName());
                            // Clears the old highlight before marking the new one, so just one bar
                            // letter stays marked.
                            tvsScroll.get(lastLetterPosition).setBackgroundColor(Color.TRANSPARENT);
                            tvsScroll.get(positionListView).setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gradient_common_scroll_active));
                            lastLetterPosition = positionListView;
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        if(lastLetterPosition != positionListView) {
                            lvDictionaries.setSelection(positionListView);
                            tvCurrentLetter.setText(dictionaries.get(positionListView).getSeparatorName());
                            tvsScroll.get(lastLetterPosition).setBackgroundColor(Color.TRANSPARENT);
                            tvsScroll.get(positionListView).setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gradient_common_scroll_active));
                            lastLetterPosition = positionListView;
                        }
                        // Lifting the finger hides the overlay whether or not the letter changed.
                        rlCurrentLetter.setVisibility(View.INVISIBLE);
                    return true;
                    case MotionEvent.ACTION_MOVE:
                        if(lastLetterPosition != positionListView) {
                            lvDictionaries.setSelection(positionListView);
                            rlCurrentLetter.setVisibility(View.VISIBLE);
                            tvCurrentLetter.setText(dictionaries.get(positionListView).getSeparatorName());
                            tvsScroll.get(lastLetterPosition).setBackgroundColor(Color.TRANSPARENT);
                            tvsScroll.get(positionListView).setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gradient_common_scroll_active));
                            lastLetterPosition = positionListView;
                        }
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
        // A release outside the bar's bounds, or before loading, still hides the overlay;
        // returning false leaves the event unconsumed.
        if(event.getAction() == MotionEvent.ACTION_UP) {
            rlCurrentLetter.setVisibility(View.INVISIBLE);
        }
        return false;
    }

    /**
     * Runs only when the scroll state changes, since onScroll does nothing. It updates the
     * highlight and the overlay text but not the overlay's visibility.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int position = 0, index;
        if(dictionaries != null && dictionaries.size() > 0) {
            index = lvDictionaries.getFirstVisiblePosition();
            Set<Integer> set = new TreeSet<Integer>(tvsScroll.keySet());
            // Picks the greatest separator position up to the first visible row, or 0 if there is
            // none. With separators at 0, 5 and 12, a first visible row of 8 gives 5, and a first
            // visible row of 5 gives 5.
            for(Integer i : set) {
                if(index < i) {
                    break;
                }
                position = i;
            }
            if(lastLetterPosition != position) {
                tvCurrentLetter.setText(dictionaries.get(position).getSeparatorName());
                tvsScroll.get(lastLetterPosition).setBackgroundColor(Color.TRANSPARENT);
                tvsScroll.get(position).setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.gradient_common_scroll_active));
                lastLetterPosition = position;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Rebuilds dictionaries and positionsScroll on every run, but creates tvsScroll and resets
     * lastLetterPosition only on the first run.
     */
    private class AsyncTaskLoad extends AsyncTask<View, Void, View> {

        @Override
        protected View doInBackground(View... params) {
            List<Dictionary> collection = dictionaryDAO.getDictionary();
            String currentLetter = "";
            dictionaries = new ArrayList<>();
            positionsScroll = new HashMap<Integer, Integer>();
            int position = 0;
            if(tvsScroll == null) {
                tvsScroll = new HashMap<Integer, TextView>();
                lastLetterPosition = 0;
            }
            // Starts a new group when the first character differs from the current group's, except
            // for names opening with the listed accented capitals or inverted marks, which stay in
            // the preceding group. For example, Abba, Ágape and Bala give rows A, Abba, Ágape, B,
            // Bala.
            for (int i = 0; i < collection.size(); i++) {
                if (!currentLetter.equals(collection.get(i).getName().substring(0, 1)) &&
                        !collection.get(i).getName().startsWith("Á") &&
                        !collection.get(i).getName().startsWith("¡") &&
                        !collection.get(i).getName().startsWith("¿") &&
                        !collection.get(i).getName().startsWith("É") &&
                        !collection.get(i).getName().startsWith("Ó") &&
                        !collection.get(i).getName().startsWith("Í") &&
                        !collection.get(i).getName().startsWith("Ú")) {
                    // Groups compare by the raw first character, while the separator shows it
                    // upper-cased.
                    currentLetter = collection.get(i).getName().substring(0, 1);
                    Dictionary c = new Dictionary();
                    c.setSeparator(true);
                    c.setSeparatorName(currentLetter.toUpperCase());
                    dictionaries.add(c);
                    // Records the bar slot for this separator before position advances;
                    // createViewsTv then looks the slot up to link the row to its bar view.
                    positionsScroll.put(position, dictionaries.size() - 1);
                    createViewsTv(position, params[0], currentLetter);
                    position++;
                }
                dictionaries.add(collection.get(i));
            }
            // Built here but attached in onPostExecute, on the main thread.
            dictionaryAdapter = new DictionaryAdapter(activity, dictionaries);
            return null;
        }

        @Override
        protected void onPostExecute(View view) {
            lvDictionaries.setAdapter(dictionaryAdapter);
            tvInfo.setVisibility(View.INVISIBLE);
            lvDictionaries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes dictionaries directly, separator rows included, because
                    // the adapter wraps that same list.
                    dictionaryDescriptionDialog.show(dictionaries.get(position).getId());
                }
            });
        }

        @Override
        protected void onPreExecute(){}

        /**
         * Finds the bar view by the resource name tv_ plus the lower-cased letter, so each letter
         * needs a matching id in the layout.
         */
        private void createViewsTv(int position, View view, String letter) {
            tvsScroll.put(positionsScroll.get(position), view.findViewById(activity.getResources().getIdentifier("tv_" + letter.toLowerCase(), "id", activity.getPackageName())));
        }
    }
}
