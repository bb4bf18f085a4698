/*
 * Base for the tabbed sections. onCreateView inflates the tab layout, creates a
 * BrowserBible.Adapter on the child fragment manager, and lets the subclass fill it through
 * addPages. It then attaches the adapter and links the TabLayout to the pager. Subclasses can use
 * viewPager only after super.onCreateView has returned.
 */
package ldm.com.himnario.activity.general;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ldm.com.himnario.R;
import ldm.com.himnario.activity.bible.BrowserBible;

/**
 * A section of tabs, as ContentTabsFragment shows them: a TabLayout over a ViewPager whose pages,
 * on the child fragment manager, come from addPages.
 */
public abstract class TabsFragment extends Fragment {

    protected ViewPager viewPager;

    protected abstract void addPages(BrowserBible.Adapter adapter);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content_tabs, container, false);
        viewPager = view.findViewById(R.id.viewpager);
        // The child fragment manager ties the pages to this fragment, so they are replaced along
        // with it.
        BrowserBible.Adapter adapter = new BrowserBible.Adapter(getChildFragmentManager());
        // Pages are added before setAdapter, so the pager and the tabs see the full set at once.
        addPages(adapter);
        viewPager.setAdapter(adapter);
        ((TabLayout) view.findViewById(R.id.content_tabs)).setupWithViewPager(viewPager);
        return view;
    }

    /**
     * Sets the arguments and returns the same fragment with its own type, so a page can be built
     * and added in one expression.
     */
    protected static <T extends Fragment> T withArguments(T fragment, Bundle arguments) {
        fragment.setArguments(arguments);
        return fragment;
    }
}
