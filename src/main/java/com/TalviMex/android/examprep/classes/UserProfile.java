/*
 * Shows another user's profile and lets the current user send a friend request or accept one.
 * onCreate reads the intent extras, binds the views, shows the passed-in picture as a round avatar
 * and requests the profile from the server. getWebResponse then fills in the name, city,
 * categories, friend button and recent-activity list from the JSON reply. The add_friend button's
 * label also holds the friendship state: onClick branches on it, and each response updates it.
 * While a request runs, the app bar and scroll view are hidden behind a loading indicator, and the
 * response handling restores them.
 */
package com.TalviMex.android.examprep.classes;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.widget.NestedScrollView;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.RecentActivityAdapter;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.fcm.FcmMessageHandler;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.RecentActivityHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnWebServiceResult so it can be passed as the listener to each CallAddr request, and
 * View.OnClickListener for the add-friend, retry and no-network views.
 */
public class UserProfile extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener
{
	Button add_friend;
	CollapsingToolbarLayout collapsingToolbar;
	RelativeLayout container;
	AppBarLayout appbar;
	NestedScrollView scroll;
	CoordinatorLayout profile_page;
	View noNetwork;
	ImageView no_network;
	TextView try_again;
	TextView title;
	TextView message;
	ImageView image;
	/**
	 * Form body of the latest request, rebuilt before every call. When a JSON reply fails to
	 * parse, it is passed to sendErrorReport, so it should describe the request whose response is
	 * being handled.
	 */
	private FormBody.Builder param;
	Toolbar header;
	CustomTextviews city_icon;
	TextView city_name;
	ImageView profile_dp, profile_dp_toolbar;
	TextView profile_name;
	TextView cat1, cat2;
	TextView recent;
	ListView recent_activities;
	TextView no_recent_activity;
	String name;
	/**
	 * Backs the RecentActivityAdapter built in getWebResponse; each successful profile response
	 * appends its rows here.
	 */
	ArrayList<RecentActivityHandler> activities = new ArrayList<>();
	/**
	 * Taken from the profile response and sent as friendid by both the accept and invite requests.
	 * The button only shows labels that lead to those requests after a response has set this id.
	 */
	String friend_id;
	LinearLayout toolbarPicLayer, cat_layer;
	
	/**
	 * Stays true only when reading the extras throws, for example when there are none. When the
	 * extras exist but lack app_in_bg, getBoolean returns false.
	 */
	boolean isAppinBg = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle iBundle;
		try
		{
			iBundle = getIntent().getExtras();
			iBundle.getString("extra_data");
		}
		catch (Exception e)
		{
		}
		
		setContentView(R.layout.user_profile);
		header = findViewById(R.id.profile_header);
		// The toolbar must be installed as the action bar before getSupportActionBar() is used
		// below.
		setSupportActionBar(header);
		
		collapsingToolbar = findViewById(R.id.collapse_toolbar);
		container = findViewById(R.id.container_profile);
		appbar = findViewById(R.id.appbar_profile);
		scroll = findViewById(R.id.scroll);
		profile_page = findViewById(R.id.profile_page);
		no_network = findViewById(R.id.no_network);
		no_network.setOnClickListener(this);
		noNetwork = findViewById(R.id.network_layer);
		image = noNetwork.findViewById(R.id.image);
		try_again = noNetwork.findViewById(R.id.try_again);
		CommonUtilities.setTypeface(this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
		title = noNetwork.findViewById(R.id.title);
		message = noNetwork.findViewById(R.id.message);
		
		try_again.setOnClickListener(this);
		try
		{
			// Missing extras throw here and are caught, which leaves isAppinBg at true and skips
			// clearing notifications.
			isAppinBg = getIntent().getExtras().getBoolean("app_in_bg");
			// Opening from a notification clears the shown notifications; the same extra later
			// decides whether back returns to Dashboard.
			if (getIntent().getExtras().getInt("came_from_notifications") == 1)
				FcmMessageHandler.clearNotifications();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		toolbarPicLayer = findViewById(R.id.toolbar_pic_layer);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");
		recent = findViewById(R.id.recent);
		add_friend = findViewById(R.id.add_friend);
		add_friend.setOnClickListener(this);
		city_name = findViewById(R.id.city_name);
		city_icon = findViewById(R.id.city_icon);
		city_icon.setTypeface(CommonUtilities.getTypeface(this, CommonUtilities.TYPE_FACE.EXAMPREP));
		profile_name = findViewById(R.id.profile_name);
		cat1 = findViewById(R.id.cat1);
		cat2 = findViewById(R.id.cat2);
		profile_dp = findViewById(R.id.profile_dp);
		profile_dp_toolbar = findViewById(R.id.profile_dp_toolbar);
		no_recent_activity = findViewById(R.id.no_recent_activity);
		recent_activities = findViewById(R.id.recent_activities);
		
		// Lets the ListView scroll inside the NestedScrollView: the parent is barred from
		// intercepting between finger down and finger up, and the event still reaches the list
		// itself.
		recent_activities.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int action = event.getAction();
				switch (action)
				{
					case MotionEvent.ACTION_DOWN:
						// Disallow ScrollView to intercept touch events.
						v.getParent().requestDisallowInterceptTouchEvent(true);
						break;
					case MotionEvent.ACTION_UP:
						// Allow ScrollView to intercept touch events.
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
				}
				
				// Handle ListView touch events.
				v.onTouchEvent(event);
				// Returning true marks the event as consumed, because the list has already handled
				// it above.
				return true;
			}
		});
		cat_layer = findViewById(R.id.cat_layer);
		// Hidden until a profile loads; getUserProfile and the PROFILE response make it visible
		// again.
		cat_layer.setVisibility(View.GONE);
		
		// Shows the picture passed by the caller right away, before the server replies, with the
		// placeholder used while loading and on error.
		Glide.with(this).load(getIntent().getExtras().getString("pro_pic")).asBitmap().centerCrop().placeholder(R.drawable.no_image_icon).error(R.drawable.no_image_icon).into(new BitmapImageViewTarget(profile_dp)
		{
			@Override
			protected void setResource(Bitmap resource)
			{
				// The load can complete after the activity has started finishing; returning early
				// avoids touching its resources and views.
				if (isFinishing())
					return;
				// Wraps the bitmap in a circular drawable so the picture shows as a round avatar.
				RoundedBitmapDrawable circularBitmapDrawable =
						RoundedBitmapDrawableFactory.create(getResources(), resource);
				circularBitmapDrawable.setCircular(true);
				profile_dp.setImageDrawable(circularBitmapDrawable);
			}
		});
		// Called only after every view is bound, because it toggles their visibility.
		getUserProfile();
		
		// Classifies the app bar as expanded (offset 0), collapsed (offset magnitude at least the
		// total scroll range) or in between. For example, with a scroll range of 300, offsets 0,
		// -150 and -300 give EXPANDED, IDLE and COLLAPSED.
		appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener()
		{
			// Starts null, so the first expanded or collapsed callback applies its changes.
			private UserProfile.State state;
			
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int i)
			{
				if (i == 0)
				{
					if (state != UserProfile.State.EXPANDED)
					{
						collapsingToolbar.setTitleEnabled(false);
						profile_dp_toolbar.setVisibility(View.GONE);
						container.setVisibility(View.VISIBLE);
					}
					state = UserProfile.State.EXPANDED;
				}
				else if (Math.abs(i) >= appBarLayout.getTotalScrollRange())
				{
					if (state != UserProfile.State.COLLAPSED)
					{
						// Uses the name from the last profile response and hides the header
						// container, so only the small avatar and title remain.
						collapsingToolbar.setTitle("  " + name);
						collapsingToolbar.setTitleEnabled(true);
						profile_dp_toolbar.setVisibility(View.VISIBLE);
						collapsingToolbar.setContentScrim(ContextCompat.getDrawable(UserProfile.this, R.drawable.actionbar_bg));
						container.setVisibility(View.GONE);
					}
					state = UserProfile.State.COLLAPSED;
				}
				else
				{
					// Acts only when the previous state was already IDLE. Entering the in-between
					// range from EXPANDED or COLLAPSED changes nothing until the next in-between
					// callback.
					if (state == UserProfile.State.IDLE)
					{
						collapsingToolbar.setTitleEnabled(false);
						profile_dp_toolbar.setVisibility(View.GONE);
						container.setVisibility(View.VISIBLE);
					}
					state = UserProfile.State.IDLE;
				}
			}
		});
	}
	
	/**
	 * There are three exits. Opened in the foreground and not from a notification, it just
	 * finishes. Opened from a notification, it starts Dashboard and finishes. When isAppinBg is
	 * true, it uses the default back handling.
	 */
	@Override
	public void onBackPressed()
	{
		if (!isAppinBg)
		{
			// The extras are present on this path, because isAppinBg only becomes false after they
			// were read. A missing came_from_notifications reads as 0, so the screen simply
			// finishes.
			Bundle iBundle = getIntent().getExtras();
			if (iBundle.getInt("came_from_notifications") == 0)
			{
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
			else
			{
				Intent intent = new Intent(UserProfile.this, Dashboard.class);
				// CLEAR_TOP removes any activities above an existing Dashboard, so pressing back
				// there does not return to this screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				finish();
			}
		}
		else
		{
			super.onBackPressed();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
		
	}
	
	/**
	 * Branches on the add-friend label that getWebResponse sets. Changing a label string in one
	 * place requires the same change in the other.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.add_friend:
				if (add_friend.getText().toString().equalsIgnoreCase("Friend Request Sent"))
				{
					CommonUtilities.showDialog(this, "Alert", "You have already sent an invitation to this person.");
				}
				else if (add_friend.getText().toString().equalsIgnoreCase("Friends"))
				{
					// Already friends: nothing to do.
				}
				else if (add_friend.getText().toString().equalsIgnoreCase("Confirm friend"))
				{
					param = new FormBody.Builder();
					param.add("uid", SharedPrefManager.getPrefVal(this, "user_id"));
					param.add("friendid", friend_id);
					param.add("reqType", "json");
					param.add("status", "accepted");
					// The accept request only starts when online. Otherwise a no-network message
					// appears on the profile layout and the button keeps its label.
					if (NetworkStatus.getInstance(this).isConnectedToInternet())
					{
						CallAddr respondToFriendRequest = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/respondFriendRequest", param, CommonUtilities.SERVICE_TYPE.FRIEND_REQ_RESP, this);
						// The content stays hidden until the FRIEND_REQ_RESP branch of
						// getWebResponse shows it again.
						appbar.setVisibility(View.GONE);
						scroll.setVisibility(View.GONE);
						CommonUtilities.showLoading(UserProfile.this, null, false);
						respondToFriendRequest.execute();
					}
					else
					{
						CommonUtilities.noNetwork(profile_page);
					}
				}
				else if (name != null)
				{
					final AlertDialog.Builder builder = new AlertDialog.Builder(UserProfile.this);
					LayoutInflater inflater = LayoutInflater.from(UserProfile.this);
					View dialogview = inflater.inflate(R.layout.dialoginvitefriend, null);
					View codeTitle = dialogview.findViewById(R.id.test_code_title);
					TextView codeTitleText = codeTitle.findViewById(R.id.dialog_title_text);
					CommonUtilities.setTypeface(this, codeTitleText, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, Typeface.NORMAL);
					CustomTextviews crossIcon = codeTitle.findViewById(R.id.cross_icon);
					
					TextView instructions = dialogview.findViewById(R.id.test_code_instructions);
					CommonUtilities.setTypeface(this, instructions, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
					final EditText addFriendMessage = dialogview.findViewById(R.id.test_code);
					final TextView submitButton = dialogview.findViewById(R.id.submit_test_code);
					CommonUtilities.setTypeface(this, submitButton, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
					crossIcon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
					builder.setView(dialogview);
					// Quotes are removed from the name in the title, while in the message body
					// each quote becomes a line break.
					codeTitleText.setText("Add " + name.replace("\"", "") + " as Friend");
					// The message is prefilled but editable; the text is read only when the user
					// submits.
					addFriendMessage.setText("Hey! " + name.replace("\"", "\n") + "\nI am using ExamPal for my Exam Prep.\nLet's prepare together.\nAdd me as your 'ExamPal friend'.");
					
					submitButton.setText("Send Invititation");
					
					instructions.setVisibility(View.GONE);
					final AlertDialog addFriend = builder.create();
					// Builds the invite form at submit time from the current message text, so any
					// edits the user made are what gets sent.
					submitButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							String msg = addFriendMessage.getText().toString();
							param = new FormBody.Builder();
							param.add("sendMsg", "yes");
							param.add("friendid", friend_id);
							param.add("user_id", SharedPrefManager.getPrefVal(UserProfile.this, "user_id"));
							param.add("frdreq", "1");
							param.add("frdmsg", msg);
							
							if (NetworkStatus.getInstance(UserProfile.this).isConnectedToInternet())
							{
								// Dismisses the dialog before the next line declares a local of
								// the same name; after that, addFriend refers to the request.
								addFriend.dismiss();
								CallAddr addFriend = new CallAddr(UserProfile.this, CommonUtilities.getDomainOneUrl(UserProfile.this) + "/app/exam_prep_app_upgraded/exam_prep.php/sendFriendRequest", param, CommonUtilities.SERVICE_TYPE.ADD_FRIEND, UserProfile.this);
								CommonUtilities._Log(CommonUtilities.logs.e, "friend", "request= " + CommonUtilities.getDomainOneUrl(UserProfile.this)
										+ "/app/exam_prep_app_upgraded/exam_prep.php/sendFriendRequest"
										+ "sendMsg=yes"
										+ " friendid=" + friend_id
										+ " user_id=" + SharedPrefManager.getPrefVal(UserProfile.this, "user_id")
										+ " frdreq=1"
										+ "&frdmsg=" + msg);
								// Hidden until the ADD_FRIEND branch of getWebResponse restores
								// it.
								appbar.setVisibility(View.GONE);
								scroll.setVisibility(View.GONE);
								CommonUtilities.showLoading(UserProfile.this, null, false);
								addFriend.execute();
							}
							else
							{
								CommonUtilities.noNetwork(profile_page);
							}
						}
					});
					// The cross icon closes the dialog without sending anything.
					crossIcon.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							addFriend.dismiss();
						}
					});
					
					addFriend.show();
				}
				
				break;
			
			// The retry view runs the whole profile request again, which also restores the hidden
			// sections when online.
			case R.id.try_again:
				getUserProfile();
				break;
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears Glide's in-memory cache when the screen is destroyed, including the two avatars
		// loaded here.
		Glide.get(this).clearMemory();
	}
	
	/**
	 * Sends the suggested_id extra and the stored user id. When online, it shows the content
	 * sections and a loading indicator, then starts the request. When offline, it hides them and
	 * shows network_layer with its retry button.
	 */
	private void getUserProfile()
	{
		param = new FormBody.Builder();
		param.add("sugg_id", getIntent().getStringExtra("suggested_id"));
		CommonUtilities._Log(CommonUtilities.logs.e, "sugg_id", "sugg_id= " + getIntent().getStringExtra("suggested_id"));
		param.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
		if (NetworkStatus.getInstance(this).isConnectedToInternet())
		{
			// PROFILE is the service type that getWebResponse switches on to route this reply.
			CallAddr profile = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/people_profile", param, CommonUtilities.SERVICE_TYPE.PROFILE, this);
			add_friend.setVisibility(View.VISIBLE);
			recent.setVisibility(View.VISIBLE);
			appbar.setVisibility(View.VISIBLE);
			scroll.setVisibility(View.VISIBLE);
			no_network.setVisibility(View.GONE);
			noNetwork.setVisibility(View.GONE);
			recent_activities.setVisibility(View.VISIBLE);
			cat_layer.setVisibility(View.VISIBLE);
			CommonUtilities.showLoading(UserProfile.this, null, false);
			profile.execute();
		}
		else
		{
			add_friend.setVisibility(View.GONE);
			no_network.setVisibility(View.GONE);
			appbar.setVisibility(View.GONE);
			scroll.setVisibility(View.GONE);
			recent.setVisibility(View.GONE);
			cat_layer.setVisibility(View.GONE);
			recent_activities.setVisibility(View.GONE);
			no_network.setVisibility(View.GONE);
			noNetwork.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The receiver is registered only while the screen is in the foreground and is
		// unregistered in onPause. Its action string is the same text the receiver matches.
		IntentFilter filter = new IntentFilter("Please check your internet connection.");
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// unregisterReceiver throws if the receiver is not registered; the exception is caught and
		// only printed.
		try
		{
			unregisterReceiver(receiver);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * On the connection broadcast, it stops the loading indicator and keeps the header and scroll
	 * view visible. It hides the categories and recent-activity sections and shows an indefinite
	 * no-network notice.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver()
	{
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (action.equalsIgnoreCase("Please check your internet connection."))
			{
				appbar.setVisibility(View.VISIBLE);
				scroll.setVisibility(View.VISIBLE);
				recent.setVisibility(View.GONE);
				cat_layer.setVisibility(View.GONE);
				recent_activities.setVisibility(View.GONE);
				CommonUtilities.hideLoading();
				CommonUtilities.noNetworkIndefinite(profile_page);
			}
			
		}
	};
	
	/**
	 * Every branch first restores the app bar and scroll view and hides the loading indicator
	 * shown by the matching request. It then treats an empty result as an error before reading
	 * anything.
	 */
	@Override
	public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType)
	{
		switch (serviceType)
		{
			case PROFILE:
				appbar.setVisibility(View.VISIBLE);
				scroll.setVisibility(View.VISIBLE);
				CommonUtilities.hideLoading();
				if (result.isEmpty())
				{
					// An empty profile reply leaves nothing to show, so dismissing the error
					// dialog also closes the screen.
					CommonUtilities.showDialog(this, "", "An error occurred! Please try again.", new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							CommonUtilities.dialog.dismiss();
							finish();
						}
					}, 1, 0);
				}
				else
				{
					try
					{
						cat_layer.setVisibility(View.VISIBLE);
						JSONObject jsonObject = new JSONObject(result);
						// A success of 0 means the server sent a message instead of a profile. The
						// message is HTML, so it goes through Html.fromHtml, using the mode flag
						// on API 24 and above.
						if (jsonObject.getInt("success") == 0)
						{
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
								CommonUtilities.showDialog(UserProfile.this, "", "" + Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
							else
								CommonUtilities.showDialog(UserProfile.this, "", "" + Html.fromHtml(jsonObject.getString("message")));
						}
						else
						{
							name = jsonObject.getString("name");
							
							// friend_status 0 is a pending request: it reads 'Friend Request Sent'
							// if the current user sent it, otherwise 'Confirm friend'. 1 gives
							// 'Friends' and any other value gives 'Add Friend'. For example,
							// status 0 with sentfrom 42 and stored id "42" gives 'Friend Request
							// Sent'.
							if (jsonObject.getInt("friend_status") == 0)
							{
								// sentfrom is read as an int and turned into a string so it can be
								// compared with the user id, which is stored as text.
								if (String.valueOf(jsonObject.getInt("sentfrom")).equalsIgnoreCase(SharedPrefManager.getPrefVal(this, "user_id")))
								{
									add_friend.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(UserProfile.this, R.drawable.req_sent), null, null, null);
									add_friend.setText("Friend Request Sent");
									add_friend.setTextColor(Color.parseColor("#57cb5a"));
								}
								else
								{
									add_friend.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(UserProfile.this, R.drawable.req_sent), null, null, null);
									
									add_friend.setText("Confirm friend");
									add_friend.setTextColor(Color.parseColor("#57cb5a"));
								}
							}
							else if (jsonObject.getInt("friend_status") == 1)
							{
								add_friend.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(UserProfile.this, R.drawable.already_friends), null, null, null);
								add_friend.setText("Friends");
								add_friend.setTextColor(Color.parseColor("#ea5557"));
							}
							else
							{
								add_friend.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(UserProfile.this, R.drawable.add_friend), null, null, null);
								add_friend.setText("Add Friend");
								add_friend.setTextColor(Color.parseColor("#e4780f"));
							}
							
							friend_id = jsonObject.getString("id");
							
							// An empty city hides both the city name and its icon.
							if (!jsonObject.getString("city").equals(""))
								city_name.setText(jsonObject.getString("city"));
							else
							{
								city_name.setVisibility(View.GONE);
								city_icon.setVisibility(View.GONE);
							}
							profile_name.setText(jsonObject.getString("name"));
							
							if (!jsonObject.getString("cat1").equals(""))
								cat1.setText(jsonObject.getString("cat1"));
							else
								cat1.setVisibility(View.GONE);
							
							if (!jsonObject.getString("cat2").equals(""))
								cat2.setText(jsonObject.getString("cat2"));
							else
								cat2.setVisibility(View.GONE);
							
							//Setup Recent Activity
							JSONArray detailsArray = jsonObject.getJSONArray("details");
							// An empty details array shows the placeholder text. The loop and
							// adapter below still run, adding no new rows.
							if (detailsArray.length() == 0)
							{
								no_recent_activity.setVisibility(View.VISIBLE);
								recent_activities.setVisibility(View.GONE);
							}
							
							// Each detail becomes one row holding its activity text and time.
							for (int i = 0; i < detailsArray.length(); i++)
							{
								JSONObject jsonObject2 = detailsArray.getJSONObject(i);
								RecentActivityHandler temp = new RecentActivityHandler();
								temp.setRecentActivity(jsonObject2.getString("activity"));
								temp.setTime(jsonObject2.getString("time"));
								activities.add(temp);
							}
							
							try
							{
								// The server image goes only to the toolbar avatar; the large
								// avatar keeps the picture from the intent. Any failure here is
								// ignored, so the adapter below is still set.
								Glide.with(this).load(jsonObject.getString("image")).asBitmap().centerCrop().placeholder(R.drawable.no_image_icon).error(R.drawable.no_image_icon).into(new BitmapImageViewTarget(profile_dp_toolbar)
								{
									@Override
									protected void setResource(Bitmap resource)
									{
										if (isFinishing())
											return;
										RoundedBitmapDrawable circularBitmapDrawable =
												RoundedBitmapDrawableFactory.create(getResources(), resource);
										circularBitmapDrawable.setCircular(true);
										profile_dp_toolbar.setImageDrawable(circularBitmapDrawable);
									}
								});
							}
							catch (Exception e) {/*Ignored*/}
							
							// Each successful response sets a new adapter over the shared
							// activities list.
							RecentActivityAdapter adapter = new RecentActivityAdapter(this, activities);
							recent_activities.setAdapter(adapter);
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						CommonUtilities.sendErrorReport(this, serviceType, param, result, e);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				
				break;
			
			// The reply is matched as plain text, not JSON. "already in your" switches the button
			// to 'Friends'. Every other non-empty reply ends at 'Friend Request Sent', with a
			// pending-request dialog when an invitation already exists.
			case ADD_FRIEND:
				appbar.setVisibility(View.VISIBLE);
				scroll.setVisibility(View.VISIBLE);
				CommonUtilities.hideLoading();
				
				if (result.isEmpty())
				{
					CommonUtilities.showSnack(profile_page, "An error occurred! Please try again.");
				}
				else
				{
					// Lowercasing with Locale.ENGLISH keeps the phrase checks independent of the
					// device language.
					String res = result.toLowerCase(Locale.ENGLISH).trim();
					if (res.contains("already in your"))
					{
						CommonUtilities.showDialog(this, "Already Friend", "This contact is already in your friend list.");
						add_friend.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(UserProfile.this, R.drawable.already_friends), null, null, null);
						add_friend.setText("Friends");
						add_friend.setTextColor(Color.parseColor("#ea5557"));
					}
					else if (res.contains("already sent an invitation"))
					{
						CommonUtilities.showDialog(this, "Request Pending", "You have already sent an invitaition to this contact.");
						add_friend.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(UserProfile.this, R.drawable.req_sent), null, null, null);
						
						add_friend.setText("Friend Request Sent");
						add_friend.setTextColor(Color.parseColor("#57cb5a"));
					}
					else if (res.contains("request has been sent"))
					{
						CommonUtilities.showDialog(this, "Success", "Your request has been sent successfully.");
						add_friend.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(UserProfile.this, R.drawable.req_sent), null, null, null);
						add_friend.setText("Friend Request Sent");
						add_friend.setTextColor(Color.parseColor("#57cb5a"));
					}
					else
					{
						CommonUtilities.showDialog(this, "Success", "Your request has been sent successfully.");
						add_friend.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(UserProfile.this, R.drawable.req_sent), null, null, null);
						add_friend.setText("Friend Request Sent");
						add_friend.setTextColor(Color.parseColor("#57cb5a"));
					}
				}
				break;
			
			// The server message is shown in both cases, but only a non-zero success switches the
			// button to 'Friends'.
			case FRIEND_REQ_RESP:
				appbar.setVisibility(View.VISIBLE);
				scroll.setVisibility(View.VISIBLE);
				CommonUtilities.hideLoading();
				
				if (result.isEmpty())
				{
					CommonUtilities.showSnack(profile_page, "An error occurred! Please try again.");
				}
				else
				{
					
					try
					{
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("success") == 0)
						{
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
								CommonUtilities.showDialog(UserProfile.this, "", "" + Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
							else
								CommonUtilities.showDialog(UserProfile.this, "", "" + Html.fromHtml(jsonObject.getString("message")));
						}
						else
						{
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
								CommonUtilities.showDialog(UserProfile.this, "", "" + Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
							else
								CommonUtilities.showDialog(UserProfile.this, "", "" + Html.fromHtml(jsonObject.getString("message")));
							
							add_friend.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(UserProfile.this, R.drawable.already_friends), null, null, null);
							add_friend.setText("Friends");
							add_friend.setTextColor(Color.parseColor("#ea5557"));
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						CommonUtilities.sendErrorReport(this, serviceType, param, result, e);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				break;
			
			default:
				break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// Inflates menuwithhome, which supplies the action_home item handled below.
		getMenuInflater().inflate(R.menu.menuwithhome, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// action_home opens Dashboard over a cleared stack without finishing this screen. The up
		// arrow goes through onBackPressed, so it follows the same exit rules as the back key.
		switch (item.getItemId())
		{
			case R.id.action_home:
				CommonUtilities.hideKeyboard(UserProfile.this);
				Intent dashboardIntent = new Intent(UserProfile.this, Dashboard.class);
				dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboardIntent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				break;
			case android.R.id.home:
				onBackPressed();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The three app bar positions tracked by the offset listener in onCreate.
	 */
	private enum State
	{EXPANDED, COLLAPSED, IDLE}
}
