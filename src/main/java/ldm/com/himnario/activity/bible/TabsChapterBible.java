/*
 * Builds one ChapterBible page per chapter that BookDAO returns for the book, in that order. While
 * building, it records the index of the requested chapter. Once the base class has attached the
 * pager, it jumps to that page without animation. After that, each page the user selects is
 * reported to the host activity if the host implements the listener.
 */
package ldm.com.himnario.activity.bible;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ldm.com.himnario.activity.general.TabsFragment;
import ldm.com.himnario.model.bible.Chapter;
import ldm.com.himnario.persistence.bible.BookDAO;

/**
 * One page per chapter of the book "idBook", opening at "idChapter". A page change is reported to
 * the host with its 0-based position.
 */
public class TabsChapterBible extends TabsFragment {

    private OnFragmentInteractionListener mListener;
    /**
     * The index stays 0 when no chapter id matches, so the pager then opens on the first chapter.
     * For example, chapter ids 10, 11, 12 with idChapter 11 give 1.
     */
    private int current;

    @Override
    protected void addPages(BrowserBible.Adapter adapter) {
        int idBook = getArguments().getInt("idBook");
        int idChapter = getArguments().getInt("idChapter");
        List<Chapter> chapters = new BookDAO(getActivity()).getChaptersByBook(idBook);
        for (int i = 0; i < chapters.size(); i++) {
            Bundle arguments = new Bundle();
            arguments.putInt("idBook", idBook);
            // Each page gets the chapter's id rather than its position, since ChapterBible looks
            // up verses by id.
            arguments.putInt("idChapter", chapters.get(i).getId());
            adapter.addFragment(withArguments(new ChapterBible(), arguments), chapters.get(i).getName());
            if (chapters.get(i).getId() == idChapter) {
                current = i;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class calls addPages in here, so current is set before the jump below.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Passing false jumps straight to the page with no smooth scroll.
        viewPager.setCurrentItem(current, false);
        // The listener is added after the jump, so the starting page is not reported to the host
        // as a selection.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mListener != null) {
                    mListener.onTabSelected(position);
                }
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener leaves mListener null, and page changes then
        // go unreported.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a page change after detaching cannot call back into the old activity.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onTabSelected(int position);
    }
}
