package com.TalviMex.android.examprep.challengezone.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

/** The right-hand drawer of a challenge test: every player's live score (filled by Challenge_Test_View.refreshSideList). */
public class ChallengeLiveScore extends Fragment {
    public ListView mDrawerListView;
    private View container;
    private DrawerLayout drawerLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        mDrawerListView = new ListView(getActivity());
        mDrawerListView.setBackgroundColor(Color.WHITE);
        return mDrawerListView;
    }

    /** Ties the drawer to its layout; it opens from the right. */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
        container = getActivity().findViewById(fragmentId);
    }

    public void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(container))
            drawerLayout.closeDrawer(container);
        else
            drawerLayout.openDrawer(container);
    }
}
