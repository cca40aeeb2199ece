/*
 * Hosts the challenge zone dashboard fragment declared in the layout, plus a container frame that
 * shows one invoked fragment at a time. Fragments are shown through invokeFragment, which fills
 * and reveals the frame, and hidden through hideFragment. The back key hides the frame first and
 * finishes the activity only when no frame is showing. A response to a sent challenge invitation
 * is passed on to start the challenge, using the static testid and accepters.
 */
package com.TalviMex.android.examprep.challengezone;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.challengezone.fragments.Challenge_zone_dashboard;
import com.TalviMex.android.examprep.listener.OnInvokingFragment;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeZoneActivity extends AppCompatActivity implements OnInvokingFragment, OnWebServiceResult {
    FrameLayout frame;
    RelativeLayout parent;
    Challenge_zone_dashboard fragment;
    Toolbar actionBar;
    /**
     * These are static and outlive this instance; getWebResponse reads them when an invitation
     * response arrives, so they must be set before that response comes back.
     */
    public static String testid, accepters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cz_main_activity);
        // Cleared each time the activity is created, so acceptors from an earlier visit are not
        // carried over.
        SharedPrefManager.setPrefVal(ChallengeZoneActivity.this, "acceptors", "");

        actionBar = findViewById(R.id.actionbar);
        setSupportActionBar(actionBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Challenge Zone");
        actionBar.setTitleTextColor(ContextCompat.getColor(ChallengeZoneActivity.this, R.color.title_color));
        parent = findViewById(R.id.parent);
        frame = findViewById(R.id.container);
        // The dashboard is declared in the layout and looked up here rather than added in code.
        fragment = (Challenge_zone_dashboard) getSupportFragmentManager().findFragmentById(R.id.fragment_dashboard);

    }

    @Override
    public void invokeFragment(Fragment fragment, Bundle bundle) {
        if (bundle != null)
            fragment.setArguments(bundle);
        frame.setVisibility(View.VISIBLE);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment).commit();
    }

    @Override
    public void hideFragment() {
        frame.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (frame.isShown()) {
                    frame.setVisibility(FrameLayout.GONE);
                } else {
                    finish();
                }
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE types) {
        // Only SEND_CHALLENGE_INVITATION is handled. The response is passed on with the current
        // user id, testid and accepters as a NORMAL challenge. An empty response hides the loading
        // and shows an error message.
        if (!result.isEmpty()) {
            switch (types) {
                case SEND_CHALLENGE_INVITATION:
                    CommonUtilities.hideLoading();
                    CommonUtilities.startChallengeAfterInvitationSent(ChallengeZoneActivity.this, result, SharedPrefManager.getPrefVal(ChallengeZoneActivity.this, "user_id"), testid, accepters, CommonUtilities.CHALLENGE_TYPE.NORMAL);
                    break;
            }
        } else {
            CommonUtilities.hideLoading();
            try {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    CommonUtilities.showSnack(parent, "" + Html.fromHtml(new JSONObject(result).getString("message"), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    CommonUtilities.showSnack(parent, "" + Html.fromHtml(new JSONObject(result).getString("message")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_home:
                // Returns to an existing Dashboard in the task and closes the activities above it.
                Intent intent = new Intent(ChallengeZoneActivity.this, Dashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
