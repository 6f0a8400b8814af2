// Stand-in for AdMob's NativeExpressAdView: a plain label marking the ad slot. No ad server:
// loading answers its listener as a loaded ad would, on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class j extends TextView {
    private a_2 listener;

    public j(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
    }

    public void setAdListener(a_2 listener) {
        this.listener = listener;
    }

    public void setAdSize(d_2 size) {
        setMinimumHeight((int) (size.height * getResources().getDisplayMetrics().density));
    }

    /** The unit id names no server here. */
    public void setAdUnitId(String adUnitId) {
    }

    /** loadAd */
    public void a(c_2 request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a();
                }
            }
        });
    }
}
