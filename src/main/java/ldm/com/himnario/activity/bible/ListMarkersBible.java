/*
 * Lists either the marked chapters or the recently read ones from BibleDAO; the "last" argument
 * picks which. onCreateView wires the views and the tap handler, and onResume fetches the list
 * again each time the page comes back into view. Changes made while another screen was open
 * therefore show on return. The tap handler reads the markers field, so it always uses the list
 * from the latest resume. A tap opens BrowserBible on that chapter.
 */
package ldm.com.himnario.activity.bible;

import android.content.Intent;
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

import ldm.com.himnario.R;
import ldm.com.himnario.model.bible.Verse;
import ldm.com.himnario.model.bible.adapter.BibleMarkerAdapter;
import ldm.com.himnario.persistence.bible.BibleDAO;

/**
 * The marked chapters, or with the argument "last" the recently read ones, reloaded on every
 * resume. A tap opens the chapter.
 */
public class ListMarkersBible extends Fragment {

    private ListView lvMarkers;
    private TextView tvInfo;
    /**
     * Starts empty and is replaced on every resume. Positions from the list view index into it,
     * which holds because the adapter is built from this same list.
     */
    private List<Verse> markers = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_common, container, false);
        tvInfo = view.findViewById(R.id.tv_info);
        tvInfo.setText(getString(R.string.bible_markers_empty));
        lvMarkers = view.findViewById(R.id.lv_common);
        lvMarkers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BrowserBible.class);
                // The book and chapter ids of the tapped entry become the extras that BrowserBible
                // opens on.
                intent.putExtra("idBook", markers.get(position).getBook());
                intent.putExtra("idChapter", markers.get(position).getChapter());
                getActivity().startActivity(intent);
                // Called right after startActivity so that this transition uses the two slide
                // animations.
                getActivity().overridePendingTransition(R.animator.derecha_centro, R.animator.centro_izquierda);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        BibleDAO bibleDAO = new BibleDAO(getActivity());
        // A missing "last" argument reads as false and so gives the marked chapters.
        List<Verse> found = getArguments().getBoolean("last") ? bibleDAO.getLast() : bibleDAO.getMarkers();
        // A null from the DAO becomes an empty list, so the adapter and the isEmpty check below
        // both work.
        markers = found != null ? found : new ArrayList<Verse>();
        lvMarkers.setAdapter(new BibleMarkerAdapter(getActivity(), markers));
        // The empty-list message shows only when there is nothing to list.
        tvInfo.setVisibility(markers.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
