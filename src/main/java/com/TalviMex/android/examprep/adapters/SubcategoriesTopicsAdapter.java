/*
 * Shows a list of ProductListHandler items as cards with a topic name, a colored level strip and
 * counts of tests, videos and PDFs. onCreateViewHolder inflates each card, MyViewHolder looks up
 * its views and passes card taps to the registered ClickListener, and onBindViewHolder fills the
 * card for a given position. During each bind the count labels are first built in the shared
 * fields tcount, vcount and pcount, then bolded and set on the views. Taps made before
 * SetClickListener is called are ignored.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.model.ProductListHandler;
import com.TalviMex.android.examprep.util.CommonUtilities;

import java.util.List;

public class SubcategoriesTopicsAdapter extends RecyclerView.Adapter<SubcategoriesTopicsAdapter.MyViewHolder> {
    Context context;
    List<ProductListHandler> mModels;
    ClickListener clickListener;
    /**
     * Scratch fields rewritten on every bind, so after binding they hold only the last bound row's
     * labels and carry nothing from one row to the next.
     */
    private String tcount;
    private  String vcount;
    private  String pcount;


    /**
     * Stores the caller's list reference itself, so later edits to that list change what is shown
     * once the adapter is notified.
     */
    public SubcategoriesTopicsAdapter(Context context, List<ProductListHandler> models) {
        this.context = context;
        this.mModels = models;


    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // attachToRoot is false because RecyclerView attaches the returned view itself.
    View mView = LayoutInflater.from(context).inflate(R.layout.exam_lvl_id_row2,parent,false);
    return new SubcategoriesTopicsAdapter.MyViewHolder(mView);
    }


     class MyViewHolder extends RecyclerView.ViewHolder{

        LinearLayout linear_pdf,linear_video,linear_test;
        CustomTextviews topicName, testCounts, videos_count, pdf_count,txt_level;
        CardView row;
        ImageView pdf_icon,video_icon,test_icon;

        public MyViewHolder(View itemView) {
            super(itemView);

            linear_test = itemView.findViewById(R.id.linear_test);
            linear_pdf = itemView.findViewById(R.id.linear_pdf);
            linear_video = itemView.findViewById(R.id.linear_video);
             pdf_icon = itemView.findViewById(R.id.pdf_icon);
            test_icon= itemView.findViewById(R.id.test_icon);
             video_icon= itemView.findViewById(R.id.video_icon);

            topicName = itemView.findViewById(R.id.exam_levels_name);
            testCounts = itemView.findViewById(R.id.test_count);
            videos_count = itemView.findViewById(R.id.videos_count);
            pdf_count = itemView.findViewById(R.id.pdf_count);
            txt_level = itemView.findViewById(R.id.text_color_left);

            row = itemView.findViewById(R.id.mRow);
            // The listener is set once per holder and reads getAdapterPosition at tap time, so a
            // recycled holder reports the row it currently shows, not the one it was created for.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickListener != null){
                        clickListener.ItemClicked(v,getAdapterPosition());
                    }
                }
            });

        }
    }
    @Override
    public void onBindViewHolder(@NonNull SubcategoriesTopicsAdapter.MyViewHolder holder, final int position) {

        holder.topicName.setText(mModels.get(position).getProductName());
        // Strip colors cycle every six rows: position 7 gives 7 % 6 = 1 and uses l2, the same as
        // position 1.
        switch (position % 6) {
            case 0:
                holder.txt_level.setBackgroundColor(ContextCompat.getColor(context, R.color.l1));
                break;

            case 1:
                holder.txt_level.setBackgroundColor(ContextCompat.getColor(context, R.color.l2));
                break;
            case 2:
                holder.txt_level.setBackgroundColor(ContextCompat.getColor(context, R.color.l3));
                break;
            case 3:
                holder.txt_level.setBackgroundColor(ContextCompat.getColor(context, R.color.l4));
                break;
            case 4:
                holder.txt_level.setBackgroundColor(ContextCompat.getColor(context, R.color.l5));
                break;
            case 5:
                holder.txt_level.setBackgroundColor(ContextCompat.getColor(context, R.color.l6));
                break;
        }


        // Counts are kept as strings because their length later sets how many leading characters
        // of each label are bolded.
        String testcounts = mModels.get(position).getTotalTests() + "";
        String videocounts = mModels.get(position).getVideo_count() + "";
        String pdfcounts = mModels.get(position).getPdf_count() + "";

        // More than one gives a plural label and exactly one a singular label; zero or less hides
        // the whole test block, but tcount is still filled so the span code below has text to work
        // on.
        if (Integer.parseInt(testcounts) > 1) {

            holder.linear_test.setVisibility(View.VISIBLE);
            tcount = testcounts + " Tests";
            holder.testCounts.setVisibility(View.VISIBLE);
            holder.test_icon.setVisibility(View.VISIBLE);

        } else if (Integer.parseInt(testcounts) == 1) {
            holder.linear_test.setVisibility(View.VISIBLE);
            tcount = testcounts + " Test";
            holder.testCounts.setVisibility(View.VISIBLE);
            holder.test_icon.setVisibility(View.VISIBLE);
        } else {
            holder.linear_test.setVisibility(View.GONE);
            tcount = testcounts + " Test";
            holder.testCounts.setVisibility(View.GONE);
            holder.test_icon.setVisibility(View.GONE);
        }


        // Same three-way rule as tests; a count of 2 gives "2 Videos" and 1 gives "1 Video".
        if (Integer.parseInt(videocounts) > 1) {
            holder.linear_video.setVisibility(View.VISIBLE);
            vcount = videocounts + " Videos";
            holder.videos_count.setVisibility(View.VISIBLE);
            holder.video_icon.setVisibility(View.VISIBLE);

            // Logs the raw count, the built label and the view's visibility through the project
            // logger.
            CommonUtilities._Log(CommonUtilities.logs.e,"Videos ", "videocounts " + videocounts+ " vcount " + vcount+ " show " +holder.videos_count.getVisibility());

        } else if (Integer.parseInt(videocounts) == 1) {
            holder.linear_video.setVisibility(View.VISIBLE);
            vcount = videocounts + " Video";
            holder.videos_count.setVisibility(View.VISIBLE);
            holder.video_icon.setVisibility(View.VISIBLE);
        } else {
            holder.linear_video.setVisibility(View.GONE);
            vcount =videocounts + " Video";
            holder.videos_count.setVisibility(View.GONE);
            holder.video_icon.setVisibility(View.GONE);
        }


        // Unlike tests and videos, the PDF label reads " PDF" for both one and many.
        if (Integer.parseInt(pdfcounts) > 1) {
            holder.linear_pdf.setVisibility(View.VISIBLE);
            pcount = pdfcounts + " PDF";
            holder.pdf_count.setVisibility(View.VISIBLE);
            holder.pdf_icon.setVisibility(View.VISIBLE);

        } else if (Integer.parseInt(pdfcounts) == 1) {
            holder.linear_pdf.setVisibility(View.VISIBLE);
            pcount = pdfcounts + " PDF";
            holder.pdf_count.setVisibility(View.VISIBLE);
            holder.pdf_icon.setVisibility(View.VISIBLE);
        } else {
            holder.linear_pdf.setVisibility(View.GONE);
            pcount = pdfcounts + " PDF";
            holder.pdf_count.setVisibility(View.GONE);
            holder.pdf_icon.setVisibility(View.GONE);
        }

       //  bold the number at start
        Spannable wordtoSpan1 = new SpannableString(vcount);
        // The span runs from 0 to the length of the number string, and every label starts with
        // that string, so only the digits are bolded: "12 Videos" bolds characters 0 to 2.
        wordtoSpan1.setSpan(new StyleSpan(Typeface.BOLD), 0, videocounts.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spannable wordtoSpan = new SpannableString(tcount);
        wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, testcounts.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spannable wordtoSpan2 = new SpannableString(pcount);
        wordtoSpan2.setSpan(new StyleSpan(Typeface.BOLD), 0, pdfcounts.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        holder.testCounts.setText(wordtoSpan);
        holder.videos_count.setText(wordtoSpan1);
        holder.pdf_count.setText(wordtoSpan2);


        // Title and count views get the Calibri face with BOLD and NORMAL styles; the StyleSpan on
        // the digits is a separate setting from this view style.
        holder.topicName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        holder.testCounts.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        holder.videos_count.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        holder.pdf_count.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities._Log(CommonUtilities.logs.e, "Sub cat ", "holder.videos_count.getTextColors() "+holder.videos_count.getCurrentTextColor());

    }

    @Override
    public int getItemCount() {
        // Row count follows the stored list's size directly.
        return mModels.size();
    }

    /**
     * Replaces any earlier listener; passing null stops tap delivery because the holder checks for
     * null.
     */
    public void SetClickListener(ClickListener listener){
        this.clickListener = listener;
    }

    /**
     * Callback gets the tapped card view and its adapter position at tap time.
     */
    public interface ClickListener{
        void ItemClicked(View v, int position);
    }
}
