/*
 * Lists the players who were sent a challenge in its waiting screen, with one row per player
 * showing a round avatar, a name, a status and an optional reject button. The user id is read once
 * in the constructor; a row whose player id matches it is shown as "You" with its status hidden.
 * The numeric player status picks both the status text and the row's background. Reject opens a
 * confirmation dialog, and on confirmation a "rejectUser" form is posted for this challenge id.
 * The server result goes to the context, which must implement OnWebServiceResult.
 */
package com.TalviMex.android.examprep.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.WaitingDataHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;

import okhttp3.FormBody;

public class CZWaitingAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<WaitingDataHandler> dList;
    String userid,chlngId;
    LayoutInflater inflater;
    /**
     * A single holder field is reassigned at the start of each getView, so it only refers to the
     * row currently being bound.
     */
    ViewHolder holder;
    DBHelper dbHelper;
    CallAddr webCall;
    OnWebServiceResult serviceResult;

    public CZWaitingAdapter(Context mContext, ArrayList<WaitingDataHandler> dList,String chlngId) {
        this.mContext=mContext;
        this.dList=dList;
        this.chlngId=chlngId;
        // The cast makes the context's type a precondition: a context that does not implement
        // OnWebServiceResult fails here with a ClassCastException.
        serviceResult=(OnWebServiceResult)mContext;
        // Looked up once from the user_detail store. The row comparison later calls trim on it, so
        // it must be non-null by the time rows are bound.
        userid= CommonUtilities.getDBObject(mContext).getValue("user_detail", "user_id", null);
        CommonUtilities._Log(CommonUtilities.logs.e,"userid ",userid);

        CommonUtilities._Log(CommonUtilities.logs.e,"userid ",userid +"");
    }

    class ViewHolder{
        ImageView chlngr_image;
        TextView name,status,reject;
        RelativeLayout cz_waiting_item;
        View dull_red_color;
    }
    @Override
    public int getCount() {
        return dList.size();
    }

    @Override
    public Object getItem(int position) {
        return dList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
       if(view==null){
           holder=new ViewHolder();
           // The inflater comes from the context's system service each time a new row is created.
           // Recycled rows skip this.
           inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           view=inflater.inflate(R.layout.cz_waiting_item,parent,false);
           holder.chlngr_image= view.findViewById(R.id.chlngr_image);
           holder.cz_waiting_item= view.findViewById(R.id.cz_waiting_item);
           holder.dull_red_color= view.findViewById(R.id.dull_red_color);
           holder.name= view.findViewById(R.id.chlngr_name);
           holder.status= view.findViewById(R.id.chlngr_status);
           holder.reject= view.findViewById(R.id.rejectChlngr);
           view.setTag(holder);
       }else{
           holder=(ViewHolder)view.getTag();
       }
       String name=dList.get(position).getAccepterName();
       String accepterId=dList.get(position).getAccepterId();

       CommonUtilities.setTypeface(mContext,holder.name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,0);
       CommonUtilities.setTypeface(mContext,holder.reject, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,0);
       CommonUtilities.setTypeface(mContext,holder.status, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,0);

       // Both ids are trimmed and compared ignoring case, so " 42" and "42" count as the same
       // player.
       if(accepterId.trim().equalsIgnoreCase(userid.trim())){
           holder.name.setText("You");
           holder.status.setVisibility(View.GONE);
       }else{
           holder.name.setText(name);
           holder.status.setVisibility(View.VISIBLE);
       }

       // Status 0 means Rejected and 2 means Joined. Any other value shows Waiting with a
       // transparent background, which also clears a colour left on a recycled row.
       if(dList.get(position).getAccepterStatus()==0){
           holder.status.setText("Rejected");
           holder.cz_waiting_item.setBackgroundColor(Color.rgb(250,236,236));
       }else if(dList.get(position).getAccepterStatus()==2){
           holder.status.setText("Joined");
           holder.cz_waiting_item.setBackgroundColor(Color.rgb(235,241,231));
       }else{
           holder.status.setText("Waiting");
           holder.cz_waiting_item.setBackgroundColor(Color.TRANSPARENT);
       }

        // The avatar URL is the domain-two base URL joined directly to the player's image path,
        // with no separator added.
        Glide.with(mContext)
                .load(CommonUtilities.getDomainTwoUrl(mContext)+dList.get(position).getAccepterImage())
                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.no_image_icon)
                .error(R.drawable.no_image_icon)
                .into(new BitmapImageViewTarget(holder.chlngr_image) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        if(mContext==null){
                            return;
                        }
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        // Here getView() is the target's ImageView, not the adapter's getView.
                        getView().setImageDrawable(circularBitmapDrawable);

                    }
                });

        holder.reject.setFocusable(true);
        // A new listener is attached on every bind so it captures this row's current position, not
        // the position of whatever the recycled view showed before.
        holder.reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
                LayoutInflater inflater = LayoutInflater.from(mContext);
                View dialogView = inflater.inflate(R.layout.dialog_view, null);
                View view=dialogView.findViewById(R.id.dialog_view_title);
                CustomTextviews title=view.findViewById(R.id.dialog_title_text);
                CustomTextviews icon_cross=view.findViewById(R.id.cross_icon);
                title.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK,0);
                icon_cross.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT,0);
                TextView message = dialogView.findViewById(R.id.dialog_message);

                TextView pos_bt = dialogView.findViewById(R.id.dialog_pos_btn);
                TextView neg_bt = dialogView.findViewById(R.id.dialog_neg_btn);

                title.setText("Reject User");
                message.setText("Do you really want to reject "+dList.get(position).getAccepterName()+".");
                // The buttons are labelled against their ids: pos_bt reads "No" and only
                // dismisses, while neg_bt reads "Yes" and performs the reject.
                pos_bt.setText("No");
                neg_bt.setText("Yes");
                builder.setView(dialogView);
                final AlertDialog dialog = builder.create();

                pos_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                neg_bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // The player id is read from the list when "Yes" is tapped, using the
                        // position captured at bind time.
                        String userId=dList.get(position).getAccepterId();
                        FormBody.Builder fBuilder=new FormBody.Builder();
                        fBuilder.add("action","rejectUser");
                        fBuilder.add("chlng_id",chlngId);
                        fBuilder.add("userid",userId);
                        // The form holds action, challenge id and the rejected player's id, and is
                        // sent with the REJECT_PLAYER service type so the context can tell this
                        // result apart from others. The list itself is not changed here.
                        webCall=new CallAddr(mContext,CommonUtilities.getDomainTwoUrl(mContext)+"/challenge-zone/test_zone/updateChallenge.php",fBuilder, CommonUtilities.SERVICE_TYPE.REJECT_PLAYER,serviceResult);
                        webCall.execute();
                    }
                });
                icon_cross.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Visibility is set on every bind, in both directions, so a recycled row never keeps the
        // previous row's reject button state.
        if(!dList.get(position).getRejectShow()){
            holder.reject.setVisibility(View.GONE);
        }else{
            holder.reject.setVisibility(View.VISIBLE);
        }

        return view;
    }
}
