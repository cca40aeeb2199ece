// Stand-in for the Firebase phone-number sign-in SDK, which no registry serves: only the members this app calls; not the real SDK.
package com.google.firebase.auth;

public class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
