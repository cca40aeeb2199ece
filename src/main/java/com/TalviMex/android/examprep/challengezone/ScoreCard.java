/*
 * Shows a challenge score card as two pages in a pager: page 0 is a CZScorecardFragment with the
 * brief score, and page 1 is a TestViewFragmentNew for question-wise review. getFragments builds
 * both pages once from the launching intent's extras and passes them to CZScorecardAdapter. Two
 * buttons switch pages and restyle themselves, and onPageSelected asks the newly shown fragment to
 * load its data. The static testattempted_res is copied into the question-wise arguments only when
 * the fragments are built, so a later change does not reach that fragment.
 */
package com.TalviMex.android.examprep.challengezone;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.CZScorecardAdapter;
import com.TalviMex.android.examprep.analytics.TestViewFragmentNew;
import com.TalviMex.android.examprep.challengezone.fragments.CZScorecardFragment;
import com.TalviMex.android.examprep.customviews.NonSwipeableViewPager;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.util.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class ScoreCard extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    Toolbar analysis_toolbar;
    CZScorecardAdapter adapter;
    /**
     * Page order: index 0 is the brief score card and index 1 is the question-wise view, matching
     * onClick and onPageSelected.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    NonSwipeableViewPager analysisPager;
    Button brief_btn, que_wise_btn;
    DBHelper dbHelper;
    /**
     * Static, so it is shared across instances. getFragments reads it once into the question-wise
     * fragment's arguments.
     */
    public static String testattempted_res = "";
    ProgressDialog pd;
    TestViewFragmentNew testFrag;
    boolean error;
    String path;
    LinearLayout parent;
    CZScorecardFragment czSCorecardFragment;
    /**
     * Arguments for testFrag. They are filled in getFragments.
     */
    Bundle testBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_score_card);
        // Created before getFragments runs, because getFragments calls putString on it.
        testBundle=new Bundle();
        path = CommonUtilities.externalPath(this);
        dbHelper = CommonUtilities.getDBObject(this);
        analysisPager = (NonSwipeableViewPager) findViewById(R.id.analysisPager);
        analysis_toolbar = (Toolbar) findViewById(R.id.analysis_toolbar);

        parent = (LinearLayout) findViewById(R.id.general_analysis_page);
        setSupportActionBar(analysis_toolbar);
        analysis_toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        analysis_toolbar.setSubtitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Title and subtitle come from the intent extras. Any exception, including missing extras,
        // is printed and the title is left unchanged.
        try {
            CommonUtilities._Log(CommonUtilities.logs.e, "datename", "name= " + getIntent().getExtras().getString("test_name") + " date= " + getIntent().getExtras().getString("date"));
            setTitle(getIntent().getExtras().getString("test_name"));
            analysis_toolbar.setSubtitle(getIntent().getExtras().getString("date"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        analysis_toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));

        this.brief_btn = (Button) findViewById(R.id.score_analysis);
        this.que_wise_btn = (Button) findViewById(R.id.que_wise);

        // The fragments are built before the adapter is created, so the pager starts with both
        // pages.
        fragments.addAll(getFragments());
        adapter = new CZScorecardAdapter(getSupportFragmentManager(), fragments);
        analysisPager.setAdapter(adapter);

        brief_btn.setOnClickListener(this);
        que_wise_btn.setOnClickListener(this);
        /**...Calling Brief Analysis...**/
        ((CZScorecardFragment) adapter.getItem(0))
                .setData();

        // The listener is added after the direct setData call on page 0, so the first page's load
        // comes from that call rather than from onPageSelected.
        analysisPager.addOnPageChangeListener(this);

    }


    private List<Fragment> getFragments() {

        // The two argument bundles differ. The brief page also gets challenge_id and test_name.
        // The question-wise page gets test_mode 1, boolFlag false and the testattempted text.
        List<Fragment> fList = new ArrayList<Fragment>();
        czSCorecardFragment = new CZScorecardFragment();
        Bundle bundle=new Bundle();

        bundle.putString("test_id", getIntent().getStringExtra("test_id"));
        bundle.putString("ttakenId", getIntent().getStringExtra("ttakenId"));
        bundle.putString("challenge_id", getIntent().getStringExtra("challenge_id"));
        bundle.putString("test_name", getIntent().getStringExtra("test_name"));
        // getBoolean returns false when the extra is absent.
        bundle.putBoolean("no_entry_in_database", getIntent().getExtras().getBoolean("no_entry_in_database"));
        bundle.putString("main_cat_id", getIntent().getExtras().getString("main_cat_id"));
        bundle.putString("main_cat_name", getIntent().getExtras().getString("main_cat_name"));
        czSCorecardFragment.setArguments(bundle);

        testFrag = new TestViewFragmentNew();
        testBundle.putString("test_id", getIntent().getStringExtra("test_id"));
        testBundle.putString("ttakenId", getIntent().getStringExtra("ttakenId"));
        testBundle.putInt("test_mode", 1);
        testBundle.putBoolean("boolFlag", false);
        testBundle.putString("main_cat_id", getIntent().getExtras().getString("main_cat_id"));
        testBundle.putString("main_cat_name", getIntent().getExtras().getString("main_cat_name"));
        testBundle.putBoolean("no_entry_in_database", getIntent().getExtras().getBoolean("no_entry_in_database"));
        CommonUtilities._Log(CommonUtilities.logs.e, "testattempted", "testattempted= " + testattempted_res);
        testBundle.putString("testattempted", testattempted_res);
        testFrag.setArguments(testBundle);


        fList.add(czSCorecardFragment);
        fList.add(testFrag);
        return fList;

    }

    /**
     * Gives both buttons the same background and text color, so onClick can then highlight only
     * the chosen one.
     */
    private void setButtonColors() {
        brief_btn.setBackgroundResource(R.drawable.analysis_option_selected);
        que_wise_btn.setBackgroundResource(R.drawable.analysis_option_selected);
        brief_btn.setTextColor(Color.parseColor("#0086c5"));
        que_wise_btn.setTextColor(Color.parseColor("#0086c5"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.score_analysis:
                // Resets both buttons first, then styles the pressed one with the selected
                // drawable and white text before moving the pager.
                setButtonColors();
                brief_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
                brief_btn.setTextColor(Color.WHITE);
                analysisPager.setCurrentItem(0);     /**...Setting the analysis pager to first page i.e. Brief Analysis...**/
                break;

            case R.id.que_wise:
                setButtonColors();
                que_wise_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
                que_wise_btn.setTextColor(Color.WHITE);
                analysisPager.setCurrentItem(1);     /**...Setting the analysis pager to second page i.e. Question-wise Analysis...**/
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        // Returns the superclass result rather than a fixed true.
        inflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            // Goes back with a slide animation. action_home opens Dashboard with NEW_TASK and
            // CLEAR_TOP, without finishing this screen.
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

            case R.id.action_home:
                Intent i = new Intent(this, Dashboard.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    /**
     * Each page change loads the data for the page now shown. Index 0 calls setData on the brief
     * fragment, and index 1 calls getInfo on the question-wise fragment.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                czSCorecardFragment.setData();
                break;

            case 1:
                testFrag.getInfo();
                break;
        }
    }
}
