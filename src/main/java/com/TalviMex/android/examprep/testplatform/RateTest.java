package com.TalviMex.android.examprep.testplatform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.TalviMex.android.examprep.analytics.GeneralAnalysis;
import com.TalviMex.android.examprep.challengezone.ScoreCard;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

/**
 * Where a finished test lands: it opens the test's analysis with the attempt's extras, filling in
 * the category from the preferences; a challenge's attempt opens the challenge's score card. The
 * rating itself is asked on the analysis (TestRating). While online, an attempt whose upload
 * (BackgroundUploading) is still queued opens its analysis once the upload has run, since the
 * server has its score card only then; a refused upload opens it too.
 */
public class RateTest extends AppCompatActivity {
    private boolean waitingForUpload;
    BroadcastReceiver uploaded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            waitingForUpload = false;
            unregisterReceiver(this);
            openAnalysis();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getIntent().hasExtra("challenge_id") && NetworkStatus.getInstance(this).isConnectedToInternet() && uploadPending()) {
            IntentFilter done = new IntentFilter("TEST_UPLOADED");
            done.addAction("TEST_UPLOAD_ERROR");
            registerReceiver(uploaded, done);
            waitingForUpload = true;
        } else
            openAnalysis();
    }

    @Override
    protected void onDestroy() {
        if (waitingForUpload) {
            waitingForUpload = false;
            unregisterReceiver(uploaded);
        }
        super.onDestroy();
    }

    private boolean uploadPending() {
        try (Cursor pending = CommonUtilities.getDBObject(this).getRows("SELECT id FROM test_info WHERE test_id = ? AND user_id = ? AND DTflag = 'N'",
                new String[]{String.valueOf(getIntent().getStringExtra("test_id")), SharedPrefManager.getPrefVal(this, "user_id")})) {
            return pending.getCount() > 0;
        }
    }

    private void openAnalysis() {
        Intent analysis = new Intent(this, getIntent().hasExtra("challenge_id") ? ScoreCard.class : GeneralAnalysis.class).putExtras(getIntent());
        if (!getIntent().hasExtra("main_cat_id"))
            analysis.putExtra("main_cat_id", SharedPrefManager.getPrefVal(this, "main_cat_id"));
        if (!getIntent().hasExtra("main_cat_name"))
            analysis.putExtra("main_cat_name", SharedPrefManager.getPrefVal(this, "main_cat_name"));
        startActivity(analysis);
        finish();
    }
}
