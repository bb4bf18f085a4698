/*
 * Binds a list of News items to list rows, showing each item's title, description and release date
 * and loading its main image in the background. The constructor loads the two typefaces once.
 * getView reuses a recycled row when one is given and rebinds every view in it. Before starting a
 * GetMainImage task, getView tags the ImageView with the image path. The task downloads and
 * decodes the image on a worker thread, then sets the bitmap only if the view's tag still equals
 * that path, so a recycled row never receives a late, stale image.
 */
package ldm.com.himnario.model.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.List;

import ldm.com.himnario.R;
import ldm.com.himnario.model.news.News;

public class NewsAdapter extends BaseAdapter {
    protected Activity activity;
    /**
     * Held by reference, not copied; getCount and getItem read this same list.
     */
    protected List<News> newsList;
    private LayoutInflater inflater;
    /**
     * These fields are shared state, overwritten on every getView call, so they describe only the
     * row bound most recently.
     */
    private News news;

    private TextView tvTitle;
    private TextView tvDescription;
    private ImageView ivMain;
    private TextView tvTime;
    private Typeface titulo;
    private Typeface description;

    public NewsAdapter(Activity activity, List<News> newsList) {
        super();
        this.activity = activity;
        this.newsList = newsList;
        // Creating the typefaces here, once, keeps asset loading out of the per-row getView path.
        titulo = Typeface.createFromAsset(activity.getAssets(), "html/news-title.ttf");
        description = Typeface.createFromAsset(activity.getAssets(), "html/BabelSans.ttf");
    }

    @Override
    public int getCount() {
        return newsList.size();
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public News getItem(int position) {
        return newsList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        news = newsList.get(position);
        // A new row is inflated only when there is no recycled view; otherwise the old row is
        // rebound, which is why every view below, including the image, must be reset.
        if (convertView == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.activity_animation, parent, false);
        }

        tvTitle = convertView.findViewById(R.id.tv_title);
        tvDescription = convertView.findViewById(R.id.tv_description);
        ivMain = convertView.findViewById(R.id.iv_main);
        tvTime = convertView.findViewById(R.id.tv_time);

        tvTitle.setTypeface(titulo);
        tvTitle.setText(news.getTitle());
        tvDescription.setTypeface(description);
        tvDescription.setText(news.getDescription());

        if (news.getReleaseDate() != null) {
            // The pattern gives a four-digit year, then a two-digit month and day, separated by
            // slashes.
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            String date = format.format(news.getReleaseDate());
            tvTime.setText(date);
        } else
            tvTime.setText("nell");

        // Only rows with a main image start a download; the tag names the image the row waits for.
        ivMain.setTag(news.getMainImage());
        if (news.getMainImage() != null) {
            new GetMainImage().execute(ivMain, news.getMainImage());
        } else {
            // Clearing the image stops a recycled row from keeping the previous item's picture.
            ivMain.setImageBitmap(null);
        }

        return convertView;

    }


    /**
     * Downloads and decodes one bitmap off the UI thread. The target ImageView travels in params,
     * and onPostExecute writes to it only while its row still waits for this image.
     */
    private class GetMainImage extends AsyncTask<Object, Void, ImageView> {
        /**
         * Each task instance has its own bmp and path, which are written in doInBackground and
         * read in onPostExecute.
         */
        private Bitmap bmp;
        private Object path;

        @Override
        protected void onPreExecute() {
            // execute runs onPreExecute on the UI thread before it returns, so ivMain is still the
            // view that getView just passed in params[0].
            ivMain.setImageBitmap(null);
            bmp = null;
        }

        // params[0] is the target ImageView, params[1] the image path on the server
        @Override
        protected ImageView doInBackground(Object... params) {
            // The path is kept so that onPostExecute can compare it with the view's current tag.
            path = params[1];
            try {
                // params[1] is appended to the fixed base address without a separator, so the
                // stored path has to carry its own leading slash.
                URL url = new URL("http://news-server.example" + params[1]);
                URLConnection connection = url
                        .openConnection();
                InputStream inputStream = connection.getInputStream();
                // decodeStream returns null for data it cannot decode, and onPostExecute then
                // leaves the view empty.
                bmp = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            } catch (Exception e) {
                bmp = null;
                e.printStackTrace();
            }

            // The view is returned even on failure, because onPostExecute needs it for the tag
            // check.
            return ((ImageView) params[0]);
        }

        @Override
        protected void onPostExecute(ImageView result) {
            // Example: a row bound to path "/a" is scrolled and rebound to "/b". When the "/a"
            // task finishes later, the tag "/b" does not equal "/a", so the bitmap is dropped.
            if (bmp != null && path.equals(result.getTag()))
                result.setImageBitmap(bmp);
        }
    }

}
