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
import ldm.com.himnario.model.bible.Chapter;
import ldm.com.himnario.model.bible.adapter.BibleListChapterAdapter;
import ldm.com.himnario.persistence.bible.BookDAO;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link BrowserListChapterBlible.OnFragmentInteractionListener}
 * interface to handle interaction events.
 * Use the {@link BrowserListChapterBlible#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BrowserListChapterBlible extends Fragment {

    private BookDAO bookDAO;
    private OnFragmentInteractionListener mListener;
    private BibleListChapterAdapter bibleListChapterAdapter;
    private ListView lvChapter;
    private List<Chapter> chapters;
    private int idBook;
    private Activity activity;

    public BrowserListChapterBlible() {
        // Required empty public constructor.
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BrowserListChapterBlible.
     */
    public static BrowserListChapterBlible newInstance(String param1, String param2) {
        // Both parameters are ignored and the bundle is empty, so "book" falls back to 0.
        final BrowserListChapterBlible fragment = new BrowserListChapterBlible();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Loads the chapters of the "book" argument and registers this fragment with the BrowserBible
     * host. The cast fails for any other host.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        bookDAO = new BookDAO(activity);
        // A recreated list goes back to the book it showed, which onChangeBook may have changed.
        idBook = savedInstanceState != null ? savedInstanceState.getInt("book") : getArguments().getInt("book", 0);
        chapters = bookDAO.getChaptersByBook(idBook);
        bibleListChapterAdapter = new BibleListChapterAdapter(activity, chapters);
        ((BrowserBible)activity).browserListChapterBlible = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment.
        final View rootView = inflater.inflate(R.layout.fragment_browser_list_chapter_blible, container, false);
        lvChapter = rootView.findViewById(R.id.lv_chapter);

        lvChapter.setAdapter(bibleListChapterAdapter);
        lvChapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sends the chapter id from the model, which the host uses as its chapter number.
                mListener.onChapterSelected(chapters.get(position).getId());
                lvChapter.setSelection(position);
            }
        });
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("book", idBook);
    }

    /**
     * Rows are 0-based and chapters 1-based, so chapter 1 is row 0. This needs the view to exist.
     */
    public void notifyData() {
        lvChapter.setAdapter(bibleListChapterAdapter);
        lvChapter.setSelection(((BrowserBible)activity).idChapter - 1);
        lvChapter.deferNotifyDataSetChanged();
    }

    public void notifyDataNoChange(){
        lvChapter.deferNotifyDataSetChanged();
    }

    /**
     * Guarded because the tab can change before this page's view has been created.
     */
    public void onchangeTab(final int position){
        if(lvChapter != null) {
            if(bibleListChapterAdapter != null)
                lvChapter.setAdapter(bibleListChapterAdapter);
            lvChapter.setSelection(position);
            lvChapter.deferNotifyDataSetChanged();
        }
    }

    /**
     * Reloads only when the host has moved to another book. A new adapter is built because the
     * chapter list itself is replaced. Row 0 matches the host resetting the chapter to 1. The
     * fragment must be attached, because getActivity() is cast.
     */
    public void onChangeBook(){
        if (idBook != ((BrowserBible) getActivity()).idBook) {
            idBook = ((BrowserBible)getActivity()).idBook;
            chapters = bookDAO.getChaptersByBook(idBook);
            bibleListChapterAdapter = new BibleListChapterAdapter(activity, chapters);
            lvChapter.setAdapter(bibleListChapterAdapter);
            lvChapter.setSelection(0);
            lvChapter.deferNotifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
        void onChapterSelected(int chapter);
    }
}
