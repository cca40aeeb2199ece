// Stand-in for the Firebase phone-number sign-in SDK, which no registry serves: only the members this app calls; not the real SDK.
package com.google.firebase.auth;

public abstract class AuthCredential {
    AuthCredential() {
    }

    public abstract String getProvider();
}
