// Stand-in for the Firebase phone-number sign-in SDK, which no registry serves: only the members this app calls; not the real SDK.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Each verifyPhoneNumber request for a valid number (+ and 7 to 15 digits; spaces, dashes and
 * brackets are ignored) makes a new random 6-digit code and a new verification id, puts the code
 * in the outbox of that number (read it with sentCodes) and posts onCodeSent on the main thread.
 * A malformed number posts onVerificationFailed with FirebaseAuthInvalidCredentialsException.
 * A verification id is redeemed once, and only with its own code.
 */
public class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, List<String>> OUTBOX = new HashMap<>();
    /** verification id -> {number, code} */
    private static final Map<String, String[]> PENDING = new HashMap<>();

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        if (callbacks == null || unit == null) throw new IllegalArgumentException("callbacks and unit must not be null");
        Handler main = new Handler(Looper.getMainLooper());
        final String number = normalize(phoneNumber);
        if (number == null) {
            main.post(() -> callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_PHONE_NUMBER", "The phone number is not in +<country code><number> form: " + phoneNumber)));
            return;
        }
        final String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        final String verificationId = UUID.randomUUID().toString();
        synchronized (PhoneAuthProvider.class) {
            OUTBOX.computeIfAbsent(number, k -> new ArrayList<>()).add(code);
            PENDING.put(verificationId, new String[]{number, code});
        }
        final ForceResendingToken next = new ForceResendingToken();
        main.post(() -> callbacks.onCodeSent(verificationId, next));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        if (verificationId == null || verificationId.isEmpty() || code == null || code.isEmpty()) {
            throw new IllegalArgumentException("verificationId and code must be non-empty");
        }
        return new PhoneAuthCredential(verificationId, code);
    }

    /**
     * The stand-in's outbox: the codes "sent by SMS" to this number, oldest first (the number as
     * requested; spaces, dashes and brackets ignored). Empty if none.
     */
    public static synchronized List<String> sentCodes(String phoneNumber) {
        List<String> codes = OUTBOX.get(normalize(phoneNumber));
        return codes == null ? Collections.emptyList() : new ArrayList<>(codes);
    }

    /** The number whose code this is, consuming the verification id; null if the id or code is wrong. */
    static synchronized String redeem(String verificationId, String code) {
        String[] p = verificationId == null ? null : PENDING.get(verificationId);
        if (p == null || !p[1].equals(code == null ? null : code.trim())) return null;
        PENDING.remove(verificationId);
        return p[0];
    }

    private static String normalize(String phoneNumber) {
        if (phoneNumber == null) return null;
        String n = phoneNumber.replaceAll("[\\s\\-()]", "");
        return n.matches("\\+[1-9][0-9]{6,14}") ? n : null;
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }
}
