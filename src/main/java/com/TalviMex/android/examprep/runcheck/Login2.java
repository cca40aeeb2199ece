/*
 * Drives the login screen, using either a typed username and password or a Facebook, Twitter or
 * Google sign-in. Each path builds an OkHttp form, sends it through CallAddr to the login,
 * social_login or forgot_password endpoint, and receives the reply in getWebResponse, which is
 * switched on the request type. A successful reply is copied into SharedPrefManager preferences
 * and the user_detail table, after which RunCheck is started and the host activity finished. The
 * shared field form keeps the last request body for error reports, and service_hit records the
 * last action so the no-network receiver can choose its feedback. onCreate must build the SDK
 * objects before onCreateView's init registers callbacks on them.
 */
package com.TalviMex.android.examprep.runcheck;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.customviews.ShowHidePasswordEditText;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.Constants;
import com.TalviMex.android.examprep.util.SharedPrefManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.AccountService;

import java.util.Arrays;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener, as the OnWebServiceResult target that CallAddr reports to, and
 * as the connection-failure listener that GoogleApiClient's enableAutoManage requires.
 */
public class Login2 extends Fragment implements View.OnClickListener, OnWebServiceResult, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Set in onAttach, so it is available in onCreate for the Twitter config and the
     * GoogleApiClient builder, and later for network checks, dialogs and receiver registration.
     */
    Context context;
    /**
     * parent is the root of the login layout and anchors most snackbars; dialog_parent is the root
     * of the forgot-password dialog and is replaced each time showDialogNew builds a new dialog.
     */
    RelativeLayout parent, dialog_parent;
    ShowHidePasswordEditText etxt_passwrd;
    Button btn_signup;
    View v;
    /**
     * The forgot-password dialog, which is null until showDialogNew first runs; the
     * FORGOT_PASSWORD response and the receiver check it before touching the dialog's loader.
     */
    AlertDialog dialog;

    /**
     * onResume toggles sign_up_layout, or_section_layout and social_login from preferences;
     * loadingLayout is the full-screen loader shown while a login request is in flight.
     */
    LinearLayout sign_up_layout, loadingLayout, dialog_loadingLayout, or_section_layout;

    /**
     * Both animations are taken from the loading icons' backgrounds; the dialog's pair stays null
     * until showDialogNew has inflated the dialog.
     */
    AnimationDrawable loadingViewAnim = null, dialog_loadingViewAnim = null;
    ImageView loadingIcon, dialog_loadingIcon;

    /**
     * webCall carries the password login and forgot-password requests; socialLogin carries the
     * Facebook, Twitter and Google social_login requests.
     */
    public CallAddr webCall, socialLogin;
    /**
     * btn_fb is hidden in init, and its clicks are forwarded to the off-screen btn_facebook;
     * button_sign_in starts Google sign-in and is also hidden in init.
     */
    public ImageView btn_fb, button_sign_in, imgicon, button_twitter;
    /**
     * Built in code rather than found in the layout, so it is never on screen and only btn_fb's
     * performClick triggers it.
     */
    LoginButton btn_facebook;
    /**
     * Receives the activity results that onActivityResult routes to Facebook, which are any
     * request code other than the Google and Twitter codes.
     */
    private CallbackManager mCallbackManager;
    private AccessTokenTracker mTokenTracker;
    private ProfileTracker mProfileTracker;
    /**
     * Gets Twitter activity results from onActivityResult, and cancelAuthorize whenever a result
     * comes back cancelled.
     */
    private TwitterAuthClient authClient;

    TextView text_forgotpass, btn_createaccount;

    /**
     * userNameString and passwordString hold the values captured by checkLogin and written to
     * preferences on a successful password login; token is read once from the gcmToken preference
     * in init and sent as regId.
     */
    private String userNameString, passwordString, token;
    String email;
    /**
     * Rebuilt for each request; getWebResponse passes it to sendErrorReport when a reply cannot be
     * parsed, so it must still describe the request whose reply is being handled.
     */
    private FormBody.Builder form;

    /**
     * Obtained in onCreateView after init; getWebResponse uses it to rewrite the user_detail
     * table.
     */
    DBHelper dbhelper;

    /**
     * Filled from the server reply in getWebResponse and passed to RunCheck as intent extras; they
     * stay empty until a reply sets them.
     */
    String promotional_link = "", promotion_image = "", maintenance_message = "", promotion_title = "";
    String maintenance_title = "";
    /**
     * Each is 0 or 1 and is taken from show_promotional and show_maintenance; if the key is
     * absent, the value is 0.
     */
    int promotion, maintenance;
    private GoogleApiClient mGoogleApiClient;
    GoogleSignInOptions gso;
    /**
     * Request code for the Google sign-in intent; onActivityResult checks it before the Twitter
     * code, and any other code goes to Facebook.
     */
    private static final int RC_SIGN_IN = 0;

    /**
     * Static, so other classes can reach the username field and the location string; init
     * reassigns etxt_username each time the view is created, and onCreate resets latlng to "0,0".
     */
    public static EditText etxt_username;
    public static String latlng = "";
    private LinearLayout social_login_layout;
    /**
     * Set to 1 for password login, 2 for Google sign-in, 3 for forgot password or a Facebook
     * result, and 5 for a Twitter result; the receiver chooses a retry or a message from it, and
     * does nothing extra at the starting value 0.
     */
    int service_hit = 0;


    /**
     * Keeps the context before onCreate runs, because onCreate builds the Twitter and Google
     * clients from it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
    @Override
    public void onDestroy() {
        // Stops the trackers that onCreate started, so each start has a matching stop before the
        // fragment goes away.
        mTokenTracker.stopTracking();
        mProfileTracker.stopTracking();
        super.onDestroy();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Removes the receiver registered in onResume; unregisterReceiver throws
        // IllegalArgumentException if the receiver is not registered, which is caught here and
        // only printed.
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        CommonUtilities._Log(CommonUtilities.logs.e, "onResume", "called");
        // Loads the client logo URL from the CLIENT_LOGO_NEW preference if it is non-empty,
        // otherwise the bundled logo; both branches fill imgicon with the same Glide options.
        if (!SharedPrefManager.getPrefVal(getActivity(), Constants.CLIENT_LOGO_NEW).isEmpty()) {
            Glide.with(getActivity()).load(SharedPrefManager.getPrefVal(getActivity(), Constants.CLIENT_LOGO_NEW)).
                    thumbnail(1.0f).
                    crossFade().diskCacheStrategy
                    (DiskCacheStrategy.ALL).into(imgicon);
        } else {
            Glide.with(getActivity()).load(R.drawable.tcy_full_logo).
                    thumbnail(1.0f).
                    crossFade().
                    diskCacheStrategy
                            (DiskCacheStrategy.ALL).
                    into(imgicon);
        }
        // A SIGNUP_SHOW value of "1" (compared ignoring case) hides the sign-up row; any other
        // value, including an empty or missing preference, shows it.
        if (SharedPrefManager.getPrefVal(getActivity(), Constants.SIGNUP_SHOW).equalsIgnoreCase("1")) {

            sign_up_layout.setVisibility(View.GONE);
        } else {

            sign_up_layout.setVisibility(View.VISIBLE);
        }

        // SOCIAL_LOGIN_SHOW works the same way: "1" hides both the "or" divider and the social
        // buttons, and anything else shows them together.
        if (SharedPrefManager.getPrefVal(getActivity(), Constants.SOCIAL_LOGIN_SHOW).equalsIgnoreCase("1")) {

            or_section_layout.setVisibility(View.GONE);
            social_login_layout.setVisibility(View.GONE);
        } else {

            or_section_layout.setVisibility(View.VISIBLE);
            social_login_layout.setVisibility(View.VISIBLE);
        }
        // The action name is this literal string, so any broadcast with that action stops the
        // loaders; registering on each resume pairs with the unregister in onPause.
        context.registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
        etxt_username.requestFocus();
        TCY.getmInstance().trackScreenView("Login");


    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view must be inflated before init, which looks up every widget in v; dbhelper is
        // fetched afterwards and is first needed only when a reply arrives.
        v = inflater.inflate(R.layout.login, container, false);
        init();
        dbhelper = CommonUtilities.getDBObject(context);

        return v;
    }

    /**
     * Binds the widgets, sets up the loading animation, builds the hidden Facebook button and
     * applies fonts and input types; it depends on mCallbackManager from onCreate.
     */
    private void init() {
        parent = (RelativeLayout) v.findViewById(R.id.parent);
        // Read once per view creation; a token stored later is not seen until the view is rebuilt.
        token = SharedPrefManager.getPrefVal(getActivity(), "gcmToken");

        imgicon = (ImageView) v.findViewById(R.id.imgicon);

        or_section_layout = (LinearLayout) v.findViewById(R.id.or_section_layout);
        sign_up_layout = (LinearLayout) v.findViewById(R.id.sign_up_layout);
        social_login_layout = (LinearLayout) v.findViewById(R.id.social_login);

        loadingLayout = (LinearLayout) v.findViewById(R.id.loading_layout);
        loadingLayout.setVisibility(View.GONE);
        loadingIcon = (ImageView) v.findViewById(R.id.loading_icon);
        loadingIcon.setBackgroundResource(R.drawable.loading_anim);
        // The cast only works if loading_anim is an animation-list drawable; getBackground returns
        // the drawable that setBackgroundResource just installed.
        loadingViewAnim = (AnimationDrawable) loadingIcon.getBackground();

        btn_signup = (Button) v.findViewById(R.id.sign_up);

        btn_fb = (ImageView) v.findViewById(R.id.btn_fb);
        btn_fb.setVisibility(View.GONE);
        authClient = new TwitterAuthClient();

        // setFragment makes the Facebook SDK start its login from this fragment, so the result
        // comes back through this fragment's onActivityResult and then to mCallbackManager.
        btn_facebook = new LoginButton(context);
        btn_facebook.setReadPermissions(Arrays.asList("public_profile", "email", "user_friends"));
        btn_facebook.setFragment(this);
        // mCallbackManager already exists here because onCreate runs before onCreateView.
        btn_facebook.registerCallback(mCallbackManager, mFacebookCallback);

        btn_fb.setOnClickListener(v1 -> btn_facebook.performClick());


        btn_createaccount = (TextView) v.findViewById(R.id.btn_createaccount);
        // The create-account link and the Google button are hidden from the start, although both
        // keep their click listener.
        btn_createaccount.setVisibility(View.GONE);
        btn_createaccount.setOnClickListener(this);

        button_sign_in = (ImageView) v.findViewById(R.id.button_sign_in);
        button_sign_in.setVisibility(View.GONE);
        button_sign_in.setOnClickListener(this);
        text_forgotpass = (TextView) v.findViewById(R.id.text_forgotpass);
        CommonUtilities.setTypeface(context, text_forgotpass, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        text_forgotpass.setOnClickListener(this);

        etxt_username = (EditText) v.findViewById(R.id.username);
        etxt_passwrd = (ShowHidePasswordEditText) v.findViewById(R.id.password);

        // The button with id sign_up is labelled as login, and onClick treats sign_up as the
        // password-login action.
        btn_signup.setText(getString(R.string.login));
        btn_signup.setOnClickListener(this);
        // The email variation only changes the keyboard; checkLogin accepts any non-empty
        // username, not just an email address.
        etxt_username.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        etxt_passwrd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        CommonUtilities.setTypeface(context, etxt_username, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, etxt_passwrd, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, btn_signup, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, btn_createaccount, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
    }

    /**
     * Twitter is initialised before super.onCreate, using the context from onAttach and the key
     * and secret string resources; getString works here because the fragment is already attached.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        Twitter.initialize(
                new TwitterConfig
                        .Builder(context)
                        .logger(new DefaultLogger(Log.DEBUG))
                        .twitterAuthConfig(new TwitterAuthConfig(getString(R.string.TWITTER_KEY), getString(R.string.TWITTER_SECRET)))
                        .debug(true)
                        .build()
        );

        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialised before the CallbackManager and the trackers are created,
        // and the trackers are started only at the end of onCreate.
        FacebookSdk.sdkInitialize(getContext());
        mCallbackManager = CallbackManager.Factory.create();
        setupTokenTracker();
        setupProfileTracker();


        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();

        // enableAutoManage ties the client's connect and disconnect to the host activity's
        // lifecycle; requireActivity throws if the fragment is not attached.
        mGoogleApiClient = new GoogleApiClient.Builder(context).enableAutoManage(requireActivity() /* FragmentActivity */, this /* OnConnectionFailedListener */).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
        mTokenTracker.startTracking();
        mProfileTracker.startTracking();
        // Every social login sends latlng, so it is set to "0,0" here and stored under lat_lng.
        latlng = "0,0";
        SharedPrefManager.setPrefVal(context, "lat_lng", "0,0");

    }

    /**
     * The token tracker's callback is empty, so onCreate starting it and onDestroy stopping it are
     * its only effects.
     */
    private void setupTokenTracker() {
        mTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {

            }
        };
    }

    /**
     * The profile tracker's callback is also empty, and it has the same start and stop pairing as
     * the token tracker.
     */
    private void setupProfileTracker() {
        mProfileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile profile, Profile profile2) {

            }
        };
    }


    /**
     * On a successful Twitter session it goes on to requestProfilePicture, which reads the account
     * and posts it to the server; a failure is ignored without any message.
     */
    Callback<TwitterSession> twitterSessionCallback = new Callback<TwitterSession>() {
        @Override
        public void success(Result<TwitterSession> result) {
            requestProfilePicture();
        }

        @Override
        public void failure(TwitterException exception) {
        }
    };


    /**
     * Despite its name, it fetches the Twitter account (the third verifyCredentials argument asks
     * for the email) and posts it as a social_login request with social_type twitter.
     */
    private void requestProfilePicture() {
        AccountService accountService = TwitterCore.getInstance().getApiClient().getAccountService();
        accountService.verifyCredentials(false, false, true).enqueue(new Callback<User>() {
            @Override
            public void success(Result<User> result) {
                final String username = result.data.name;
                final String emailid = result.data.email;
                final long id = result.data.id;

                final boolean verified = result.data.verified;

                // Twitter gives no gender here, so an empty gender is sent; the id is a long that
                // is turned into a string by concatenation.
                form = new FormBody.Builder();
                form.add("action", "social_login");
                form.add("social_id", "" + id);
                form.add("email", emailid);
                form.add("social_type", "twitter");
                form.add("name", username);
                form.add("gender", "");
                form.add("verified", verified + "");
                form.add("regId", token);
                form.add("refer_id", SharedPrefManager.getPrefVal(context, "id"));
                form.add("latlng", latlng);
                // The loader is shown only after the connection check passes and just before the
                // call starts; when offline, the user gets only the no-network snackbar.
                if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                    socialLogin = new CallAddr(context, CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/social_login", form, CommonUtilities.SERVICE_TYPE.TWITTER_LOGIN, Login2.this);
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingViewAnim.start();
                    socialLogin.execute();
                } else {
                    CommonUtilities.noNetwork(v);
                }
            }

            @Override
            public void failure(TwitterException te) {
                Log.d("TwitterKit", "Verify Credentials Failure", te);
            }
        });
    }

    /**
     * Facebook login result handler: on success it asks the Graph API for the user's fields and
     * posts them as a facebook social_login; onCancel and onError mostly just log.
     */
    private final FacebookCallback<LoginResult> mFacebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Login", "onSuccess");

            GraphRequest request;
            // Runs when the Graph request completes; a null response or one with an error shows a
            // generic snackbar and sends nothing.
            request = GraphRequest.newMeRequest(loginResult.getAccessToken(), (jsonObject, response) -> {
                if (response != null && response.getError() == null) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "params", "email= " + jsonObject.toString());
                    email = jsonObject.optString("email");
                    CommonUtilities._Log(CommonUtilities.logs.e, "params", "email= " + jsonObject.optString("email") + " id= " + jsonObject.optString("id") + " name= " + jsonObject.optString("name") + " gender= " + jsonObject.optString("gender") + " is verified = " + jsonObject.optBoolean("is_verified"));
                    form = new FormBody.Builder();
                    form.add("action", "social_login");
                    form.add("social_id", jsonObject.optString("id"));
                    form.add("email", jsonObject.optString("email"));
                    form.add("social_type", "facebook");
                    form.add("name", jsonObject.optString("name"));
                    form.add("gender", jsonObject.optString("gender"));
                    // optString gives "" and optBoolean gives false when a field is absent, so a
                    // profile without email or gender still builds a complete form.
                    form.add("verified", jsonObject.optBoolean("is_verified") + "");
                    form.add("refer_id", SharedPrefManager.getPrefVal(context, "id"));
                    form.add("latlng", latlng);
                    form.add("regId", token);
                    if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                        socialLogin = new CallAddr(context, CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/social_login", form, CommonUtilities.SERVICE_TYPE.FACEBOOK_LOGIN, Login2.this);

                        loadingLayout.setVisibility(View.VISIBLE);
                        loadingViewAnim.start();
                        socialLogin.execute();

                        // Logs out of Facebook right after the server call starts, which clears
                        // the SDK's current access token; the next Facebook login therefore goes
                        // through the SDK login again.
                        LoginManager.getInstance().logOut();

                    } else {
                        CommonUtilities.noNetwork(v);
                    }
                } else {
                    CommonUtilities.showSnack(v, "Something went wrong.");
                }
            });

            // The fields parameter must be set before executeAsync, because it decides which user
            // fields the callback above can read.
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id, name,email,gender,picture");
            request.setParameters(parameters);
            request.executeAsync();

        }

        @Override
        public void onCancel() {
            CommonUtilities._Log(CommonUtilities.logs.e, "Login", "onCancel");
        }

        @Override
        public void onError(FacebookException exception) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Login", "onError " + exception);
            // Only the offline case gets a visible message; any other Facebook error is just
            // logged.
            if (!NetworkStatus.getInstance(context).isConnectedToInternet()) {
                CommonUtilities.noNetwork(parent);
            }
        }
    };

    /**
     * Sends the sign-in result to Google, Twitter or Facebook by request code, after checking that
     * the result was not cancelled and carries extras.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommonUtilities._Log(CommonUtilities.logs.e, "info", "onActivityResult:" + requestCode + ":" + resultCode + ":" + data);
        try {
            // If data is null, this line throws before resultCode is checked, and the catch below
            // only logs the exception.
            Bundle bundle = data.getExtras();
            if (resultCode != Activity.RESULT_CANCELED) {
                if (bundle != null) {
                    // Logs every extra for debugging; a null extra value throws on toString and
                    // also ends up in the catch.
                    for (String key : bundle.keySet()) {
                        Object value = bundle.get(key);
                        CommonUtilities._Log(CommonUtilities.logs.e, "Gmail login", String.format("%s %s (%s)", key, value.toString(), value.getClass().getName()));
                    }
                    // The order matters: RC_SIGN_IN (0) goes first, then Twitter's default request
                    // code, and every other code is handed to Facebook's CallbackManager.
                    if (requestCode == RC_SIGN_IN) {
                        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                        handleSignInResult(result);
                    } else if (requestCode == TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE) {
                        service_hit = 5;
                        authClient.onActivityResult(requestCode, resultCode, data);
                    } else {
                        service_hit = 3;
                        mCallbackManager.onActivityResult(requestCode, resultCode, data);
                    }
                } else {
                    // A non-cancelled result without extras reaches none of the SDKs and shows a
                    // generic error dialog.
                    CommonUtilities.showDialog(getActivity(), "", "An error occurred! Please try again.");
                }

            } else {
                // A cancelled result of any kind cancels the Twitter authorisation, whichever
                // provider started it.
                if (authClient != null) authClient.cancelAuthorize();

            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Login Fragment ", "Exception " + e);
        }
    }

    /**
     * Turns a successful Google sign-in into a gmail social_login request; a failed result is only
     * logged, and the loader is never shown.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        CommonUtilities._Log(CommonUtilities.logs.e, "Login", "handleSignInResult:" + result.isSuccess());

        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();

            form = new FormBody.Builder();

            String social_id = acct.getId();
            form.add("social_id", social_id);
            form.add("social_type", "gmail");
            String email = acct.getEmail();
            form.add("email", email);
            String name = acct.getDisplayName();
            form.add("name", name);
            form.add("refer_id", SharedPrefManager.getPrefVal(getActivity(), "id"));
            form.add("latlng", latlng);
            form.add("regId", token);
            // Logs the endpoint together with the submitted values as a query-style string; the
            // request itself sends the form built above.
            CommonUtilities._Log(CommonUtilities.logs.e, "Gmail", CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/social_login" + " social_id=" + acct.getId() + "&action=social_login" + "&social_id=" + acct.getId() + "&social_type=" + "gmail" + "&email=" + acct.getEmail() + "&name=" + acct.getDisplayName() + "&latlng=" + latlng);
            socialLogin = new CallAddr(context, CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/social_login", form, CommonUtilities.SERVICE_TYPE.GMAIL_LOGIN, this);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingViewAnim.start();
            socialLogin.execute();
            // Clears the default Google account once the request has started, so the next sign-in
            // asks the user to choose an account.
            mGoogleApiClient.clearDefaultAccountAndReconnect();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Connection failures reported by the auto-managed client are only logged, and nothing is
        // shown to the user.
        CommonUtilities._Log(CommonUtilities.logs.e, "Connection Failed", "error= " + connectionResult.getErrorMessage());
    }

    /**
     * Handles every CallAddr reply for this screen; it returns early if the activity is gone or
     * finishing, so no views are touched and no activity is started after the screen closes.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE request_type) {
        if (getActivity() == null || getActivity().isFinishing()) return;
        // An empty reply is treated as a failure for every request type: the loader is hidden and
        // a generic snackbar is shown.
        if (result.isEmpty()) {
            CommonUtilities.showSnack(v, "Something went wrong. Please try later.");
            loadingViewAnim.stop();
            loadingLayout.setVisibility(View.GONE);
        } else {
            switch (request_type) {

                // Hides the loader before parsing, so an unparsable reply or one with success 0
                // still leaves the screen usable.
                case LOGIN_SERVICE:
                    loadingViewAnim.stop();
                    loadingLayout.setVisibility(View.GONE);
                    try {
                        JSONObject jsobj = new JSONObject(result);
                        // Messages arrive as HTML and are shown as plain text; the flag-taking
                        // fromHtml exists only from API 24, which is why there are two branches.
                        if (jsobj.getInt("success") == 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(jsobj.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(jsobj.getString("message")));
                            }
                        } else {
                            // module_type "1" and "2" each have their own handling; for any other
                            // value, the screen simply stays as it is with the loader hidden.
                            if(jsobj.getString("module_type").equalsIgnoreCase("1")) {

                                if (jsobj.has("user_id")) {
                                    SharedPrefManager.setPrefVal(getActivity(), "cms_id", jsobj.getString("user_id"));
                                }
                                if (jsobj.has("beta_id")) {
                                    SharedPrefManager.setPrefVal(getActivity(), "beta_id", jsobj.getString("user_id"));
                                }
                                // When show_maintenance is present, maintenance_message is
                                // required, and getString throws if it is missing, which jumps to
                                // the outer catch with no navigation; for example,
                                // {"show_maintenance":1} alone sends an error report.
                                if (jsobj.has("show_maintenance")) {
                                    if (jsobj.getInt("show_maintenance") == 1) {
                                        maintenance = 1;
                                    } else {
                                        maintenance = 0;
                                    }
                                    maintenance_message = jsobj.getString("maintenance_message");
                                    if (jsobj.has("maintenance_title")) {
                                        maintenance_title = jsobj.getString("maintenance_title");
                                    }
                                } else {
                                    maintenance = 0;
                                    maintenance_message = "";
                                    maintenance_title = "";
                                }
                                // When show_promotional is present, promotion_link and
                                // promotion_image are required; promotion_title is optional and
                                // keeps its previous value if absent.
                                if (jsobj.has("show_promotional")) {
                                    if (jsobj.getInt("show_promotional") == 1) {
                                        promotion = 1;
                                    } else {
                                        promotion = 0;
                                    }
                                    promotional_link = jsobj.getString("promotion_link");
                                    promotion_image = jsobj.getString("promotion_image");
                                    if (jsobj.has("promotion_title")) {
                                        promotion_title = jsobj.getString("promotion_title");
                                    }
                                } else {
                                    promotional_link = "";
                                    promotion = 0;
                                    promotion_image = "";
                                    promotion_title = "";
                                }
                                // user_id, profile_pic and name are required; a missing key throws
                                // and skips the rest of the method, including the database write
                                // and navigation.
                                SharedPrefManager.setPrefVal(getActivity(), "user_id", jsobj.getString("user_id"));
                                SharedPrefManager.setPrefVal(getActivity(), "user_profile_img", jsobj.getString("profile_pic"));
                                SharedPrefManager.setPrefVal(getActivity(), "name_of_user", jsobj.getString("name"));

                                // Only the first two categories are read: index 0 fills the cat1_
                                // keys and index 1 the cat2_ keys, and further entries are
                                // ignored. An empty array writes neither set, so earlier values
                                // stay.
                                JSONArray categoriesArray = jsobj.getJSONArray("categories");
                                for (int i = 0; i < categoriesArray.length(); i++) {
                                    JSONObject object = categoriesArray.getJSONObject(i);
                                    if (i == 0) {
                                        SharedPrefManager.setPrefVal(getActivity(), "cat1_id", object.getString("cat_id"));
                                        SharedPrefManager.setPrefVal(getActivity(), "cat1_name", object.getString("cat_name"));
                                        SharedPrefManager.setIntPrefVal(getActivity(), "cat1_show_gk", object.getInt("cat_show_gk"));
                                        SharedPrefManager.setIntPrefVal(getActivity(), "cat1_show_exam_notification", object.getInt("cat_show_alert"));
                                        SharedPrefManager.setPrefVal(getActivity(), "cat1_show_tg", object.getString("show_tg"));
                                        // A category without class_name stores "na" as its class
                                        // id rather than leaving an old value in place.
                                        if (object.has("class_name")) {
                                            SharedPrefManager.setPrefVal(getActivity(), "cat1_class_id", object.getString("class_name"));
                                        } else {
                                            SharedPrefManager.setPrefVal(getActivity(), "cat1_class_id", "na");
                                        }

                                    }
                                    if (i == 1) {
                                        // An empty cat_id at index 1 leaves the earlier cat2_id in
                                        // place while cat2_name and the other cat2 values are
                                        // still overwritten.
                                        if (!object.getString("cat_id").equals("")) {
                                            SharedPrefManager.setPrefVal(getActivity(), "cat2_id", object.getString("cat_id"));
                                        }
                                        SharedPrefManager.setPrefVal(getActivity(), "cat2_name", object.getString("cat_name"));
                                        SharedPrefManager.setIntPrefVal(getActivity(), "cat2_show_gk", object.getInt("cat_show_gk"));
                                        SharedPrefManager.setIntPrefVal(getActivity(), "cat2_show_exam_notification", object.getInt("cat_show_alert"));
                                        SharedPrefManager.setPrefVal(getActivity(), "cat2_show_tg", object.getString("show_tg"));
                                        if (object.has("class_name")) {
                                            SharedPrefManager.setPrefVal(getActivity(), "cat2_class_id", object.getString("class_name"));
                                        } else {
                                            SharedPrefManager.setPrefVal(getActivity(), "cat2_class_id", "na");
                                        }
                                    }
                                }

                                SharedPrefManager.setPrefVal(getActivity(), "email", jsobj.getString("email"));
                                String phone_num = jsobj.getString("phone");
                                // A phone of "0" or an empty string is saved as an empty
                                // mobile_num, so later code sees either a real number or "".
                                if (!phone_num.equalsIgnoreCase("0") && !phone_num.equalsIgnoreCase("")) {
                                    SharedPrefManager.setPrefVal(getActivity(), "mobile_num", phone_num);
                                } else {
                                    SharedPrefManager.setPrefVal(getActivity(), "mobile_num", "");
                                }
                                // jsoncount, update_category and show_refer are required integers
                                // or strings; show_refer later decides the first_time extra.
                                SharedPrefManager.setIntPrefVal(getActivity(), "jsoncount_for_db", jsobj.getInt("jsoncount"));
                                SharedPrefManager.setPrefVal(getActivity(), "update_cats_in_db", jsobj.getString("update_category"));
                                SharedPrefManager.setIntPrefVal(getActivity(), "show_refer", jsobj.getInt("show_refer"));

                                SharedPrefManager.setPrefVal(getActivity(), "image", jsobj.getString("image"));
                                SharedPrefManager.setPrefVal(getActivity(), "description", jsobj.getString("description"));




                                // Clears any existing user_detail rows before inserting the
                                // current account's row below.
                                if (dbhelper.getFullCount("user_detail", null) > 0) {
                                    dbhelper.deleteRecords("user_detail", "", null);
                                }
                                // The preferences get the values captured when the form was sent,
                                // while the row below reads the text fields again, so both match
                                // only if the fields were not edited while waiting.
                                SharedPrefManager.setPrefVal(getActivity(),"password",passwordString);
                                SharedPrefManager.setPrefVal(getActivity(),"user_name",userNameString);



                                ContentValues values = new ContentValues();
                                values.put("user_id", jsobj.getString("user_id"));
                                values.put("user_name", etxt_username.getText().toString().trim());
                                values.put("password", etxt_passwrd.getText().toString().trim());
                                values.put("device_id", CommonUtilities.deviceID(getActivity()));
                                dbhelper.insertContentVals("user_detail", values);

                                // When mobile_verification is 0, nothing else happens: the user
                                // stays on this screen with the loader hidden and no message.
                                if (jsobj.getInt("mobile_verification") != 0) {
                                    SharedPrefManager.setPrefVal(getActivity(),"mobile_verification","1");
                                    // With at least one category, RunCheck gets first_time (true
                                    // when show_refer is 1) plus the promotion and maintenance
                                    // extras; without categories, it gets the literal key names
                                    // cat1_id and cat1_name as extras.
                                    if (categoriesArray.length() != 0) {
                                        CommonUtilities._Log(CommonUtilities.logs.e, "bool", "bool= " + SharedPrefManager.getBooleanPrefVal(context, "login_first_tym"));
                                        Intent intent2 = new Intent(getActivity(), RunCheck.class);
                                        intent2.putExtra("first_time", SharedPrefManager.getIntPrefVal(getActivity(), "show_refer") == 1);
                                        intent2.putExtra("promotion", promotion);
                                        intent2.putExtra("promotional_link", promotional_link);
                                        intent2.putExtra("promotion_image", promotion_image);
                                        intent2.putExtra("promotion_title", promotion_title);
                                        intent2.putExtra("maintenance", maintenance);
                                        intent2.putExtra("maintenance_message", maintenance_message);
                                        intent2.putExtra("maintenance_title", maintenance_title);
                                        SharedPrefManager.setBooleanPrefVal(getActivity(), "login_first_tym", false);
                                        startActivity(intent2);
                                        // Finishing the host activity takes the login screen off
                                        // the back stack once the next screen has started.
                                        getActivity().finish();
                                    } else {

                                        Intent intent2 = new Intent(getActivity(), RunCheck.class);
                                        intent2.putExtra("category", "cat1_id");
                                        intent2.putExtra("category_name", "cat1_name");
                                        startActivity(intent2);
                                        getActivity().finish();
                                    }
                                }

                            }else  if (jsobj.getString("module_type").equalsIgnoreCase("2")) {


                                try {


                                    // cms_id, beta_id, home_menu and show_gk are each stored only
                                    // if present; otherwise the previous preference stays.
                                    if (jsobj.has("cms_id")) {


                                        SharedPrefManager.setPrefVal(getActivity(), "cms_id", jsobj.getString("cms_id"));
                                    }
                                    if (jsobj.has("beta_id")) {

                                        SharedPrefManager.setPrefVal(getActivity(), "beta_id", jsobj.getString("beta_id"));
                                    }
                                    if (jsobj.has("home_menu")) {

                                        SharedPrefManager.setIntPrefVal(getActivity(), "home_menu", jsobj.getInt("home_menu"));
                                    }
                                    if (jsobj.has("show_gk")) {
                                        SharedPrefManager.setIntPrefVal(getActivity(), "show_gk", jsobj.getInt("show_gk"));
                                    }
                                    if (jsobj.has("show_maintenance")) {
                                        if (jsobj.getInt("show_maintenance") == 1) {
                                            maintenance = 1;
                                        } else {
                                            maintenance = 0;
                                        }
                                        // Unlike module 1, maintenance_message is optional here,
                                        // so a missing message keeps the field's earlier value
                                        // instead of throwing.
                                        if (jsobj.has("maintenance_message")) {
                                            maintenance_message = jsobj.getString("maintenance_message");
                                        }
                                        if (jsobj.has("maintenance_title")) {
                                            maintenance_title = jsobj.getString("maintenance_title");
                                        }
                                    } else {
                                        maintenance = 0;
                                        maintenance_message = "";
                                        maintenance_title = "";
                                    }
                                    if (jsobj.has("show_promotional")) {
                                        if (jsobj.getInt("show_promotional") == 1) {
                                            promotion = 1;
                                        } else {
                                            promotion = 0;
                                        }
                                        promotional_link = jsobj.getString("promotion_link");
                                        promotion_image = jsobj.getString("promotion_image");
                                        if (jsobj.has("promotion_title")) {
                                            promotion_title = jsobj.getString("promotion_title");
                                        }
                                    } else {
                                        promotional_link = "";
                                        promotion = 0;
                                        promotion_image = "";
                                        promotion_title = "";
                                    }

                                    // Only user_type 0 stores the centre and course details, and
                                    // all of the unguarded keys below are required for that type.
                                    if (jsobj.getInt("user_type") == 0) {

                                        SharedPrefManager.setPrefVal(getActivity(), "logo", jsobj.getString("center_logo"));
                                        SharedPrefManager.setPrefVal(getActivity(), "center_name", jsobj.getString("center_name"));
                                        SharedPrefManager.setPrefVal(getActivity(), "name", jsobj.getString("name"));
                                        if (jsobj.has("colour")) {
                                            SharedPrefManager.setPrefVal(getActivity(), "color", jsobj.getString("colour"));
                                        }
                                        if (jsobj.has("attendance")) {
                                            SharedPrefManager.setPrefVal(getActivity(), "attendance", jsobj.getString("attendance"));
                                        }
                                        // user_id is first written from user_id and then
                                        // overwritten from beta_id a few lines later, so the
                                        // preference ends up holding beta_id.
                                        SharedPrefManager.setPrefVal(getActivity(), "user_id", jsobj.getString("user_id"));
                                        SharedPrefManager.setPrefVal(getActivity(), "cms_id", jsobj.getString("cms_id"));
                                        SharedPrefManager.setPrefVal(getActivity(), "profile_pic", jsobj.getString("profile_pic"));
                                        SharedPrefManager.setIntPrefVal(getActivity(), "user_type", jsobj.getInt("user_type"));
                                        SharedPrefManager.setIntPrefVal(getActivity(), "course_assigned", jsobj.getInt("course_assigned"));
                                        SharedPrefManager.setPrefVal(getActivity(), "assign_course", jsobj.getString("assign_course"));
                                        if (jsobj.has("assign_courses")) {
                                            SharedPrefManager.setPrefVal(getActivity(), "assign_courses", jsobj.getString("assign_courses"));
                                        }
                                        if (jsobj.has("assign_ppt")) {
                                            SharedPrefManager.setPrefVal(getActivity(), "assign_ppt", jsobj.getString("assign_ppt"));
                                        }
                                        SharedPrefManager.setPrefVal(getActivity(), "user_id", jsobj.getString("beta_id"));
                                        SharedPrefManager.setPrefVal(getActivity(), "franchise_id", jsobj.getString("franchise_id"));
                                        SharedPrefManager.setPrefVal(getActivity(), "client_id", jsobj.getString("client_id"));
                                        // For this path, name_of_user holds the typed username
                                        // rather than a name from the server.
                                        SharedPrefManager.setPrefVal(getActivity(), "name_of_user", userNameString);
                                        SharedPrefManager.setPrefVal(getActivity(), "password", passwordString);
                                    }
                                    // The user_detail row is replaced for every user_type,
                                    // including values that lead to no navigation below.
                                    if (dbhelper.getFullCount("user_detail", null) > 0) {
                                        dbhelper.deleteRecords("user_detail", "", null);
                                    }
                                    ContentValues values = new ContentValues();
                                    values.put("user_id", jsobj.getString("user_id"));
                                    values.put("user_name", etxt_username.getText().toString().trim());
                                    values.put("password", etxt_passwrd.getText().toString().trim());
                                    values.put("device_id", CommonUtilities.deviceID(context));
                                    dbhelper.insertContentVals("user_detail", values);

                                    // A centre student's answer names no category of theirs: RunCheck and SelectMainCat2 must
                                    // not take the previous account's (nor its saved list or open category), so it asks for one.
                                    SharedPrefManager.setPrefVal(getActivity(), "cat1_id", "");
                                    SharedPrefManager.setPrefVal(getActivity(), "cat2_id", "");
                                    SharedPrefManager.setPrefVal(getActivity(), Constants.USER_CATEGORY_ARR, "");
                                    SharedPrefManager.setPrefVal(getActivity(), "main_cat_id", "");
                                    SharedPrefManager.setPrefVal(getActivity(), "main_cat_name", "");
                                    // Module 2 marks the mobile as verified whatever the reply
                                    // says, so it never stops at the check that module 1 applies.
                                    SharedPrefManager.setPrefVal(getActivity(),"mobile_verification","1");



                                    // user_type 0 opens RunCheck with the promotion and
                                    // maintenance extras, user_type 1 opens it with no extras, and
                                    // any other value is logged while the user stays here.
                                    if (jsobj.getInt("user_type") == 0) {


                                        Intent intent = new Intent(getActivity(), RunCheck.class);
                                        intent.putExtra("promotion", promotion);
                                        intent.putExtra("promotional_link", promotional_link);
                                        intent.putExtra("promotion_image", promotion_image);
                                        intent.putExtra("promotion_title", promotion_title);
                                        intent.putExtra("maintenance", maintenance);
                                        intent.putExtra("maintenance_message", maintenance_message);
                                        intent.putExtra("maintenance_title", maintenance_title);
                                        startActivity(intent);
                                        getActivity().finish();

                                    } else if (jsobj.getInt("user_type") == 1) {


                                        startActivity(new Intent(getActivity(), RunCheck.class));
                                        getActivity().finish();
                                    } else {


                                        CommonUtilities._Log(CommonUtilities.logs.e, "Error", "user_type dont match");

                                    }


                                } catch (Exception exception) {
                                    CommonUtilities._Log(CommonUtilities.logs.e, "exception", exception.toString());

                                }


                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(getActivity(), request_type, form, result, e);

                    }


                    break;
                // All three social logins share one reply format, with no module_type branch; the
                // fields are saved through context instead of getActivity.
                case FACEBOOK_LOGIN:
                case GMAIL_LOGIN:
                case TWITTER_LOGIN:
                    loadingViewAnim.stop();
                    loadingLayout.setVisibility(View.GONE);
                    try {
                        JSONObject jsobj = new JSONObject(result);
                        if (jsobj.getInt("success") == 0) {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(jsobj.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(jsobj.getString("message")));
                            }
                        } else {
                            // Sets the static flag on LoginSignup2 as soon as success is non-zero,
                            // before any parsing below that may throw.
                            LoginSignup2.isbackpressSocialCheck = true;
                            if (jsobj.has("show_maintenance")) {
                                if (jsobj.getInt("show_maintenance") == 1) {
                                    maintenance = 1;
                                } else {
                                    maintenance = 0;
                                }
                                // As in module 1, maintenance_message is required whenever
                                // show_maintenance is present.
                                maintenance_message = jsobj.getString("maintenance_message");
                                if (jsobj.has("maintenance_title")) {
                                    maintenance_title = jsobj.getString("maintenance_title");
                                }
                            } else {
                                maintenance = 0;
                                maintenance_message = "";
                                maintenance_title = "";
                            }
                            // promotion_title is not read on this path, so the field keeps
                            // whatever an earlier reply set and is not sent to RunCheck.
                            if (jsobj.has("show_promotional")) {
                                if (jsobj.getInt("show_promotional") == 1) {
                                    promotion = 1;
                                } else {
                                    promotion = 0;
                                }
                                promotional_link = jsobj.getString("promotion_link");
                                promotion_image = jsobj.getString("promotion_image");
                            } else {
                                promotional_link = "";
                                promotion = 0;
                                promotion_image = "";
                            }

                            SharedPrefManager.setPrefVal(context, "user_id", jsobj.getString("user_id"));
                            SharedPrefManager.setPrefVal(context, "name_of_user", jsobj.getString("name"));
                            SharedPrefManager.setPrefVal(context, "email", jsobj.getString("email"));
                            SharedPrefManager.setIntPrefVal(context, "jsoncount_for_db", jsobj.getInt("jsoncount"));
                            SharedPrefManager.setPrefVal(context, "update_cats_in_db", jsobj.getString("update_category"));
                            SharedPrefManager.setIntPrefVal(context, "show_refer", jsobj.getInt("show_refer"));

                            SharedPrefManager.setPrefVal(context, "image", jsobj.getString("image"));
                            SharedPrefManager.setPrefVal(context, "description", jsobj.getString("description"));

                            String phone_number = jsobj.getString("phone");

                            if (!phone_number.equalsIgnoreCase("0") && !phone_number.equalsIgnoreCase("")) {
                                SharedPrefManager.setPrefVal(context, "mobile_num", phone_number);
                            } else {
                                SharedPrefManager.setPrefVal(context, "mobile_num", "");
                            }
                            // Categories follow the same rules as the password path: only indexes
                            // 0 and 1 are used, and an empty cat_id at index 1 keeps the old
                            // cat2_id.
                            JSONArray categoriesArray = jsobj.getJSONArray("categories");
                            for (int i = 0; i < categoriesArray.length(); i++) {
                                JSONObject object = categoriesArray.getJSONObject(i);
                                if (i == 0) {
                                    SharedPrefManager.setPrefVal(context, "cat1_id", object.getString("cat_id"));
                                    SharedPrefManager.setPrefVal(context, "cat1_name", object.getString("cat_name"));
                                    SharedPrefManager.setIntPrefVal(context, "cat1_show_gk", object.getInt("cat_show_gk"));
                                    SharedPrefManager.setPrefVal(context, "cat1_show_tg", object.getString("show_tg"));
                                    SharedPrefManager.setIntPrefVal(context, "cat1_show_exam_notification", object.getInt("cat_show_alert"));
                                    if (object.has("class_name")) {
                                        SharedPrefManager.setPrefVal(context, "cat1_class_id", object.getString("class_name"));
                                    } else {
                                        SharedPrefManager.setPrefVal(context, "cat1_class_id", "na");
                                    }


                                }
                                if (i == 1) {
                                    if (!object.getString("cat_id").equals("")) {
                                        SharedPrefManager.setPrefVal(context, "cat2_id", object.getString("cat_id"));
                                    }
                                    SharedPrefManager.setPrefVal(context, "cat2_name", object.getString("cat_name"));
                                    SharedPrefManager.setIntPrefVal(context, "cat2_show_gk", object.getInt("cat_show_gk"));
                                    SharedPrefManager.setPrefVal(context, "cat2_show_tg", object.getString("show_tg"));
                                    SharedPrefManager.setIntPrefVal(context, "cat2_show_exam_notification", object.getInt("cat_show_alert"));
                                    if (object.has("class_name")) {
                                        SharedPrefManager.setPrefVal(context, "cat2_class_id", object.getString("class_name"));
                                    } else {
                                        SharedPrefManager.setPrefVal(context, "cat2_class_id", "na");
                                    }

                                }
                            }


                            // Existing user_detail rows are cleared here with a null where clause,
                            // while the password paths pass an empty string.
                            if (dbhelper.getFullCount("user_detail", null) > 0) {
                                dbhelper.deleteRecords("user_detail", null, null);
                            }
                            ContentValues values = new ContentValues();
                            values.put("user_id", jsobj.getString("user_id"));
                            // The stored user name is the server's email and the stored password
                            // is the server's password field, so a social reply without password
                            // throws and skips navigation.
                            values.put("user_name", jsobj.getString("email").trim());
                            values.put("password", jsobj.getString("password").trim());
                            values.put("device_id", CommonUtilities.deviceID(context));

                            CommonUtilities._Log(CommonUtilities.logs.e, "ContentValues ", " USER_ID " + jsobj.getString("user_id") + " USERNAME " + jsobj.getString("email").trim());
                            dbhelper.insertContentVals("user_detail", values);
                            // Navigation follows the same rules as module 1: no move when
                            // mobile_verification is 0, and the literal key-name extras when there
                            // are no categories.
                            if (jsobj.getInt("mobile_verification") != 0) {
                                SharedPrefManager.setPrefVal(context, "mobile_verification", "1");
                                if (categoriesArray.length() != 0) {
                                    CommonUtilities._Log(CommonUtilities.logs.e, "bool", "bool= " + SharedPrefManager.getBooleanPrefVal(context, "login_first_tym"));
                                    Intent intent1 = new Intent(context, RunCheck.class);
                                    intent1.putExtra("first_time", SharedPrefManager.getIntPrefVal(context, "show_refer") == 1);
                                    SharedPrefManager.setBooleanPrefVal(context, "login_first_tym", false);
                                    intent1.putExtra("promotion", promotion);
                                    intent1.putExtra("promotional_link", promotional_link);
                                    intent1.putExtra("promotion_image", promotion_image);
                                    intent1.putExtra("maintenance", maintenance);
                                    intent1.putExtra("maintenance_message", maintenance_message);
                                    intent1.putExtra("maintenance_title", maintenance_title);
                                    startActivity(intent1);
                                    getActivity().finish();
                                } else {
                                    Intent intent1 = new Intent(context, RunCheck.class);
                                    intent1.putExtra("category", "cat1_id");
                                    intent1.putExtra("category_name", "cat1_name");
                                    startActivity(intent1);
                                    getActivity().finish();
                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(context, request_type, form, result, e);

                    }
                    break;
                // Stops and dismisses the dialog's loader and the dialog only if it is still
                // showing; the main loader, which is used when the dialog has no loader view, is
                // not hidden here.
                case FORGOT_PASSWORD:
                    if (dialog != null && dialog.isShowing()) {

                        dialog_loadingViewAnim.stop();
                        dialog_loadingLayout.setVisibility(View.GONE);


                        dialog.dismiss();
                    }
                    try {
                        JSONObject jsobj = new JSONObject(result);
                        // Shows the server's message whatever its success value, so the reply only
                        // needs a message key.
                        CommonUtilities.showDialog(context, "Info", jsobj.getString("message"));

                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(context, request_type, form, result, e);

                    }
                    CommonUtilities.hideKeyboard(getActivity());
                    break;
            }
        }
    }

    /**
     * Starts the Google account picker for a result with RC_SIGN_IN, so the answer returns through
     * onActivityResult to handleSignInResult.
     */
    private void signIn() {

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Checks the fields in order, username first and then password, both trimmed; for example, a
     * username of only spaces trims to "" and stops at the first snackbar.
     */
    private void checkLogin() {
        try {
            if (TextUtils.isEmpty(etxt_username.getText().toString().trim())) {

                CommonUtilities.showSnackIcon(parent, "Please enter valid username/email.");
            } else if (TextUtils.isEmpty(etxt_passwrd.getText().toString().trim())) {

                CommonUtilities.showSnackIcon(parent, "Please enter password");

            } else {


                CommonUtilities.hideKeyboard(getActivity());

                // The trimmed values go into the request form and into userNameString and
                // passwordString, which the LOGIN_SERVICE reply later writes to preferences.
                form = new FormBody.Builder();

                form.add("user_name", etxt_username.getText().toString().trim());
                form.add("password", etxt_passwrd.getText().toString().trim());
                form.add("regId", token);
                userNameString = etxt_username.getText().toString().trim();
                passwordString = etxt_passwrd.getText().toString().trim();
                if (NetworkStatus.getInstance(context).isConnectedToInternet()) {

                    // The loader is shown right after execute is called, and getWebResponse hides
                    // it, or the receiver does when the connection is lost.
                    webCall = new CallAddr(context, CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/login", form, CommonUtilities.SERVICE_TYPE.LOGIN_SERVICE, this);

                    webCall.execute();
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingViewAnim.start();
                } else {
                    CommonUtilities.noNetwork(v);
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Hides the keyboard for any click, then sets service_hit before acting, so the no-network
     * receiver knows which action to retry.
     */
    @Override
    public void onClick(View v) {
        CommonUtilities.hideKeyboard(getActivity());
        int id = v.getId();
        if (id == R.id.sign_up) {
            service_hit = 1;
            checkLogin();
        } else if (id == R.id.button_sign_in) {
            service_hit = 2;
            if (NetworkStatus.getInstance(context).isConnectedToInternet()) {

                signIn();
            } else {

                // Here v is the clicked view parameter, which shadows the field v, so the
                // no-network snackbar is anchored to the Google button.
                CommonUtilities.noNetwork(v);
            }
        } else if (id == R.id.text_forgotpass) {

            showDialogNew();
        }

    }
    // calling dialog for forgot password
    public void showDialogNew() {

        // Builds a new dialog on each call and replaces the dialog fields, so replies and
        // broadcasts always act on the most recently opened dialog.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);

        final View dialogView = inflater.inflate(R.layout.dialogforgotpassword_new, null);

        TextView title = (TextView) (dialogView.findViewById(R.id.toolbar));
        title.setText(R.string.Retrieve_Password);

        dialog_parent = (RelativeLayout) dialogView.findViewById(R.id.dialog_parent);

        dialog_loadingLayout = (LinearLayout) dialogView.findViewById(R.id.loading_layout);
        dialog_loadingIcon = (ImageView) dialogView.findViewById(R.id.loading_icon);
        dialog_loadingIcon.setBackgroundResource(R.drawable.loading_anim);
        dialog_loadingViewAnim = (AnimationDrawable) dialog_loadingIcon.getBackground();

        Button btn_submit = (Button) dialogView.findViewById(R.id.dialog_pos_btn);
        final EditText eText = (EditText) dialogView.findViewById(R.id.eText);
        btn_submit.setText(R.string.submit);

        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();
        // Validates the entry, sends it as username to forgot_password, and shows a loader inside
        // the dialog if one was found.
        btn_submit.setOnClickListener(view -> {
            //procced to call forget webservice
            CommonUtilities.hideKeyboard(getActivity());
            String editString = eText.getText().toString().trim();

            if (editString.length() > 0) {
                // Inputs that checkAlphaNumeric accepts must match the email pattern; other inputs
                // must be at least 10 characters, so "12345" is rejected as a mobile number.
                if (CommonUtilities.checkAlphaNumeric(editString)) {
                    if (!Patterns.EMAIL_ADDRESS.matcher(editString).matches()) {
                        CommonUtilities.showSnackIcon(dialog_parent, "Please enter valid email address");
                        return;
                    }
                } else if (!(editString.length() == 10 || editString.length() >= 10)) {
                    CommonUtilities.showSnackIcon(dialog_parent, "Please enter valid mobile number.");
                    return;
                }
                if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                    // service_hit 3 makes the receiver answer a lost connection with a toast
                    // rather than a retry snackbar.
                    service_hit = 3;
                    form = new FormBody.Builder();
                    form.add("username", editString);

                    webCall = new CallAddr(context, CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/forgot_password", form, CommonUtilities.SERVICE_TYPE.FORGOT_PASSWORD, this);
                    // Falls back to the main screen's loader when the dialog layout has no
                    // loading_layout view.
                    if (dialog_loadingLayout != null) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "dialog_loadingLayout", "if ");
                        dialog_loadingLayout.setVisibility(View.VISIBLE);
                        CommonUtilities._Log(CommonUtilities.logs.e, "dialog_loadingLayout", "if " + dialog_loadingLayout.isShown());
                        dialog_loadingViewAnim.start();
                        CommonUtilities._Log(CommonUtilities.logs.e, "dialog_loadingLayout", "if start");
                    } else {
                        CommonUtilities._Log(CommonUtilities.logs.e, "dialog_loadingLayout", " else ");
                        loadingLayout.setVisibility(View.VISIBLE);
                        CommonUtilities._Log(CommonUtilities.logs.e, "dialog_loadingLayout", " else ");
                        loadingViewAnim.start();
                        CommonUtilities._Log(CommonUtilities.logs.e, "dialog_loadingLayout", " else start");
                    }


                    webCall.execute();
                } else {

                    CommonUtilities.showSnackIcon(dialog_parent, "Please check your internet connection.");
                }
                CommonUtilities.hideKeyboard(getActivity());
            } else {
                CommonUtilities.showSnackIcon(dialog_parent, "Please enter valid email/mobile");
            }


        });

        // Before Lollipop, the show listener calls show again; from Lollipop on, it runs the
        // circular reveal, and null is passed because only the hide branch uses the dialog.
        dialog.setOnShowListener(dialogInterface -> {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                dialog.show();
            } else {
                revealShow(dialogView, true, null);
            }
        });
        dialog.show();

    }

    /**
     * Reveals (b true) or hides (b false) the reveal view with a circle centred in the view; in
     * the hide branch, the dialog must be non-null because it is dismissed when the animation
     * ends.
     */
    public void revealShow(View dialogView, boolean b, final AlertDialog dialog) {

        final View view = dialogView.findViewById(R.id.reveal);

        // Width and height are read when the animation runs; a view that has not been laid out
        // gives 0 for both and a radius of 0.
        int w = view.getWidth();
        int h = view.getHeight();

        // The radius is half the diagonal, so the circle just covers the corners; for example, w
        // 400 and h 300 give sqrt(40000 + 22500) = 250.
        float maxRadius = (float) Math.sqrt(((float) w * w / 4.0f) + ((float) h * h / 4.0f));

        if (b) {

            Animator revealAnimator = ViewAnimationUtils.createCircularReveal(view, w / 2, h / 2, 0, maxRadius);

            view.setVisibility(View.VISIBLE);

            revealAnimator.start();

        } else {

            Animator anim = ViewAnimationUtils.createCircularReveal(view, w / 2, h / 2, maxRadius, 0);

            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // Dismisses the dialog first and then makes the view invisible, so the view is
                    // hidden again after the hide animation ends.
                    dialog.dismiss();
                    view.setVisibility(View.INVISIBLE);

                }
            });

            anim.start();
        }

    }
    /**
     * Handles the no-network broadcast: it stops whichever loaders are running, then uses
     * service_hit to offer a retry (1 password login, 2 Google sign-in), a toast (3) or a snackbar
     * (4 or 5).
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                if (dialog != null && dialog.isShowing()) {

                    dialog_loadingViewAnim.stop();
                    dialog_loadingLayout.setVisibility(View.GONE);
                }
                loadingViewAnim.stop();
                loadingLayout.setVisibility(View.GONE);
                if (service_hit == 1) {
                    // The retry calls checkLogin again, which reads the text fields afresh, so
                    // corrected input is used on the retry.
                    CommonUtilities.noNetworkRetry(v, v1 -> checkLogin());
                }else if (service_hit == 2) {
                    CommonUtilities.noNetworkRetry(v, v1 -> signIn());
                } else if (service_hit == 3) {
                    CommonUtilities.showToast(context, "Please check your internet connection.");
                } else if (service_hit == 4) {
                    CommonUtilities.showSnack(parent, "Please check your internet connection.");
                } else if (service_hit == 5) {
                    CommonUtilities.showSnack(parent, "Please check your internet connection.");
                }
            }
        }
    };
}
