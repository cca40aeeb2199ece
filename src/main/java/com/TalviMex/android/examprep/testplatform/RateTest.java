package com.TalviMex.android.examprep.testplatform;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.TalviMex.android.examprep.analytics.GeneralAnalysis;
import com.TalviMex.android.examprep.challengezone.ScoreCard;
import com.TalviMex.android.examprep.util.SharedPrefManager;

/**
 * Where a finished test lands: it opens the test's analysis with the attempt's extras, filling in
 * the category from the preferences; a challenge's attempt opens the challenge's score card. The
 * rating itself is asked on the analysis (TestRating).
 */
public class RateTest extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent analysis = new Intent(this, getIntent().hasExtra("challenge_id") ? ScoreCard.class : GeneralAnalysis.class).putExtras(getIntent());
        if (!getIntent().hasExtra("main_cat_id"))
            analysis.putExtra("main_cat_id", SharedPrefManager.getPrefVal(this, "main_cat_id"));
        analysis.putExtra("main_cat_name", SharedPrefManager.getPrefVal(this, "main_cat_name"));
        startActivity(analysis);
        finish();
    }
}
