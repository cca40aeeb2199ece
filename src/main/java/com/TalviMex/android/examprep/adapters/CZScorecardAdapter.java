package com.TalviMex.android.examprep.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/** The pages of a score card (score, question-wise), in the caller's order. */
public class CZScorecardAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragments;

    public CZScorecardAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
