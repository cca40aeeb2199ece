/*
 * Binds each UpcomingChallengeHandler to a RecyclerView row, filling the host, category, question
 * count and time into string resources. Each row's Accept button passes the button and the row's
 * current adapter position to the ClickListener set through SetClickListener. With no listener
 * set, taps do nothing.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.model.UpcomingChallengeHandler;

import java.util.List;

/** Challenges the user is invited to: test, host, category, size and time; "Accept" reports the row. */
public class UpcomingChallengesAdapter extends RecyclerView.Adapter<UpcomingChallengesAdapter.Holder> {
    private final Context context;
    private final List<UpcomingChallengeHandler> list;
    private ClickListener clickListener;

    public UpcomingChallengesAdapter(Context context, List<UpcomingChallengeHandler> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.upcoming_challenge_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder h, int position) {
        UpcomingChallengeHandler c = list.get(position);
        h.testName.setText(c.getTestName());
        // Each string resource takes two format arguments: host name then category name here, and
        // question count then time on the next line.
        h.host.setText(context.getString(R.string.challenged_by, c.getHostName(), c.getCatName()));
        h.info.setText(context.getString(R.string.questions_time, c.getQuestions(), c.getTime()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void SetClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * An inner class, so its click handler reads the adapter's clickListener at tap time. A
     * listener set after rows exist therefore still receives taps.
     */
    class Holder extends RecyclerView.ViewHolder {
        TextView testName, host, info;

        Holder(View v) {
            super(v);
            testName = v.findViewById(R.id.upcoming_test_name);
            host = v.findViewById(R.id.upcoming_host);
            info = v.findViewById(R.id.upcoming_info);
            v.findViewById(R.id.upcoming_accept).setOnClickListener(b -> {
                // The position is read at tap time, so it gives the row's place now rather than
                // when it was bound.
                if (clickListener != null) clickListener.ItemClicked(b, getAdapterPosition());
            });
        }
    }

    public interface ClickListener {
        void ItemClicked(View view, int position);
    }
}
