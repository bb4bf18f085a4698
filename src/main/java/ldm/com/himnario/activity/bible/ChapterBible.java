/*
 * Fetches the verses of one chapter from BibleDAO when the view is built and shows them through
 * BibleVerseAdapter in the shared list layout. A tap flips the tapped verse's selected flag and
 * then has the adapter redraw its rows.
 */
package ldm.com.himnario.activity.bible;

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
import ldm.com.himnario.model.bible.Verse;
import ldm.com.himnario.model.bible.adapter.BibleVerseAdapter;
import ldm.com.himnario.persistence.bible.BibleDAO;

/**
 * The verses of chapter "idChapter" of book "idBook"; a tap highlights a verse or clears it.
 */
public class ChapterBible extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_common, container, false);
        // Both ids come from the fragment arguments, which TabsChapterBible sets. A key that is
        // absent reads as 0 under Bundle.getInt.
        final List<Verse> verses = new BibleDAO(getActivity())
                .getVersesChapter(getArguments().getInt("idBook"), getArguments().getInt("idChapter"));
        final BibleVerseAdapter adapter = new BibleVerseAdapter(getActivity(), verses);
        ListView lvVerses = view.findViewById(R.id.lv_common);
        lvVerses.setAdapter(adapter);
        lvVerses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The flag is kept on the Verse object in the list that was given to the adapter,
                // so the position from the click picks the same verse the row shows.
                verses.get(position).setSelected(!verses.get(position).isSelected());
                // Without this call the rows keep their old look until the list redraws for some
                // other reason.
                adapter.notifyDataSetChanged();
            }
        });
        return view;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
