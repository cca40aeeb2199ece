package com.TalviMex.android.examprep.adapters;

import android.content.Context;

import com.TalviMex.android.examprep.model.HostNewChallengeHandler;

import java.util.List;

/** Past challenges on the host screen: the history rows (host_challenge_list_row); the rank area asks to play again (action 2). */
public class HostNewChallengeAdapter extends ChallengeZoneHistoryAdapter {

    public HostNewChallengeAdapter(Context context, List<HostNewChallengeHandler> handler) {
        super(context, handler);
    }

    public interface ClickListener extends ChallengeZoneHistoryAdapter.ClickListener {
    }
}
