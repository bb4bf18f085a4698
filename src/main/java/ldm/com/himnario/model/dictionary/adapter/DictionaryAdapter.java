/*
 * Shows Dictionary entries in a list view, either as title rows or as separator headers. Entry
 * rows reuse the supplied view when the check passes and show the name at 16sp. Separators are
 * inflated fresh on every call and show the separator name. Item ids come from each entry's getId.
 */
package ldm.com.himnario.model.dictionary.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ldm.com.himnario.R;
import ldm.com.himnario.model.dictionary.Dictionary;

public class DictionaryAdapter extends BaseAdapter {

    protected Activity activity;
    private List<Dictionary> dictionaries;
    private Dictionary dictionary;
    private LayoutInflater inflater;

    private TextView tvName;

    public DictionaryAdapter(Activity activity, List<Dictionary> dictionaries) {
        this.activity = activity;
        this.dictionaries = dictionaries;
    }

    @Override
    public int getCount() {
        return dictionaries.size();
    }

    @Override
    public Object getItem(int i) {
        return dictionaries.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id comes from the entry itself, so moving an entry to another position does not
        // change its id.
        return dictionaries.get(i).getId();
    }

    @Override
    public View getView(int i, View v, ViewGroup vg) {

        // The fetched entry goes into a field that every call overwrites, so it is valid only
        // inside this call.
        dictionary = dictionaries.get(i);

        int idV = 0;
        if (!dictionary.isSeparator()) {

            if (v != null) {
                idV = v.getId();
            }

            if (v == null || idV != R.layout.part_list_common_title) {
                inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.part_list_common_title, vg, false);
            }

            tvName = v.findViewById(R.id.tv_name);
            tvName.setTextSize(16F);
            tvName.setText(dictionary.getName());
        } else {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.part_list_separator, vg, false);

            v.setOnClickListener(null);
            tvName = v.findViewById(R.id.tv_name);
            tvName.setText(dictionary.getSeparatorName());
        }
        return v;
    }
}
