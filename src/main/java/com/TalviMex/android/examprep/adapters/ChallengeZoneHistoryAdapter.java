/*
 * Shows a RecyclerView of past challenge results. Each row holds the test name, win or loss text
 * and icon, date, opponents, and a button styled by the play-again value. The adapter keeps its
 * own copy of the supplied list. Each holder records the button's layout text and background when
 * created, so binding can switch between the analysis style and the default. A tap on a row's rank
 * area goes to the registered ClickListener with the row position and a zone flag of 2.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.customviews.ExpandableTextView;
import com.TalviMex.android.examprep.model.HostNewChallengeHandler;
import com.TalviMex.android.examprep.util.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class ChallengeZoneHistoryAdapter extends RecyclerView.Adapter<ChallengeZoneHistoryAdapter.CZHistoryViewHolder> {

    Context context;
    LayoutInflater inflater;
    public List<HostNewChallengeHandler> handler;
    ClickListener clickListener;

    public ChallengeZoneHistoryAdapter(Context context, List<HostNewChallengeHandler> handler) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Copying means later changes to the caller's list are not seen here, and the public
        // handler field is the list the adapter actually reads.
        this.handler = new ArrayList<>(handler);
    }


    @Override
    public int getItemCount() {
        return handler.size();
    }

    @Override
    public CZHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.host_challenge_list_row, parent, false);
        return new CZHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CZHistoryViewHolder holder, int position) {
        holder.topicName.setText(handler.get(position).getTestName());

        // A rank of exactly 1 counts as a win, and every other value, including 0 or negative
        // ones, shows the loss text and thumbs-down icon.
        if (handler.get(position).getRank() == 1) {
            holder.rank_text.setText(context.getString(R.string.you_won));
            holder.rankCount.setImageResource(R.drawable.thumbs_up);

        } else {
            holder.rank_text.setText(context.getString(R.string.you_loss));
            holder.rankCount.setImageResource(R.drawable.thumbs_down);
        }

        holder.date.setText(handler.get(position).getDate());

        // Only a value of 0 changes the button text and background; other values restore the
        // layout's defaults.
        if (handler.get(position).getPlayAgain()== 0) {
            holder.play_again.setText(context.getString(R.string.analysis));
            holder.play_again.setBackgroundResource(R.drawable.green_round_btn_states);
        } else {
            holder.play_again.setText(holder.playAgainText);
            holder.play_again.setBackground(holder.playAgainBackground);
        }

        holder.rank_text.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI,
                0);
        holder.topicName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI,
                0);

        holder.same_opponents.setText(handler.get(position).getOpponent());

    }

    class CZHistoryViewHolder extends RecyclerView.ViewHolder {
        ImageView rankCount; LinearLayout rank;
        TextView play_again;
        /**
         * Captured right after inflation, before any bind changes the button, so a recycled holder
         * that showed the analysis style can be put back.
         */
        CharSequence playAgainText;
        Drawable playAgainBackground;
        CustomTextviews rank_text,topicName, date;
        ExpandableTextView same_opponents;

        public CZHistoryViewHolder(View itemView) {
            super(itemView);

            rank = (LinearLayout) itemView.findViewById(R.id.rank);

            play_again = (TextView) itemView.findViewById(R.id.play_again);
            playAgainText = play_again.getText();
            playAgainBackground = play_again.getBackground();
            rankCount = (ImageView) itemView.findViewById(R.id.rank_count);
            rank_text = (CustomTextviews) itemView.findViewById(R.id.rank_txt);
            topicName = (CustomTextviews) itemView.findViewById(R.id.topic_name);
            date = (CustomTextviews) itemView.findViewById(R.id.date);
            same_opponents = (ExpandableTextView)itemView.findViewById(R.id.same_opponents);
            // The date is made visible once per holder here, and binding never hides it.
            date.setVisibility(View.VISIBLE);

            rank.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the item
                        // is being removed, so the listener can receive -1. This adapter's only
                        // call passes a flag of 2.
                        clickListener.ItemClicked(view, getAdapterPosition(), 2);
                    }
                }
            });

        }
    }

    /**
     * Until this is called, taps on the rank area do nothing.
     */
    public void setClickListener(ChallengeZoneHistoryAdapter.ClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    public interface ClickListener
    {
        void ItemClicked(View v, int position, int zoneflag);

    }
}
