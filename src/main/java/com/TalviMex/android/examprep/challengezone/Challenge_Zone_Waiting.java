/*
 * Hosts the waiting screen of a challenge: it reads the launching intent's extras, hands them to a
 * ChallengeTestInfo fragment in the main container, and wires a ChallengeDrawerFragment as a side
 * drawer that shows the waiting list. The drawer can be opened only for NORMAL challenges. Back
 * presses and the toolbar's up button do not leave directly; they show a confirm dialog whose
 * click events come back to onClick, and only the "Yes" button finishes the activity.
 * refreshSideList forwards fresh waiting-list data to the drawer along with the stored challenge
 * id.
 */
package com.TalviMex.android.examprep.challengezone;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.challengezone.fragments.ChallengeDrawerFragment;
import com.TalviMex.android.examprep.challengezone.fragments.ChallengeTestInfo;
import com.TalviMex.android.examprep.listener.OnInvokingFragment;
import com.TalviMex.android.examprep.listener.OnNavigationDrawerItemSelected;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.WaitingDataHandler;
import com.TalviMex.android.examprep.util.CommonUtilities;

import java.util.ArrayList;
import java.util.HashMap;

public class Challenge_Zone_Waiting extends AppCompatActivity implements
        OnInvokingFragment, OnNavigationDrawerItemSelected, OnWebServiceResult, View.OnClickListener {

    FragmentManager fragManager;
    /**
     * Static, so the drawer layout of the latest created instance is shared with any class that
     * reads it.
     */
    public static DrawerLayout mDrawerLayout;
    ChallengeDrawerFragment cDrawer;
    Toolbar header;
    AlertDialog leaveChallenge;
    /**
     * Read from the extras in onCreate and passed to the drawer on every refreshSideList call.
     */
    String challengeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_waiting);

        header = (Toolbar) findViewById(R.id.login_signup_header);
        setSupportActionBar(header);
        ActionBar nar = getSupportActionBar();
        nar.setDisplayHomeAsUpEnabled(true);
        setTitle("Challenge Zone");
        header.setTitleTextColor(
                ContextCompat.getColor(this, R.color.title_color));

        fragManager = getSupportFragmentManager();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.challenge_drawer_layout);
        cDrawer = (ChallengeDrawerFragment) fragManager.findFragmentById(R.id.challenge_navigation_drawer);

        // The intent must carry extras holding "challenge_id" and "challenge_type", or the calls
        // below fail on a null bundle or a null type.
        Bundle bundle = getIntent().getExtras();
        ChallengeTestInfo fragInfo = new ChallengeTestInfo();
        // The info fragment receives the whole extras bundle, not just the id.
        fragInfo.setArguments(bundle);
        challengeId = bundle.getString("challenge_id");

        fragManager.beginTransaction().replace(R.id.challenge_container, fragInfo).commit();
        // Runs after the drawer fragment is found by id, so cDrawer must exist in the inflated
        // layout.
        cDrawer.setUp(R.id.challenge_navigation_drawer, mDrawerLayout);

        // The type is read as a serialized enum value from the same extras.
        CommonUtilities.CHALLENGE_TYPE type = (CommonUtilities.CHALLENGE_TYPE) bundle.get("challenge_type");
        CommonUtilities._Log(CommonUtilities.logs.e, "Challenge_Zone_Waiting ", "type " + type);
        // Only normal challenges may open the waiting-list drawer
        if (type != CommonUtilities.CHALLENGE_TYPE.NORMAL)
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        else mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        // Both drawers are closed so the screen always opens on the info fragment.
        mDrawerLayout.closeDrawer(Gravity.RIGHT);
        mDrawerLayout.closeDrawers();
        getSupportActionBar().setTitle("Challenge Zone");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any back key press shows the leave dialog; returning false reports the key as not
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            leaveChallenge();
        }
        return false;
    }

    private void leaveChallenge() {
        HashMap<String, String> text = new HashMap<String, String>();
        text.put("title", "Challenge Zone");
        text.put("message", "Do you want to leave challenge?");

        // Labels are crossed on purpose: the positive button reads "No" and stays, the negative
        // reads "Yes" and leaves.
        text.put("posbtn", "No");
        text.put("negbtn", "Yes");

        // This activity is passed as the click listener, so the dialog's buttons land in onClick
        // below.
        leaveChallenge = CommonUtilities.customDialog(this, text, this);
        if (leaveChallenge != null)
            leaveChallenge.show();
    }

    @Override
    public void onClick(View view) {
        int views = view.getId();
        // "Yes" closes both this dialog and the shared CommonUtilities.dialog, then ends the
        // activity.
        if (views == R.id.dialog_neg_btn) {
            if (leaveChallenge != null)
                leaveChallenge.dismiss();
            CommonUtilities.dialog.dismiss();
            finish();

        } else if (views == R.id.dialog_pos_btn
                || views == R.id.cross_icon) {
            // "No" or the cross icon only closes the dialogs and keeps the user waiting.
            if (leaveChallenge != null)
                leaveChallenge.dismiss();
            CommonUtilities.dialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        leaveChallenge();
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {

    }

    @SuppressWarnings("deprecation")
    @Override
    public void invokeFragment(Fragment fragment, Bundle bundle1) {
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type) {

    }

    @SuppressWarnings("deprecation")
    @Override
    public void hideFragment() {
    }

    /**
     * Called with the current waiting users; the drawer pairs them with the challenge id stored at
     * creation.
     */
    public void refreshSideList(ArrayList<WaitingDataHandler> usersList) {
        cDrawer.readWaitingList(usersList, challengeId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Up routes through onBackPressed, so it also asks for confirmation instead of
            // finishing at once.
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.action_home:
                // Returns to the Dashboard, clearing activities above it in the stack.
                Intent back = new Intent(this, Dashboard.class);
                back.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(back);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
