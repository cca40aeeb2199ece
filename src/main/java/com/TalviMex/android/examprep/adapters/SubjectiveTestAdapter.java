/*
 * Shows rows of SubjectiveTestListModel items, each with a take-test button, a download or
 * view-paper slot and an upload slot. The constructor resolves the user's folder from the stored
 * "user_id" preference; each bind then checks that folder for the test's question paper PDF to
 * pick between a view state and a download-credits state, and uses the phase text to pick the
 * upload slot's text. Only take-test button taps reach the ClickListener set with setListener,
 * through ViewHolder.onClick. Any exception while binding a row is caught and logged, so that row
 * is left partly filled and the rest still bind.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.model.SubjectiveTestListModel;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.io.File;
import java.util.List;

public class SubjectiveTestAdapter extends RecyclerView.Adapter<SubjectiveTestAdapter.ViewHolder> {
    Context context;
    List<SubjectiveTestListModel> models;
    ClickListener listener;
    LayoutInflater inflater;
    String downloadPath;
    String phase_text="";
    private Intent testPhasesTab;


    public SubjectiveTestAdapter(Context context, List<SubjectiveTestListModel> models) {
        this.context = context;
        this.models = models;
        inflater = LayoutInflater.from(context);
        // The base folder is worked out once here and worked out again at the end of every bind.
        downloadPath = CommonUtilities.getPath(context, SharedPrefManager.getPrefVal(context, "user_id"),"");

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.subjective_test_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        try {
            SubjectiveTestListModel model = models.get(position);
            CommonUtilities.setTypeface(context, holder.take_test_btn, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALIBRI, Typeface.NORMAL);

            //************* Download item or View Paper item ************************
            phase_text =models.get(position).getPhase_text();
            // For test id 42 the paper is looked for at downloadPath +
            // "/TestUpload/QuePapers/Ques_Paper_42.pdf"; whether that file exists chooses the
            // branch below.
            final String filePath = downloadPath + "/TestUpload/QuePapers/Ques_Paper_" + models.get(position).getTestId() + ".pdf";
            File file = new File(filePath);
            if (file.exists()) {
                Drawable img = ContextCompat.getDrawable(context, R.drawable.eye);
                holder.first_item_text.setText("View Paper");
                holder.first_item.setCompoundDrawablesWithIntrinsicBounds( img, null,null, null);
                holder.first_item.setText("");
                // getWidth is 0 before the view has been laid out, so on a first bind a 24 px icon
                // gives a left padding of (0/2 + 24)/2 = 12.
                holder.first_item.setPadding((holder.first_item.getWidth()/2+img.getIntrinsicWidth())/2,0,0,0);
                holder.first_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

            } else {
                Drawable img = ContextCompat.getDrawable(context, R.drawable.coins);
                // A credit value of "0" shows "Free" with no icon; any other value shows the coin
                // icon next to the credit text. The icon is cleared explicitly because holders are
                // reused and may still carry a drawable from another row.
                if(models.get(position).getDownload_credits().equalsIgnoreCase("0")){
                    holder.first_item.setCompoundDrawablesWithIntrinsicBounds( null, null,null, null);
                    holder.first_item.setText("Free");
                }else{
                    holder.first_item.setCompoundDrawablesWithIntrinsicBounds( img, null,null, null);
                    holder.first_item.setText(models.get(position).getDownload_credits()+"");
                }
                holder.first_item_text.setText("Download");
            }

            //************* Upload item ************************

            if(!models.get(position).getPhase_text().isEmpty() && !models.get(position).getPhase_text().equalsIgnoreCase("Downloaded")){
                // For a non-empty phase other than "Downloaded", only "Solutions Available" and
                // "Uploaded" clear the upload text; other phases change neither upload view.
                if(!models.get(position).getPhase_text().equalsIgnoreCase("Result Available") && (models.get(position).getPhase_text().equalsIgnoreCase("Solutions Available") || models.get(position).getPhase_text().equalsIgnoreCase("Uploaded"))){
                    holder.second_item.setText("");
                }
            }else{
                // Reached when the phase is empty or "Downloaded": the slot shows the upload
                // credits with an "Upload" label.
                holder.second_item.setText(models.get(position).getUpload_credits()+"");
                holder.second_item_text.setText("Upload");
            }

            // Recomputes the base folder from the current "user_id" preference, so the next bind
            // uses the latest stored value.
            downloadPath = CommonUtilities.getPath(context, SharedPrefManager.getPrefVal(context, "user_id"),"");

        }catch (Exception e){
            // Only the exception's toString is logged; views already set earlier in this bind keep
            // those values.
            CommonUtilities._Log(CommonUtilities.logs.e, "exception=", e.toString());
        }

    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    /**
     * The holder is its own click listener, but only take_test_btn is registered, so taps on other
     * views in the row are not forwarded.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Button take_test_btn;
        CustomTextviews test_name;
        TextView  first_item,second_item;
        TextView first_item_text,second_item_text;
        ImageView first_icon,second_icon;
        LinearLayout download_upload_section;

        ImageView download_icon;

        RelativeLayout row;
        ImageView download;

        TextView phase_txt,tv,first_icon_text,second_icon_text;


        public ViewHolder(View itemView) {
            super(itemView);

            take_test_btn = itemView.findViewById(R.id.action_btn2);
            row = itemView.findViewById(R.id.mRow);

            //download image initilisation
            download = (ImageView) itemView.findViewById(R.id.download);
            tv = (TextView) itemView.findViewById(R.id.text);
            first_item = itemView.findViewById(R.id.first_item);
            first_item_text = itemView.findViewById(R.id.first_item_text);
            second_item = itemView.findViewById(R.id.second_item);
            second_item_text = itemView.findViewById(R.id.second_item_text);

            take_test_btn.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Position is read at tap time, so it matches the row this recycled holder shows now.
            if (listener != null) {
                listener.ItemClicked(view, getAdapterPosition());
            }
        }
    }

    /**
     * Gets the tapped view, here always the take-test button, and the row's adapter position.
     */
    public interface ClickListener {
        void ItemClicked(View view, int position);
    }
}
