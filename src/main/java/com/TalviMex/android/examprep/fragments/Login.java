/*
 * Authenticates a user by a typed username and password or through Google, Facebook or Twitter
 * sign-in, then stores the returned profile and opens the next screen. Each path builds an OkHttp
 * form in the shared form field and posts it with a CallAddr that answers through getWebResponse.
 * That method parses the JSON reply, writes preferences and one user_detail row, and starts
 * SignUp3, Dashboard or SelectMainCat. Provider results come back through onActivityResult and are
 * routed by request code to the Google, Twitter or Facebook handlers. The service_hit field
 * records the user's last action, so the network-failure receiver, registered between onResume and
 * onPause, can offer the matching retry or message.
 */
package com.TalviMex.android.examprep.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.LoginSignup;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.SignUp3;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.classes.SelectMainCat;
import com.TalviMex.android.examprep.customviews.ShowHidePasswordEditText;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.newotp.New_OTP_Screen;
import com.TalviMex.android.examprep.util.CommonMobileEmailDialog;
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
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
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

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.security.MessageDigest;
import java.util.Arrays;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class Login extends Fragment implements View.OnClickListener, OnWebServiceResult, GoogleApiClient.OnConnectionFailedListener, CommonMobileEmailDialog.MobileEmailCallBack {

    /**
     * Static, so every instance of this fragment shares the one field, which points at the view
     * bound by the latest init call; it holds the username or email the user types.
     */
    public static EditText etxt_username;
    Button btn_signup;
    TextView btn_createaccount, text_forgotpass;
    LinearLayout or_section_layout;
    LinearLayout sign_up_layout;
    /**
     * Request body of the latest login call. Each path replaces it with a fresh builder, and
     * getWebResponse passes it to sendErrorReport when a reply cannot be processed, so the report
     * carries whichever request was built last.
     */
    FormBody.Builder form;
    View v;
    Context context;
    RelativeLayout parent;
    /**
     * Set to 1 or 0 from show_promotional in a successful reply and passed to Dashboard as the
     * promotion extra.
     */
    int promotion;
    ImageView imgicon;
    GoogleSignInOptions gso;
    /**
     * Request code for the Google sign-in activity; onActivityResult compares the incoming code
     * with it to send the result to handleSignInResult.
     */
    private static final int RC_SIGN_IN = 0;
    ShowHidePasswordEditText etxt_passwrd;
    DBHelper dbhelper;
    /**
     * Built in onCreate with enableAutoManage, so its connection follows the host activity's
     * lifecycle; signIn builds the account-picker intent from it.
     */
    private GoogleApiClient mGoogleApiClient;
    private AccessTokenTracker mTokenTracker;
    private ProfileTracker mProfileTracker;

    /**
     * Collects Facebook login results. It is created in onCreate, which the fragment lifecycle
     * runs before onCreateView, so it already exists when init registers the callback on it.
     */
    private CallbackManager mCallbackManager;
    /**
     * Promotion and maintenance details copied from a successful login reply and forwarded
     * unchanged as Dashboard extras; each group is reset to empty when the reply lacks its show_
     * flag.
     */
    String promotional_link = "", promotion_image = "", maintenance_message = "", promotion_title = "", maintenance_title = "";

    /**
     * Push registration token read from the gcmToken preference in init and sent as regId with
     * every login form.
     */
    private String token;
    /**
     * service_hit tells the network receiver what the user last tried: 1 retries checkLogin, 2
     * retries signIn, 3 shows a toast, and 4 or 5 show a snackbar. onClick sets 1 and 2, and
     * onActivityResult sets 3 for Facebook and 5 for Twitter.
     */
    int maintenance, service_hit = 0;
    /**
     * Request code that onActivityResult checks only for cancelled results, where it shows a toast
     * and logs the callback.
     */
    private static final int WHATSAPP_RESULT = 6969;
    String email, id;
    ImageView button_sign_in, button_twitter;
    /**
     * Twitter authorization client; its onActivityResult must receive the Twitter result for
     * twitterSessionCallback to be called.
     */
    private TwitterAuthClient authClient;
    /**
     * socialLogin carries the three provider logins and webCall the password login; both report
     * back through getWebResponse.
     */
    public CallAddr socialLogin, webCall;
    /**
     * Facebook's own login button, created in code rather than taken from the layout; the btn_fb
     * image forwards its taps to it.
     */
    LoginButton btn_facebook;
    ImageView btn_fb;

    /**
     * Trimmed username and password captured in checkLogin while the request is built; a
     * successful password login saves them to preferences.
     */
    private String userNameString, passwordString;
    /**
     * Time of the last accepted forgot-password tap, taken from SystemClock.elapsedRealtime;
     * onClick ignores taps that come within MIN_CLICK_INTERVAL of it.
     */
    private long lastClickTime = 0;
    private static final long MIN_CLICK_INTERVAL = 1000; // in millis

    private LinearLayout social_login_layout;
    ImageView button_wa;
    /**
     * Location text sent as latlng in the social login forms; onCreate sets it to 0,0 and also
     * saves that value under lat_lng.
     */
    public String latlng = "";

    // Receives the result of the WhatsApp flow
    ActivityResultLauncher<Intent> waActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "info", "onActivityResult:" + result);
                    // Results other than RESULT_OK are only logged; RESULT_OK shows a toast and
                    // logs the returned intent's data.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Toast.makeText(context, "Got Callback yeppeee...:", Toast.LENGTH_SHORT).show();
                        CommonUtilities._Log(CommonUtilities.logs.e, "Login Fragment ", "Whatsapp Callback: " + result.getData());
                    }
                }
            });

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept here because onAttach runs before onCreate and onCreateView, and both use context
        // to build the sign-in clients and views.
        this.context = context;
    }

    @Override
    public void onDestroy() {
        // Stops the Facebook token and profile trackers that onCreate started, so they stop
        // listening once the fragment is destroyed.
        mTokenTracker.stopTracking();
        mProfileTracker.stopTracking();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so the call is wrapped and the error is only printed instead of ending the pause with a
        // crash.
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the OTP tracking counter every time this screen returns to the foreground.
        SharedPrefManager.setIntPrefVal(context, "TRACK_OTP_VALUE", 0);
        CommonUtilities._Log(CommonUtilities.logs.e, "onResume", "called");
        // Loads the logo URL saved under CLIENT_LOGO_NEW when one is set, and otherwise the
        // bundled logo drawable; Glide is told to cache both the source and the transformed image
        // on disk.
        if (!SharedPrefManager.getPrefVal(getActivity(), Constants.CLIENT_LOGO_NEW).isEmpty()) {

            Glide.with(getActivity()).load(SharedPrefManager.getPrefVal(getActivity(), Constants.CLIENT_LOGO_NEW)).thumbnail(1f).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(imgicon);
        } else {
            Glide.with(getActivity()).load(R.drawable.tcy_full_logo).thumbnail(1f).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(imgicon);
        }

        // A SIGNUP_SHOW value of 1, compared without case, hides the sign-up section; any other
        // value shows it.
        if (SharedPrefManager.getPrefVal(getActivity(), Constants.SIGNUP_SHOW).equalsIgnoreCase("1")) {
            sign_up_layout.setVisibility(View.GONE);
        } else {
            sign_up_layout.setVisibility(View.VISIBLE);
        }

        // A SOCIAL_LOGIN_SHOW value of 1 hides the divider and the social buttons together; any
        // other value shows both, so they always appear or disappear as a pair.
        if (SharedPrefManager.getPrefVal(getActivity(), Constants.SOCIAL_LOGIN_SHOW).equalsIgnoreCase("1")) {
            or_section_layout.setVisibility(View.GONE);
            social_login_layout.setVisibility(View.GONE);
        } else {
            or_section_layout.setVisibility(View.VISIBLE);
            social_login_layout.setVisibility(View.VISIBLE);
        }
        // The receiver listens for an action string identical to the message it shows, and it
        // stays registered only until onPause.
        context.registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
        // Focus goes to the username field each time the screen resumes.
        etxt_username.requestFocus();
        TCY.getmInstance().trackScreenView("Login");

    }

    /**
     * Handles the no-connection broadcast. It hides the loading indicator, warns inside the
     * forgot-password dialog when that dialog is showing, and then picks a retry or message from
     * service_hit.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                if (CommonMobileEmailDialog.dialog != null && CommonMobileEmailDialog.dialog.isShowing()) {
                    CommonUtilities.hideLoading();
                    CommonUtilities.showSnackIcon(CommonMobileEmailDialog.dialog_parent, "Please check your internet connection.");
                }
                CommonUtilities.hideLoading();
                // Values 1 and 2 attach a retry that reruns the password login or the Google
                // sign-in; 3 only shows a toast, 4 and 5 show a snackbar on the root layout, and 0
                // adds nothing more.
                if (service_hit == 1) {
                    CommonUtilities.noNetworkRetry(v, view -> checkLogin());
                } else if (service_hit == 2) {
                    CommonUtilities.noNetworkRetry(v, view -> signIn());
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

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching, because the fragment manager adds the returned view to the
        // container itself.
        v = inflater.inflate(R.layout.login, container, false);

        // init reads every view from v, so it must run after the inflate; it also relies on
        // mCallbackManager and the Twitter setup already done in onCreate.
        init();
        // Database helper that getWebResponse uses to replace the stored user_detail row after a
        // successful login.
        dbhelper = CommonUtilities.getDBObject(context);

        return v;
    }

    private void init() {
        parent = v.findViewById(R.id.parent);
        // The push token is read once per view creation and reused for every form built
        // afterwards.
        token = SharedPrefManager.getPrefVal(getActivity(), "gcmToken");

        imgicon = v.findViewById(R.id.imgicon);
        or_section_layout = v.findViewById(R.id.or_section_layout);
        sign_up_layout = v.findViewById(R.id.sign_up_layout);
        social_login_layout = v.findViewById(R.id.social_login);
        btn_signup = v.findViewById(R.id.sign_up);
        btn_fb = v.findViewById(R.id.btn_fb);
        // Created after Twitter.initialize, because onCreate runs before this view setup.
        authClient = new TwitterAuthClient();

        /*
         * Facebook login
         */

        btn_facebook = new LoginButton(context);
        // The button is never added to the layout. It requests the public profile and email,
        // returns its activity result through this fragment, and reports to mFacebookCallback
        // through mCallbackManager.
        btn_facebook.setPermissions(Arrays.asList("public_profile", "email"));
        btn_facebook.setFragment(this);
        btn_facebook.registerCallback(mCallbackManager, mFacebookCallback);
        // The visible Facebook image passes its tap to the LoginButton, so the SDK's own login
        // flow runs.
        btn_fb.setOnClickListener(view -> btn_facebook.performClick());

        btn_createaccount = v.findViewById(R.id.btn_createaccount);
        btn_createaccount.setOnClickListener(this);
        button_sign_in = v.findViewById(R.id.button_sign_in);
        button_sign_in.setOnClickListener(this);
        button_twitter = v.findViewById(R.id.button_twitter);
        // Starts Twitter authorization from the host activity; the outcome reaches
        // twitterSessionCallback after onActivityResult hands the result to authClient.
        button_twitter.setOnClickListener(view -> authClient.authorize(getActivity(), twitterSessionCallback));
        text_forgotpass = v.findViewById(R.id.text_forgotpass);
        CommonUtilities.setTypeface(context, text_forgotpass, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        text_forgotpass.setOnClickListener(this);

        etxt_username = v.findViewById(R.id.username);
        etxt_passwrd = v.findViewById(R.id.password);
        btn_signup.setText(getString(R.string.login));
        btn_signup.setOnClickListener(this);

        // The username field gets an email keyboard, and the password variation masks the typed
        // characters.
        etxt_username.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        etxt_passwrd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        CommonUtilities.setTypeface(context, etxt_username, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, etxt_passwrd, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, btn_signup, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, btn_createaccount, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);

        // Both fields start empty each time the view is built.
        etxt_username.setText("");
        etxt_passwrd.setText("");
    }

    /**
     * Sets up the three sign-in providers and records the app's signing-key digest. Twitter is
     * configured with its key and secret and debug logging, and it is initialized before
     * super.onCreate. The TwitterAuthClient in init and the TwitterCore client in
     * requestProfilePicture both depend on that setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        /*
         * Twitter login
         */
        TwitterConfig twitterConfig = new TwitterConfig.Builder(context)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(getString(R.string.TWITTER_KEY), getString(R.string.TWITTER_SECRET)))
                .debug(true)
                .build();
        Twitter.initialize(twitterConfig);

        super.onCreate(savedInstanceState);
        // Initialize Facebook login

        mCallbackManager = CallbackManager.Factory.create();
        // The trackers are created here but started only after the Google client is built; their
        // change handlers do nothing, and onDestroy stops them.
        setupTokenTracker();
        setupProfileTracker();

        /*
         * Gmail login
         */
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // enableAutoManage connects and disconnects the Google client with the host activity and
        // sends connection errors to onConnectionFailed; the sign-in options add only the email
        // request to the default sign-in.
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .enableAutoManage(requireActivity(), this /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        mTokenTracker.startTracking();
        mProfileTracker.startTracking();

        try {
            // Computes a SHA digest of each signing certificate of the named package and logs it
            // in Base64. Any failure, such as the package not being found, is logged with its full
            // stack trace instead of being thrown.
            PackageInfo info = context.getPackageManager().getPackageInfo("com.TalviMex.android.examprep", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());

                CommonUtilities._Log(CommonUtilities.logs.e, "Key", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
            // Writes the stack trace into a string so it can go through the app's logging helper.
            Writer writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            CommonUtilities._Log(CommonUtilities.logs.e, "Error", writer.toString());
        }
        // The location is fixed at 0,0 here, kept in latlng for the social forms and saved under
        // lat_lng.
        latlng = "0,0";
        SharedPrefManager.setPrefVal(context, "lat_lng", latlng);
    }

    /**
     * Builds a Facebook access-token tracker whose change handler is empty; onCreate starts it and
     * onDestroy stops it, as with the profile tracker below.
     */
    private void setupTokenTracker() {
        mTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
            }
        };
    }

    private void setupProfileTracker() {

        mProfileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
            }
        };
    }

    /**
     * Handles the LoginButton outcome. On success it fetches the user's Graph profile
     * asynchronously and posts it to the social_login endpoint. A cancel is only logged, and an
     * error shows the no-network view only when the device is offline.
     */
    private final FacebookCallback<LoginResult> mFacebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(final LoginResult loginResult) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Login", "onSuccess");
            GraphRequest graphRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    try {
                        // A missing response, or one that carries an error, shows a generic
                        // snackbar; any exception while reading the profile is caught and printed.
                        if (response != null && response.getError() == null) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "params", "email= " + object.toString());
                            // optString returns an empty string for a missing key, for example
                            // when the user did not share an email, so every form field below
                            // still gets a value.
                            email = object.optString("email");
                            id = object.optString("id");
                            CommonUtilities._Log(CommonUtilities.logs.e, "params", "email= " + object.optString("email") + " id= " + object.optString("id") + " name= " + object.optString("name") + " gender= " + object.optString("gender") + " is verified = " + object.optBoolean("is_verified"));
                            // add fb login deatils into the form
                            form = new FormBody.Builder();
                            // The Facebook form sends is_verified as the text true or false (false
                            // when absent), refer_id from the id preference, and regId from the
                            // push token.
                            form.add("action", "social_login");
                            form.add("social_id", object.optString("id"));
                            form.add("email", object.optString("email"));
                            form.add("social_type", "facebook");
                            form.add("name", object.optString("name"));
                            form.add("gender", object.optString("gender"));
                            form.add("verified", object.optBoolean("is_verified") + "");
                            form.add("refer_id", SharedPrefManager.getPrefVal(context, "id"));
                            form.add("latlng", latlng);
                            form.add("regId", token);

                            if (NetworkStatus.getInstance(context).isConnectedToInternet()) {//connected to network
                                // The email is saved as temp_username before the request is sent.
                                SharedPrefManager.setPrefVal(getActivity(), "temp_username", object.optString("email"));
                                socialLogin = new CallAddr(context, CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/social_login", form, CommonUtilities.SERVICE_TYPE.FACEBOOK_LOGIN, Login.this);
                                CommonUtilities.showLoading(getContext(), null, false);
                                socialLogin.execute();
                                // Logging out of the Facebook SDK right after the request is sent
                                // means the next tap starts a new Facebook login instead of
                                // reusing this session.
                                LoginManager.getInstance().logOut();
                            } else {// Internet connection is not present
                                CommonUtilities.noNetwork(v);
                            }
                        } else {
                            CommonUtilities.showSnack(v, "Something went wrong.");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            CommonUtilities._Log(CommonUtilities.logs.e, "Login", " graphRequest.getVersion() " + graphRequest.getVersion());
            Bundle parameters = new Bundle();
            // Limits the Graph call to these profile fields; executeAsync sends the request
            // without blocking, and onCompleted above receives the answer.
            parameters.putString("fields", "id, name,email,gender,picture");
            graphRequest.setParameters(parameters);
            graphRequest.executeAsync();
        }

        @Override
        public void onCancel() {
            CommonUtilities._Log(CommonUtilities.logs.e, "Login", "onCancel");
        }

        @Override
        public void onError(FacebookException error) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Login", "onError " + error);
            // A Facebook error shows the no-network view only when the device is offline; other
            // errors are only logged.
            if (!NetworkStatus.getInstance(context).isConnectedToInternet()) {// Internet connection is not present
                CommonUtilities.noNetwork(parent);
            }
        }
    };

    /*
     * twitter login
     */
    Callback<TwitterSession> twitterSessionCallback = new Callback<TwitterSession>() {
        @Override
        public void success(Result<TwitterSession> result) {
            // A successful authorization goes on to fetch the account; a failed one is ignored.
            requestProfilePicture();
        }

        @Override
        public void failure(TwitterException exception) {
        }
    };

    /**
     * Fetches the authenticated Twitter user through verifyCredentials. On success it posts the
     * id, name, email and verified status to the social_login endpoint with social_type twitter
     * and an empty gender.
     */
    private void requestProfilePicture() {
        AccountService accountService = TwitterCore.getInstance().getApiClient().getAccountService();
        Boolean value = false;
        // The arguments are include-entities false, skip-status false and include-email true, so
        // the returned user can carry an email address.
        accountService.verifyCredentials(value, value, true).enqueue(new Callback<User>() {
            @Override
            public void success(Result<User> result) {
                String name = result.data.name;
                final String email = result.data.email;
                final long userId = result.data.id;
                final boolean verified = result.data.verified;
                // add Twitter login deatils into the form
                form = new FormBody.Builder();
                form.add("action", "social_login");
                // Joining with an empty string turns the numeric id and, below, the verified flag
                // into form text.
                form.add("social_id", "" + userId);
                form.add("email", email);
                form.add("social_type", "twitter");
                form.add("name", name);
                form.add("gender", "");
                form.add("verified", verified + "");
                form.add("regId", token);
                form.add("refer_id", SharedPrefManager.getPrefVal(context, "id"));
                form.add("latlng", latlng);
                if (NetworkStatus.getInstance(context).isConnectedToInternet()) {//connected to network
                    // Saves the Twitter email as temp_username before sending, just as the
                    // Facebook path does.
                    SharedPrefManager.setPrefVal(getActivity(), "temp_username", email);
                    socialLogin = new CallAddr(context, CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/social_login", form, CommonUtilities.SERVICE_TYPE.TWITTER_LOGIN, Login.this);
                    CommonUtilities.showLoading(getContext(), null, false);
                    socialLogin.execute();
                } else {// Internet connection is not present
                    CommonUtilities.noNetwork(v);
                }

            }

            @Override
            public void failure(TwitterException exception) {
                // Only logged; the user sees no message, and no loading indicator has been shown
                // at this point.
                Log.d("TwitterKit", "Verify Credentials Failure", exception);
            }
        });
    }

    /**
     * Routes results from the provider activities. Data with no intent throws on getExtras and
     * lands in the catch, which only logs. A non-cancelled result with extras is dispatched by
     * request code: RC_SIGN_IN goes to handleSignInResult, Twitter's default code goes to
     * authClient with service_hit 5, and any other code goes to the Facebook callback manager with
     * service_hit 3.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommonUtilities._Log(CommonUtilities.logs.e, "info", "onActivityResult:" + requestCode + ":" + resultCode + ":" + data);
        try {
            Bundle bundle = data.getExtras();
            // Result code 0 is RESULT_CANCELED; every other code, including RESULT_OK (-1), enters
            // the dispatch below.
            if (resultCode != 0) {
                if (bundle != null) {

                    // Logs every extra with its value and class before dispatching.
                    for (String key : bundle.keySet()) {
                        Object value = bundle.get(key);
                        CommonUtilities._Log(CommonUtilities.logs.e, "Gmail login", String.format("%s %s (%s)", key, value.toString(), value.getClass().getName()));
                    }
                    if (requestCode == RC_SIGN_IN) {
                        // Extracts the Google sign-in result from the returned intent.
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
                    // A non-cancelled result that carries no extras is reported as a generic
                    // error.
                    CommonUtilities.showDialog(getActivity(), "", "An error occurred! Please try again.");
                }
            } else if (requestCode == WHATSAPP_RESULT) {
                Toast.makeText(context, "Got Callback yeppeee...:", Toast.LENGTH_SHORT).show();
                CommonUtilities._Log(CommonUtilities.logs.e, "Login Fragment ", "Whatsapp Callback");
            } else {
                if (authClient != null) {
                    authClient.cancelAuthorize();
                }
            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Login Fragment ", "Exception " + e);
        }

    }

    /**
     * Posts the Google account's id, email and display name to the social_login endpoint with
     * social_type gmail, after saving the email as temp_username; an unsuccessful result is only
     * logged.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        CommonUtilities._Log(CommonUtilities.logs.e, "Login", "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            // Signed in successfully, show authenticated UI.
            GoogleSignInAccount acct = result.getSignInAccount();
            form = new FormBody.Builder();

            form.add("social_id", acct.getId());
            form.add("social_type", "gmail");
            form.add("email", acct.getEmail());
            form.add("name", acct.getDisplayName());
            form.add("refer_id", SharedPrefManager.getPrefVal(getActivity(), "id"));
            form.add("latlng", latlng);
            form.add("regId", token);
            CommonUtilities._Log(CommonUtilities.logs.e, "Gmail", CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/social_login" + " social_id=" + acct.getId()

                    + "&action=social_login" + "&social_id=" + acct.getId() + "&social_type=gmail"
                    + "&email=" + acct.getEmail() + "&name=" + acct.getDisplayName() + "&latlng=" + latlng);
            SharedPrefManager.setPrefVal(getActivity(), "temp_username", acct.getEmail());
            socialLogin = new CallAddr(context, CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/social_login", form, CommonUtilities.SERVICE_TYPE.GMAIL_LOGIN, this);
            CommonUtilities.showLoading(getContext(), null, false);
            socialLogin.execute();
            // Clears the chosen Google account and reconnects, so the next sign-in asks the user
            // to pick an account again.
            mGoogleApiClient.clearDefaultAccountAndReconnect();
        } else {
            CommonUtilities._Log(CommonUtilities.logs.e, "Not Success", result.toString());
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only logs the error message; the user sees nothing.
        CommonUtilities._Log(CommonUtilities.logs.e, "Connection Failed", "error= " + result.getErrorMessage());
    }

    /**
     * Single callback for all login calls, dispatched on serviceType. It does nothing once the
     * fragment has no activity and treats an empty reply as a failure. Otherwise it parses the
     * JSON, where success 0 means the server refused the login and its message is shown, and any
     * other value is a login that stores the profile and navigates.
     */
    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE serviceType) {
        try {
            // A reply that arrives after the fragment is detached is dropped, because the steps
            // below need the activity.
            if (getActivity() == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty body shows a retry-later snackbar and hides the loading indicator.
        if (response.isEmpty()) {
            CommonUtilities.showSnack(v, "Something went wrong. Please try later.");
            CommonUtilities.hideLoading();
        } else {
            switch (serviceType) {
                case LOGIN_SERVICE:
                    CommonUtilities.hideLoading();
                    try {
                        JSONObject object = new JSONObject(response);
                        // The server's message may contain HTML, so it is converted to plain text;
                        // the flags overload is used from Android N (API 24) on and the
                        // single-argument form below it.
                        if (object.getInt("success") == 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtilities.showSnackIcon(parent, Html.fromHtml(object.getString("message"), Html.FROM_HTML_MODE_LEGACY) + "");
                            } else {
                                CommonUtilities.showSnackIcon(parent, Html.fromHtml(object.getString("message")) + "");
                            }
                        } else {

                            // run_check and valid_internal_pass fall back to 0 and an empty string
                            // when the reply lacks them.
                            SharedPrefManager.setIntPrefVal(getActivity(), "run_check", object.has("run_check") ? object.getInt("run_check") : 0);
                            SharedPrefManager.setPrefVal(getActivity(), "valid_internal_pass", object.has("valid_internal_pass") ? object.getString("valid_internal_pass") : "");

                            // module_type 1 runs the full login, 2 only shows a toast and leaves
                            // the user on this screen, and any other value does nothing more.
                            if (object.getString("module_type").equalsIgnoreCase("1")) {
                                if (object.has("user_id")) {
                                    SharedPrefManager.setPrefVal(getActivity(), "cms_id", object.getString("user_id"));
                                }
                                if (object.has("beta_id")) {
                                    SharedPrefManager.setPrefVal(getActivity(), "beta_id", object.getString("user_id"));
                                }
                                // currency_type falls back to 1 when missing.
                                SharedPrefManager.setIntPrefVal(getActivity(), "currency_type", object.has("currency_type") ? object.getInt("currency_type") : 1);
                                // When show_maintenance is present, a value of 1 sets the flag and
                                // any other value clears it; maintenance_message is then required
                                // and maintenance_title optional. Without show_maintenance, all
                                // three are reset.
                                if (object.has("show_maintenance")) {
                                    if (object.getInt("show_maintenance") == 1) {
                                        maintenance = 1;
                                    } else {
                                        maintenance = 0;
                                    }
                                    maintenance_message = object.getString("maintenance_message");
                                    if (object.has("maintenance_title")) {
                                        maintenance_title = object.getString("maintenance_title");
                                    }
                                } else {
                                    maintenance = 0;
                                    maintenance_message = "";
                                    maintenance_title = "";
                                }
                                // city 1 turns the state dialog flag on and any other value turns
                                // it off; state 1 sets isBannerShow to 1 and any other value to 0.
                                // Each is left as it was when its key is absent.
                                if (object.has("city")) {
                                    SharedPrefManager.setBooleanPrefVal(getActivity(), "isStateDialogShow", object.getInt("city") == 1);
                                }
                                if (object.has("state")) {
                                    if (object.getInt("state") == 1) {
                                        SharedPrefManager.setIntPrefVal(getActivity(), "isBannerShow", 1);
                                    } else {
                                        SharedPrefManager.setIntPrefVal(getActivity(), "isBannerShow", 0);
                                    }

                                }
                                SharedPrefManager.setIntPrefVal(getActivity(), "run_check", object.has("run_check") ? object.getInt("run_check") : 0);
                                // Follows the same pattern as maintenance: when show_promotional
                                // is present, promotion_link and promotion_image are required and
                                // promotion_title is optional.
                                if (object.has("show_promotional")) {
                                    if (object.getInt("show_promotional") == 1) {
                                        promotion = 1;
                                    } else {
                                        promotion = 0;
                                    }
                                    promotional_link = object.getString("promotion_link");
                                    promotion_image = object.getString("promotion_image");
                                    if (object.has("promotion_title")) {
                                        promotion_title = object.getString("promotion_title");
                                    }

                                } else {
                                    promotional_link = "";
                                    promotion = 0;
                                    promotion_image = "";
                                    promotion_title = "";
                                }

                                // From here these keys are required: user_id, profile_pic, name,
                                // categories, email, phone, jsoncount, update_category,
                                // show_refer, image, description and mobile_verification. A
                                // missing one throws into the catch, which sends an error report
                                // without navigating, and preferences saved before that point stay
                                // written.
                                SharedPrefManager.setPrefVal(getActivity(), "user_id", object.getString("user_id"));
                                // The stored username and password are the trimmed values captured
                                // in checkLogin.
                                SharedPrefManager.setPrefVal(getActivity(), "password", passwordString);
                                SharedPrefManager.setPrefVal(context, "user_name", userNameString);
                                SharedPrefManager.setPrefVal(getActivity(), "user_profile_img", object.getString("profile_pic"));
                                SharedPrefManager.setPrefVal(getActivity(), "name_of_user", object.getString("name"));

                                // Only the first two categories are stored, under the cat1_ and
                                // cat2_ keys; with three categories, for example, entries 0 and 1
                                // are saved and the third is ignored. A missing class_name is
                                // saved as na.
                                JSONArray jsonArray = object.getJSONArray("categories");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object1 = jsonArray.getJSONObject(i);
                                    if (i == 0) {
                                        SharedPrefManager.setPrefVal(getActivity(), "cat1_id", object1.getString("cat_id"));
                                        SharedPrefManager.setPrefVal(getActivity(), "cat1_name", object1.getString("cat_name"));
                                        SharedPrefManager.setIntPrefVal(getActivity(), "cat1_show_gk", object1.getInt("cat_show_gk"));
                                        SharedPrefManager.setIntPrefVal(getActivity(), "cat1_show_exam_notification", object1.getInt("cat_show_alert"));
                                        SharedPrefManager.setPrefVal(getActivity(), "cat1_show_tg", object1.getString("show_tg"));
                                        if (object1.has("class_name")) {
                                            SharedPrefManager.setPrefVal(getActivity(), "cat1_class_id", object1.getString("class_name"));
                                        } else {
                                            SharedPrefManager.setPrefVal(getActivity(), "cat1_class_id", "na");
                                        }

                                    }
                                    if (i == 1) {
                                        // An empty cat_id in the second category leaves any
                                        // earlier cat2_id in place, while the other cat2_ values
                                        // are still overwritten.
                                        if (!object1.getString("cat_id").equals("")) {
                                            SharedPrefManager.setPrefVal(getActivity(), "cat2_id", object1.getString("cat_id"));
                                        }
                                        SharedPrefManager.setPrefVal(getActivity(), "cat2_name", object1.getString("cat_name"));
                                        SharedPrefManager.setIntPrefVal(getActivity(), "cat2_show_gk", object1.getInt("cat_show_gk"));
                                        SharedPrefManager.setIntPrefVal(getActivity(), "cat2_show_exam_notification", object1.getInt("cat_show_alert"));
                                        SharedPrefManager.setPrefVal(getActivity(), "cat2_show_tg", object1.getString("show_tg"));
                                        if (object1.has("class_name")) {
                                            SharedPrefManager.setPrefVal(getActivity(), "cat2_class_id", object1.getString("class_name"));
                                        } else {
                                            SharedPrefManager.setPrefVal(getActivity(), "cat2_class_id", "na");
                                        }
                                    }
                                }

                                SharedPrefManager.setPrefVal(getActivity(), "email", object.getString("email"));
                                String mobileNumber = object.getString("phone");
                                // A phone of 0 or empty means no number and is stored as an empty
                                // string.
                                if (!mobileNumber.equalsIgnoreCase("0") && !mobileNumber.equalsIgnoreCase("")) {
                                    SharedPrefManager.setPrefVal(getActivity(), "mobile_num", mobileNumber);
                                } else {
                                    SharedPrefManager.setPrefVal(getActivity(), "mobile_num", "");
                                }
                                SharedPrefManager.setIntPrefVal(getActivity(), "jsoncount_for_db", object.getInt("jsoncount"));
                                SharedPrefManager.setPrefVal(getActivity(), "update_cats_in_db", object.getString("update_category"));
                                SharedPrefManager.setIntPrefVal(getActivity(), "show_refer", object.getInt("show_refer"));
                                SharedPrefManager.setPrefVal(getActivity(), "image", object.getString("image"));
                                SharedPrefManager.setPrefVal(getActivity(), "description", object.getString("description"));

                                // Clears user_detail before inserting, so afterwards the table
                                // holds only this login's row.
                                if (dbhelper.getFullCount("user_detail", null) > 0) {
                                    dbhelper.deleteRecords("user_detail", "", null);
                                }
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("user_id", object.getString("user_id"));
                                // These two values are read from the text fields as they are now,
                                // trimmed.
                                contentValues.put("user_name", etxt_username.getText().toString().trim());
                                contentValues.put("password", etxt_passwrd.getText().toString().trim());
                                contentValues.put("device_id", CommonUtilities.deviceID(getActivity()));
                                dbhelper.insertContentVals("user_detail", contentValues);
                                // mobile_verification 0 sends the user to SignUp3. Otherwise the
                                // flag is saved as 1, and the next screen depends on whether any
                                // categories came back.
                                if (object.getInt("mobile_verification") == 0) {
                                    startActivity(new Intent(getActivity(), SignUp3.class));
                                    // Finishing the host activity removes the login screen from
                                    // the back stack, so Back does not return to it.
                                    requireActivity().finish();
                                } else {
                                    SharedPrefManager.setPrefVal(getActivity(), "mobile_verification", "1");
                                    // With categories, Dashboard gets the promotion and
                                    // maintenance values plus first_time, which is true only when
                                    // show_refer is 1. With none, SelectMainCat receives the
                                    // preference key names cat1_id and cat1_name, not their
                                    // values.
                                    if (jsonArray.length() != 0) {
                                        CommonUtilities._Log(CommonUtilities.logs.e, "bool", "bool= " + SharedPrefManager.getBooleanPrefVal(context, "login_first_tym"));
                                        Intent intent = new Intent(getActivity(), Dashboard.class);
                                        intent.putExtra("first_time", SharedPrefManager.getIntPrefVal(getActivity(), "show_refer") == 1);
                                        intent.putExtra("promotion", promotion);
                                        intent.putExtra("promotional_link", promotional_link);
                                        intent.putExtra("promotion_image", promotion_image);
                                        intent.putExtra("promotion_title", promotion_title);
                                        intent.putExtra("maintenance", maintenance);
                                        intent.putExtra("maintenance_message", maintenance_message);
                                        intent.putExtra("maintenance_title", maintenance_title);
                                        startActivity(intent);
                                        requireActivity().finish();
                                    } else {
                                        Intent intent = new Intent(getActivity(), SelectMainCat.class);
                                        intent.putExtra("category", "cat1_id");
                                        intent.putExtra("category_name", "cat1_name");
                                        startActivity(intent);
                                        requireActivity().finish();
                                    }
                                }
                            } else if (object.getString("module_type").equalsIgnoreCase("2")) {

                                // For module_type 2, a toast is the only response; nothing is
                                // stored beyond run_check and valid_internal_pass.
                                Toast.makeText(getActivity(), "Older my coach code", Toast.LENGTH_SHORT).show();

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(getActivity(), serviceType, form, response, e);
                    }
                    break;
                // The three provider logins share this handler. Unlike the password path, the
                // stored user_name and password and the user_detail row come from the reply's
                // email and password. It also sets LoginSignup.isbackpressSocialCheck, skips the
                // module_type check, and turns off login_first_tym when it goes to Dashboard.
                case GMAIL_LOGIN:
                case TWITTER_LOGIN:
                case FACEBOOK_LOGIN:
                    CommonUtilities.hideLoading();
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getInt("success") == 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtilities.showSnackIcon(parent, Html.fromHtml(object.getString("message"), Html.FROM_HTML_MODE_LEGACY) + "");
                            } else {
                                CommonUtilities.showSnackIcon(parent, Html.fromHtml(object.getString("message")) + "");
                            }
                        } else {
                            // Set before any required key is read, so it stays true even when the
                            // parsing below fails.
                            LoginSignup.isbackpressSocialCheck = true;
                            SharedPrefManager.setIntPrefVal(getActivity(), "run_check", object.has("run_check") ? object.getInt("run_check") : 0);

                            if (object.has("show_maintenance")) {
                                if (object.getInt("show_maintenance") == 1) {
                                    maintenance = 1;
                                } else {
                                    maintenance = 0;
                                }
                                maintenance_message = object.getString("maintenance_message");
                                if (object.has("maintenance_title")) {
                                    maintenance_title = object.getString("maintenance_title");
                                }
                            } else {
                                maintenance = 0;
                                maintenance_message = "";
                                maintenance_title = "";
                            }
                            if (object.has("show_promotional")) {
                                if (object.getInt("show_promotional") == 1) {
                                    promotion = 1;
                                } else {
                                    promotion = 0;
                                }
                                promotional_link = object.getString("promotion_link");
                                promotion_image = object.getString("promotion_image");
                                if (object.has("promotion_title")) {
                                    promotion_title = object.getString("promotion_title");
                                }
                            } else {
                                promotional_link = "";
                                promotion = 0;
                                promotion_image = "";
                                promotion_title = "";
                            }
                            // Required keys here include user_id, name, email, jsoncount,
                            // update_category, show_refer, image, description, password, phone,
                            // categories and mobile_verification. A missing one throws into the
                            // catch, which reports the error with the last built form.
                            SharedPrefManager.setIntPrefVal(getActivity(), "currency_type", object.has("currency_type") ? object.getInt("currency_type") : 1);
                            SharedPrefManager.setPrefVal(context, "user_id", object.getString("user_id"));
                            SharedPrefManager.setPrefVal(context, "name_of_user", object.getString("name"));
                            SharedPrefManager.setPrefVal(context, "email", object.getString("email"));
                            // For social logins the email also serves as the stored user_name.
                            SharedPrefManager.setPrefVal(context, "user_name", object.getString("email"));
                            SharedPrefManager.setIntPrefVal(context, "jsoncount_for_db", object.getInt("jsoncount"));

                            SharedPrefManager.setPrefVal(context, "update_cats_in_db", object.getString("update_category"));
                            SharedPrefManager.setIntPrefVal(context, "show_refer", object.getInt("show_refer"));
                            SharedPrefManager.setPrefVal(context, "image", object.getString("image"));
                            SharedPrefManager.setPrefVal(context, "description", object.getString("description"));
                            SharedPrefManager.setPrefVal(context, "password", object.getString("password"));
                            String mobileNumber = object.getString("phone");
                            if (!mobileNumber.equalsIgnoreCase("0") && !mobileNumber.equalsIgnoreCase("")) {
                                SharedPrefManager.setPrefVal(context, "mobile_num", mobileNumber);
                            } else {
                                SharedPrefManager.setPrefVal(context, "mobile_num", "");
                            }
                            JSONArray jsonArray = object.getJSONArray("categories");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object1 = jsonArray.getJSONObject(i);
                                if (i == 0) {
                                    SharedPrefManager.setPrefVal(context, "cat1_id", object1.getString("cat_id"));
                                    SharedPrefManager.setPrefVal(context, "cat1_name", object1.getString("cat_name"));
                                    SharedPrefManager.setIntPrefVal(context, "cat1_show_gk", object1.getInt("cat_show_gk"));
                                    SharedPrefManager.setPrefVal(context, "cat1_show_tg", object1.getString("show_tg"));
                                    SharedPrefManager.setIntPrefVal(context, "cat1_show_exam_notification", object1.getInt("cat_show_alert"));
                                    if (object1.has("class_name")) {
                                        SharedPrefManager.setPrefVal(context, "cat1_class_id", object1.getString("class_name"));
                                    } else {
                                        SharedPrefManager.setPrefVal(context, "cat1_class_id", "na");
                                    }
                                }
                                if (i == 1) {
                                    if (!object1.getString("cat_id").equals("")) {
                                        SharedPrefManager.setPrefVal(context, "cat2_id", object1.getString("cat_id"));
                                    }
                                    SharedPrefManager.setPrefVal(context, "cat2_name", object1.getString("cat_name"));
                                    SharedPrefManager.setIntPrefVal(context, "cat2_show_gk", object1.getInt("cat_show_gk"));
                                    SharedPrefManager.setPrefVal(context, "cat2_show_tg", object1.getString("show_tg"));
                                    SharedPrefManager.setIntPrefVal(context, "cat2_show_exam_notification", object1.getInt("cat_show_alert"));
                                    if (object1.has("class_name")) {
                                        SharedPrefManager.setPrefVal(context, "cat2_class_id", object1.getString("class_name"));
                                    } else {
                                        SharedPrefManager.setPrefVal(context, "cat2_class_id", "na");

                                    }
                                }
                            }
                            // As in the password path, the table is emptied first so only this
                            // login's row remains.
                            if (dbhelper.getFullCount("user_detail", null) > 0) {
                                dbhelper.deleteRecords("user_detail", "", null);
                            }
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("user_id", object.getString("user_id"));
                            contentValues.put("user_name", object.getString("email").trim());
                            contentValues.put("password", object.getString("password").trim());
                            contentValues.put("device_id", CommonUtilities.deviceID(context));
                            CommonUtilities._Log(CommonUtilities.logs.e, "ContentValues ", " USER_ID " + object.getString("user_id") + " USERNAME " + object.getString("email").trim());
                            dbhelper.insertContentVals("user_detail", contentValues);

                            if (object.getInt("mobile_verification") == 0) {
                                startActivity(new Intent(context, SignUp3.class));
                                requireActivity().finish();
                            } else {
                                SharedPrefManager.setPrefVal(context, "mobile_verification", "1");

                                if (jsonArray.length() != 0) {
                                    CommonUtilities._Log(CommonUtilities.logs.e, "bool", "bool= " + SharedPrefManager.getBooleanPrefVal(context, "login_first_tym"));
                                    Intent intent = new Intent(context, Dashboard.class);
                                    intent.putExtra("first_time", SharedPrefManager.getIntPrefVal(context, "show_refer") == 1);
                                    // first_time is read from show_refer just above; after that,
                                    // login_first_tym is set to false.
                                    SharedPrefManager.setBooleanPrefVal(context, "login_first_tym", false);
                                    intent.putExtra("promotion", promotion);
                                    intent.putExtra("promotional_link", promotional_link);
                                    intent.putExtra("promotion_image", promotion_image);
                                    intent.putExtra("promotion_title", promotion_title);
                                    intent.putExtra("maintenance", maintenance);
                                    intent.putExtra("maintenance_message", maintenance_message);
                                    intent.putExtra("maintenance_title", maintenance_title);
                                    startActivity(intent);

                                    requireActivity().finish();

                                } else {
                                    // With no categories returned, the user goes to SelectMainCat
                                    // with the preference key names as extras.
                                    Intent intent = new Intent(context, SelectMainCat.class);
                                    intent.putExtra("category", "cat1_id");
                                    intent.putExtra("category_name", "cat1_name");
                                    startActivity(intent);
                                    requireActivity().finish();
                                }

                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(context, serviceType, form, response, e);
                    }
                    break;
            }
        }
    }


    /**
     * Launches Google's account picker with RC_SIGN_IN, so onActivityResult can route the answer
     * to handleSignInResult; the receiver also calls it as the retry for service_hit 2.
     */
    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Checks the trimmed username and then the password, and shows one message for the first empty
     * one. For example, a username of only spaces gives the username message, and the password is
     * not checked. Otherwise it posts user_name, password and regId to the login endpoint as
     * LOGIN_SERVICE, whose reply reaches the first case of getWebResponse.
     */
    private void checkLogin() {
        try {
            if (TextUtils.isEmpty(etxt_username.getText().toString().trim())) {
                CommonUtilities.showSnackIcon(parent, "Please enter valid username/email.");
            } else if (TextUtils.isEmpty(etxt_passwrd.getText().toString().trim())) {
                CommonUtilities.showSnackIcon(parent, "Please enter password");
            } else {
                CommonUtilities.hideKeyboard(getActivity());
                form = new FormBody.Builder();
                form.add("user_name", etxt_username.getText().toString().trim());
                form.add("password", etxt_passwrd.getText().toString().trim());
                form.add("regId", token);
                // The same trimmed values are kept in fields, so a successful reply can store them
                // in preferences.
                userNameString = etxt_username.getText().toString().trim();
                passwordString = etxt_passwrd.getText().toString().trim();

                if (NetworkStatus.getInstance(context).isConnectedToInternet()) {//connected to network
                    // The typed username is saved as temp_username before the request is sent.
                    SharedPrefManager.setPrefVal(getActivity(), "temp_username", etxt_username.getText().toString().trim());
                    CommonUtilities._Log(CommonUtilities.logs.e, "Login ", "Temp Username " + SharedPrefManager.getPrefVal(getActivity(), "temp_username"));
                    webCall = new CallAddr(context, CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/login", form, CommonUtilities.SERVICE_TYPE.LOGIN_SERVICE, this);

                    // The request starts before the loading indicator is shown; getWebResponse and
                    // the network receiver both hide it.
                    webCall.execute();

                    CommonUtilities.showLoading(getContext(), null, false);

                } else {// Internet connection is not present
                    // Offline, nothing is sent and the no-network view is shown on the fragment's
                    // root.
                    CommonUtilities.noNetwork(v);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard for every tap, then dispatches on the view id. The login and Google
     * buttons first record service_hit, so a later no-network broadcast offers the matching retry.
     */
    @Override
    public void onClick(View view) {
        CommonUtilities.hideKeyboard(getActivity());
        switch (view.getId()) {

            case R.id.sign_up:
                service_hit = 1;
                checkLogin();

                break;

            case R.id.button_sign_in:
                service_hit = 2;

                // Google sign-in is launched only with a connection; offline, the no-network view
                // is shown on the tapped button.
                if (NetworkStatus.getInstance(context).isConnectedToInternet()) {//connected to network
                    signIn();
                } else {// Internet connection is not present
                    CommonUtilities.noNetwork(view);
                }
                break;
            case R.id.btn_createaccount:
                // Sets isbackpress and switches the host's pager to page 1; the cast means this
                // branch works only when the fragment is attached to LoginSignup.
                LoginSignup.isbackpress = true;
                ((LoginSignup) context).login_signup_pager.setCurrentItem(1);
                break;
            case R.id.text_forgotpass:
                // Debounces the link with a monotonic clock. With MIN_CLICK_INTERVAL at 1000, a
                // first tap at 5000 ms opens the dialog and records 5000; a tap at 5600 is ignored
                // because 600 is not over 1000, and a tap at 6100 opens it again.
                long currentTime = SystemClock.elapsedRealtime();
                CommonUtilities._Log(CommonUtilities.logs.e, "TVFND", "next time currentTime=" + currentTime + " lastClickTime=" + lastClickTime);
                if (currentTime - lastClickTime > MIN_CLICK_INTERVAL) {
                    lastClickTime = currentTime;
                    new CommonMobileEmailDialog(Login.this, getActivity()).showDialogNewProcess();

                }
                break;
            default:
                break;
        }
    }

    /**
     * Callback from the forgot-password dialog. It closes the dialog through its static reference
     * and opens New_OTP_Screen with the entered value, ISD code and user id as extras.
     */
    @Override
    public void getMobileEmailValue(String value, String isd_code, String user_id) {

        CommonUtilities._Log(CommonUtilities.logs.e, "Login ", "getMobileEmailValue value=" + value + " isd_code= " + isd_code + " user_id " + user_id);
        CommonMobileEmailDialog.dialog.dismiss();
        startActivity(new Intent(context, New_OTP_Screen.class).putExtra("value", value).putExtra("isd_code", isd_code).putExtra("user_id", user_id));
    }
}
