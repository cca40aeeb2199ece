package com.TalviMex.android.examprep.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/** The pages of a score card (score, question-wise), in the caller's order, paged like the analysis. */
public class CZScorecardAdapter extends GeneralAnalysisAdapter {

    public CZScorecardAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}
