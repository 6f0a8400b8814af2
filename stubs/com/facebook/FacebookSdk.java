// Stand-in for the Facebook SDK's FacebookSdk: keeps the application context.
package com.facebook;

import android.content.Context;

import java.io.File;

public class FacebookSdk {
    private static Context context;

    public static void sdkInitialize(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getApplicationContext() {
        // Before sdkInitialize this is null, while the SDK throws instead.
        return context;
    }

    public static File getCacheDir() {
        return context.getCacheDir();
    }
}
