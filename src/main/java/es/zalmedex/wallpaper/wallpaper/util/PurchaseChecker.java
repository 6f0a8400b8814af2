/*
 * isAllowed builds a new c_2 from the stored activity and two nulls on every call, takes its
 * answer from whether e() returns something non-empty, and calls c() before returning it.
 */
package es.zalmedex.wallpaper.wallpaper.util;

import android.app.Activity;

import com.a.a.a.a.c_2;

/**
 * Purchase check in front of a premium download: it allows only while the billing client has a
 * purchase on record. No key or setting passes it; it asks the billing client every time.
 */
public class PurchaseChecker {

    private Activity activity;

    public PurchaseChecker(Activity activity) {
        this.activity = activity;
    }

    public boolean isAllowed() {
        c_2 billing = new c_2(activity, null, null);
        boolean owned = !billing.e().isEmpty();
        billing.c();
        return owned;
    }
}
