// Stand-in for the Firebase phone-number sign-in SDK, which no registry serves: only the members this app calls; not the real SDK.
package com.google.firebase.auth;

/** A verification id with the code the user typed; checked only when signing in. */
public class PhoneAuthCredential extends AuthCredential {
    final String verificationId;
    final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    @Override
    public String getProvider() {
        return "phone";
    }

    @Override
    public String toString() {
        return "PhoneAuthCredential{verificationId=" + verificationId + "}";
    }
}
