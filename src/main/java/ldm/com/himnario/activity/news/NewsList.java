/*
 * Shows the news items of one content type in a list, loading them from the server on a background
 * task and opening NewsViewer when an item is tapped. newInstance stores the content-type id in
 * the arguments under "id", and onCreateView reads it back, finds the views and starts
 * GetListNews. The task shows a loading message, parses the JSON response off the main thread,
 * then either fills the ListView through NewsAdapter or shows the no-network message with a retry
 * button. The retry button routes through onClick to start the same task again. An attaching
 * context that implements OnFragmentInteractionListener is kept in mListener until detach.
 */
package ldm.com.himnario.activity.news;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ldm.com.himnario.R;
import ldm.com.himnario.model.news.News;
import ldm.com.himnario.model.news.adapter.NewsAdapter;
import ldm.com.himnario.utils.HttpJsonPaser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link NewsList#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NewsList extends Fragment implements View.OnClickListener{
    /**
     * Null until onCreateView reads the arguments; the request path appends it as is, so a missing
     * id becomes the text "null" in the path.
     */
    private String idContentType = null;
    private ListView lvNews;
    private TextView tvInfo;
    private Button bError;
    private NewsAdapter newsAdapter;

    private OnFragmentInteractionListener mListener;

    public NewsList() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment NewsList.
     */
    public static NewsList newInstance(String idContentType) {
        // Passing the id through arguments lets the system recreate the fragment with the same id
        // after a configuration change.
        NewsList fragment = new NewsList();
        Bundle args = new Bundle();
        args.putString("id",idContentType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view =  inflater.inflate(R.layout.fragment_news_list, container, false);

        // Read here, before the task starts, because doInBackground builds its request path from
        // this value.
        if(getArguments() !=null){
                idContentType = getArguments().getString("id");
        }

         lvNews = view.findViewById(R.id.lv_news);
         tvInfo = view.findViewById(R.id.tv_info);
         bError = view.findViewById(R.id.b_error);
         bError.setOnClickListener(this);

        // Started only after the views above are assigned, since onPreExecute and onPostExecute
        // use them.
        new GetListNews().execute();
        return view;
    }


    /**
     * Forwards the Uri only while attached to a host that implements the listener; otherwise the
     * call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface is tolerated and mListener simply stays
        // null.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.b_error){
            new GetListNews().execute();
        }
    }

    /**
     * Lets the containing activity receive interactions from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * The result is null on any failure (no response, success false, a missing required key, a bad
     * date or a network error), which onPostExecute shows as the error state with retry.
     */
    private class GetListNews extends AsyncTask<Object,Void,List<News>> {

        HttpJsonPaser httpJsonPaser = new HttpJsonPaser();

        @Override
        protected void onPreExecute() {
            bError.setVisibility(View.INVISIBLE);
            tvInfo.setVisibility(View.VISIBLE);
            tvInfo.setText(getActivity().getResources().getString(R.string.common_loading));
        }

        @Override
        protected List<News> doInBackground(Object... objects) {
            List<News> newsList = null;

            try{

                // Expects success plus a newsList array whose items carry _id, title and
                // description, with mainImage (an object holding path) and releaseDate optional.
                JSONObject jsonObject = httpJsonPaser.GET("app/content-visor/get-content/"+idContentType);

                if(jsonObject!=null){
                    if(jsonObject.getBoolean("success")){
                        // Parses timestamps with milliseconds and a literal trailing Z, in the
                        // form year-month-day T hour:minute:second.millis Z.
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" );
                        // The Z says the server's dates are in UTC.
                        sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
                        List<News> newsListLocal = new ArrayList<>();

                        JSONArray jsonArray = jsonObject.getJSONArray("newsList");

                        for(int i =0;i<jsonArray.length();i++){
                            News news = new News();

                            news.setId(jsonArray.getJSONObject(i).getString("_id"));
                            news.setTitle(jsonArray.getJSONObject(i).getString("title"));
                            news.setDescription(jsonArray.getJSONObject(i).getString("description"));

                            // Only the image's path is kept; without mainImage the news item keeps
                            // no image.
                            if(jsonArray.getJSONObject(i).has("mainImage")){
                                news.setMainImage(jsonArray.getJSONObject(i).getJSONObject("mainImage").getString("path"));
                            }

                            if(jsonArray.getJSONObject(i).has("releaseDate")){

                                String dateString = jsonArray.getJSONObject(i).getString("releaseDate");

                                // A JSON null comes back from getString as the text "null", so
                                // both that and a real null leave the release date unset.
                                if(dateString!=null && !dateString.equals("null")){
                                    // A date in any other format throws here, and the catch below
                                    // then makes the whole result null.
                                    Date date = sdf1.parse(dateString);
                                    news.setReleaseDate(date);
                                }
                            }

                            newsListLocal.add(news);
                        }

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvInfo.setVisibility(View.INVISIBLE);
                            }
                        });

                        // Assigned only after every item parsed, so one bad item discards the list
                        // instead of showing part of it.
                        newsList = newsListLocal;
                    }
                }

            }catch (Exception ex ){
                ex.printStackTrace();
            }
            return newsList;
        }

        @Override
        protected void onPostExecute(final List<News> newsList) {
            // A fragment detached meanwhile has no screen to show the news on.
            if(getActivity()==null){
                return;
            }
            if(newsList!=null){

                // A new adapter is built on each successful load, replacing whatever list a
                // previous load showed.
                newsAdapter = new NewsAdapter(getActivity(),newsList);
                lvNews.setAdapter(newsAdapter);
                lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Intent newsViewerIntent = new Intent(getActivity(),NewsViewer.class);
                        // Position i indexes the same list the adapter was built from; NewsViewer
                        // reads the id back from the "id" extra.
                        newsViewerIntent.putExtra("id",newsList.get(i).getId());
                        getActivity().startActivity(newsViewerIntent);
                    }
                });

            }else{
                bError.setVisibility(View.VISIBLE);
                tvInfo.setVisibility(View.VISIBLE);
                tvInfo.setText(getActivity().getResources().getString(R.string.common_no_network));
            }

        }
    }

}
