/*
 * Shows the waiting players of a challenge in a drawer. setUp must run before readWaitingList.
 * Each readWaitingList call builds a new adapter for the list, then opens the drawer when there
 * are players and the drawer is not locked.
 */
package com.TalviMex.android.examprep.challengezone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.CZWaitingAdapter;
import com.TalviMex.android.examprep.model.WaitingDataHandler;

import java.util.ArrayList;

/** The right-hand drawer of the challenge waiting room: the players of the challenge and their status. */
public class ChallengeDrawerFragment extends Fragment {
    private ListView list;
    private View container;
    private DrawerLayout drawerLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.challenge_drawer, parent, false);
        list = view.findViewById(R.id.waiting_list);
        return view;
    }

    /** Ties the drawer to its layout; the drawer opens from the right. */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
        // The drawer's view is looked up in the activity by its id, so setUp needs the activity's
        // layout to be in place already.
        container = getActivity().findViewById(fragmentId);
    }

    public void readWaitingList(ArrayList<WaitingDataHandler> users, String challengeId) {
        // Skipped when the fragment has no activity, since the adapter is built with one.
        if (getActivity() == null)
            return;
        list.setAdapter(new CZWaitingAdapter(getActivity(), users, challengeId));
        // An empty list or a locked drawer leaves the drawer as it is; this method never closes
        // it.
        if (!users.isEmpty() && drawerLayout.getDrawerLockMode(container) == DrawerLayout.LOCK_MODE_UNLOCKED)
            drawerLayout.openDrawer(container);
    }
}
