/*
 * Fetches the list of content types from the server on a background task and builds one swipeable
 * tab per type, each tab holding a NewsList fragment for that type's id. onCreateView inflates the
 * layout, wires the retry button and starts GetListNews. The task shows a loading message, parses
 * the JSON off the main thread, then in onPostExecute either links the TabLayout to the ViewPager
 * and fills the pager through setupViewPager and Adapter, or shows the no-network text with the
 * retry button. The view fields assigned in onCreateView are shared with the task, so the task
 * must start only after they are set.
 */
package ldm.com.himnario.activity.news;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ldm.com.himnario.R;
import ldm.com.himnario.model.news.ContentType;
import ldm.com.himnario.utils.HttpJsonPaser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class ContentTabsFragment extends Fragment {
    /**
     * Looked up in onCreateView and read by the GetListNews callbacks; these stay null until the
     * view has been created.
     */
    private TabLayout tabsContent;
    private ViewPager viewPager;
    private Button bError;
    private TextView tvInfo;

    public static ContentTabsFragment newInstance(){
        return new ContentTabsFragment();
    }

    public ContentTabsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content_tabs, container, false);
        tvInfo = view.findViewById(R.id.tv_info);
        bError = view.findViewById(R.id.b_error);
        // Each retry starts a new GetListNews task, whose onPreExecute hides the button again and
        // shows the loading text.
        bError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GetListNews().execute();
            }
        });

        tabsContent = view.findViewById(R.id.content_tabs);
        viewPager  = view.findViewById(R.id.viewpager);

        // The first load starts only after every view field above is assigned, because
        // onPreExecute touches bError and tvInfo.
        new GetListNews().execute();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Uses the child fragment manager so the tab fragments belong to this fragment, and adds tabs
     * in the server's order: types [A, B] give page 0 as the NewsList for A's id titled with A's
     * name, and page 1 for B.
     */
    private void setupViewPager(ViewPager viewPager,List<ContentType> contentTypes) {
        Adapter adapter = new Adapter(this.getChildFragmentManager());

        for (int i = 0; i < contentTypes.size(); i++) {
            adapter.addFragment(NewsList.newInstance(contentTypes.get(i).getId()),contentTypes.get(i).getName());
        }
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment always grows together, so
     * index i in one matches index i in the other; getItem and getPageTitle expect a position
     * below getCount.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * The result is null on any failure (no response, success false, a missing key or an
     * exception), and onPostExecute turns null into the error state.
     */
    private class GetListNews extends AsyncTask<Object,Void,List<ContentType>> {

        HttpJsonPaser httpJsonPaser = new HttpJsonPaser();

        @Override
        protected void onPreExecute() {
            bError.setVisibility(View.INVISIBLE);
            tvInfo.setVisibility(View.VISIBLE);
            tvInfo.setText(getActivity().getResources().getString(R.string.common_loading));
        }

        @Override
        protected List<ContentType> doInBackground(Object... objects) {
            List<ContentType> contentTypes = null;
            try{
                // Expects an object with a boolean success and a contentTypes array of objects
                // with _id and name; an empty array gives an empty list, which still counts as
                // success and yields zero tabs.
                JSONObject jsonObject = httpJsonPaser.GET("app/content-visor/get-content-type");


                if(jsonObject!=null){
                    if(jsonObject.getBoolean("success")){

                       List<ContentType> contentTypesLocal = new ArrayList<>();
                       JSONArray jsonArray = jsonObject.getJSONArray("contentTypes");

                       for(int i=0;i < jsonArray.length();i++){
                            ContentType contentType = new ContentType();
                            contentType.setId(jsonArray.getJSONObject(i).getString("_id"));
                            contentType.setName(jsonArray.getJSONObject(i).getString("name"));
                            contentTypesLocal.add(contentType);
                       }

                        // Views may only be touched on the UI thread, so hiding the loading text
                        // is posted there as soon as parsing has succeeded.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvInfo.setVisibility(View.INVISIBLE);
                            }
                        });

                       // Assigned only after the whole array parsed, so an exception midway leaves
                       // null rather than a partial list.
                       contentTypes = contentTypesLocal;
                    }
                }

            }catch (Exception ex){
                ex.printStackTrace();
            }
            return contentTypes;
        }

        @Override
        protected void onPostExecute(List<ContentType> contentTypes) {
            // A fragment detached meanwhile has no screen to show the tabs on.
            if(getActivity()==null){
                return;
            }
            if(contentTypes!=null){
                // The tab strip takes its tab titles from the pager adapter's getPageTitle.
                tabsContent.setupWithViewPager(viewPager);
                setupViewPager(viewPager,contentTypes);
            }else{
                bError.setVisibility(View.VISIBLE);
                tvInfo.setVisibility(View.VISIBLE);
                tvInfo.setText(getActivity().getResources().getString(R.string.common_no_network));
            }
        }
    }

}
