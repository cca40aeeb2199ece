/*
 * Shows one product, passed in as a serializable data extra, as tabbed pages for tests, PDFs and
 * videos, adding a page only when the product's matching count is positive. onCreate sets up the
 * toolbar and title, and setupViewPager then fills a ViewPagerAdapter that the tab strip is bound
 * to. The resulting tab count decides what is shown: no tabs shows a "No Record Found" text, and a
 * single tab hides the strip. Each fragment receives the activity's intent extras as its
 * arguments, and selecting a page asks that page's fragment to reload its content.
 */
package com.TalviMex.android.examprep.classes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.fragments.NotesFragment;
import com.TalviMex.android.examprep.fragments.ObjectiveTestFragment;
import com.TalviMex.android.examprep.fragments.SubjectiveTestFragment;
import com.TalviMex.android.examprep.fragments.VideosFragment;
import com.TalviMex.android.examprep.model.ProductListHandler;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class TestsNew extends AppCompatActivity {

    /**
     * Read from the data extra in onCreate. setupViewPager reads its counts, so it must be set
     * before that call.
     */
    ProductListHandler bean;
    TextView no_item_text;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    Toolbar toolbar;
    ObjectiveTestFragment objectiveTestFragment;
    SubjectiveTestFragment subjectiveTestFragment;
    NotesFragment notesFragment;
    VideosFragment videosFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.testsnew);
        // Failures while setting up the toolbar are only logged, so the pages are still built.
        try {
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            ActionBar ab = getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        } catch (Exception ex) {
            CommonUtilities._Log(CommonUtilities.logs.e,"Exception ", " " + ex);
        }
        viewPager = findViewById(R.id.viewpager);
        no_item_text = findViewById(R.id.no_item_text);
        try {
            // If the extra is missing or is of another type, the exception is only logged and bean
            // keeps its previous value.
            bean = (ProductListHandler) getIntent().getSerializableExtra("data");
            setTitle(bean.getProductName());
        } catch (Exception ex) {
            CommonUtilities._Log(CommonUtilities.logs.e,"Exception at Test", ex + "");
        }
        setupViewPager(viewPager);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

         // The count equals the number of pages added, from 0 to 3. For example, a product with
         // only PDFs gives one tab, so the strip is hidden and the single page fills the screen.
         int tabCount = tabLayout.getTabCount();
        if(tabCount == 0){

            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("No Record Found");
            tabLayout.setVisibility(View.GONE);
        }else if(tabCount == 1){
            tabLayout.setVisibility(View.GONE);
        }

    }


    /**
     * Gives each tab the custom tab layout carrying its original label, and hides the separator on
     * the first tab only.
     */
    private void initTabsName() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab mTab = tabLayout.getTabAt(i);
            LayoutInflater mInflater = LayoutInflater.from(this);
            RelativeLayout mCustomView = (RelativeLayout) mInflater.inflate(
                    R.layout.subcat_custom_tab, tabLayout,false);
            View tab_seperator = mCustomView.findViewById(R.id.tab_seperator);
            TextView mTextView = (TextView) mCustomView.findViewById(R.id.tab_title);
            mTextView.setText(mTab.getText());
            mTab.setCustomView(mCustomView);

            if(i == 0){
                tab_seperator.setVisibility(View.GONE);
            }

        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home/up item is consumed here. Every other item is passed to the superclass.
        boolean returnvalue = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                returnvalue = true;
                onBackPressed();
                break;

            default:
                break;

        }

        if (returnvalue) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The order of the adds sets the tab order: Tests, PDF, Videos. Tests appears when either the
     * test count or the total tests is positive. count ends up equal to the page number, and using
     * it as the offscreen limit keeps every page alive. For example, tests 5, PDFs 0 and videos 2
     * give two pages and a limit of 2.
     */
    private void setupViewPager(final ViewPager viewPager) {
        CommonUtilities._Log(CommonUtilities.logs.e,"count "," getObjective_count() "+bean.getObjective_count()+" getSubjective_count() "+bean.getSubjective_count()
            +" getPdf_count() "+bean.getPdf_count()+" getVideo_count() "+bean.getVideo_count());
        final ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        int count = 0;


        if(bean.getTest_count() > 0 || bean.getTotalTests() > 0){
            objectiveTestFragment = new ObjectiveTestFragment();
            objectiveTestFragment.setArguments(getIntent().getExtras());
                adapter.addFragment(objectiveTestFragment, "Tests");
                count = count + 1;
        }

        if(bean.getPdf_count() > 0){
            notesFragment = new NotesFragment();
            notesFragment.setArguments(getIntent().getExtras());
            adapter.addFragment(notesFragment, "PDF");
            count = count + 1;
        }
        if(bean.getVideo_count() > 0){
            videosFragment = new VideosFragment();
            videosFragment.setArguments(getIntent().getExtras());
            adapter.addFragment(videosFragment, "Videos");
            count = count + 1;
        }
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(count);


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {
            }
            @Override
            public void onPageSelected(int position) {
                // getItem returns the instance that the pager really attached, because
                // instantiateItem stores it, and the reload is triggered on that instance.
                if(adapter.getItem(position) instanceof ObjectiveTestFragment){
                    ((ObjectiveTestFragment)adapter.getItem(position)).getTestList();
                }else if(adapter.getItem(position) instanceof SubjectiveTestFragment){
                    ((SubjectiveTestFragment)adapter.getItem(position)).executeQuery();
                }else if(adapter.getItem(position) instanceof NotesFragment){
                    ((NotesFragment)adapter.getItem(position)).executeQuery();
                }else if(adapter.getItem(position) instanceof VideosFragment){
                    ((VideosFragment)adapter.getItem(position)).executeQuery();
                }
            }
            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

    }
    /**
     * Keeps fragments and titles in two parallel lists indexed by page position, and addFragment
     * fills both lists together.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation, the FragmentManager can hand back a restored fragment instead of
            // the one that was added. Storing it here keeps getItem pointing at the live fragment.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragmentList.set(position, fragment);
            return fragment;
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
}
