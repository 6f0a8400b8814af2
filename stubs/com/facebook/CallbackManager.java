// Stand-in for the Facebook SDK's CallbackManager: turns the login button's activity result into
// the registered login callback. The result intent carries the name and email of the run; without
// them, or when not RESULT_OK, the login counts as cancelled.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

public class CallbackManager {
    private FacebookCallback<LoginResult> callback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void register(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** true when the result was the login button's */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginButton.REQUEST_CODE || callback == null) {
            return false;
        }
        String name = data == null ? null : data.getStringExtra("name");
        String email = data == null ? null : data.getStringExtra("email");
        if (resultCode != Activity.RESULT_OK || name == null || email == null) {
            callback.onCancel();
        } else {
            // The token string here is the email and the name joined by a newline, not a token
            // issued by Facebook.
            callback.onSuccess(new LoginResult(new AccessToken(email + "\n" + name)));
        }
        return true;
    }
}
