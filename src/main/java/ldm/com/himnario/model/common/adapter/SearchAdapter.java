/*
 * Supplies a mixed list of songs, Bible books and dictionary entries to a list view and picks a
 * row layout for each item. getView first checks the shared HymnalBible flags. Wildcard, separator
 * and not-found rows are inflated fresh on every call, while content rows pick a layout by the
 * item's runtime type and fill it. A book row is highlighted when the hosting activity is a
 * BrowserBible whose idBook equals the book's id.
 */
package ldm.com.himnario.model.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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
import ldm.com.himnario.activity.bible.BrowserBible;
import ldm.com.himnario.model.bible.Book;
import ldm.com.himnario.model.common.HymnalBible;
import ldm.com.himnario.model.dictionary.Dictionary;
import ldm.com.himnario.model.hymnal.Song;

public class SearchAdapter extends BaseAdapter {

    protected Activity activity;
    protected List<HymnalBible> objectsList;
    /**
     * Holds scratch state that each getView call overwrites. It describes only the row being built
     * and means nothing between calls.
     */
    private HymnalBible object;
    private LayoutInflater inflater;

    private TextView tvTitulo;
    private TextView tvName;
    private ImageView ivDownload;
    private ImageView ivStar;

    public SearchAdapter(Activity activity, List<HymnalBible> objectsList) {
        this.activity = activity;
        this.objectsList = objectsList;
    }

    @Override
    public int getCount() {
        return objectsList.size();
    }

    @Override
    public Object getItem(int i) {
        return objectsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Builds the row for position i. The marker flags are checked before the instanceof tests, so
     * a Song or Book flagged as a separator shows as a header rather than as content.
     */
    @Override
    public View getView(int i, View v, ViewGroup vg) {

        int idV = 0;
        object = objectsList.get(i);

        if (v != null) {
            idV = v.getId();
        }

        if (object.isSeparator() || object.getNotFound() != null || object.isWildcard()) {
            // Wildcard is tested before separator, so an item with both flags shows as a hidden
            // hymnal-sized row.
            if (object.isWildcard()) {
                inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.part_list_hymnal, vg, false);

                // The row keeps the height of a hymnal row but is invisible, so it takes up space
                // in the list while showing nothing.
                v.setOnClickListener(null);
                v.setVisibility(View.INVISIBLE);
                tvName = v.findViewById(R.id.tv_name);
                tvName.setText(object.getSeparatorName());
            } else if (object.isSeparator()) {
                inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.part_list_separator, vg, false);

                v.setOnLongClickListener(null);
                tvName = v.findViewById(R.id.tv_name);
                tvName.setText(object.getSeparatorName());
            } else {
                inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.part_list_common_title, vg, false);

                tvName = v.findViewById(R.id.tv_name);
                tvName.setTextSize(14F);
                tvName.setText(object.getNotFound());
            }
        } else {

            // An item that is not a Song, Book or Dictionary matches no branch, and the incoming
            // view v is returned as is, which may be null.
            if (object instanceof Song) {

                Song cantoObject = (Song) object;

                if (v == null || idV != R.layout.part_list_hymnal) {
                    inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = inflater.inflate(R.layout.part_list_hymnal, vg, false);
                }

                tvTitulo = v.findViewById(R.id.tv_titulo);
                tvName = v.findViewById(R.id.tv_name);
                ivDownload = v.findViewById(R.id.iv_download);
                ivStar = v.findViewById(R.id.iv_star);

                // Every field is set again on each call, because a reused row may still show
                // another song's text and icons.
                tvTitulo.setTypeface(Typeface.DEFAULT_BOLD);
                tvTitulo.setText("Canto " + cantoObject.getNumber());
                tvName.setText(cantoObject.getNameEs());
                // Attaches the Song to the row view so it can be read back with getTag.
                v.setTag(cantoObject);

                // downloaded works as a three-way state. 0 and 1 have their own icons, and any
                // other value, for example 2 or -1, gets icon_download_2.
                if (cantoObject.getDownloaded() == 0)
                    ivDownload.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.icon_download_0, null));
                else if (cantoObject.getDownloaded() == 1)
                    ivDownload.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.icon_download_1, null));
                else
                    ivDownload.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.icon_download_2, null));

                if (cantoObject.isFavorite())
                    ivStar.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(),R.drawable.icon_star_active, null));
                else
                    ivStar.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(),R.drawable.icon_star, null));

            } else if (object instanceof Book) {

                Book bible = (Book) object;

                if (v == null || idV != R.layout.part_list_bible) {
                    inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = inflater.inflate(R.layout.part_list_bible, vg, false);
                }

                // The selected book is found by comparing its id with the BrowserBible activity's
                // idBook. The else branch clears the background and selection, which a reused view
                // may still carry from another book.
                if (activity instanceof BrowserBible && ((BrowserBible) activity).idBook == bible.getId()) {
                    v.setBackgroundResource(R.color.colorAccent);
                    v.setSelected(true);
                } else {
                    v.setBackgroundColor(Color.TRANSPARENT);
                    v.setSelected(false);
                }

                tvName = v.findViewById(R.id.tv_name);
                tvName.setText(bible.getEs());
            } else if (object instanceof Dictionary) {

                Dictionary dic = (Dictionary) object;

                if (v == null || idV != R.layout.part_list_common_title) {
                    inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = inflater.inflate(R.layout.part_list_common_title, vg, false);
                }

                tvName = v.findViewById(R.id.tv_name);
                tvName.setTextSize(14F);
                tvName.setText(dic.getName());
            }
        }

        return v;
    }
}
