/*
 * Shows a taken test's analysis as pages of a pager that does not swipe, switched by a bar of
 * buttons. onCreate reads the intent extras, builds the pages in a fixed order and wires the
 * buttons. A button click moves the pager, and onPageSelected then fetches that page's live
 * fragment from the adapter and calls its loading method. Every button but brief stays disabled
 * until the matching test_info row has a DTflag other than "N". setButtons checks this at creation
 * when such a row exists, and again on each TEST_UPLOADED broadcast received between onStart and
 * onStop. onBackPressed sets Constants.isReloadRem.
 */
package com.TalviMex.android.examprep.analytics;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.GeneralAnalysisAdapter;
import com.TalviMex.android.examprep.customviews.NonSwipeableViewPager;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.Constants;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

public class GeneralAnalysisRemedial extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Public static and reassigned on every onCreate, so it holds the pager of the most recently
     * created instance, even after that instance is gone.
     */
    public static NonSwipeableViewPager analysisPager;
    public static LinearLayout generalAnalysis;
    public static String testattempted_res = "";
    /**
     * Set to this in onCreate, so it refers to the most recently created instance rather than to
     * any instance still on screen.
     */
    public static GeneralAnalysisRemedial generalAnalysisAct;
    Button brief_btn, que_wise_btn, sectional_btn, time_btn, comparative_btn;
    Toolbar analysis_toolbar;
    GeneralAnalysisAdapter adapter;
    View noNetwork;
    TextView try_again, title, message;
    ImageView image;
    String path;
    DBHelper dbHelper;
    Bundle testBundle;
    TestViewFragmentNew testFrag;
    ProgressDialog pd;
    /**
     * Filled once in onCreate and handed to the adapter. Its order fixes the page positions used
     * by onPageSelected and onClick: 0 brief, 1 question-wise, 2 sectional, 3 time and 4
     * comparative, where the comparative page exists only for non-"gen" tests.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    BriefAnalysisFragment briefAnalysisFragment;
    TimeAnalysisFragment timeAnalysisFragment;
    SectionalAnalysisFragment sectionalAnalysisFragment;
    ComparativeAnalysisFragment comparativeAnalysisFragment;
    /**
     * Reruns setButtons when an upload is announced, so the buttons can become enabled while the
     * screen is open. It is registered only between onStart and onStop, so a broadcast sent while
     * the screen is stopped is missed until the next onCreate check.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CommonUtilities._Log(CommonUtilities.logs.e, "broadcast received", "received....");
            // The filter registered in onStart only admits this action, so the check repeats it;
            // getAction() returning null would throw here.
            if (intent.getAction().equals("TEST_UPLOADED"))
                setButtons();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_analysis);
        generalAnalysisAct = this;
        // Must exist before getFragments runs, because getFragments fills it and hands it to the
        // question-wise fragment.
        testBundle = new Bundle();
        path = CommonUtilities.externalPath(GeneralAnalysisRemedial.this);
        dbHelper = CommonUtilities.getDBObject(GeneralAnalysisRemedial.this);
        analysisPager = (NonSwipeableViewPager) findViewById(R.id.analysisPager);
        analysis_toolbar = (Toolbar) findViewById(R.id.analysis_toolbar);
        generalAnalysis = (LinearLayout) findViewById(R.id.general_analysis_page);

        setSupportActionBar(analysis_toolbar);
        // If the extras or these keys are missing, the exception is caught and printed, and the
        // toolbar keeps its default title and subtitle.
        try {
            setTitle(getIntent().getExtras().getString("test_name"));
            analysis_toolbar.setSubtitle(getIntent().getExtras().getString("date"));
        } catch (Exception e) { e.printStackTrace(); }
        analysis_toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        analysis_toolbar.setSubtitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        // getSupportActionBar is non-null here because the toolbar was set as the action bar just
        // above. The up arrow arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        noNetwork = findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(GeneralAnalysisRemedial.this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);

        brief_btn = (Button) findViewById(R.id.brief_analysis);
        que_wise_btn = (Button) findViewById(R.id.que_wise);
        sectional_btn = (Button) findViewById(R.id.section_wise);
        time_btn = (Button) findViewById(R.id.time_wise);
        comparative_btn = (Button) findViewById(R.id.comparative_btn);
        // A test id containing "gen" hides the comparative button, and getFragments applies the
        // same test to leave out page 4. For example, "gen_12" gives four pages and no comparative
        // button. A missing test_id extra throws here.
        if (getIntent().getExtras().getString("test_id").contains("gen")) {
            comparative_btn.setVisibility(View.GONE);
        }
        // A missing show_sectional_analysis extra reads as false, which hides the button. Page 2
        // is still built and stays in the pager either way.
        if (getIntent().getExtras().getBoolean("show_sectional_analysis"))
            sectional_btn.setVisibility(View.VISIBLE);
        else
            sectional_btn.setVisibility(View.GONE);

        //For the fragment initialization and setting the adapter
        fragments.addAll(getFragments());
        // The adapter pages over the same list, so each position in fragments is also a pager
        // position.
        adapter = new GeneralAnalysisAdapter(getSupportFragmentManager(), fragments);
        analysisPager.setAdapter(adapter);
        // A limit of 5 keeps every page (at most five) alive. onPageSelected still takes each page
        // from the adapter: after a restore the pager shows the restored fragments, not the ones
        // getFragments has just made.
        analysisPager.setOffscreenPageLimit(5);

        pd = new ProgressDialog(this);
        brief_btn.setOnClickListener(this);
        que_wise_btn.setOnClickListener(this);
        sectional_btn.setOnClickListener(this);
        time_btn.setOnClickListener(this);
        comparative_btn.setOnClickListener(this);
        // The page-change listener is added only on the next line, so this call never reaches
        // onPageSelected. The brief page gets no setData call from here.
        analysisPager.setCurrentItem(0);//Initially setting up the Brief analysis fragment
        analysisPager.addOnPageChangeListener(this);

        // setButtons runs only when a test_info row matches this test and user. Otherwise the
        // buttons keep their layout states until a TEST_UPLOADED broadcast arrives.
        if (dbHelper.getFullCount("test_info", testInfoWhere()) > 0) {
            setButtons();
        }
    }

    @Override
    protected void onStop() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, and the catch absorbs it.
        super.onStop();
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Reads DTflag from the matching row. A null result (no row) or "N" in any case disables four
     * buttons and greys them. Any other value enables them and also starts DeleteTestAllTables for
     * this test id and user. For example, "Y" enables them while "n" disables them.
     */
    public void setButtons() {
        String data = dbHelper.getValue("test_info", "DTflag", testInfoWhere());
        CommonUtilities._Log(CommonUtilities.logs.e, "datauploaded", "data= " + data);
        if (data != null && !data.equalsIgnoreCase("N")) {
            // This starts again every time this branch runs, including on each broadcast that
            // finds an uploaded flag.
            new DeleteTestAllTables(getIntent().getStringExtra("test_id"), SharedPrefManager.getPrefVal(GeneralAnalysisRemedial.this, "user_id")).execute();
            // The brief button is toggled with setClickable rather than setEnabled, and this
            // method never changes its background or text color.
            brief_btn.setClickable(true);
            que_wise_btn.setEnabled(true);
            comparative_btn.setEnabled(true);
            sectional_btn.setEnabled(true);
            time_btn.setEnabled(true);
            comparative_btn.setBackgroundResource(R.drawable.analysis_option_selected);
            time_btn.setBackgroundResource(R.drawable.analysis_option_selected);
            sectional_btn.setBackgroundResource(R.drawable.analysis_option_selected);
            que_wise_btn.setBackgroundResource(R.drawable.analysis_option_selected);
            que_wise_btn.setTextColor(Color.parseColor("#0086c5"));
            time_btn.setTextColor(Color.parseColor("#0086c5"));
            sectional_btn.setTextColor(Color.parseColor("#0086c5"));
            comparative_btn.setTextColor(Color.parseColor("#0086c5"));
        } else {
            // Disabling changes both the state and the look. A button disabled here stays disabled
            // until a later setButtons call takes the other branch.
            que_wise_btn.setEnabled(false);
            comparative_btn.setEnabled(false);
            sectional_btn.setEnabled(false);
            time_btn.setEnabled(false);
            comparative_btn.setBackgroundResource(R.drawable.analysis_btn_disabled);
            time_btn.setBackgroundResource(R.drawable.analysis_btn_disabled);
            sectional_btn.setBackgroundResource(R.drawable.analysis_btn_disabled);
            que_wise_btn.setBackgroundResource(R.drawable.analysis_btn_disabled);
            comparative_btn.setTextColor(Color.parseColor("#BEBBBA"));
            que_wise_btn.setTextColor(Color.parseColor("#BEBBBA"));
            sectional_btn.setTextColor(Color.parseColor("#BEBBBA"));
            time_btn.setTextColor(Color.parseColor("#BEBBBA"));
            brief_btn.setClickable(false);
        }
    }

    /**
     * Builds the WHERE clause shared by onCreate and setButtons. Both values are quoted by
     * sqlEscapeString, so an id such as ab'c becomes 'ab''c'. String.valueOf turns a null extra or
     * preference into the text "null", which is then matched literally.
     */
    private String testInfoWhere() {
        return "test_id= " + DatabaseUtils.sqlEscapeString(String.valueOf(getIntent().getStringExtra("test_id")))
                + " AND user_id= " + DatabaseUtils.sqlEscapeString(String.valueOf(SharedPrefManager.getPrefVal(GeneralAnalysisRemedial.this, "user_id")));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart; onStop removes it.
        registerReceiver(receiver, new IntentFilter("TEST_UPLOADED"));
    }

    /**
     * Adding fragment into the list and returning the list
     */
    private List<Fragment> getFragments() {
        // Brief, sectional, time and comparative all take one shared analysisBundle with four
        // keys. Only the question-wise fragment takes testBundle, with its extra options.
        List<Fragment> fragList = new ArrayList<>();

        briefAnalysisFragment = new BriefAnalysisFragment();
        // The same Bundle object becomes the arguments of four fragments, so a change to one
        // fragment's arguments is seen by the others.
        Bundle analysisBundle = new Bundle();
        analysisBundle.putString("test_id", getIntent().getStringExtra("test_id"));
        analysisBundle.putString("ttakenId", getIntent().getStringExtra("ttakenId"));
        analysisBundle.putString("main_cat_id", getIntent().getExtras().getString("main_cat_id"));
        analysisBundle.putString("main_cat_name", getIntent().getExtras().getString("main_cat_name"));
        briefAnalysisFragment.setArguments(analysisBundle);

        testFrag = new TestViewFragmentNew();
        testBundle.putString("test_id", getIntent().getStringExtra("test_id"));
        testBundle.putString("ttakenId", getIntent().getStringExtra("ttakenId"));
        testBundle.putInt("lang", getIntent().getExtras().getInt("lang"));
        testBundle.putBoolean("languageFlag", getIntent().getExtras().getBoolean("languageFlag"));
        // test_mode 1 and boolFlag false are fixed here rather than read from the intent.
        testBundle.putInt("test_mode",1);
        testBundle.putBoolean("boolFlag", false);
        testBundle.putString("main_cat_id", getIntent().getExtras().getString("main_cat_id"));
        testBundle.putString("main_cat_name", getIntent().getExtras().getString("main_cat_name"));
        // The getInt and getBoolean reads above and here give 0 or false when an extra is absent.
        testBundle.putBoolean("no_entry_in_database", getIntent().getExtras().getBoolean("no_entry_in_database"));
        testFrag.setArguments(testBundle);

        sectionalAnalysisFragment = new SectionalAnalysisFragment();
        sectionalAnalysisFragment.setArguments(analysisBundle);

        timeAnalysisFragment = new TimeAnalysisFragment();
        timeAnalysisFragment.setArguments(analysisBundle);

        comparativeAnalysisFragment = new ComparativeAnalysisFragment();
        comparativeAnalysisFragment.setArguments(analysisBundle);

        fragList.add(briefAnalysisFragment);
        fragList.add(testFrag);
        fragList.add(sectionalAnalysisFragment);
        fragList.add(timeAnalysisFragment);
        // Repeats the "gen" check from onCreate, so the page count (four or five) stays in step
        // with the visible buttons.
        if (!getIntent().getExtras().getString("test_id").contains("gen")) {
            fragList.add(comparativeAnalysisFragment);
        }

        return fragList;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each case refreshes its field with the live fragment and calls that fragment's loader,
        // so a page loads its data each time it is selected. Each cast relies on the order in
        // getFragments, and case 4 is only reached when the comparative page was added.
        switch (position) {
            case 0:
                CommonUtilities._Log(CommonUtilities.logs.e, "onClick case ", "brief_analysis ");
                briefAnalysisFragment = (BriefAnalysisFragment) adapter.page(analysisPager, position);
                briefAnalysisFragment.setData();
                CommonUtilities._Log(CommonUtilities.logs.e, "onClick case ", "brief_analysis ");
                break;
            case 1:
                testFrag = (TestViewFragmentNew) adapter.page(analysisPager, position);
                testFrag.getInfo();
                break;
            case 2:
                sectionalAnalysisFragment = (SectionalAnalysisFragment) adapter.page(analysisPager, position);
                sectionalAnalysisFragment.getSectionalAnalysis();
                break;
            case 3:
                timeAnalysisFragment = (TimeAnalysisFragment) adapter.page(analysisPager, position);
                timeAnalysisFragment.getTimeAnalysis();
                break;
            case 4:
                comparativeAnalysisFragment = (ComparativeAnalysisFragment) adapter.page(analysisPager, position);
                comparativeAnalysisFragment.getData();
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Gives all five buttons the unselected look before onClick highlights one. It changes only
     * the look and not the enabled state, so a button disabled by setButtons stays disabled while
     * getting this background.
     */
    private void setButtonColors() {
        comparative_btn.setBackgroundResource(R.drawable.analysis_option_selected);
        time_btn.setBackgroundResource(R.drawable.analysis_option_selected);
        brief_btn.setBackgroundResource(R.drawable.analysis_option_selected);
        sectional_btn.setBackgroundResource(R.drawable.analysis_option_selected);
        que_wise_btn.setBackgroundResource(R.drawable.analysis_option_selected);
        brief_btn.setTextColor(Color.parseColor("#0086c5"));
        que_wise_btn.setTextColor(Color.parseColor("#0086c5"));
        time_btn.setTextColor(Color.parseColor("#0086c5"));
        sectional_btn.setTextColor(Color.parseColor("#0086c5"));
        comparative_btn.setTextColor(Color.parseColor("#0086c5"));
    }

    /**
     * Setting the buttons on Bottom bar, whenever any button is clicked
     */
    @Override
    public void onClick(View view) {
        int version = Build.VERSION.SDK_INT;
        switch(view.getId()) {
            case R.id.brief_analysis:
                setButtonColors();
                brief_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
                brief_btn.setTextColor(Color.WHITE);
                // ViewPager reports onPageSelected only when the position actually changes, so
                // clicking the button of the page already shown does not reload it.
                analysisPager.setCurrentItem(0);
                break;
            case R.id.que_wise:
                setButtonColors();
                que_wise_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
                que_wise_btn.setTextColor(Color.WHITE);
                analysisPager.setCurrentItem(1);
                break;

            case R.id.section_wise:
                setButtonColors();
                sectional_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
                sectional_btn.setTextColor(Color.WHITE);
                analysisPager.setCurrentItem(2);
                break;
            case R.id.time_wise:
                setButtonColors();
                time_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
                time_btn.setTextColor(Color.WHITE);
                analysisPager.setCurrentItem(3);
                break;
            case R.id.comparative_btn:
                setButtonColors();
                comparative_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
                comparative_btn.setTextColor(Color.WHITE);
                analysisPager.setCurrentItem(4);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflates the menu that holds the home action handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id) {
            case R.id.action_home:
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing Dashboard forward and finishes the
                // activities above it in its task, this one included.
                Intent intent =new Intent(GeneralAnalysisRemedial.this, Dashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case android.R.id.home:
                // The up arrow goes through onBackPressed, so it also sets the reload flag there.
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        // Every item, handled or not, returns whatever the superclass returns.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The static flag is set before super.onBackPressed finishes this screen, so it is already
        // true when the previous screen resumes.
        Constants.isReloadRem = true;
        super.onBackPressed();
    }
}
