package com.TalviMex.android.examprep.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.concurrent.TimeUnit;

/**
 * Wraps Firebase phone sign-in and reports every outcome through PhoneAuthCallBack. context must
 * be an Activity, because it is cast for the Firebase calls.
 */
public class FireBasePhoneAuth {
    private final static String TAG = "FireBasePhoneAuth";

    private FirebaseAuth mAuth;
    private final PhoneAuthCallBack phoneAuthCallBack;
    private final Context context;

    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    private String mVerificationId;
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    String mobile_number = "";
    String country_code = "";

    public FireBasePhoneAuth(PhoneAuthCallBack phoneAuthCallBack, Context context) {
        this.phoneAuthCallBack = phoneAuthCallBack;
        this.context = context;
        init();
    }

    private void init() {
        mAuth = FirebaseAuth.getInstance();

        /**
         * Initialize phone auth callbacks.
         */
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // This callback will be invoked in two situations:
                // 1 - Instant verification. In some cases the phone number can be instantly
                //     verified without needing to send or enter a verification code.
                // 2 - Auto-retrieval. On some devices Google Play services can automatically
                //     detect the incoming verification SMS and perform verification without
                //     user action.
                CommonUtilities._Log(CommonUtilities.logs.e, TAG, "onVerificationCompleted:" + credential);

                // Auto or instant verification signs in directly, with no code entry.
                signInWithPhoneAuthCredential(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // This callback is invoked in an invalid request for verification is made,
                // for instance if the the phone number format is not valid.
                CommonUtilities._Log(CommonUtilities.logs.e, TAG, "onVerificationFailed: " + e);
                // Failure is reported with an empty country code and number.
                phoneAuthCallBack.getFireBasePhoneVerification(false, "onVerificationFailed", "", "");
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    // The SMS quota for the project has been exceeded
                }
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                // The SMS verification code has been sent to the provided phone number, we
                // now need to ask the user to enter the code and then construct a credential
                // by combining the code with a verification ID.
                CommonUtilities._Log(CommonUtilities.logs.e, TAG, "onCodeSent:" + verificationId);
                // Reported with status false but message "onCodeSent", so listeners must check the
                // message, not just the status.
                phoneAuthCallBack.getFireBasePhoneVerification(false, "onCodeSent", country_code, mobile_number);
                // Save verification ID and resending token so we can use them later
                mVerificationId = verificationId;
                mResendToken = token;
            }
        };


    }

    /**
     * Signs in with the given phone credential and reports the result to the callback.
     *
     * @param credential phone auth credential
     */

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        // Exceptions thrown while starting sign-in are only logged; the callback is not called.
        try {
            mAuth.signInWithCredential(credential)
                    .addOnCompleteListener((Activity) context, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                // Sign in success, pass the signed-in user's id to the callback
                                Log.e(TAG, "signInWithCredential:success");
                                FirebaseUser user = task.getResult().getUser();
                                CommonUtilities._Log(CommonUtilities.logs.e, TAG, "signInWithCredential:success" + user.getPhoneNumber());
                                CommonUtilities._Log(CommonUtilities.logs.e, TAG, "signInWithCredential:success" + user.getUid());
                                // On success the message argument carries the Firebase user ID.
                                phoneAuthCallBack.getFireBasePhoneVerification(true, user.getUid(), country_code, mobile_number);
                            } else {
                                // Sign in failed
                                CommonUtilities._Log(CommonUtilities.logs.e, TAG, "signInWithCredential:failure: " + task.getException());
                                phoneAuthCallBack.getFireBasePhoneVerification(false, "failure", "", "");
                                if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                    // The verification code entered was invalid
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "signInWithPhoneAuthCredential ", "Exception " + e);


        }
    }


    /**
     * Sends a verification code to the given number
     *
     * @param country_code code entered
     * @param mobile_number    number entered
     */


    public void sendVerificationCode(String country_code, String mobile_number) {
        // Stored so onCodeSent and a successful sign-in report the number that was requested.
        this.country_code = country_code;
        this.mobile_number = mobile_number;
        CommonUtilities._Log(CommonUtilities.logs.e, "mobile ", "sendVerificationCode " + country_code + mobile_number);
        // The number is the country code and the number joined with no separator, so the country
        // code must carry its own prefix. 120 seconds is the auto-retrieval timeout.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                country_code + mobile_number,
                120,
                TimeUnit.SECONDS,
                (Activity) context,
                mCallbacks);
    }


    /**
     * Resends the verification code to the given number using the saved resend token
     *
     * @param country_code code entered
     * @param mobile_number  number entered
     */

    public void resendVerificationCode(String country_code, String mobile_number) {
        this.country_code = country_code;
        this.mobile_number = mobile_number;
        CommonUtilities._Log(CommonUtilities.logs.e, "mobile ", "sendVerificationCode " + country_code + mobile_number);
        // Same request as sendVerificationCode() plus the token saved in onCodeSent.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                country_code + mobile_number,
                120,
                TimeUnit.SECONDS,
                (Activity) context,
                mCallbacks,
                mResendToken);
    }

    /**
     * this code is used to verify the phone code
     *
     * @param verificationCode code entered
     */

    public void verifyPhoneNumberWithCode(String verificationCode) {
        try {
            // Before onCodeSent, mVerificationId is null. Any exception here is reported as
            // "connection".
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, verificationCode);
            signInWithPhoneAuthCredential(credential);
        } catch (Exception e) {
            phoneAuthCallBack.getFireBasePhoneVerification(false, "connection", "", "");
            CommonUtilities._Log(CommonUtilities.logs.e, "verifyPhoneNumberWithCode ", "exception " + e);

        }
    }


    /**
     * Message values are "onVerificationFailed", "onCodeSent", "failure", "connection", or the
     * user ID when status is true.
     */
    public interface PhoneAuthCallBack {
        void getFireBasePhoneVerification(Boolean status, String message, String country_code, String phone_number);
    }

}
