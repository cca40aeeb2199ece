/*
 * Lets the user pick challenge opponents from tabbed lists in a ViewPager, one OpponentListFrag
 * per tab: online members, TCY avatars, TCY friends and, except for tests whose id contains "gen",
 * toppers. Selecting a page resets the shared page counter and asks that page's fragment to load
 * its list for the test id. Picked opponents are kept in static pairs of parallel id and name
 * lists that fragments can fill through the static add and remove methods. These lists are
 * replaced with empty ones at creation, on any custom tab click and on destroy, so selections do
 * not outlive the screen.
 */
package com.TalviMex.android.examprep.challengezone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.ChallengePagerAdapter;
import com.TalviMex.android.examprep.challengezone.fragments.OpponentListFrag;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class Choose_Opponents extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Parallel lists per category: index i of an id list belongs with index i of its name list (u
     * = online, cu = avatars, tu = toppers, f = friends), so every add or remove must touch both.
     */
    public static ArrayList<String> uId, uName, cuId, cuName, tuId,
            tuName, fId, fName;
    ViewPager opponent_pager;
    TabLayout test_tab_layout;
    View multiPlayer_tab, withComputer_tab, previousToppers_tab, tcy_friends_tab;
    TextView multiPlayer_text, withComputer_text, previousToppers_text, tcy_friends_text, header_txt;
    View multiPlayer_strip, withComputer_strip, previousToppers_strip, tcy_friends_strip, no_record,
            multiPlayer_strip_ver, withComputer_strip_ver, previousToppers_strip_ver, tcy_friends_strip_ver;
    ChallengePagerAdapter adapter;
    String testId;
    Toolbar toolbar;
    /**
     * Titles in pager order; the page index equals the array index, so "Toppers" must stay last
     * for the three-tab case to drop it.
     */
    String[] list = {"Online Members", "TCY Avatars", "TCY Friends", "Toppers"};
    public static Activity active;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewpager_tabs_layout_new);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Choose Opponents");
        toolbar.setTitleTextColor(
                ContextCompat.getColor(this, R.color.title_color));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        test_tab_layout = (TabLayout) findViewById(R.id.test_tab_layout);
        opponent_pager = (ViewPager) findViewById(R.id.friendListPager);
        no_record = findViewById(R.id.not_synced);
        no_record.setVisibility(View.GONE);
        opponent_pager.addOnPageChangeListener(this);

        opponent_pager.setVisibility(View.VISIBLE);
        // A limit of 4 keeps all pages alive, so each fragment keeps its loaded list while the
        // user swipes.
        opponent_pager.setOffscreenPageLimit(4);
        // "test_id" must be present; a null id would fail at the contains check in setUpViewPager.
        testId = getIntent().getStringExtra("test_id");

        // Starts each screen with empty selections even if an earlier instance left data in the
        // static lists.
        uId = new ArrayList<String>();
        uName = new ArrayList<String>();
        cuId = new ArrayList<String>();
        cuName = new ArrayList<String>();
        tuId = new ArrayList<String>();
        tuName = new ArrayList<String>();
        fId = new ArrayList<String>();
        fName = new ArrayList<String>();
        setUpViewPager(opponent_pager);
        test_tab_layout.setupWithViewPager(opponent_pager);
    }
    private void setUpViewPager(ViewPager viewPager) {
        adapter = new ChallengePagerAdapter(getSupportFragmentManager());

        // General tests have no "Toppers" tab
        int count = 4;
        // For example, an id such as "gen12" gives count 3, so only list[0] to list[2] become
        // pages.
        if(testId.contains("gen"))
            count = 3;
        for (int i = 0; i < count; i++) {
            adapter.addFragment(new OpponentListFrag(), list[i]);
        }
        // A single tab is shown fixed with no selection indicator.
        if(adapter.getCount()==1) {
            test_tab_layout.setTabMode(TabLayout.MODE_FIXED);
            test_tab_layout.setSelectedTabIndicatorHeight(0);
        }
        viewPager.setAdapter(adapter);
        // Page 0 is loaded here by hand because opening on the first page does not go through
        // onPageSelected.
        if(adapter.getCount()>0) {
            ((OpponentListFrag) adapter.getItem(0)).loadMore = true;
            ((OpponentListFrag) adapter.getItem(0)).getOnlineMembers(testId, 0);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_home:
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

    /**
     * Ignores a user id already present, so each online member appears at most once.
     */
    public static void addMultiplayerOpponentInList(String userName,
                                                    String userId) {
        if (!uId.contains(userId)) {
            uId.add(userId);
            uName.add(userName);
        }
    }

    /**
     * Same duplicate check as for online members, applied to friends.
     */
    public static void addFriendOpponent(String userName, String userId) {
        if (!fId.contains(userId)) {
            fId.add(userId);
            fName.add(userName);
        }
    }

    /**
     * No duplicate check here, so the same avatar can be added more than once.
     */
    public static void addComputerPlayer(String userName, String userId) {
        cuId.add(userId);
        cuName.add(userName);
    }

    public static void addTopperPlayer(String userName, String userId) {
        tuId.add(userId);
        tuName.add(userName);
    }

    /**
     * Removes the entry at each index whose id matches; since adding skips duplicates there is
     * normally one match.
     */
    public static void removeMultiplayerOpponentInList(String userName,
                                                       String userId) {
        for (int i = 0; i < uId.size(); i++) {
            if (uId.get(i).equals(userId)) {
                uId.remove(i);
                uName.remove(i);
            }
        }
        uId.trimToSize();
        uName.trimToSize();
    }

    public static void removeFriendOpponentInList(String userName,
                                                  String userId) {
        for (int i = 0; i < fId.size(); i++) {
            if (fId.get(i).equals(userId)) {
                fId.remove(i);
                fName.remove(i);
            }
        }
        fId.trimToSize();
        fName.trimToSize();
    }

    /**
     * Decrementing i rechecks the index that just shifted down, so every copy is removed: with [a,
     * a, b], removing a leaves [b].
     */
    public static void removeComputerPlayer(String userName, String userId) {
        for (int i = 0; i < cuId.size(); i++) {
            if (cuId.get(i).equals(userId)) {
                cuId.remove(i);
                cuName.remove(i);
                i--;
            }
        }
        cuId.trimToSize();
        cuName.trimToSize();
    }

    /**
     * Same as removeComputerPlayer, removing every entry with a matching id from the toppers
     * lists.
     */
    public static void removeTopperPlayer(String userName, String userId) {
        for (int i = 0; i < tuId.size(); i++) {
            if (tuId.get(i).equals(userId)) {
                tuId.remove(i);
                tuName.remove(i);
                i--;
            }
        }
        tuId.trimToSize();
        tuName.trimToSize();
    }

    /**
     * Binds four custom tab views, each with a label, a horizontal bar and a vertical bar, and
     * routes their clicks to onClick.
     */
    private void initTabs() {
        multiPlayer_tab = findViewById(R.id.friends_tab1);
        withComputer_tab = findViewById(R.id.friends_tab2);
        previousToppers_tab = findViewById(R.id.friends_tab3);
        tcy_friends_tab = findViewById(R.id.friends_tab4);

        multiPlayer_text = (TextView) multiPlayer_tab
                .findViewById(R.id.tab_text);
        withComputer_text = (TextView) withComputer_tab
                .findViewById(R.id.tab_text);
        previousToppers_text = (TextView) previousToppers_tab
                .findViewById(R.id.tab_text);
        tcy_friends_text = (TextView) tcy_friends_tab
                .findViewById(R.id.tab_text);

        multiPlayer_strip = multiPlayer_tab
                .findViewById(R.id.active_horizontal_bar);
        withComputer_strip = withComputer_tab
                .findViewById(R.id.active_horizontal_bar);
        previousToppers_strip = previousToppers_tab
                .findViewById(R.id.active_horizontal_bar);
        tcy_friends_strip = tcy_friends_tab
                .findViewById(R.id.active_horizontal_bar);

        multiPlayer_strip_ver = multiPlayer_tab
                .findViewById(R.id.active_vertical_bar);
        withComputer_strip_ver = withComputer_tab
                .findViewById(R.id.active_vertical_bar);
        previousToppers_strip_ver = previousToppers_tab
                .findViewById(R.id.active_vertical_bar);
        tcy_friends_strip_ver = tcy_friends_tab
                .findViewById(R.id.active_vertical_bar);


        CommonUtilities.setTypeface(this, multiPlayer_text,
                CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(this, withComputer_text,
                CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(this, previousToppers_text,
                CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(this, tcy_friends_text,
                CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);

        multiPlayer_text.setText("Online Members");
        withComputer_text.setText("TCY Avatars");
        previousToppers_text.setText("Toppers");
        tcy_friends_text.setText("Tcy Friends");
        // Hides the toppers tab for "gen" tests to match the three pages built in setUpViewPager.
        if(testId.contains("gen"))
            previousToppers_tab.setVisibility(View.GONE);
        multiPlayer_tab.setOnClickListener(this);
        withComputer_tab.setOnClickListener(this);
        previousToppers_tab.setOnClickListener(this);
        tcy_friends_tab.setOnClickListener(this);
        multiPlayer_tab.setBackgroundColor(ContextCompat.getColor
                (Choose_Opponents.this, R.color.blue_btn));
        opponent_pager.setCurrentItem(0);
    }

    /**
     * Strip arrays follow pager order (online, avatars, friends, toppers), so selectedTab is a
     * page index: the horizontal bar shows only on the selected tab.
     */
    public void setupTabs(int selectedTab) {
        View tab_strip_texts[] = {multiPlayer_strip, withComputer_strip,
                tcy_friends_strip, previousToppers_strip};
        View tab_strip_texts_ver[] = {multiPlayer_strip_ver, withComputer_strip_ver,
                tcy_friends_strip_ver, previousToppers_strip_ver};

        for (int i = 0; i < 4; i++) {
            if (i == selectedTab)
                tab_strip_texts[i].setVisibility(View.VISIBLE);
            else
                tab_strip_texts[i].setVisibility(View.GONE);
            // The vertical bar is hidden only on the last tab, the toppers tab.
            if (i == 3)
                tab_strip_texts_ver[i].setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Tab views are laid out in a different order from the pages: tab3 (toppers) opens page 3
        // and tab4 (friends) opens page 2.
        switch (v.getId()) {
            case R.id.friends_tab1:
                opponent_pager.setCurrentItem(0);
                break;
            case R.id.friends_tab2:
                opponent_pager.setCurrentItem(1);
                break;
            case R.id.friends_tab3:
                opponent_pager.setCurrentItem(3);
                break;
            case R.id.friends_tab4:
                opponent_pager.setCurrentItem(2);
                break;
            default:
                break;
        }
        // A tab click discards all current selections and redraws the pager.
        refreshArrayLists();
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static lists so later screens start with no leftover opponents.
        refreshArrayLists();
    }

    /**
     * Assigns new empty lists instead of clearing the old ones, so any code still holding an old
     * list reference keeps its old contents.
     */
    public static void refreshArrayLists() {
        uId = new ArrayList<String>();
        uName = new ArrayList<String>();
        cuId = new ArrayList<String>();
        cuName = new ArrayList<String>();
        tuId = new ArrayList<String>();
        tuName = new ArrayList<String>();
        fId = new ArrayList<String>();
        fName = new ArrayList<String>();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        CommonUtilities._Log(CommonUtilities.logs.e, "pos", "pos= " + position);
        // Every branch resets the shared OpponentListFrag.current_page to 0 before loading, so
        // each tab starts from its first page of results; only the online list also sets loadMore.
        if(position==0) {
            OpponentListFrag.current_page=0;
            ((OpponentListFrag)adapter.getItem(position)).loadMore = true;
            ((OpponentListFrag)adapter.getItem(position)).getOnlineMembers(testId, position);
        }
        else if(position==1) {
            OpponentListFrag.current_page=0;
            ((OpponentListFrag)adapter.getItem(position)).getTCYAVtaars(testId, position);
        }
        else if(position==2) {
            OpponentListFrag.current_page=0;
            ((OpponentListFrag)adapter.getItem(position)).getTCYFriends(testId, position);
        }
        else if(position==3) {
            OpponentListFrag.current_page=0;
            ((OpponentListFrag)adapter.getItem(position)).getTCYToppers(testId, position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
