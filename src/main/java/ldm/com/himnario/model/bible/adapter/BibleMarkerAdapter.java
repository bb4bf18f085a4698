/*
 * Lists marked verses with a title, last-read date and verse text taken from each Verse. Verses
 * flagged as wildcard are shown as invisible placeholder rows. The adapter inflates either
 * R.layout.part_marker_bible or R.layout.part_list_hymnal depending on the flag. Row ids are the
 * verse ids, so the ListView can tell entries apart.
 */
package ldm.com.himnario.model.bible.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ldm.com.himnario.R;
import ldm.com.himnario.model.bible.Verse;

public class BibleMarkerAdapter extends BaseAdapter {

    //Context
    protected Activity activity;
    private List<Verse> verses;

    //View
    private LayoutInflater inflater;
    private TextView tvTitle;
    private TextView tvDate;
    private TextView tvVerse;

    //Data
    private Verse verse;


    public BibleMarkerAdapter(Activity activity, List<Verse> verses) {
        this.activity = activity;
        this.verses = verses;
    }


    @Override
    public int getCount() {
        return this.verses.size();
    }

    @Override
    public Object getItem(int position) {
        return this.verses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is read from the Verse at that position.
        return verses.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //Getting data
        verse = verses.get(position);

        //filter verses
        if (!verse.isWildcard()) {

            // Zero stands for having no recycled row to check.
            int type = 0;

            if (convertView != null) {


                // A recycled view is kept only when its view id equals the
                // R.layout.part_marker_bible resource id; any other value forces a fresh inflate
                // below.
                type = convertView.getId();

            }

            //create list media
            if (convertView == null || type != R.layout.part_marker_bible) {

                inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // This branch also runs after a wildcard placeholder row, so the marker layout
                // replaces it.
                convertView = inflater.inflate(R.layout.part_marker_bible, parent, false);

            }

            //setting data.
            tvTitle = convertView.findViewById(R.id.tv_title);
            // All three text views are looked up again on each bind.
            tvDate = convertView.findViewById(R.id.tv_date);
            tvVerse = convertView.findViewById(R.id.tv_verse);

            //Last Date Read
            if (verse.getLastRead() != null) {
                // The date is shown only when getLastRead() returns a non-null value.
                tvDate.setText(verse.getLastRead());
            } else {
                // With a null date the view keeps its space but hides its text.
                tvDate.setVisibility(View.INVISIBLE);
            }

            // The title joins the trimmed book name and chapter, so a book name of " Juan " with
            // chapter 3 gives "Juan : 3".
            tvTitle.setText(verse.getBookName().trim() + " : " + verse.getChapter());
            tvVerse.setText(verse.getEs());

        } else {
            //wildcard entries get an invisible placeholder row
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The placeholder ignores convertView and inflates a new view each time.
            convertView = inflater.inflate(R.layout.part_list_hymnal, parent, false);
            convertView.setOnClickListener(null);

            // The row stays in the list and keeps its height but shows nothing.
            convertView.setVisibility(View.INVISIBLE);

        }


        return convertView;
    }
}
