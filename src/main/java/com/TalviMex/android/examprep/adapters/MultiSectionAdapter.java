/*
 * Feeds a list widget with one row per SectionInfo, inflating the multiple_sections layout and
 * caching its child views in a ViewHolder stored as the row's tag, so recycled rows skip the
 * lookups. getView fills the name, question count, correct mark and negative mark for the section
 * at a position. When the list holds more than one section, each row's detail block starts hidden
 * and tapping the brief strip toggles it; a single section hides the brief strip instead.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.model.SectionInfo;
import com.TalviMex.android.examprep.util.CommonUtilities;

import java.util.ArrayList;

public class MultiSectionAdapter extends BaseAdapter {
	ArrayList<SectionInfo> sInfo;
	/**
	 * Scratch reference overwritten on every getView call with the section being bound; it carries
	 * nothing between rows.
	 */
	SectionInfo secInfo;
	LayoutInflater inflater;
	Context mContext;
	public MultiSectionAdapter(Context context, ArrayList<SectionInfo> info) {
		sInfo = info;
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return sInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return sInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an id follows the slot rather than the section if the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.multiple_sections, parent, false);
			holder.dropDownIcon=(ImageView)convertView.findViewById(R.id.expand_indicator);
			holder.secBrf=(RelativeLayout) convertView.findViewById(R.id.section_brief);
			holder.secDet=(RelativeLayout) convertView.findViewById(R.id.section_detail);
			holder.secName=(CustomTextviews) convertView.findViewById(R.id.section_name);
			holder.secQuesTitle=(CustomTextviews)convertView.findViewById(R.id.title_col1);
			holder.secCorrTitle=(CustomTextviews)convertView.findViewById(R.id.title_col2);
			holder.secIncorrTitle=(CustomTextviews)convertView.findViewById(R.id.title_col3);
			holder.secQues=(CustomTextviews) convertView.findViewById(R.id.col_val1);
			holder.secCorr=(CustomTextviews) convertView.findViewById(R.id.col_val2);
			holder.secIncorr=(CustomTextviews) convertView.findViewById(R.id.col_val3);
			// The column titles keep this bold face for the life of the row.
			holder.secQuesTitle.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD,0);
			holder.secCorrTitle.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD,0);
			holder.secIncorrTitle.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD,0);
			holder.secName.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK,0);
			holder.secQues.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK,0);
			holder.secCorr.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK,0);
			holder.secIncorr.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK,0);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		secInfo=sInfo.get(position);
		// Applied on every bind, so for these four value views it replaces the WEBLYSLEEK face
		// chosen at inflation.
		holder.secName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI,0);
		holder.secQues.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI,0);
		holder.secCorr.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI,0);
		holder.secIncorr.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI,0);
		holder.secName.setText(secInfo.getSectionName());
		holder.secQues.setText(secInfo.getQuesCount());
		holder.secCorr.setText(secInfo.getCorrectMark());
		// Two literal codes get a worded label: a negative mark of "8" prints "one-fourth" and "9"
		// prints "one-third", while any other string, e.g. "0.25", is shown as-is. getNegativeMark
		// must not return null, since equalsIgnoreCase is called on it.
		if (secInfo.getNegativeMark().equalsIgnoreCase("8")) {
			holder.secIncorr.setText("one-fourth");
		} else if (secInfo.getNegativeMark().equalsIgnoreCase("9")) {
			holder.secIncorr.setText("one-third");
		} else {
			holder.secIncorr.setText(secInfo.getNegativeMark());
		}
		convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.mainBack));
		// With several sections each row starts collapsed, and the listener is attached again on
		// each bind so it always targets this row's current holder.
		if (sInfo.size()>1) {
			final ViewHolder holderF = holder;
			holder.secDet.setVisibility(View.GONE);
			holder.dropDownIcon.setVisibility(View.VISIBLE);
			holder.secBrf.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// isShown is true only when the detail block and all its ancestors are
					// visible, so a visible block is collapsed with the arrow shown again;
					// otherwise it is expanded and the arrow hidden.
					if (holderF.secDet.isShown()){
						holderF.dropDownIcon.setVisibility(View.VISIBLE); ;
						CommonUtilities.collapse(holderF.secDet);
					} else {
						holderF.dropDownIcon.setVisibility(View.GONE); ;
						CommonUtilities.expand(holderF.secDet);
					}
				}
			});
		} else{
			// A lone section hides its tappable header, leaving the detail block at the visibility
			// it had when inflated.
			holder.secBrf.setVisibility(View.GONE);
		}		
		return convertView;
	}
	class ViewHolder {
		ImageView dropDownIcon;
		RelativeLayout secBrf,secDet;
		CustomTextviews secName,secQuesTitle,secCorrTitle,secIncorrTitle;
		CustomTextviews secQues,secCorr,secIncorr;
	}

}
