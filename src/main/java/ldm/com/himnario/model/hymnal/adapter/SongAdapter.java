/*
 * Shows a list of songs in a list view, with separator headers and invisible wildcard placeholders
 * mixed in. getView checks the wildcard and separator flags first. Every other song fills a hymnal
 * row with its number, Spanish name, a download-state icon and a favorite star. Item ids are song
 * numbers, so the ids follow hymn numbers rather than list positions.
 */
package ldm.com.himnario.model.hymnal.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ldm.com.himnario.R;
import ldm.com.himnario.model.hymnal.Song;

public class SongAdapter extends BaseAdapter {

    protected Activity activity;
    protected List<Song> songsList;
    private Song song;
    private LayoutInflater inflater;
    private boolean isfavorite;

    private TextView tvTitulo;
    private TextView tvName;
    private ImageView ivDownload;
    private ImageView ivStar;

    public SongAdapter(Activity activity, List<Song> songsList, boolean isFavorite) {
        this.activity = activity;
        this.songsList = songsList;
        this.isfavorite = isFavorite;
    }

    @Override
    public int getCount() {
        return songsList.size();
    }

    @Override
    public Song getItem(int i) {
        return songsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the hymn number. For example, the row showing "Canto 25" has id 25 at any
        // position.
        return songsList.get(i).getNumber();
    }

    @Override
    public View getView(int i, View v, ViewGroup vg) {

        song = songsList.get(i);

        if (song.isSeparator() || song.isWildcard()) {
            // Wildcard takes priority over separator. The hymnal-sized row is hidden and none of
            // its text is set, so it takes up space without content.
            if (song.isWildcard()) {
                inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.part_list_hymnal, vg, false);

                v.setOnClickListener(null);
                v.setVisibility(View.INVISIBLE);
            } else {
                // A separator is inflated fresh and only its name is filled in.
                inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.part_list_separator, vg, false);

                v.setOnClickListener(null);
                tvName = v.findViewById(R.id.tv_name);
                tvName.setText(song.getSeparatorName());
            }
        } else {
            // idV stays 0 when no view is supplied. In that case the v == null test below already
            // forces inflation.
            int idV = 0;
            if (v != null) {
                idV = v.getId();
            }

            if (v == null || idV != R.layout.part_list_hymnal) {
                inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (song.getType().equals("5b98683a0048318538e17f1d") && !isfavorite) {
                    v = inflater.inflate(R.layout.part_list_hymnal, vg, false);
                } else {
                    v = inflater.inflate(R.layout.part_list_hymnal, vg, false);
                }
            }

            tvTitulo = v.findViewById(R.id.tv_titulo);
            tvName = v.findViewById(R.id.tv_name);
            ivDownload = v.findViewById(R.id.iv_download);
            ivStar = v.findViewById(R.id.iv_star);

            // The typeface, texts and icons are all set again on each call, because a reused row
            // may still show another song's values.
            tvTitulo.setTypeface(Typeface.DEFAULT_BOLD);
            tvTitulo.setText("Canto " + song.getNumber());
            tvName.setText(song.getNameEs());
            v.setTag(song);

            // downloaded works as a three-way state. 0 and 1 have their own icons, and any other
            // value falls through to icon_download_2, so 2 and -1 both show that icon.
            if (song.getDownloaded() == 0)
                ivDownload.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.icon_download_0, null));
            else if (song.getDownloaded() == 1)
                ivDownload.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.icon_download_1, null));
            else
                ivDownload.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.icon_download_2, null));

            // The star follows the song's own favorite flag, not the isfavorite value given to the
            // adapter.
            if (song.isFavorite())
                ivStar.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.icon_star_active, null));
            else
                ivStar.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.icon_star, null));
        }

        return v;
    }
}
