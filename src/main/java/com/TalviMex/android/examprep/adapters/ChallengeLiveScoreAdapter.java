/*
 * Fills a ListView with live challenge scores, one row per LiveScoreData. Each row shows the name,
 * score, attempts and a round avatar, and the first row also shows a reward icon. The constructor
 * reads the current user's id from the local database once, and getView labels the matching row
 * "You". Rows reuse their views through a ViewHolder kept in the view tag, and Glide loads each
 * avatar asynchronously and turns it into a circle.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.model.LiveScoreData;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;

public class ChallengeLiveScoreAdapter extends BaseAdapter {

	Context mContext;
	ArrayList<LiveScoreData> dataList;
	String userid;
	DBHelper dbhelper;

	public ChallengeLiveScoreAdapter(Context mContext,ArrayList<LiveScoreData> dataList)
	{
		this.mContext=mContext;
		this.dataList=dataList;
		dbhelper = CommonUtilities.getDBObject(mContext);
		// Read only once here, so if the stored user id changes after construction, rows bound
		// later still compare against the old value.
		userid = dbhelper.getValue("user_detail","user_id",null);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder
	{
		TextView player_name,player_score,player_attempted;
		ImageView player_image,top_player;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		try {

			if(convertView == null){
				holder = new ViewHolder();

				convertView = LayoutInflater.from(mContext).inflate(R.layout.challenge_score_detail_item, parent, false);
				holder.player_name=(TextView)convertView.findViewById(R.id.user_name);
				holder.player_score=(TextView)convertView.findViewById(R.id.user_score);
				holder.player_attempted=(TextView)convertView.findViewById(R.id.user_attempted);
				// Fonts are applied only when a row is first inflated, and recycled rows keep
				// them.
				CommonUtilities.setTypeface(mContext,holder.player_name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
				CommonUtilities.setTypeface(mContext,holder.player_score, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
				CommonUtilities.setTypeface(mContext,holder.player_attempted, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
				holder.player_image=(ImageView)convertView.findViewById(R.id.user_image);
				holder.top_player=(ImageView)convertView.findViewById(R.id.user_reward);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}

			LiveScoreData data = dataList.get(position);
			// Only the stored id is trimmed, not data.getId(), and a match replaces the player's
			// name with "You".
			if(userid.trim().equals(data.getId()))
			{
				holder.player_name.setText("You");
			}
			else
			{
				holder.player_name.setText(data.getName());
			}

			// Only position 0 gets the reward icon, and the else branch hides it again on a
			// recycled view that was earlier bound at position 0.
			if(position == 0)
			{
				holder.top_player.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.top_player.setVisibility(View.GONE);
			}

			// The cast drops any fraction, so 7.9 would show as "Attempted: 7".
			holder.player_attempted.setText("Attempted: "+(int)data.getAttempted());
			holder.player_score.setText("Score: "+data.getScore());

			// holder is reassigned above, so the anonymous Glide target can only capture this
			// final copy.
			final ViewHolder holder2 = holder;

			// The image field is appended to the domain URL from CommonUtilities, so it holds a
			// path relative to that host.
			String imagePath = (CommonUtilities.getDomainTwoUrl(mContext) + data.getImage());

			// Load the player image and show it as a circle
			Glide.with(mContext)
					.load(imagePath)
					.asBitmap()
					.centerCrop()
					.placeholder(R.drawable.no_image_icon)
					.error(R.drawable.no_image_icon)
					.into(new BitmapImageViewTarget(holder.player_image) {
						@Override
						protected void setResource(Bitmap resource) {
							// This runs after the download finishes, possibly long after binding,
							// and the null check skips the rounding when no context is held.
							if(mContext == null)
							{
								return;
							}

							RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
							circularBitmapDrawable.setCircular(true);
							holder2.player_image.setImageDrawable(circularBitmapDrawable);
						}
					});

			return convertView;
		}catch(Exception ex)
		{
			// Any failure while binding is only printed, and the view is returned in whatever
			// state it reached.
			ex.printStackTrace();
		}

		return convertView;
	}
}
