package com.TalviMex.android.examprep;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

// The home screen that login opens and that the other screens return to.
public class Dashboard extends AppCompatActivity {

    public static DrawerLayout drawer;
    public static DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);
        dbHelper = CommonUtilities.getDBObject(this);
        drawer = findViewById(R.id.drawer_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(SharedPrefManager.getPrefVal(this, "name_of_user"));
        ((TextView) findViewById(R.id.cat1_name)).setText(SharedPrefManager.getPrefVal(this, "cat1_name"));
        ((TextView) findViewById(R.id.cat2_name)).setText(SharedPrefManager.getPrefVal(this, "cat2_name"));
    }
}
