package com.TalviMex.android.examprep.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages of GeneralAnalysis / GeneralAnalysisRemedial, in the order the host lists them: brief,
 * question-wise (TestViewFragmentNew), sectional, time and, when present, comparative analysis.
 */
public class GeneralAnalysisAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragments;

    public GeneralAnalysisAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /** The fragment the pager shows at this position: after a restore, the restored one, not the one in the list. */
    public Fragment page(ViewGroup pager, int position) {
        startUpdate(pager);
        Fragment f = (Fragment) instantiateItem(pager, position);
        finishUpdate(pager);
        return f;
    }
}
