/*
 * Shows a topic's tests, PDFs and videos as swipeable tabs. onCreate reads the counts and the
 * topic name from the launching intent and sets up the toolbar. It then attaches a ViewPager2 and
 * its fragment adapter to the TabLayout through a mediator that builds each custom tab view from
 * mFragmentTitleList, and only after that fills the adapter in setupViewPager. Each content
 * fragment receives the whole intent extras bundle as its arguments, so the keys the fragments
 * read must be put on the intent by the caller. The type extra chooses which tab is shown first.
 */
package com.TalviMex.android.examprep.new_category_design_1.main_classes;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.new_category_design_1.new_fragments.New_CategoryPdfFragment;
import com.TalviMex.android.examprep.new_category_design_1.new_fragments.New_CategoryTestFragment;
import com.TalviMex.android.examprep.new_category_design_1.new_fragments.New_CategoryVideoFragment;
import com.TalviMex.android.examprep.util.SharedPrefManager;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

public class New_CategoryTestTab extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * Item counts from the intent; a tab is built only when its count is above zero.
     */
    private int totalPdf;
    private int totalVideo;
    private int totalTest;
    private String topicName;

    /**
     * Read from the type extra, defaulting to 0, and used only by setupViewPager to pick the
     * starting tab.
     */
    private int type;

    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private ViewPagerAdapter adapter;
    /**
     * Tab titles kept in the same order as the adapter's fragments; the mediator reads it by
     * position, so the two lists must stay aligned.
     */
    private List<String> mFragmentTitleList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_test_tab);
        // get_intent must run first: set_Toolbar uses topicName as the title, and setupViewPager
        // uses the counts.
        get_intent();
        set_findViewById();
        set_Toolbar();
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), getLifecycle());
        viewPager.setAdapter(adapter);

        // The mediator calls this once per adapter item when tabs are rebuilt. The trailing space
        // added to the title is trimmed again before setFont compares it.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            ConstraintLayout customTab = (ConstraintLayout) LayoutInflater.from(New_CategoryTestTab.this).inflate(R.layout.new_category_custom_tab, tabLayout, false);
            TextView tabIcon = customTab.findViewById(R.id.tab_ic);
            TextView tabTitle = customTab.findViewById(R.id.tab_title);
            tabTitle.setText(mFragmentTitleList.get(position) + " ");
            tab.setCustomView(customTab);
            setFont(tabIcon,tabTitle.getText().toString().trim());

        }).attach();

        // Runs after attach so that the adapter's data-change notification reaches the mediator
        // and the tabs get built for the real fragment list.
        setupViewPager();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sets the show_online_test preference to true on every resume, not just on first launch.
        SharedPrefManager.setBooleanPrefVal(getApplicationContext(),"show_online_test",true);

        TCY.getmInstance().trackScreenView("CategoryTestTab");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        int id = item.getItemId();
        // The toolbar up arrow goes through onBackPressed so that it plays the same exit animation
        // as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            ret = true;
        }
        if (!ret) {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit transition with the slide-to-bottom animation.
        overridePendingTransition(R.anim.stay_short, R.anim.slide_bottom_short);
    }

    /**
     * Missing int extras default to 0, which hides the matching tab. The category, sub category
     * and topic ids are only read into locals here; the fragments read those values directly from
     * the extras.
     */
    private void get_intent() {
        String categoryId = getIntent().getStringExtra("category_id");
        String categoryName = getIntent().getStringExtra("category_name");
        topicName = getIntent().getStringExtra("topic_name");
        String subCatId = getIntent().getStringExtra("sub_cat_id");
        int topicId = getIntent().getIntExtra("topic_id", 0);
        type = getIntent().getIntExtra("type", 0);
        totalTest = getIntent().getIntExtra("total_test", 0);
        totalPdf = getIntent().getIntExtra("total_pdf", 0);
        totalVideo = getIntent().getIntExtra("total_video", 0);

    }

    private void set_findViewById() {
        toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
    }

    private void set_Toolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setTitleTextColor(ContextCompat.getColor(New_CategoryTestTab.this, R.color.white));
        // Tints the stock back arrow white with SRC_ATOP so that it matches the white title text.
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(topicName);
    }

    /**
     * Serves fragments that setupViewPager builds in advance rather than creating them on demand;
     * createFragment just returns the instance at that position.
     */
    static class ViewPagerAdapter extends FragmentStateAdapter {
        private List<Fragment> mFragmentList = new ArrayList<>();

        public ViewPagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        void add_fragments(List<Fragment> Fragments) {
            // Replaces the list by reference, so the caller must call notifyDataSetChanged
            // afterwards, as setupViewPager does.
            mFragmentList = Fragments;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getItemCount() {
            return mFragmentList.size();
        }

    }

    /**
     * Puts the icon glyph string that matches the tab title into the icon view. Matching ignores
     * case, so the title PDF matches Pdf. A title that matches nothing leaves the icon text as it
     * was inflated.
     */
    private void setFont(TextView tabIcon, String tabTitle) {
        if (tabTitle.equalsIgnoreCase("Tests")) {
            tabIcon.setText(getResources().getString(R.string.category_test_icon));
        } else if (tabTitle.equalsIgnoreCase("Pdf")) {
            tabIcon.setText(getResources().getString(R.string.category_pdf_icon));
        } else if (tabTitle.equalsIgnoreCase("Videos")) {
            tabIcon.setText(getResources().getString(R.string.category_video_icon));
        }
    }

    /**
     * Builds one fragment per non-zero count in the fixed order Tests, PDF, Videos, so positions
     * shift when a kind is absent. For example, with totalTest 0, totalPdf 4 and totalVideo 2, PDF
     * is at position 0 and Videos at position 1.
     */
    private void setupViewPager() {
        List<Fragment> mFragmentList = new ArrayList<>();
        mFragmentTitleList = new ArrayList<>();
        int totalTab = 0;

        if (totalTest > 0) {
            New_CategoryTestFragment categoryTestFragment = new New_CategoryTestFragment();
            categoryTestFragment.setArguments(getIntent().getExtras());
            mFragmentList.add(categoryTestFragment);
            mFragmentTitleList.add("Tests");
            totalTab++;
        }
        if (totalPdf > 0) {
            New_CategoryPdfFragment categoryPdfFragment = new New_CategoryPdfFragment();
            categoryPdfFragment.setArguments(getIntent().getExtras());
            mFragmentList.add(categoryPdfFragment);
            mFragmentTitleList.add("PDF");
            totalTab++;
        }

        if (totalVideo > 0) {
            New_CategoryVideoFragment categoryVideoFragment = new New_CategoryVideoFragment();
            categoryVideoFragment.setArguments(getIntent().getExtras());
            mFragmentList.add(categoryVideoFragment);
            mFragmentTitleList.add("Videos");
            totalTab++;
        }

        // With one tab or none, the tab strip is hidden and only the page shows.
        if (totalTab <= 1) {
            tabLayout.setVisibility(View.GONE);
        }

        adapter.add_fragments(mFragmentList);
        // type selects a tab: 3 opens Videos, 2 opens PDF, anything else or a missing tab opens the
        // first tab.
        if (type == 3) {
            // For example, with titles [Tests, Videos], type 3 finds Videos at index 1.
            viewPager.setCurrentItem(Math.max(0, mFragmentTitleList.indexOf("Videos")));
        } else if (type == 2) {
            viewPager.setCurrentItem(Math.max(0, mFragmentTitleList.indexOf("PDF")));
        } else {
            viewPager.setCurrentItem(0);
        }
        adapter.notifyDataSetChanged();
    }

}
