package ldm.com.himnario.activity.bible;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import ldm.com.himnario.R;
import ldm.com.himnario.activity.hymnal.ListHymnal;
import ldm.com.himnario.model.bible.Book;
import ldm.com.himnario.model.bible.adapter.BibleListAdapter;
import ldm.com.himnario.persistence.bible.BookDAO;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ListHymnal.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ListBible#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ListBible extends Fragment {

    private ListHymnal.OnFragmentInteractionListener mListener;

    private BibleListAdapter bibleListAdapter;
    private int type;
    private ListView lvBible;
    private List<Book> books;
    private BookDAO bookDAO;
    private Activity activity;


    public ListBible() {
        // Required empty public constructor.
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ListBible.
     */
    public static ListBible newInstance(String param1, String param2) {
        // Both parameters are ignored and the bundle is empty, so "type" falls back to 0.
        final ListBible fragment = new ListBible();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Loads the books of the "type" argument once. 0 is the default when the key is absent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        bookDAO = new BookDAO(activity);
        type = getArguments().getInt("type", 0);
        books = bookDAO.getBooksByType(type);
        bibleListAdapter = new BibleListAdapter(activity, books);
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
                // Only idBook is sent, so BrowserBible opens at its default chapter 1.
                final Intent intent = new Intent(activity, BrowserBible.class);
                intent.putExtra("idBook", books.get(position).getId());
                activity.startActivity(intent);
                // Must come right after startActivity so these animations apply to that
                // transition.
                activity.overridePendingTransition(R.animator.derecha_centro, R.animator.centro_izquierda);
            }
        });
        return rootView;
    }

    /**
     * Forwards the uri only while mListener is non-null; otherwise the call does nothing.
     */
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
        void onFragmentInteraction(Uri uri);
    }
}
