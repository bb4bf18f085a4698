package ldm.com.himnario.activity.bible;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import ldm.com.himnario.R;
import ldm.com.himnario.model.bible.Book;
import ldm.com.himnario.model.bible.adapter.BibleListAdapter;
import ldm.com.himnario.persistence.bible.BookDAO;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link BrowserListBible.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link BrowserListBible#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BrowserListBible extends Fragment {

    private OnFragmentInteractionListener mListener;

    private BibleListAdapter bibleListAdapter;
    private int type;
    private ListView lvBible;
    private List<Book> books;
    private BookDAO bookDAO;
    private Activity activity;

    public BrowserListBible() {
        // Required empty public constructor.
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BrowserListBible.
     */
    public static BrowserListBible newInstance(String param1, String param2) {
        // Both parameters are ignored and the bundle is empty, so "type" falls back to 0.
        final BrowserListBible fragment = new BrowserListBible();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The "type" argument selects the book list. 0 registers this fragment as the host's
     * browserListBibleO, and any other value as browserListBibleN. The cast requires a
     * BrowserBible host.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        bookDAO = new BookDAO(activity);
        type = getArguments().getInt("type", 0);
        books = bookDAO.getBooksByType(type);
        bibleListAdapter = new BibleListAdapter(activity, books);
        if(type == 0)
            ((BrowserBible)activity).browserListBibleO = this;
        else ((BrowserBible)activity).browserListBibleN = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment.
        final View rootView = inflater.inflate(R.layout.fragment_list_bible, container, false);
        lvBible = rootView.findViewById(R.id.lv_bible);
        lvBible.setAdapter(bibleListAdapter);
        lvBible.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The host receives the book id from the model, not the row position.
                mListener.onBookSelected(books.get(position).getId());
                bibleListAdapter.notifyDataSetChanged();
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement the interface fail here, when the fragment attaches.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Setting the same adapter again makes the ListView rebuild its rows and drop its selection.
     * It needs onCreateView to have run, because lvBible is null before then.
     */
    public void clearSelectionList() {
        lvBible.setAdapter(bibleListAdapter);
        lvBible.deferNotifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void onBookSelected(int book);
    }
}
