/*
 * Binds verses to R.layout.part_list_verse rows, showing the verse number with a trailing period
 * beside the verse text. The background follows each Verse's isSelected() flag: accent when
 * selected, transparent otherwise. Rows are recycled from convertView when offered, and row ids
 * come from the verse ids.
 */
package ldm.com.himnario.model.bible.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ldm.com.himnario.R;
import ldm.com.himnario.model.bible.Verse;

public class BibleVerseAdapter extends BaseAdapter {

    //Context
    protected Activity activity;
    private List<Verse> verses;
    private TextView tvNumber;
    private TextView tvVerse;


    private Verse verse;
    private LayoutInflater inflater;


    public BibleVerseAdapter(Activity activity, List<Verse> verses) {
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
        // The ListView receives each verse's own id.
        return verses.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        verse = verses.get(position);

        //create list
        if (convertView == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A layout is inflated only when there is no recycled row to reuse.
            convertView = inflater.inflate(R.layout.part_list_verse, parent, false);
        }


        //setting data.
        tvNumber = convertView.findViewById(R.id.tv_number);
        // The views are looked up again on each bind, whether the row is new or recycled.
        tvVerse = convertView.findViewById(R.id.tv_verse);


        //memory Select
        if (verse.isSelected()) {
            // Selection state is stored on the Verse object, so it survives scrolling and
            // recycling.
            convertView.setBackgroundResource(R.color.colorAccent);

        } else {
            // Recycled rows may carry an old accent background, so this branch resets it.
            convertView.setBackgroundColor(Color.TRANSPARENT);

        }

        //setting data.
        tvNumber.setText(verse.getVerse()+".");
        // The number line is built from getVerse() plus ".", so verse 5 shows as "5.".
        tvVerse.setText(verse.getEs());


        return convertView;
    }
}
