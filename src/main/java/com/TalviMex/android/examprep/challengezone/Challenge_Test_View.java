/*
 * Runs a challenge test: the test fragment is placed in a container, and a live-score drawer and a
 * scribble pad fragment are declared in the layout. Public methods let other code fill the
 * live-score list (refreshSideList), open or close that drawer (toggleDrawer) and work the left
 * and right drawers (toggleScribblePad). The back key never leaves directly; it raises a
 * confirmation dialog, and only its Yes button finishes the activity.
 */
package com.TalviMex.android.examprep.challengezone;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.ChallengeLiveScoreAdapter;
import com.TalviMex.android.examprep.challengezone.fragments.ChallengeLiveScore;
import com.TalviMex.android.examprep.challengezone.fragments.ChallengeTestView;
import com.TalviMex.android.examprep.fragments.ScribblePad;
import com.TalviMex.android.examprep.model.LiveScoreData;
import com.TalviMex.android.examprep.util.CommonUtilities;

import java.util.ArrayList;
import java.util.HashMap;

public class Challenge_Test_View extends AppCompatActivity implements View.OnClickListener {
    Toolbar actionbar;
    ChallengeTestView tView;
    ChallengeLiveScore liveScore;
    ScribblePad scribble;
    DrawerLayout mDrawerLayout;
    AlertDialog leaveChallenge = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_test);
        actionbar = findViewById(R.id.actionbar);
        setSupportActionBar(actionbar);
        setTitle("Challenge Zone");
        actionbar.setTitleTextColor(ContextCompat.getColor(Challenge_Test_View.this, R.color.title_color));
        mDrawerLayout = findViewById(R.id.challenge_score_drawer_layout);
        liveScore = (ChallengeLiveScore) getSupportFragmentManager().findFragmentById(R.id.challenge_live_score_drawer);
        // Extras from the starting intent become the test fragment's arguments.
        ChallengeTestView testView = new ChallengeTestView();
        testView.setArguments(getIntent().getExtras());
        scribble = (ScribblePad) getSupportFragmentManager().findFragmentById(R.id.challenge_scribble_drawer);
        // A recreated activity keeps the test fragment that the system restored.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.challenge_test_container, testView).commit();
        // Hands the live-score fragment its drawer id and the DrawerLayout it belongs to.
        liveScore.setUp(R.id.challenge_live_score_drawer, mDrawerLayout);
    }

    /**
     * posbtn carries the No label and negbtn the Yes label, so onClick treats dialog_neg_btn as
     * confirming the leave; this activity is passed as the dialog's click listener.
     */
    public void leaveChallenge() {
        HashMap<String, String> map = new HashMap<>();
        map.put("title", "Challenge Zone");
        map.put("message", "Do you want to leave challenge?");
        map.put("posbtn", "No");
        map.put("negbtn", "Yes");
        CommonUtilities.customDialog(Challenge_Test_View.this, map, Challenge_Test_View.this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                leaveChallenge();
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_neg_btn:
                if (CommonUtilities.dialog != null) {
                    CommonUtilities.dialog.dismiss();
                }
                finish();
                break;
            case R.id.dialog_pos_btn:
            case R.id.cross_icon:
                if (CommonUtilities.dialog != null) {
                    CommonUtilities.dialog.dismiss();
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item_menu) {
        item_menu.getItemId();
        return super.onOptionsItemSelected(item_menu);
    }

    /**
     * The old adapter is removed first, so a null list leaves the live-score drawer empty; any
     * exception is caught and logged.
     */
    public void refreshSideList(ArrayList<LiveScoreData> list) {
        try {
            liveScore.mDrawerListView.setAdapter(null);
            if (list != null) {
                ChallengeLiveScoreAdapter adapter = new ChallengeLiveScoreAdapter(Challenge_Test_View.this, list);
                liveScore.mDrawerListView.setAdapter(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes whichever drawer is open, checking the left one first; only when both are closed does
     * it open the left drawer.
     */
    public void toggleScribblePad() {
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    public void toggleDrawer() {
        liveScore.toggleDrawer();
    }
}
