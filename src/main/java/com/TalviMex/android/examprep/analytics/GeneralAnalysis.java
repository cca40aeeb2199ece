/*
 * Shows the analysis screen for one attempted test: a toolbar filled from intent extras, a row of
 * buttons and a non-swipeable pager of four or five fragments. Each button click highlights that
 * button and moves the pager to a fixed index, and the page-change callback then takes the shown
 * fragment from the adapter and tells it to load its data. The extra buttons are enabled or greyed
 * from the DTflag column of the test_info row for this test and user, read once at setup and again
 * whenever a TEST_UPLOADED broadcast arrives while the screen is resumed. Test ids containing
 * "gen" get no comparative page or button.
 */
package com.TalviMex.android.examprep.analytics;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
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
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

public class GeneralAnalysis extends AppCompatActivity implements View.OnClickListener,ViewPager.OnPageChangeListener{
    public NonSwipeableViewPager analysisPager;
    public static String testattempted_res = "";

    private static final String SELECTED_PAGE = "selected";
    GeneralAnalysisAdapter adapter;
    public GeneralAnalysis generalAnalysisAct;
    ProgressDialog pd;
    Button sectional_btn, brief_btn, que_wise_btn, time_btn, comparative_btn;
    Toolbar analysis_toolbar;
    DBHelper dbHelper;
    public LinearLayout generalAnalysis;
    TimeAnalysisFragment timeAnalysisFragment;
    BriefAnalysisFragment briefAnalysisFragment;
    SectionalAnalysisFragment sectionalAnalysisFragment;
    ComparativeAnalysisFragment comparativeAnalysisFragment;
    TestViewFragmentNew testFrag;
    Bundle testBundle;
    /**
     * Pages in pager order, filled once by getFragments; the indexes used in onClick and
     * onPageSelected depend on this order.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    View noNetwork;
    TextView title, message, try_again;
    ImageView image;
    String path;

    /** On a TEST_UPLOADED broadcast, re-reads the upload flag (as GeneralAnalysisRemedial does). */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setButtons();
        }
    };

    /**
     * Order matters here: testBundle must exist before initViews reaches getFragments, and
     * dbHelper must be set before initViews counts test_info rows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_analysis);
        CommonUtilities.getReviewInfo();
        generalAnalysisAct = GeneralAnalysis.this;
        testBundle = new Bundle();
        path = CommonUtilities.externalPath(this);
        dbHelper = CommonUtilities.getDBObject(this);
        initViews();
    }

    /**
     * Finds the views, builds the pages and wires the buttons and pager. The intent must carry a
     * test_id extra, because the "gen" checks here and in getFragments read it outside any try
     * block.
     */
    private void initViews() {
        analysisPager = (NonSwipeableViewPager) findViewById(R.id.analysisPager);
        analysis_toolbar = (Toolbar) findViewById(R.id.analysis_toolbar);
        generalAnalysis = (LinearLayout) findViewById(R.id.general_analysis_page);

        setSupportActionBar(analysis_toolbar);
        // A missing test_name or date extra only logs a stack trace, and the toolbar keeps its
        // default title.
        try {
            setTitle(getIntent().getExtras().getString("test_name"));
            analysis_toolbar.setSubtitle(getIntent().getExtras().getString("date"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        analysis_toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        analysis_toolbar.setSubtitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        final ActionBar ab = getSupportActionBar();
        assert ab != null;
        ab.setDisplayHomeAsUpEnabled(true);

        noNetwork = findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);

        brief_btn = (Button) findViewById(R.id.brief_analysis);
        que_wise_btn = (Button) findViewById(R.id.que_wise);
        sectional_btn = (Button) findViewById(R.id.section_wise);
        time_btn = (Button) findViewById(R.id.time_wise);
        comparative_btn = (Button) findViewById(R.id.comparative_btn);

        // Both this check and getFragments use the same "gen" test. With the button gone there is
        // no way to ask for index 4, which getFragments does not create in that case.
        if (getIntent().getExtras().getString("test_id").contains("gen")) {
            comparative_btn.setVisibility(View.GONE);
        }

        if (getIntent().getExtras().getBoolean("show_sectional_analysis")) {
            sectional_btn.setVisibility(View.VISIBLE);
        } else {
            sectional_btn.setVisibility(View.GONE);
        }
        // getFragments always adds at least four pages, so indexes 0 to 3 can be logged; index 4
        // exists only for tests without "gen".
        fragments.addAll(getFragments());
        CommonUtilities._Log(CommonUtilities.logs.e, "Fragment_0", "" + fragments.get(0));
        CommonUtilities._Log(CommonUtilities.logs.e, "Fragment_1", "" + fragments.get(1));
        CommonUtilities._Log(CommonUtilities.logs.e, "Fragment_2", "" + fragments.get(2));
        CommonUtilities._Log(CommonUtilities.logs.e, "Fragment_3", "" + fragments.get(3));

        adapter = new GeneralAnalysisAdapter(getSupportFragmentManager(), fragments);
        analysisPager.setAdapter(adapter);
        // A limit of 5 covers every page, so the pager keeps all pages alive. onPageSelected still
        // takes each page from the adapter: after a restore the pager shows the restored
        // fragments, not the ones getFragments has just made.
        analysisPager.setOffscreenPageLimit(5);
        pd = new ProgressDialog(GeneralAnalysis.this);
        brief_btn.setOnClickListener(this);
        que_wise_btn.setOnClickListener(this);
        sectional_btn.setOnClickListener(this);
        time_btn.setOnClickListener(this);
        comparative_btn.setOnClickListener(this);
        // The listener is added after this call, so this first selection does not reach
        // onPageSelected.
        analysisPager.setCurrentItem(0);
        analysisPager.addOnPageChangeListener(this);
        // With no test_info row for this test and user, setButtons is skipped and the buttons keep
        // their layout state. It runs after the click listeners are set, so its
        // setClickable(false) on brief_btn is not undone by setOnClickListener.
        if (dbHelper.getFullCount("test_info", testInfoWhere()) > 0)
            setButtons();
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        CommonUtilities._Log(CommonUtilities.logs.e, "GeneralAnalysisFrag", "onSavedInstance()" + " " + "called");
        // Saves the pager index under SELECTED_PAGE before the framework saves the rest of the
        // state.
        outstate.putInt(SELECTED_PAGE, analysisPager.getCurrentItem());
        super.onSaveInstanceState(outstate);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the receiver registered in onResume, so broadcasts only reach setButtons
        // while the screen is in the foreground.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        CommonUtilities._Log(CommonUtilities.logs.e, "GAFrag", "current item " + analysisPager.getCurrentItem());
        super.onResume();
        registerReceiver(receiver, new IntentFilter("TEST_UPLOADED"));
    }

    /**
     * Treats a null DTflag (no row) and "N" in any case as not uploaded: the four extra buttons
     * are disabled and greyed, and brief_btn stops taking clicks. Any other value starts a
     * DeleteTestAllTables task with the test and user ids, then enables and colours the four
     * buttons. Being called from both initViews and the receiver means the task may start more
     * than once.
     */
    public void setButtons() {
        String data = dbHelper.getValue("test_info", "DTflag", testInfoWhere());
        CommonUtilities._Log(CommonUtilities.logs.e, "datauploaded", "data= " + data);

        if (data == null || data.equalsIgnoreCase("N")) {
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
        } else {

            new DeleteTestAllTables(getIntent().getStringExtra("test_id"), SharedPrefManager.getPrefVal(this, "user_id")).execute();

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

        }
    }

    /**
     * Builds the WHERE clause shared by the row count and the DTflag read. sqlEscapeString wraps
     * each value in single quotes and doubles any quote inside it. For test_id abc and user 7 the
     * result is test_id= 'abc' AND user_id= '7'. String.valueOf turns a null id into the text
     * null.
     */
    private String testInfoWhere() {
        return "test_id= " + DatabaseUtils.sqlEscapeString(String.valueOf(getIntent().getStringExtra("test_id"))) + " AND user_id= " + DatabaseUtils.sqlEscapeString(String.valueOf(SharedPrefManager.getPrefVal(this, "user_id")));
    }

    /**
     * Runs on every start, including returns to this screen, and records the user, main category,
     * test and ttakenId through a new DBHelper.
     */
    @Override
    protected void onStart() {
        super.onStart();
        new DBHelper(this).insert_IS_ANALYSIS(SharedPrefManager.getPrefVal(this, "user_id"), getIntent().getExtras().getString("main_cat_id"), getIntent().getStringExtra("test_id"), getIntent().getStringExtra("ttakenId"));

    }

    /**
     * Builds the pages in the order brief, question-wise, sectional, time, comparative. The brief,
     * sectional, time and comparative pages share one args Bundle. The question-wise page gets
     * testBundle, with test_mode fixed at 1, boolFlag false, and the language and database flags
     * copied from the intent. Reordering this list breaks the casts in onPageSelected and the
     * button-to-index mapping in onClick.
     */
    private List<Fragment> getFragments() {
        List<Fragment> fList = new ArrayList<>();
        briefAnalysisFragment = new BriefAnalysisFragment();
        Bundle args = new Bundle();
        args.putString("test_id", getIntent().getStringExtra("test_id"));
        args.putString("ttakenId", getIntent().getStringExtra("ttakenId"));
        args.putString("main_cat_id", getIntent().getExtras().getString("main_cat_id"));
        args.putString("main_cat_name", getIntent().getExtras().getString("main_cat_name"));
        briefAnalysisFragment.setArguments(args);

        testFrag = new TestViewFragmentNew();
        testBundle.putString("test_id", getIntent().getStringExtra("test_id"));
        testBundle.putString("ttakenId", getIntent().getStringExtra("ttakenId"));
        testBundle.putInt("lang", getIntent().getExtras().getInt("lang"));
        testBundle.putBoolean("languageFlag", getIntent().getExtras().getBoolean("languageFlag"));
        testBundle.putInt("test_mode", 1);
        testBundle.putBoolean("boolFlag", false);
        testBundle.putString("main_cat_id", getIntent().getExtras().getString("main_cat_id"));
        testBundle.putString("main_cat_name", getIntent().getExtras().getString("main_cat_name"));
        testBundle.putBoolean("no_entry_in_database", getIntent().getExtras().getBoolean("no_entry_in_database"));
        testFrag.setArguments(testBundle);

        sectionalAnalysisFragment = new SectionalAnalysisFragment();
        sectionalAnalysisFragment.setArguments(args);
        timeAnalysisFragment = new TimeAnalysisFragment();
        timeAnalysisFragment.setArguments(args);
        comparativeAnalysisFragment = new ComparativeAnalysisFragment();
        comparativeAnalysisFragment.setArguments(args);

        fList.add(briefAnalysisFragment);
        fList.add(testFrag);
        fList.add(sectionalAnalysisFragment);
        fList.add(timeAnalysisFragment);
        // The comparative page is added last, so leaving it out shortens the list to four without
        // moving the other indexes.
        if (!getIntent().getExtras().getString("test_id").contains("gen")) {
            fList.add(comparativeAnalysisFragment);
        }
        return fList;
    }

    /**
     * Resets all five buttons to the unselected look, including brief_btn. Note that setButtons
     * never sets brief_btn's look. Each onClick case calls this first and then marks only the
     * clicked button.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.brief_analysis:
                CommonUtilities._Log(CommonUtilities.logs.e, "OnClick", "brief_analysis");
                setButtonColors();
                brief_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
                brief_btn.setTextColor(Color.WHITE);
                analysisPager.setCurrentItem(0);
                break;
            case R.id.que_wise:

                CommonUtilities._Log(CommonUtilities.logs.e, "OnClick", "que_wise");
                setButtonColors();
                que_wise_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
                que_wise_btn.setTextColor(Color.WHITE);
                analysisPager.setCurrentItem(1);
                break;
            case R.id.section_wise:

                CommonUtilities._Log(CommonUtilities.logs.e, "OnClick", "section_wise");
                setButtonColors();
                sectional_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
                sectional_btn.setTextColor(Color.WHITE);
                analysisPager.setCurrentItem(2);
                break;
            case R.id.time_wise:
                CommonUtilities._Log(CommonUtilities.logs.e, "OnClick", "time_wise");
                setButtonColors();
                time_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
                time_btn.setTextColor(Color.WHITE);
                analysisPager.setCurrentItem(3);
                break;
            case R.id.comparative_btn:
                CommonUtilities._Log(CommonUtilities.logs.e, "OnClick", "comparative_btn");
                setButtonColors();
                comparative_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
                comparative_btn.setTextColor(Color.WHITE);
                analysisPager.setCurrentItem(4);
                break;
        }

    }

    /**
     * Inflates menuwithhome into the menu the superclass has prepared and returns the superclass
     * result.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Up navigation acts as back with a slide animation. The home item starts Dashboard with
     * NEW_TASK and CLEAR_TOP, so any activities above an existing Dashboard in its task are
     * finished. Both cases then fall through to the superclass result.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                CommonUtilities._Log(CommonUtilities.logs.e, "back", "back");
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.action_home:
                Intent in = new Intent(GeneralAnalysis.this, Dashboard.class);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        switch (i) {
            case 0:
                CommonUtilities._Log(CommonUtilities.logs.e, "onClick case ", "brief_analysis ");
                // adapter.page returns the fragment the pager is actually showing, and the field
                // is updated to match it.
                briefAnalysisFragment = (BriefAnalysisFragment) adapter.page(analysisPager, i);
                briefAnalysisFragment.setData();
                CommonUtilities._Log(CommonUtilities.logs.e, "onClick case ", "brief_analysis ");
                break;
            case 1:
                testFrag = (TestViewFragmentNew) adapter.page(analysisPager, i);
                testFrag.getInfo();
                break;
            case 2:
                sectionalAnalysisFragment = (SectionalAnalysisFragment) adapter.page(analysisPager, i);
                sectionalAnalysisFragment.getSectionalAnalysis();
                break;
            case 3:
                timeAnalysisFragment = (TimeAnalysisFragment) adapter.page(analysisPager, i);
                timeAnalysisFragment.getTimeAnalysis();
                break;
            // This case is only reached when getFragments added the comparative page, that is, for
            // tests whose id does not contain "gen".
            case 4:
                comparativeAnalysisFragment = (ComparativeAnalysisFragment) adapter.page(analysisPager, i);
                comparativeAnalysisFragment.getData();
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

}
