/*
 * Shows the comments for one test as a paged list in a dialog, fetching each page from a web
 * service. The constructor takes the test id, name, rating and starting comment count from a
 * SearchResultDataSet. onCreate binds the views, attaches the adapter, the scroll listener and a
 * loading footer, then asks for page 1. loadComments posts a form through CallAddr and sets flag,
 * which blocks further requests until getWebResponse clears it. getWebResponse parses the page,
 * appends its comments to the adapter and stores the page counters. onScroll uses those counters
 * to ask for the next page when the bottom is reached.
 */
package com.TalviMex.android.examprep.customviews;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.CommentsAdapter;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.CommentDataSet;
import com.TalviMex.android.examprep.model.SearchResultDataSet;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentsDialog extends AlertDialog implements AbsListView.OnScrollListener, View.OnClickListener,
		OnWebServiceResult {
	ListView commentList;
	CommentsAdapter adapter;
	/**
	 * flag is true while a comment_list request is outstanding: loadComments does nothing while it
	 * is set, and getWebResponse clears it for any reply type.
	 */
	boolean flag = false, attempted = false, rated = false;
	/**
	 * Both counters stay 0 until the first reply fills them, so onScroll's current_page <
	 * total_pages test requests nothing before then.
	 */
	int current_page;
	int total_pages;
	View footer_layout;
	int currentFirstVisibleItem;
	int currentVisibleItemCount;
	String tid;
	String userId;
	TextView title;
	TextView noCommentFound;
	String rating;
	CustomTextviews close;
	LinearLayout close_cmnt_box, no_comment_layout;

	TextView add_comment, comment_count, rating_view;
	/**
	 * Static, so it is shared by every instance: the constructor seeds it from the data set, each
	 * parsed page overwrites it with total_comments, and getCommentCount returns whichever value
	 * was written last.
	 */
	static String c_count;

	String testName;
	int list_pos;
	CallAddr callAddr;
	ProgressBar progress;
	private FormBody.Builder list;
	DBHelper dbhelper;
	CallAddr langCheck;
	String catId;
	Context mContext;

	public CommentsDialog(Context context, int list_pos, String userId, SearchResultDataSet dataSet, int theme) {
		super(context, theme);
		this.tid = dataSet.getTestId();
		this.userId = userId;
		this.rating = dataSet.getRating();
		this.list_pos = list_pos;
		mContext = context;
		this.testName = dataSet.getTestName();
		c_count = dataSet.getComments();
		dbhelper = CommonUtilities.getDBObject(mContext);
	}

	public void setTitle(CharSequence teName) {
		super.setTitle(teName);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.comment_dialog);
		commentList = (ListView) findViewById(R.id.commentList);
		no_comment_layout = (LinearLayout) findViewById(R.id.no_comment_layout);

		progress = (ProgressBar) findViewById(R.id.loading_comments);
		progress.setVisibility(View.GONE);

		title = (TextView) findViewById(R.id.cmnt_box_title);
		comment_count = (TextView) findViewById(R.id.total_cmnt_count);
		rating_view = (TextView) findViewById(R.id.rating_of_test);
		close_cmnt_box = (LinearLayout) findViewById(R.id.close_cmnt_box);

		noCommentFound = (TextView) findViewById(R.id.noCommentFound);

		close = (CustomTextviews) findViewById(R.id.cross_icon);
		close.setTypeface(CommonUtilities.getTypeface(mContext, CommonUtilities.TYPE_FACE.ICON_FONT));

		// Matched by the CommonUtilities.hideLoading call at the end of getWebResponse.
		CommonUtilities.showLoading(getContext(), null, false);

		footer_layout = getLayoutInflater().inflate(R.layout.loading_layout, null);

		title.setText(testName);
		comment_count.setText(c_count);
		rating_view.setText(rating);

		adapter = new CommentsAdapter(mContext);
		commentList.setAdapter(adapter);

		close_cmnt_box.setOnClickListener(this);
		commentList.setOnScrollListener(this);
		// The footer is not selectable, and ListView counts it in the totalItemCount passed to
		// onScroll, so the last-item test fires once the loading row scrolls into view.
		commentList.addFooterView(footer_layout, null, false);
		loadComments(1, tid);
	}

	private void loadComments(int pg, String tid) {
		// A call made while a request is pending is dropped, not queued; a later scroll event asks
		// again once flag is cleared.
		if (!flag) {
			list = new FormBody.Builder();
			list.add("action", "comment_list");
			list.add("uId", userId);
			list.add("testId", tid);
			// For example, pg 3 posts action=comment_list, uId, testId and pg="3".
			list.add("pg", "" + pg);
			flag = true;

			callAddr = new CallAddr(mContext,
					CommonUtilities.getDomainOneUrl(mContext) + "/app/utils/mobapp_search.php", list,
					CommonUtilities.SERVICE_TYPE.GET_COMMENTS, this);
			callAddr.execute();
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		currentFirstVisibleItem = firstVisibleItem;
		currentVisibleItemCount = visibleItemCount;
		// Example: first visible 5, 5 rows visible and 10 in total gives lastItem 10, which equals
		// the total, so the next page is requested if current_page < total_pages.
		final int lastItem = firstVisibleItem + visibleItemCount;
		if (lastItem == totalItemCount) {
			if (current_page < total_pages) {
				footer_layout.setVisibility(View.VISIBLE);
				loadComments(current_page + 1, tid);
			}
		} else {
			// Hides the footer again whenever the bottom of the list is not on screen.
			footer_layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_cmnt_box:
			dismiss();
			break;
		}
	}

	public static String getCommentCount() {
		return c_count;
	}

	private void downloadTest() {
		try {
			// quotes are doubled so the test id stays inside the SQL string literal
			String whereClause = "test_id like '" + String.valueOf(tid).replace("'", "''") + "'";
			// A count above zero means the test is already in test_list, so only the downloaded
			// dialog is shown and no request is sent.
			int counted = dbhelper.getFullCount("test_list", whereClause);
			if (counted > 0) {
				CommonUtilities.showDialog(mContext, mContext.getString(R.string.downloaded_title),
						mContext.getString(R.string.downloaded_msg));
			} else {
				dismiss();
				// Read here so the CHECK_LANG_MODE branch of getWebResponse can put it in its
				// Bundle.
				catId = SharedPrefManager.getPrefVal(mContext, "main_cat_id");
				list = new FormBody.Builder();
				list.add("action", "check_lang_mode");
				list.add("test_id", tid);
				list.add("useruser_id", userId);
				langCheck = new CallAddr(mContext, CommonUtilities.getDomainTwoUrl(mContext) + "/app/utils/mobapp_tg.php",
						list, CommonUtilities.SERVICE_TYPE.CHECK_LANG_MODE, this);
				CommonUtilities.showLoading(mContext, "Requesting Download...", langCheck, false);
				langCheck.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type) {
		// Cleared before parsing, so a reply that fails to parse still lets the next scroll ask
		// for a page.
		flag = false;
		switch (type) {
		case CHECK_LANG_MODE:
			try {
				JSONObject obj = new JSONObject(result);
				// Status 1 with hindi false builds a Bundle with test_id and cat_id; any other
				// status shows the error dialog.
				if (obj.getInt("status") == 1) {
					if (!obj.getBoolean("hindi")) {
						Bundle bundle = new Bundle();
						bundle.putString("test_id", tid);
						bundle.putString("cat_id", catId);
					}
				} else {
					CommonUtilities.showDialog(mContext, "", "Error Occured! Please try again.");
				}
			} catch (Exception exc) {
				exc.printStackTrace();
			}
			break;

		case GET_COMMENTS:
			try {
				CommonUtilities.showLoading(getContext(), null, false);
				footer_layout.setVisibility(View.GONE);
				JSONObject commentsObj = new JSONObject(result);
				// A "message" key means the reply carries no page; only a message containing "no
				// comments yet" after CommonUtilities.caseSmall shows noCommentFound.
				if (commentsObj.has("message")) {
					String msg = CommonUtilities.caseSmall(commentsObj.getString("message"));
					if (msg.contains("no comments yet")) {
						noCommentFound.setVisibility(View.VISIBLE);
					}
				} else {
					// getString throws when testId is absent, so the catch skips the whole page
					// and nothing is appended.
					commentsObj.getString("testId");

					current_page = commentsObj.getInt("current_page");
					total_pages = commentsObj.getInt("total_pages");
					c_count = commentsObj.getString("total_comments");
					if (commentsObj.has("attempted")) {
						attempted = commentsObj.getBoolean("attempted");
					}
					if (commentsObj.has("rated")) {
						rated = commentsObj.getBoolean("rated");
					}
					comment_count.setText(c_count);

					JSONArray comments = commentsObj.getJSONArray("comments");
					for (int i = 0; i < comments.length(); i++) {
						JSONObject obj = comments.getJSONObject(i);
						CommentDataSet data = new CommentDataSet();
						data.setUid(obj.getString("uid"));
						data.setImage(obj.getString("image"));
						data.setUname(obj.getString("uname"));
						data.setPostedOn(obj.getString("postedon"));
						data.setCommentText(obj.getString("comment"));
						adapter.addItem(data);
					}
				}

				commentList.setVisibility(View.VISIBLE);

				// Checked after appending, so the empty layout appears only when no page so far
				// has produced a comment.
				if (adapter.getCount() <= 0) {
					commentList.setVisibility(View.GONE);
					no_comment_layout.setVisibility(View.VISIBLE);
				}
				// attempted keeps its earlier value when a reply has no "attempted" key.
				if (attempted) {
					add_comment.setHint("Type your review here");
					add_comment.setEnabled(true);
				}
			} catch (Exception exc) {
				exc.printStackTrace();
			}
			break;
		}
		// Runs for every reply type, closing the loading indicator opened in onCreate or
		// downloadTest.
		CommonUtilities.hideLoading();
	}
}
