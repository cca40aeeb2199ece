package com.TalviMex.android.examprep;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.TalviMex.android.examprep.classes.ExamLevels;
import com.TalviMex.android.examprep.classes.GkUpdates;
import com.TalviMex.android.examprep.new_category_design_1.main_classes.New_Category_Detail;
import com.TalviMex.android.examprep.classes.ListEalerts;
import com.TalviMex.android.examprep.classes.TestGen;
import com.TalviMex.android.examprep.util.SharedPrefManager;

/**
 * The hub of the active category (pref main_cat_id): its tests, and GK updates, the test
 * generator and exam alerts as the extras show_gk, show_tg and show_ealert allow.
 */
public class InternalDashboard extends AppCompatActivity {
    private LinearLayout areas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.internal_dashboard);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(SharedPrefManager.getPrefVal(this, "main_cat_name"));
        areas = findViewById(R.id.areas);
        Intent intent = getIntent();
        addArea(R.string.area_tests, new Intent(this, ExamLevels.class).putExtra("ischallenge", false));
        addArea(R.string.area_category_home, new Intent(this, New_Category_Detail.class)
                .putExtra("cat_id", SharedPrefManager.getPrefVal(this, "main_cat_id")).putExtra("cat_name", SharedPrefManager.getPrefVal(this, "main_cat_name")));
        if (intent.getIntExtra("show_gk", 0) == 1)
            addArea(R.string.area_gk, new Intent(this, GkUpdates.class));
        if (intent.getIntExtra("show_ealert", 0) == 1)
            addArea(R.string.area_exam_alerts, new Intent(this, ListEalerts.class).putExtra("cat_id", SharedPrefManager.getPrefVal(this, "main_cat_id")).putExtra("cat_name", SharedPrefManager.getPrefVal(this, "main_cat_name")).putExtra("all_cat_flag", false));
        if (intent.getIntExtra("show_tg", 0) == 1) addArea(R.string.area_test_generator, new Intent(this, TestGen.class));
    }

    private void addArea(int label, Intent open) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(v -> startActivity(open));
        areas.addView(button);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
