/*
 * Fills a challenge score card list, one row per player, showing name, score, correct count, wrong
 * count and a rank label. getView reuses recycled rows through a ViewHolder stored in the view's
 * tag. The wrong count is the attempt count minus the correct count. The rank text decides the
 * label, its colour and its style, plus a thumbs icon for a win or a loss, and the label is
 * personalised when the row belongs to the signed-in user.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.model.CZ_Score_data;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.util.ArrayList;

public class CZScoreCardFragmentAdapter extends BaseAdapter implements View.OnLayoutChangeListener {

    Context mContext;
    ArrayList<CZ_Score_data> sList;
    LayoutInflater inflater;
    /**
     * These are scratch fields that each getView call overwrites, so they only hold the row
     * currently being bound.
     */
    String rank,correct;
    public CZScoreCardFragmentAdapter(Context mContext, ArrayList<CZ_Score_data> sList) {
        this.mContext=mContext;
        this.sList=sList;
        // The inflater is created once here and reused for every new row.
        inflater = LayoutInflater.from(mContext);
        CommonUtilities._Log(CommonUtilities.logs.e,"CZScoreCardFragmentAdapter ","here ");
    }

    @Override
    public int getCount() {
        return sList.size();
    }

    @Override
    public Object getItem(int position) {
        return sList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    class ViewHolder{
        TextView uName,correct,score,rank,wrong_count;
        public ViewHolder(View itemView) {
            wrong_count = itemView.findViewById(R.id.wrong_count);
            uName=itemView.findViewById(R.id.scard_uname);
            correct=itemView.findViewById(R.id.scard_correct);
            score=itemView.findViewById(R.id.scard_score);
            rank=itemView.findViewById(R.id.scard_rank);
        }
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        ViewHolder holder=null;
        // Only a new row is inflated and given a ViewHolder. A recycled row gets its holder back
        // from the tag, so the field lookups run once per row view.
        if(view==null){
            view=inflater.inflate(R.layout.challenge_score_card_row,parent,false);
            holder=new ViewHolder(view);
            view.setTag(holder);
        }else{
            holder=(ViewHolder) view.getTag();
        }
        holder.uName.setText(sList.get(position).getUserName());
        holder.score.setText(sList.get(position).getScore());

        try {
            // With attempt "10" and correct "7" the row shows 3. Any text that does not parse,
            // such as "wait", throws, and the catch shows "wait" instead.
            int wrong_count = Integer.parseInt(sList.get(position).getAttempt()) - Integer.parseInt(sList.get(position).getCorrect());
            holder.wrong_count.setText(wrong_count+"");
        }catch(Exception e){
            holder.wrong_count.setText("wait");
        }
        // When correct is "User Left" (any case), parsing has already failed and written "wait",
        // so this replaces it with "User Left".
        if(sList.get(position).getCorrect().equalsIgnoreCase("User Left")){
            holder.wrong_count.setText("User Left");
        }

        correct=sList.get(position).getCorrect();
        rank=sList.get(position).getRank();

        // Only the exact lowercase "wait" is shown as "waiting..."; any other text is shown as it
        // stands.
        holder.correct.setText(correct.equals("wait")?"waiting...":correct);

        CommonUtilities._Log(CommonUtilities.logs.e,"rank","rank= "+rank+" position "+position);
        // A recycled row may still carry a winner's or loser's colour, bold style or icon, so the
        // "wait" case resets all three.
        if(rank.equalsIgnoreCase("wait")){
            holder.rank.setText("wait");
            holder.rank.setTextColor(Color.parseColor("#222222"));
            holder.rank.setTypeface(Typeface.DEFAULT);
            holder.rank.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }else if(rank.equalsIgnoreCase("winner")){
            holder.rank.setTextColor(Color.parseColor("#039fda"));
            holder.rank.setTypeface(Typeface.DEFAULT_BOLD);
            // The row's user id is compared, ignoring case, with the stored "user_id" preference
            // to choose between the personal string and the plain "WON".
            if(sList.get(position).getUserid().equalsIgnoreCase(SharedPrefManager.getPrefVal(mContext,"user_id"))){
                holder.rank.setText(mContext.getString(R.string.you_won));
            }else {
                holder.rank.setText("WON");
            }
            final ViewHolder finalHolder = holder;
            // The icon is attached on the next global layout pass, and the listener removes itself
            // so it runs only once. setBounds fixes the icon at 24 by 24 pixels, and the icon is
            // placed above the text.
            holder.rank.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Drawable img = ContextCompat.getDrawable(mContext, R.drawable.thumbs_up);
                    img.setBounds( 0, 0, 24, 24 );
                    finalHolder.rank.setCompoundDrawables( null, img, null, null );
                    finalHolder.rank.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }else {
            holder.rank.setTextColor(Color.parseColor("#039fda"));
            holder.rank.setTypeface(Typeface.DEFAULT_BOLD);
            if(sList.get(position).getUserid().equalsIgnoreCase(SharedPrefManager.getPrefVal(mContext,"user_id"))){
                holder.rank.setText(mContext.getString(R.string.you_loss));
            }else {
                holder.rank.setText("LOST");
            }
            final ViewHolder finalHolder1 = holder;
            holder.rank.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Drawable img = ContextCompat.getDrawable(mContext, R.drawable.thumbs_down);
                    img.setBounds( 0, 0, 24, 24 );
                    finalHolder1.rank.setCompoundDrawables( null, img, null, null );
                    finalHolder1.rank.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        return view;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

    }
}
