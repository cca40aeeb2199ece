package com.TalviMex.android.examprep.adapters;

import androidx.fragment.app.FragmentManager;

/** Remedial categories as tabs, one RemedialFragment each. */
public class RemedialTabListAdapter extends SubCatFragmentAdapter {
    public RemedialTabListAdapter(FragmentManager fm) {
        super(fm);
    }
}
