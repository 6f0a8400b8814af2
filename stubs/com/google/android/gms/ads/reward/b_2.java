// Stand-in for AdMob's RewardedVideoAd: no ad server; a load answers "loaded" a second later, as
// a fetched ad would, and showing a loaded ad opens, starts, rewards and closes it, on the main
// thread as a watched video would.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

public class b_2 {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private c_2 listener;
    private boolean loaded;

    /** setRewardedVideoAdListener */
    public void a(c_2 listener) {
        this.listener = listener;
    }

    /** loadAd */
    public void a(String adUnitId, com.google.android.gms.ads.c_2 request) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.l_();
            }
        }, 1000);
    }

    /** show: does nothing unless an ad is loaded */
    public void a() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.m_();
                listener.c();
                listener.a(new a_2());
                listener.d();
            }
        });
    }
}
