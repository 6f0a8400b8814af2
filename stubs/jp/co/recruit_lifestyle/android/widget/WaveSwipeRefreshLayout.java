// Stand-in for WaveSwipeRefreshLayout: hands on to the support library's SwipeRefreshLayout
// (OnRefreshListener, onRefresh, isRefreshing and setRefreshing are inherited from it).
package jp.co.recruit_lifestyle.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * A SwipeRefreshLayout here, while the library's is a ViewGroup with its own OnRefreshListener.
 */
public class WaveSwipeRefreshLayout extends SwipeRefreshLayout {
    public WaveSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The wave colour becomes the spinner's background, with a white arrow on it. */
    public void setWaveColor(int color) {
        setProgressBackgroundColorSchemeColor(color);
        setColorSchemeColors(Color.WHITE);
    }
}
