/*
 * Shows a test's comments in a RecyclerView. The dialog starts from pages the caller has already
 * fetched: the constructor receives that comment list with its current and total page numbers.
 * Scrolling down to the last row requests the next page through CallAddr. getWebResponse appends
 * the new comments to the same list, rebuilds the adapter and scrolls to the first row of the new
 * page. isLoading gates requests, and c_count is static, so getCommentCount reports the latest
 * total from any instance. The AbsListView callbacks only record positions; paging runs from the
 * RecyclerView listener.
 */
package com.TalviMex.android.examprep.customviews;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.CommentsAdapterNew;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.CommentDataSet;
import com.TalviMex.android.examprep.model.SearchResultDataSet;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.util.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentsDialogNew extends AlertDialog implements AbsListView.OnScrollListener, View.OnClickListener,
		OnWebServiceResult {
	RecyclerView rec_comment;
	boolean attempted = false, rated = false;

	TextView tv_close, tv_testName, tv_commentCount, tv_ratingView;
	static String c_count;
	/**
	 * The empty initial list is replaced by the constructor argument, so later pages are appended
	 * to the caller's list object.
	 */
	List<CommentDataSet> lvCommentData = new ArrayList<>();
	String tid;
	String userId;
	String rating;

	String testName;
	int list_pos;
	CallAddr callAddr;
	private FormBody.Builder list;
	CallAddr langCheck;
	String catId;
	Context mContext;
	int current_page;
	int total_pages;

	LinearLayoutManager mLayoutManager;
	int visibleItemCount = 0;
	int totalItemCount = 0;
	int pastVisiblesItems = 0;
	/**
	 * True while another page may be requested. Set false when a request goes out and true again
	 * after a reply parses successfully, or after a failure so the page can be requested again.
	 */
	boolean isLoading = true;

	DBHelper dbhelper;

	public CommentsDialogNew(Context context, int totalPages, int currentPage, String userId, SearchResultDataSet dataSet,
							 List<CommentDataSet> commentData, int theme) {
		super(context, theme);
		this.tid = dataSet.getTestId();
		this.userId = userId;
		this.rating = dataSet.getRating();
		this.lvCommentData = commentData;
		mContext = context;
		this.total_pages = totalPages;
		this.current_page = currentPage;

		this.testName = dataSet.getTestName();
		c_count = dataSet.getComments();
		dbhelper = CommonUtilities.getDBObject(mContext);
	}

	public void setTitle(CharSequence teName) {
		super.setTitle(teName);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.comment_dialog_new);

		tv_testName = findViewById(R.id.tv_testName);
		tv_commentCount = findViewById(R.id.tv_commentCount);
		tv_ratingView = findViewById(R.id.tv_ratingView);
		tv_close = findViewById(R.id.tv_close);
		tv_close.setOnClickListener(this);
		rec_comment = findViewById(R.id.rec_comment);
		mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
		rec_comment.setLayoutManager(mLayoutManager);

		rec_comment.setAdapter(new CommentsAdapterNew(getContext(), lvCommentData));
		rec_comment.addOnScrollListener(mScrollListener);

		tv_testName.setText(testName);
		tv_commentCount.setText(c_count);
		tv_ratingView.setText(rating);
	}

	RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {

			// Only downward scrolls (dy > 0) are checked, so scrolling up never triggers a
			// request.
			if (dy > 0) { //check for scroll down
				visibleItemCount = mLayoutManager.getChildCount();
				totalItemCount = mLayoutManager.getItemCount();
				pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
				if (isLoading) {
					// Example: 4 children on screen, first visible position 16 and 20 items gives
					// 4 + 16 = 20 >= 20, so the end is reached.
					if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
						CommonUtilities._Log(CommonUtilities.logs.e, "...", "Last Item Wow !");
						if (current_page < total_pages) {
							isLoading = false;
							// The pre-increment advances current_page before the request; the
							// reply overwrites it with the server's value, and the catch
							// decrements it on failure.
							loadComments(++current_page, tid);
						}
					}
				}
			}
		}
	};

	/**
	 * No guard of its own; isLoading in the scroll listener is the only gate against repeat calls.
	 */
	private void loadComments(int pg, String tid) {

		list = new FormBody.Builder();
		list.add("action", "comment_list");
		list.add("uId", userId);
		list.add("testId", tid);
		list.add("pg", "" + pg);


		callAddr = new CallAddr(mContext,
				CommonUtilities.getDomainOneUrl(mContext) + "/app/utils/mobapp_search.php", list,
				CommonUtilities.SERVICE_TYPE.GET_COMMENTS, this);
		callAddr.execute();

	}

	int currentFirstVisibleItem;
	int currentVisibleItemCount;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		currentFirstVisibleItem = firstVisibleItem;
		currentVisibleItemCount = visibleItemCount;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_close:
				dismiss();
				break;
		}
	}

	public static String getCommentCount() {
		return c_count;
	}

	@Override
	public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type) {
		// Only GET_COMMENTS replies are handled; other types fall through with no effect.
		switch (type) {
			case GET_COMMENTS:
				CommonUtilities.hideLoading();
				try {

					JSONObject commentsObj = new JSONObject(result);
					// This branch changes nothing, so isLoading stays false and no further pages
					// are requested.
					if (commentsObj.has("message")) {
						String msg = CommonUtilities.caseSmall(commentsObj.getString("message"));
						if (msg.contains("no comments yet")) {

						}
					} else {
						// Throws if testId is missing, so the page is skipped and may be
						// requested again on a later scroll.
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
						tv_commentCount.setText(c_count);

						JSONArray comments = commentsObj.getJSONArray("comments");
						for (int i = 0; i < comments.length(); i++) {
							JSONObject obj = comments.getJSONObject(i);
							CommentDataSet data = new CommentDataSet();
							data.setUid(obj.getString("uid"));
							data.setImage(obj.getString("image"));
							data.setUname(obj.getString("uname"));
							data.setPostedOn(obj.getString("postedon"));
							data.setCommentText(obj.getString("comment"));
							lvCommentData.add(data);
						}

						// The adapter is rebuilt over the whole list, which now holds every page
						// loaded so far.
						rec_comment.setAdapter(new CommentsAdapterNew(getContext(), lvCommentData));
						rec_comment.getAdapter().notifyDataSetChanged();
						isLoading = true;
						// With current_page 3 this scrolls to position 20, the first row of page 3
						// when each page holds 10 comments.
						rec_comment.scrollToPosition(10 * current_page - 10);
						rec_comment.getAdapter().notifyItemInserted(0);
					}
				} catch (Exception exc) {
					exc.printStackTrace();
					// Undoes the listener's increment so the same page is requested again on the
					// next scroll to the end.
					current_page--;
					isLoading = true;
					Toast.makeText(mContext, "Unable to load comments", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
}
