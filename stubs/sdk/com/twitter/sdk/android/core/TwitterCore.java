// Stand-in for the Twitter Kit sign-in SDK, which no registry serves: only the members this app calls; not the real SDK.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.AccountService;

/** Keeps the active session; its account service answers from that session, with no network. */
public final class TwitterCore {
    private static final TwitterCore INSTANCE = new TwitterCore();
    private volatile TwitterSession activeSession;
    private final ApiClient apiClient = new ApiClient();

    private TwitterCore() {
    }

    public static TwitterCore getInstance() {
        return INSTANCE;
    }

    public ApiClient getApiClient() {
        return apiClient;
    }

    /** Set by identity.TwitterAuthClient when a sign-in completes; null clears it. */
    public void setActiveSession(TwitterSession session) {
        activeSession = session;
        TwitterConfig c = Twitter.config();
        if (c != null) c.log(android.util.Log.DEBUG, "Twitter", "active session: " + (session == null ? "none" : session.getUserName()));
    }

    public TwitterSession getActiveSession() {
        return activeSession;
    }

    public final class ApiClient {
        private final AccountService accountService = new AccountService(() -> {
            TwitterSession s = activeSession;
            return s == null ? null : s.user;
        });

        private ApiClient() {
        }

        public AccountService getAccountService() {
            return accountService;
        }
    }
}
