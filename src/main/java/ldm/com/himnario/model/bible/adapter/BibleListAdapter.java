/*
 * Builds one list row per Book for a ListView, showing the book's getEs() text in
 * R.layout.part_list_bible rows. When the hosting Activity is a BrowserBible, the row whose book
 * id equals that activity's idBook gets the accent background and selected state, and every other
 * row is reset to transparent. Rows come from inflating a layout or from the recycled convertView.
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
import ldm.com.himnario.activity.bible.BrowserBible;
import ldm.com.himnario.model.bible.Book;

public class BibleListAdapter extends BaseAdapter {

    //Context
    protected Activity activity;
    private List<Book> books;
    private TextView tvName;

    private Book book;
    private LayoutInflater inflater;


    public BibleListAdapter(Activity activity, List<Book> books) {
        this.activity = activity;
        this.books = books;
    }


    @Override
    public int getCount() {
        // The row count follows the list passed in, so later changes to that list show after the
        // ListView refreshes.
        return this.books.size();
    }

    @Override
    public Object getItem(int position) {
        return this.books.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids can't tell books apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The book field is overwritten on each getView call and only holds the row currently
        // being bound.
        book = books.get(position);

        //create list
        if (convertView == null) {
            // A layout is inflated only when no recycled row is offered; otherwise the old view is
            // rebound.
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.part_list_bible, parent, false);
        }


        //selected
        if (activity instanceof BrowserBible && ((BrowserBible) this.activity).idBook == book.getId()) {
            // The highlight comes from comparing the activity's idBook with this book's id.
            convertView.setBackgroundResource(R.color.colorAccent);
            convertView.setSelected(true);

        } else {
            // A recycled row may still carry a previous highlight, so this branch clears it.
            convertView.setBackgroundColor(Color.TRANSPARENT);
            convertView.setSelected(false);
        }


        //setting data.
        tvName = convertView.findViewById(R.id.tv_name);
        // The lookup of tv_name runs on every bind because recycled rows hold no cached holder.
        tvName.setText(book.getEs());


        return convertView;

    }
}
