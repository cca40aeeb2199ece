/*
 * Runs CommonUtilities.deleteTestAllTables for one test and user on a background thread, using the
 * application context so that no activity is held.
 */
package com.TalviMex.android.examprep.analytics;

import android.os.AsyncTask;

import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.util.CommonUtilities;

public class DeleteTestAllTables extends AsyncTask<Void, Void, Boolean> {

    private final String testId;
    private final String userId;

    DeleteTestAllTables(String testId, String userId) {
        this.testId = testId;
        this.userId = userId;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        CommonUtilities.deleteTestAllTables(TCY.getmInstance().getApplicationContext(), testId, userId);
        // The result is always true, and this class has no onPostExecute to read it.
        return true;
    }
}
