/*
 * Each row's state is read from the local database on every bind through count, which runs a
 * filtered COUNT over test_info, resume_test or test_json for this user and test. The action
 * button's behaviour is fixed from those counts at bind time. Remove deletes the test's rows
 * through CommonUtilities and DBHelper, then drops the item from the tests list. The tests list
 * belongs to the caller and is edited in place. The broadcast receiver is registered on attach to
 * a RecyclerView and unregistered on detach, so the two must pair up.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.backgroundservices.BackgroundUploading;
import com.TalviMex.android.examprep.classes.MyOfflineTests;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.model.OfflineModel;
import com.TalviMex.android.examprep.testplatform.TestInfo;
import com.TalviMex.android.examprep.testplatform.TestPlatform;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.util.ArrayList;

/**
 * Rows of the pending tests: a finished attempt not yet uploaded offers Upload (BackgroundUploading),
 * a started one Resume (TestPlatform), a downloaded one Start (TestInfo); Remove deletes the test's
 * local copy and state. A row leaves the list once its attempt is uploaded (TEST_UPLOADED).
 */
public class offlineTestAdapter extends RecyclerView.Adapter<offlineTestAdapter.Row> {
    private final MyOfflineTests activity;
    private final ArrayList<OfflineModel> tests;
    private final DBHelper db;
    private final String userId;
    private final BroadcastReceiver uploaded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An item is dropped only when all three counts are zero, meaning no pending upload,
            // no resumable attempt and no unstarted download remain. A test that can still be
            // resumed stays in the list.
            tests.removeIf(t -> count("test_info", t.getTestId()) == 0 && count("resume_test", t.getTestId()) == 0 && count("test_json", t.getTestId()) == 0);
            // A full refresh is used because removeIf can drop several rows at scattered
            // positions.
            notifyDataSetChanged();
        }
    };

    public offlineTestAdapter(MyOfflineTests activity, ArrayList<OfflineModel> tests) {
        this.activity = activity;
        this.tests = tests;
        // The database helper and user id are read once here, and every count and delete below
        // uses this user id.
        db = CommonUtilities.getDBObject(activity);
        userId = SharedPrefManager.getPrefVal(activity, "user_id");
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Registered on the activity for as long as the adapter is attached. The unregister in
        // onDetachedFromRecyclerView keeps registrations paired one to one.
        activity.registerReceiver(uploaded, new IntentFilter("TEST_UPLOADED"));
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        activity.unregisterReceiver(uploaded);
    }

    @NonNull
    @Override
    public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Row(LayoutInflater.from(activity).inflate(R.layout.offline_test_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Row row, int position) {
        OfflineModel test = tests.get(position);
        String id = test.getTestId();
        // Upload takes priority over Resume when both counts are positive; for example, test_info
        // 1 with resume_test 1 gives Upload. Both counts at zero give Start.
        boolean submitted = count("test_info", id) > 0, resumable = count("resume_test", id) > 0;
        row.name.setText(test.getTestName());
        row.details.setText(activity.getString(R.string.offline_details, test.getQuestions(), test.getTime()));
        row.action.setText(submitted ? R.string.offline_upload : resumable ? R.string.resume : R.string.start);
        // Re-enabled on each bind, because a recycled row may still carry the disabled state left
        // by an Upload tap.
        row.action.setEnabled(true);
        row.action.setOnClickListener(v -> {
            if (submitted) {
                // The button is disabled and relabelled at once, so a second tap cannot queue the
                // same upload again. The row is refreshed or removed when TEST_UPLOADED arrives.
                row.action.setEnabled(false);
                row.action.setText(R.string.offline_uploading);
                BackgroundUploading.enqueueWork(activity, new Intent().putExtra("UNSAVE", id));
            } else if (resumable) {
                // The values are quoted through sql because getValue takes the where clause as one
                // string, unlike deleteRecords below, which takes them as separate arguments.
                String language = db.getValue("resume_test", "language", "test_id = " + sql(id) + " AND user_id = " + sql(userId));
                // languageFlag is true unless the saved language is hindi, ignoring case; a null
                // language also gives true.
                activity.startActivity(new Intent(activity, TestPlatform.class).putExtra("test_id", id).putExtra("test_name", test.getTestName())
                        .putExtra("ttakenId", db.getValue("ttaken_table", "ttakenId", "test_id = " + sql(id) + " AND user_id = " + sql(userId)))
                        .putExtra("boolFlag", true).putExtra("testattempted", "").putExtra("no_entry_in_database", false)
                        .putExtra("languageFlag", !"hindi".equalsIgnoreCase(language)).putExtra("isMock", test.getIsMock()).putExtra("lang", test.getLang())
                        .putExtra("main_cat_id", SharedPrefManager.getPrefVal(activity, "main_cat_id"))
                        .putExtra("main_cat_name", SharedPrefManager.getPrefVal(activity, "main_cat_name")));
            } else {
                activity.startActivity(new Intent(activity, TestInfo.class).putExtra("btn", "Start").putExtra("test_id", id)
                        .putExtra("isMock", test.getIsMock()).putExtra("lang", test.getLang()));
            }
        });
        // A finished attempt still waiting for upload offers no Remove button.
        row.remove.setVisibility(submitted ? View.GONE : View.VISIBLE);
        row.remove.setOnClickListener(v -> CommonUtilities.showDialog(activity, "", activity.getString(R.string.offline_remove_ask, test.getTestName()), yes -> {
            CommonUtilities.hideDialog();
            // After this helper runs, test_json and ttaken_table are also cleared for this test
            // and user.
            CommonUtilities.deleteTestAllTables(activity, id, userId);
            for (String table : new String[]{"test_json", "ttaken_table"})
                db.deleteRecords(table, "test_id = ? AND user_id = ?", new String[]{id, userId});
            // The index is looked up again when the user confirms, because the list may have
            // changed since bind, for example after an upload broadcast. A value of -1 means the
            // test is already gone, and nothing is removed.
            int at = tests.indexOf(test);
            if (at >= 0) {
                tests.remove(at);
                notifyItemRemoved(at);
            }
        }, no -> CommonUtilities.hideDialog(), 2, activity.getString(R.string.offline_remove), activity.getString(R.string.cancel), 0));
    }

    @Override
    public int getItemCount() {
        return tests.size();
    }

    /**
     * Rows of this user for a test in a table, as MyOfflineTests lists them: test_info a finished
     * attempt still to upload, test_json a download not started yet.
     */
    private int count(String table, String testId) {
        // test_info rows count only while DTflag is not Y, and test_json rows only while
        // test_started is 0. Every resume_test row counts.
        String more = table.equals("test_info") ? " AND DTflag NOT LIKE 'Y'" : table.equals("test_json") ? " AND test_started = 0" : "";
        // The test id and user id are bound as query arguments, and try-with-resources closes the
        // cursor on every return.
        try (Cursor c = db.getRows("SELECT COUNT(*) FROM " + table + " WHERE test_id = ? AND user_id = ?" + more, new String[]{testId, userId})) {
            // An empty cursor counts as 0.
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    private static String sql(String value) {
        // String.valueOf turns null into the text null before quoting, so a null value still
        // produces a quoted literal.
        return android.database.DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Static and holds only the views; every click handler is attached in onBindViewHolder.
     */
    static class Row extends RecyclerView.ViewHolder {
        final TextView name, details;
        final Button action, remove;

        Row(View view) {
            super(view);
            name = view.findViewById(R.id.offline_test_name);
            details = view.findViewById(R.id.offline_test_details);
            action = view.findViewById(R.id.offline_test_action);
            remove = view.findViewById(R.id.offline_test_remove);
        }
    }
}
