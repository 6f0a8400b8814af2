// Stand-in for the Facebook SDK's LoginButton: no network; a tap starts the login for the
// fragment's result with an intent that carries the identity of the run (system properties
// signin.name and signin.email). The callback manager reads it back.
package com.facebook.login.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class LoginButton extends Button {
    public static final int REQUEST_CODE = 0xFB;
    private Fragment fragment;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Log in with Facebook");
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a setFragment call this tap throws, whereas the SDK's button then logs
                // in through its activity.
                fragment.startActivityForResult(new Intent("stub.signin.FACEBOOK")
                        .putExtra("name", System.getProperty("signin.name"))
                        .putExtra("email", System.getProperty("signin.email")), REQUEST_CODE);
            }
        });
    }

    /** The stand-in asks for no permissions. */
    public void setReadPermissions(String... permissions) {
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}
