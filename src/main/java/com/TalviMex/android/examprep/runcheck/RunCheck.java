/*
 * Lists the check calls and fills one result line per call. onCreate reads the category id and
 * name from preferences, then either starts the check or, with no id, opens the picker. A pick
 * returned through onActivityResult replaces the category and runs the check again. runCheck
 * clears the lines, adds a waiting line per call and fires the calls, and each callback rewrites
 * only its own line through answer.
 */
package com.TalviMex.android.examprep.runcheck;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;
import com.TalviMex.android.examprep.util.UrlConstants;

import org.json.JSONObject;

import okhttp3.FormBody;

/**
 * What the run-check splash and login open in place of the Dashboard (with its extras, or with
 * "category"/"category_name" naming the prefs of an empty slot): one category, the user's or one
 * picked with SelectMainCat2, and a check of the app's main calls for it, one line per call.
 */
public class RunCheck extends AppCompatActivity {

    /**
     * The request code both picker launches share; onActivityResult matches it to know that the
     * result is a category pick.
     */
    static final int PICK_CATEGORY = 1;
    /**
     * Parallel to CALLS: entry i labels call i, so both arrays must keep the same length and
     * order, or runCheck reads past LABELS or mislabels a line.
     */
    private static final int[] LABELS = {R.string.check_exam_levels, R.string.check_test_history, R.string.check_generated_tests, R.string.check_exam_alerts};
    private static final String[] CALLS = {UrlConstants.EXAM_LEVELS, UrlConstants.TEST_HISTORY, UrlConstants.MY_GENERATED_TESTS, UrlConstants.LIST_NOTIFICATIONS};
    /**
     * Filled in onCreate from preferences, then replaced by each picked category.
     */
    String catId, catName;
    TextView category;
    LinearLayout results;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.run_check);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.run_check);
        category = findViewById(R.id.category);
        results = findViewById(R.id.results);
        // Uses the same request code as the automatic launch below, so both picks go through
        // onActivityResult.
        findViewById(R.id.choose_category).setOnClickListener(v -> startActivityForResult(new Intent(this, SelectMainCat2.class), PICK_CATEGORY));

        Intent intent = getIntent();
        // The extra, when present, names a preference key rather than an id. For example, category
        // = "cat2_id" reads the value stored under cat2_id; without the extra, the key cat1_id is
        // read.
        catId = SharedPrefManager.getPrefVal(this, intent.hasExtra("category") ? intent.getStringExtra("category") : "cat1_id");
        catName = SharedPrefManager.getPrefVal(this, intent.hasExtra("category_name") ? intent.getStringExtra("category_name") : "cat1_name");
        // Only the value 1 shows the dialog; a missing extra defaults to 0.
        if (intent.getIntExtra("maintenance", 0) == 1)
            CommonUtilities.showDialog(this, intent.getStringExtra("maintenance_title"), intent.getStringExtra("maintenance_message"));
        // An empty id means no category yet, so the check waits for the picker and runs only if
        // the picker returns RESULT_OK.
        if (catId.isEmpty()) {
            category.setText(R.string.no_category);
            startActivityForResult(new Intent(this, SelectMainCat2.class), PICK_CATEGORY);
        } else
            runCheck();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick changes nothing, so the previous category and lines stay.
        if (requestCode == PICK_CATEGORY && resultCode == RESULT_OK) {
            catId = data.getStringExtra("main_cat_id");
            catName = data.getStringExtra("main_cat_name");
            runCheck();
        }
    }

    /** Sends each call for the category; its line shows OK or what went wrong. */
    private void runCheck() {
        category.setText(catName);
        // Clearing first makes a re-run start from an empty list; callbacks from an earlier run
        // still hold their own lines, which are now removed.
        results.removeAllViews();
        for (int i = 0; i < CALLS.length; i++) {
            String label = getString(LABELS[i]);
            // The line is created before its call so the callback can capture it; answers may
            // arrive in any order and each still lands on its own line.
            TextView line = new TextView(this);
            line.setText(getString(R.string.check_line, label, getString(R.string.check_waiting)));
            results.addView(line);
            // Every call gets the same five parameters, built afresh for each request.
            FormBody.Builder params = new FormBody.Builder();
            params.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            params.add("category_id", catId);
            params.add("ischallenge", "0");
            params.add("current_page", "1");
            params.add("page", "1");
            // The address is the domain, then BASE_URL, then the call's path; the callback ignores
            // type and passes the raw result to answer.
            new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + UrlConstants.BASE_URL + CALLS[i], params, null,
                    (result, type) -> line.setText(getString(R.string.check_line, label, answer(result)))).execute();
        }
    }

    /** "OK", the server's message when it refuses, or that it gave no readable answer. */
    private String answer(String result) {
        try {
            JSONObject object = new JSONObject(result);
            // Needs an int success field. 1 gives OK; any other value returns message, so
            // {"success":0,"message":"No data"} shows No data.
            return object.getInt("success") == 1 ? getString(R.string.check_ok) : object.getString("message");
        } catch (Exception e) {
            // Reached when the result does not parse as JSON or lacks the success key, or lacks
            // message when success is not 1.
            return getString(R.string.check_no_answer);
        }
    }
}
