/*
 * Shows two fragment pages, a product list and pending orders, in a pager under a toolbar, with
 * two buttons that switch pages. onCreate wires the toolbar and buttons, builds the fragment list
 * through getFragments and hands it to the adapter. A button click restyles both buttons and moves
 * the pager. Each page change records the position and reloads that page's data through
 * setupFragment, and onRestart reloads the current page again. The pager sits in a static field
 * that onDestroy clears only when it still holds this activity's view.
 */
package com.TalviMex.android.examprep.classes;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.CZScorecardAdapter;
import com.TalviMex.android.examprep.customviews.NonSwipeableViewPager;
import com.TalviMex.android.examprep.fragments.MyProductFragment;
import com.TalviMex.android.examprep.fragments.PendingOrderFragment;

import java.util.ArrayList;
import java.util.List;

public class MyProducts extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private final List<Fragment> fragments = new ArrayList<>();
    /**
     * Static, so it outlives the activity instance; onDestroy checks identity before clearing it
     * so a newer instance's pager is kept.
     */
    public static NonSwipeableViewPager analysisPager;
    Toolbar analysis_toolbar;
    LinearLayout parent;
    CZScorecardAdapter adapter;
    Button pending_orders,my_products;
    MyProductFragment myProductFragment;
    PendingOrderFragment pendingOrderFragment;
    /**
     * Last selected page index, 0 by default; onRestart reloads this page.
     */
    int pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_products);
        analysisPager = findViewById(R.id.analysisPager);
        analysis_toolbar = findViewById(R.id.analysis_toolbar);
        parent = findViewById(R.id.general_analysis_page);
        setSupportActionBar(analysis_toolbar);
        analysis_toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        final ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle("My Products");
        analysis_toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));

        pending_orders = findViewById(R.id.pending_orders);
        pending_orders.setOnClickListener(this);
        my_products = findViewById(R.id.my_products);
        my_products.setOnClickListener(this);

        // List order fixes page indexes: 0 is products and 1 is pending orders, which onClick and
        // setupFragment both rely on.
        fragments.addAll(getFragments());
        adapter = new CZScorecardAdapter(getSupportFragmentManager(), fragments);
        analysisPager.setAdapter(adapter);
        adapter.getItem(0);
        analysisPager.addOnPageChangeListener(this);
    }




    /**
     * Reuses fragments the fragment manager restored, or creates new ones, and keeps them in
     * fields, so setupFragment calls reach the instances the pager shows.
     */
    private List<Fragment> getFragments() {
        List<Fragment> fList = new ArrayList<>();
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof MyProductFragment) {
                myProductFragment = (MyProductFragment) f;
            } else if (f instanceof PendingOrderFragment) {
                pendingOrderFragment = (PendingOrderFragment) f;
            }
        }
        // On a first launch the manager holds neither fragment, so both are created here.
        if (myProductFragment == null) {
            myProductFragment = new MyProductFragment();
        }
        if (pendingOrderFragment == null) {
            pendingOrderFragment = new PendingOrderFragment();
        }
        fList.add(myProductFragment);
        fList.add(pendingOrderFragment);
        return fList;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the slide animation replaces the default one for the closing
        // activity.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.menuwithhome, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        int itemID = menuItem.getItemId();
        switch (itemID) {
            // Both home ids go back; with no break, the item is then still passed to super, whose
            // result is returned.
            case R.id.action_home:
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);


        }
        return super.onOptionsItemSelected(menuItem);

    }

    @Override
    public void onClick(View view) {
        // Matches the clicked view by id against each button.
        if (view.getId() == my_products.getId()) {
            // Resetting first leaves only the pressed button with the selected style.
            resetButtonColors();
            my_products.setBackgroundResource(R.drawable.pack_selected_btn_states);
            my_products.setTextColor(Color.WHITE);
            // Switching pages fires onPageSelected, which reloads data; e.g. on page 0, pressing
            // pending orders calls setCurrentItem(1), then onPageSelected(1), then
            // getPendingOrder().
            analysisPager.setCurrentItem(0);
        }
        else if (view.getId() == pending_orders.getId()) {
            resetButtonColors();
            pending_orders.setBackgroundResource(R.drawable.pack_selected_btn_states);
            pending_orders.setTextColor(Color.WHITE);
            analysisPager.setCurrentItem(1);
        }
    }

    /**
     * Returns both buttons to the unselected drawable and blue text before one is marked selected.
     */
    private void resetButtonColors() {
        my_products.setBackgroundResource(R.drawable.analysis_option_selected);
        pending_orders.setBackgroundResource(R.drawable.analysis_option_selected);
        my_products.setTextColor(Color.parseColor("#0086c5"));
        pending_orders.setTextColor(Color.parseColor("#0086c5"));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Kept so a later onRestart reloads the same page.
        pos = position;
        setupFragment(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the visible page's data when the activity comes back to the foreground.
        setupFragment(pos);
    }

    @Override
    protected void onDestroy() {
        // Compares references, so the static field is cleared only while it points at this
        // activity's pager.
        if (analysisPager == findViewById(R.id.analysisPager)) {
            analysisPager = null;
        }
        super.onDestroy();
    }

    // Reloads the data of the fragment shown on the given page.
    private void setupFragment(int pos) {
        // Positions other than 0 and 1 reload nothing.
        switch (pos) {
            case 0:
                myProductFragment.getMyProdutsDetail();
                break;
            case 1:
                pendingOrderFragment.getPendingOrder();
                break;
        }
    }
}
