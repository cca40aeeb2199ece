package com.TalviMex.android.examprep.adapters;

import androidx.fragment.app.FragmentManager;

/** Opponent lists of a challenge as tabs (friends, online, toppers...). */
public class ChallengePagerAdapter extends SubCatFragmentAdapter {
    public ChallengePagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
