// Stand-in for the Twitter Kit sign-in SDK, which no registry serves: only the members this app calls; not the real SDK.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

/**
 * authorize() only records the callback (no screen, no network). The sign-in result is handed in
 * through onActivityResult(DEFAULT_AUTH_REQUEST_CODE, RESULT_OK, data) with the extras "user_id"
 * (long or numeric string, required), "user_name" (screen name), "name" (defaults to user_name),
 * "email" and "verified" (boolean); that completes the pending callback with a session and makes
 * it the active one. Any other result code fails the pending callback.
 */
public class TwitterAuthClient {
    private Callback<TwitterSession> pending;

    public TwitterAuthClient() {
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (activity == null || callback == null) throw new IllegalArgumentException("activity and callback must not be null");
        if (pending != null) {
            callback.failure(new TwitterException("Authorization already in progress"));
            return;
        }
        pending = callback;
    }

    public void cancelAuthorize() {
        pending = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE || pending == null) return;
        Callback<TwitterSession> callback = pending;
        pending = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.failure(new TwitterException("Authorization canceled"));
            return;
        }
        Bundle extras = data == null ? null : data.getExtras();
        Long id = extras == null ? null : toId(extras.get("user_id"));
        if (resultCode != Activity.RESULT_OK || id == null) {
            callback.failure(new TwitterException("Authorization failed, result code " + resultCode));
            return;
        }
        String screenName = extras.getString("user_name", "");
        User user = new User(id, extras.getString("name", screenName), screenName,
                extras.getString("email", ""), extras.getBoolean("verified", false));
        TwitterSession session = new TwitterSession(user);
        TwitterCore.getInstance().setActiveSession(session);
        callback.success(new Result<>(session));
    }

    private static Long toId(Object v) {
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof String) {
            try {
                return Long.parseLong(((String) v).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
