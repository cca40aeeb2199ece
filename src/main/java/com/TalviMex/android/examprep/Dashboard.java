package com.TalviMex.android.examprep;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.TalviMex.android.examprep.adapters.NavigationDrawerAdapter;
import com.TalviMex.android.examprep.challengezone.ChallengeZoneActivity;
import com.TalviMex.android.examprep.challengezone.UpcomingChallenges;
import com.TalviMex.android.examprep.classes.ChangePassword;
import com.TalviMex.android.examprep.classes.ContactUs;
import com.TalviMex.android.examprep.classes.DiscussionPanelNew;
import com.TalviMex.android.examprep.classes.Feedback;
import com.TalviMex.android.examprep.classes.ListEalerts;
import com.TalviMex.android.examprep.classes.MyFriends;
import com.TalviMex.android.examprep.classes.MyProducts;
import com.TalviMex.android.examprep.classes.NearestCentreList;
import com.TalviMex.android.examprep.classes.MyOfflineTests;
import com.TalviMex.android.examprep.classes.NotificationLatest;
import com.TalviMex.android.examprep.classes.PlansAndPricing;
import com.TalviMex.android.examprep.classes.ReferToFriend;
import com.TalviMex.android.examprep.classes.SelectMainCatSingle;
import com.TalviMex.android.examprep.classes.TestHistory;
import com.TalviMex.android.examprep.classes.WebLink;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.listener.OnNavigationDrawerItemSelected;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.runcheck.SplashScreen2;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.CountDrawable;
import com.TalviMex.android.examprep.util.SharedPrefManager;
import com.TalviMex.android.examprep.util.UrlConstants;

import org.json.JSONObject;

import okhttp3.FormBody;

/**
 * The home screen that login opens and that the other screens return to: the user's two
 * categories, an entry to each area, the notification bell and the navigation drawer.
 */
public class Dashboard extends AppCompatActivity implements OnNavigationDrawerItemSelected {

    public static DrawerLayout drawer;
    public static DBHelper dbHelper;
    private NavigationDrawerAdapter drawerAdapter;
    private CountDrawable badge;
    private String unread = "0";
    private LinearLayout areas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);
        dbHelper = CommonUtilities.getDBObject(this);
        drawer = findViewById(R.id.drawer_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.open_menu, R.string.close_menu);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        ((TextView) findViewById(R.id.drawer_name)).setText(SharedPrefManager.getPrefVal(this, "name_of_user"));
        ((TextView) findViewById(R.id.drawer_email)).setText(SharedPrefManager.getPrefVal(this, "email"));
        ListView navList = findViewById(R.id.nav_list);
        drawerAdapter = new NavigationDrawerAdapter(this);
        navList.setAdapter(drawerAdapter);
        navList.setOnItemClickListener((parent, view, position, id) -> onNavigationDrawerItemSelected(position));

        areas = findViewById(R.id.areas);
        addArea(R.string.area_notifications, () -> startActivity(new Intent(this, NotificationLatest.class)));
        addArea(R.string.area_exam_alerts, () -> startActivity(new Intent(this, ListEalerts.class).putExtra("all_cat_flag", true)));
        addArea(R.string.area_friends, () -> startActivity(new Intent(this, MyFriends.class)));
        addArea(R.string.area_centres, () -> startActivity(new Intent(this, NearestCentreList.class)));
        addArea(R.string.area_discussions, () -> startActivity(new Intent(this, DiscussionPanelNew.class)));
        addArea(R.string.area_pending_tests, () -> startActivity(new Intent(this, MyOfflineTests.class)));
        addArea(R.string.area_challenge_zone, () -> startActivity(new Intent(this, ChallengeZoneActivity.class)));
        addArea(R.string.area_test_history, () -> startActivity(new Intent(this, TestHistory.class)));
        showExtras(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        showCategory(1, R.id.cat1_name, R.id.cat1_open, R.id.cat1_change);
        showCategory(2, R.id.cat2_name, R.id.cat2_open, R.id.cat2_change);
        String main = SharedPrefManager.getPrefVal(this, "main_cat_id");
        if (main.isEmpty() || !main.equals(SharedPrefManager.getPrefVal(this, "cat1_id")) && !main.equals(SharedPrefManager.getPrefVal(this, "cat2_id"))) { // entries (discussions, centres, alerts) read the open category: none opened yet or one in neither slot: the first
            SharedPrefManager.setPrefVal(this, "main_cat_id", SharedPrefManager.getPrefVal(this, "cat1_id"));
            SharedPrefManager.setPrefVal(this, "main_cat_name", SharedPrefManager.getPrefVal(this, "cat1_name"));
        }
        FormBody.Builder params = new FormBody.Builder();
        params.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
        new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + UrlConstants.NOTIFICATION_SERVICES + UrlConstants.GET_NOTIFICATION_COUNTER, params, null, (result, type) -> showUnread(result)).execute();
    }

    /** One category slot: "Open" opens its hub, "Change" replaces it. */
    private void showCategory(int slot, int nameId, int openId, int changeId) {
        String id = SharedPrefManager.getPrefVal(this, "cat" + slot + "_id");
        String name = SharedPrefManager.getPrefVal(this, "cat" + slot + "_name");
        TextView nameView = findViewById(nameId);
        nameView.setText(id.isEmpty() ? getString(R.string.no_category) : name);
        findViewById(openId).setVisibility(id.isEmpty() ? View.GONE : View.VISIBLE);
        findViewById(openId).setOnClickListener(v -> {
            SharedPrefManager.setPrefVal(this, "main_cat_id", id);
            SharedPrefManager.setPrefVal(this, "main_cat_name", name);
            String flags = "cat" + slot;
            startActivity(new Intent(this, InternalDashboard.class).putExtra("ischallenge", false)
                    .putExtra("show_gk", SharedPrefManager.getIntPrefVal(this, flags + "_show_gk"))
                    .putExtra("show_tg", SharedPrefManager.getPrefVal(this, flags + "_show_tg").equals("0") ? 0 : 1)
                    .putExtra("show_ealert", SharedPrefManager.getIntPrefVal(this, flags + "_show_exam_notification")));
        });
        findViewById(changeId).setOnClickListener(v -> startActivity(new Intent(this, SelectMainCatSingle.class)
                .putExtra("category", "cat" + slot + "_id").putExtra("category_name", "cat" + slot + "_name")));
    }

    /** Adds an entry to an area of the app. */
    private void addArea(int label, Runnable open) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(v -> open.run());
        areas.addView(button);
    }

    /** The extras login and notifications send: refer prompt, promotion and maintenance notices. */
    private void showExtras(Intent intent) {
        if (intent.getIntExtra("maintenance", 0) == 1)
            CommonUtilities.showDialog(this, intent.getStringExtra("maintenance_title"), intent.getStringExtra("maintenance_message"));
        else if (intent.getIntExtra("promotion", 0) == 1)
            CommonUtilities.showDialog(this, getString(R.string.promotion), intent.getStringExtra("promotion_title"), v -> {
                CommonUtilities.dialog.dismiss();
                startActivity(new Intent(this, WebLink.class).putExtra("link", intent.getStringExtra("promotional_link"))
                        .putExtra("header_text", intent.getStringExtra("promotion_title")));
            }, 1, 1);
        else if (intent.getIntExtra("type", 0) == 10) startActivity(new Intent(this, UpcomingChallenges.class).putExtra("extra_data", intent.getStringExtra("extra_data")));
        else if (intent.getBooleanExtra("first_time", false))
            CommonUtilities.showDialog(this, getString(R.string.refer_title), SharedPrefManager.getPrefVal(this, "description"), v -> {
                CommonUtilities.dialog.dismiss();
                startActivity(new Intent(this, ReferToFriend.class));
            }, 1, 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dashboard, menu);
        MenuItem bell = menu.findItem(R.id.action_notifications);
        badge = new CountDrawable(this);
        badge.setCount(unread);
        bell.setIcon(new LayerDrawable(new Drawable[]{ContextCompat.getDrawable(this, R.drawable.ic_notifications), badge}));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_notifications) {
            startActivity(new Intent(this, NotificationLatest.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        drawer.closeDrawer(GravityCompat.START);
        String item = (String) drawerAdapter.getItem(position);
        switch (item) {
            case "My Products":
                startActivity(new Intent(this, MyProducts.class));
                break;
            case "Plans & Pricing":
                startActivity(new Intent(this, PlansAndPricing.class));
                break;
            case "Friends":
                startActivity(new Intent(this, MyFriends.class));
                break;
            case "Refer a Friend":
                startActivity(new Intent(this, ReferToFriend.class));
                break;
            case "Feedback":
                startActivity(new Intent(this, Feedback.class));
                break;
            case "Rate Us":
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;
            case "Contact Us":
                startActivity(new Intent(this, ContactUs.class));
                break;
            case "Settings":
                startActivity(new Intent(this, ChangePassword.class));
                break;
            case "Logout":
                logout();
                break;
            case "Run Check":
                startActivity(new Intent(this, SplashScreen2.class));
                break;
            default:
                if (item.startsWith("Dummy Environment")) {
                    SharedPrefManager.setBooleanPrefVal(this, "dummy_toggle", !SharedPrefManager.getBooleanPrefVal(this, "dummy_toggle"));
                    drawerAdapter.notifyDataSetChanged();
                }
        }
    }

    /** Tells the server, forgets the saved user and returns to the login screen. */
    private void logout() {
        FormBody.Builder params = new FormBody.Builder();
        params.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
        new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + UrlConstants.BASE_URL + UrlConstants.LOGOUT, params, null, (result, type) -> { }).execute();
        for (String key : new String[]{"user_id", "password", "user_name", "email", "mobile_verification", "cat1_id", "cat2_id", "cat1_name", "cat2_name", "main_cat_id", "main_cat_name", "beta_id", "cms_id"})
            SharedPrefManager.setPrefVal(this, key, "");
        SharedPrefManager.setIntPrefVal(this, "run_check", 0);
        dbHelper.deleteRecords("user_detail", "", null);
        startActivity(new Intent(this, LoginSignup.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    /** The unread notifications, as a badge on the bell. */
    private void showUnread(String result) {
        if (result.isEmpty())
            return;
        try {
            JSONObject object = new JSONObject(result);
            int count = object.getInt("success") == 1 ? object.getInt("count") : 0;
            unread = String.valueOf(count);
            if (badge != null)
                badge.setCount(unread);
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Dashboard", "counter " + e);
        }
    }
}
