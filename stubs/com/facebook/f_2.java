// Stand-in for the Facebook SDK's CallbackManager: turns the login button's activity result into
// the registered login callback. The result intent carries the name and email of the run; without
// them, or when not RESULT_OK, the login counts as cancelled.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.k;
import com.facebook.login.widget.LoginButton;

public class f_2 {
    private i<k> callback;

    public static class a_2 {
        /** create */
        public static f_2 a() {
            return new f_2();
        }
    }

    public void register(i<k> callback) {
        this.callback = callback;
    }

    /** onActivityResult: true when the result was the login button's */
    public boolean a(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginButton.REQUEST_CODE || callback == null) {
            return false;
        }
        String name = data == null ? null : data.getStringExtra("name");
        String email = data == null ? null : data.getStringExtra("email");
        if (resultCode != Activity.RESULT_OK || name == null || email == null) {
            callback.a();
        } else {
            callback.a(new k(new com.facebook.a_2(email + "\n" + name)));
        }
        return true;
    }
}
