/*
 * Adapts a list of chapters for a list view and reuses recycled rows. Each row shows the chapter
 * name. When the hosting activity is BrowserBible, the row whose id equals its idChapter field
 * gets the accent background and the selected state.
 */
package ldm.com.himnario.model.bible.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ldm.com.himnario.R;
import ldm.com.himnario.activity.bible.BrowserBible;
import ldm.com.himnario.model.bible.Chapter;

/**
 * Lists chapters by name; when the host is BrowserBible, the row of its idChapter is highlighted.
 */
public class BibleListChapterAdapter extends BaseAdapter {

    /**
     * Used both to inflate rows and to check which activity hosts the list.
     */
    protected Activity activity;
    private List<Chapter> chapters;

    public BibleListChapterAdapter(Activity activity, List<Chapter> chapters) {
        this.activity = activity;
        this.chapters = chapters;
    }

    @Override
    public int getCount() {
        return chapters.size();
    }

    @Override
    public Object getItem(int position) {
        return chapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the chapter id, so click listeners receive the chapter id directly as
        // their id parameter.
        return chapters.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Chapter chapter = chapters.get(position);
        // A recycled row is reused as it is, which is why its background and selected state are
        // reset below.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.part_list_bible, parent, false);
        }
        // Under any host other than BrowserBible no row is highlighted. For example, idChapter 11
        // marks only the chapter whose id is 11.
        boolean current = activity instanceof BrowserBible && ((BrowserBible) activity).idChapter == chapter.getId();
        if (current) {
            convertView.setBackgroundResource(R.color.colorAccent);
        } else {
            // The transparent background clears any highlight a recycled row carried over from the
            // current chapter's row.
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        convertView.setSelected(current);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(chapter.getName());
        return convertView;
    }
}
