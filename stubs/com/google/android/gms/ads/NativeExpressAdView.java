// Stand-in for AdMob's NativeExpressAdView: a plain label marking the ad slot. No ad server:
// loading answers its listener as a loaded ad would, on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class NativeExpressAdView extends TextView {
    private AdListener listener;

    public NativeExpressAdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setAdSize(AdSize size) {
        setMinimumHeight((int) (size.height * getResources().getDisplayMetrics().density));
    }

    /** The unit id names no server here. */
    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Always succeeds and needs no ad unit id or size set first, unlike AdMob, which requires both
     * before loading.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }
}
