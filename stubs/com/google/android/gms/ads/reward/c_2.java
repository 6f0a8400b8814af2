// Stand-in for AdMob's RewardedVideoAdListener: l_ loaded, m_ opened, c started, a(reward)
// rewarded, d closed, e left the app, a(int) failed to load.
package com.google.android.gms.ads.reward;

public interface c_2 {
    void a(a_2 reward);

    void a(int errorCode);

    void c();

    void d();

    void e();

    void l_();

    void m_();
}
