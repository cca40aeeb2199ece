/*
 * Lists the signed-in user's tests that can still be taken. These are tests recorded in
 * resume_test plus downloaded tests in test_json that are not yet started, each described by
 * fields read from test_json. The list is rebuilt on every onResume and again before leaving
 * through back or the up arrow. When neither table has matching rows, a "No test to resume now"
 * message replaces the list. Opening the screen also stores the current time under the
 * entered_date preference.
 */
package com.TalviMex.android.examprep.classes;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.offlineTestAdapter;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.customviews.DividerItemDecoration;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.model.OfflineModel;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.Date;

public class MyOfflineTests extends AppCompatActivity {

    RecyclerView recyclerView;
    /**
     * Shared list behind the adapter; getResumeTest clears and refills it on every call.
     */
    ArrayList<OfflineModel> model = new ArrayList<OfflineModel>();
    DBHelper dbHelper;
    CustomTextviews no_item_text;
    Toolbar header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list);
        header = findViewById(R.id.common_toolbar);
        setSupportActionBar(header);
        header.setVisibility(View.VISIBLE);
        getSupportActionBar().setTitle("Pending Tests");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        header.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        recyclerView = findViewById(R.id.common_list);
        findViewById(R.id.viewshadow).setVisibility(View.VISIBLE);
        // Records when this screen was opened, in epoch milliseconds, under entered_date.
        SharedPrefManager.setLongPrefVal(MyOfflineTests.this, "entered_date", new Date().getTime());
        CommonUtilities._Log(CommonUtilities.logs.e,"dashboard","new time= "+new Date().getTime());
        no_item_text = findViewById(R.id.no_item_text);
        dbHelper = CommonUtilities.getDBObject(MyOfflineTests.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing here as well as inside getResumeTest is harmless, since both empty the same
        // list before it is rebuilt.
        model.clear();
        getResumeTest();
    }

    /**
     * Counts the user's resume_test rows and the user's test_json rows with test_started = 0. When
     * both are zero the empty message is shown. Otherwise resumable tests are added first, then
     * unstarted downloads that are not already listed. For example, resume ids A and B with
     * unstarted ids B and C give the list A, B, C.
     */
    private void getResumeTest() {
        if (model != null) {
            model.clear();
        }
        int resumeCheck = dbHelper.getFullCount("resume_test", "user_id = '" + SharedPrefManager
                .getPrefVal(MyOfflineTests.this, "user_id") + "'");
        int offline = dbHelper.getFullCount("test_json", "user_id = '" + SharedPrefManager
                .getPrefVal(MyOfflineTests.this, "user_id") + "' AND test_started = 0");
        CommonUtilities._Log(CommonUtilities.logs.e, "offline1", "offline= " + offline + " resumeCheck= " + resumeCheck);
        // A count of zero or below in both tables means there is nothing to list, so the spinner
        // is dismissed here as well.
        if (resumeCheck <= 0 && offline <= 0){
            CommonUtilities.hideLoading();
            no_item_text.setText("No test to resume now");
            no_item_text.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }else {
            no_item_text.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if (resumeCheck > 0){
                CommonUtilities._Log(CommonUtilities.logs.e, "resumeCheck ", "resumeCheck= " + resumeCheck);
                String[] testIds = dbHelper.getValues(true, "resume_test", "test_id",
                        "user_id = '" + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "'",
                        "id");

                CommonUtilities._Log(CommonUtilities.logs.e, "testIds ", "testIds= " + testIds.length);
                // Each field is a separate single-value query on test_json for the same test id
                // and user.
                for (int i = 0; i < testIds.length; i++) {
                    OfflineModel temp = new OfflineModel();
                    String isMock = dbHelper.getValue("test_json", "isMock",
                            "test_id= '" + testIds[i] + "' AND user_id = '"
                                    + SharedPrefManager.getPrefVal(MyOfflineTests.this, "user_id") + "'");
                    String language = dbHelper.getValue("test_json", "language",
                            "test_id= '" + testIds[i] + "' AND user_id = '"
                                    + SharedPrefManager.getPrefVal(MyOfflineTests.this, "user_id") + "'");
                    String testName = dbHelper.getValue("test_json", "test_name",
                            "test_id= '" + testIds[i] + "' AND user_id = '"
                                    + SharedPrefManager.getPrefVal(MyOfflineTests.this, "user_id") + "'");
                    String questionCount = dbHelper.getValue("test_json", "totalquestions",
                            "test_id= '" + testIds[i] + "' AND user_id = '"
                                    + SharedPrefManager.getPrefVal(MyOfflineTests.this, "user_id") + "'");
                    String testTime = dbHelper.getValue("test_json", "time",
                            "test_id= '" + testIds[i] + "' AND user_id = '"
                                    + SharedPrefManager.getPrefVal(MyOfflineTests.this, "user_id") + "'");
                    CommonUtilities._Log(CommonUtilities.logs.e, "vals",
                            "ismock= " + isMock + " lang= " + language + " testname= " + testName + " ques= "
                                    + questionCount + " testIds= " + testIds[i]);
                    // A missing isMock or language value, whether a real null or the text "null",
                    // becomes 0 so that Integer.valueOf is never given it.
                    if (isMock != null && !isMock.equals("null")) {
                        temp.setIsMock(Integer.valueOf(isMock));
                    } else {
                        temp.setIsMock(0);
                    }
                    if (language != null && !language.equals("null")) {
                        temp.setLang(Integer.valueOf(language));
                    } else {
                        temp.setLang(0);
                    }
                    temp.setTime(testTime);
                    temp.setTestId(testIds[i]);
                    temp.setTestName(testName);
                    temp.setQuestions(questionCount);
                    // A null id from resume_test is skipped, because the duplicate check below
                    // compares against every listed id.
                    if (testIds[i] != null) {
                        model.add(temp);
                    }
                }
            }

            if (offline > 0){
                CommonUtilities._Log(CommonUtilities.logs.e, "offline", "offline= " + offline);
                String[] offlineTestIds = dbHelper.getValues(true, "test_json", "test_id",
                        "user_id = '" + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "' AND test_started= 0",
                        "id");
                CommonUtilities._Log(CommonUtilities.logs.e, "testidz", "testidz= " + offlineTestIds.length);

                for (int i = 0; i < offlineTestIds.length; i++) {
                    OfflineModel temp = new OfflineModel();
                    String isMock = dbHelper.getValue("test_json", "isMock",
                            "test_id= '" + offlineTestIds[i] + "' AND user_id = '"
                                    + SharedPrefManager.getPrefVal(MyOfflineTests.this, "user_id") + "'");
                    String language = dbHelper.getValue("test_json", "language",
                            "test_id= '" + offlineTestIds[i] + "' AND user_id = '"
                                    + SharedPrefManager.getPrefVal(MyOfflineTests.this, "user_id") + "'");
                    String testName = dbHelper.getValue("test_json", "test_name",
                            "test_id= '" + offlineTestIds[i] + "' AND user_id = '"
                                    + SharedPrefManager.getPrefVal(MyOfflineTests.this, "user_id") + "'");
                    String questionCount = dbHelper.getValue("test_json", "totalquestions",
                            "test_id= '" + offlineTestIds[i] + "' AND user_id = '"
                                    + SharedPrefManager.getPrefVal(MyOfflineTests.this, "user_id") + "'");
                    String testTime = dbHelper.getValue("test_json", "time",
                            "test_id= '" + offlineTestIds[i] + "' AND user_id = '"
                                    + SharedPrefManager.getPrefVal(MyOfflineTests.this, "user_id") + "'");
                    CommonUtilities._Log(CommonUtilities.logs.e, "vals",
                            "ismock= " + isMock + " lang= " + language + " testname= " + testName + " ques= "
                                    + questionCount);
                    // Unlike the resume branch, these values are parsed without a null check, so
                    // the test_json row must hold numeric isMock and language values.
                    temp.setIsMock(Integer.valueOf(isMock));
                    temp.setLang(Integer.valueOf(language));
                    temp.setTime(testTime);
                    temp.setTestId(offlineTestIds[i]);
                    temp.setTestName(testName);
                    temp.setQuestions(questionCount);
                    // Skip tests already listed from resume_test
                    boolean exist = false;
                    // The comparison ignores case, so ids "t1" and "T1" count as the same test.
                    for (int j = 0; j < model.size(); j++) {
                        if (model.get(j).getTestId().equalsIgnoreCase(offlineTestIds[i])) {
                            exist = true;
                        }
                    }
                    if (!exist) {
                        model.add(temp);
                    }

                }
            }

            // A new adapter is created on every rebuild instead of notifying the old one of
            // changes.
            offlineTestAdapter adapter = new offlineTestAdapter(MyOfflineTests.this, model);
            recyclerView.setAdapter(adapter);
            CommonUtilities.hideLoading();
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(MyOfflineTests.this);
            recyclerView.setLayoutManager(mLayoutManager);
            Drawable dividerDrawable = ContextCompat.getDrawable(MyOfflineTests.this, R.drawable.line);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(dividerDrawable, false, false);
            // The divider is added only when none exists, so repeated onResume calls do not stack
            // separator lines.
            if (recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(dividerItemDecoration);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        // Adds the menuwithhome items, whose action_home entry is handled in
        // onOptionsItemSelected.
        inflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Refreshes the list before leaving, then slides the screen out from left to right.
        getResumeTest();
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The up arrow rebuilds the list here and again inside onBackPressed.
            getResumeTest();
            onBackPressed();
        } else if (id == R.id.action_home) {
            Intent home = new Intent(MyOfflineTests.this, Dashboard.class);
            // CLEAR_TOP drops any activities stacked above an existing Dashboard instead of
            // placing a second Dashboard on top of them.
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(home);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        return super.onOptionsItemSelected(item);
    }
}
