/*
 * Puts Native Express ad views into a mixed item list and loads them. insertAds places a new
 * NativeExpressAdView at every 15th index. setupAds later sizes each one to the card's width and
 * sets its unit id, then starts loadAd at index 0. loadAd then loads the slots one at a time.
 * insertAds must run before setupAds so the slots hold ad views.
 */
package es.zalmedex.wallpaper.Helper;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import es.zalmedex.wallpaper.R;

import java.util.List;

public class NativeAdLoader {
    /**
     * Loads the NativeExpressAdView at index im. Both listener callbacks then chain to im + 15, so slots load one
     * after another. The chain stops once the index reaches the list size, or on any exception.
     */
    public void loadAd(final int im, final List<Object> items) {
        try {
            int index = im;

            if (index < items.size()) {
                Object item = items.get(index);
                // A non-NativeExpressAdView at a slot throws here, and the catch below ends the chain without
                // logging.
                if (!(item instanceof NativeExpressAdView)) {
                    throw new ClassCastException("Expected item at index " + index + " to be a Native Express ad.");
                }

                final NativeExpressAdView nativeExpressAdView = (NativeExpressAdView) item;

                nativeExpressAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        loadAd(im + 15, items);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.e("MainActivity", "The previous Native Express ad failed to load. Attempting to"
                                + " load the next Native Express ad in the items list.");
                        loadAd(im + 15, items);
                    }
                });
                nativeExpressAdView.loadAd(new AdRequest.Builder().build());

            }
        } catch (Exception e) {

        }
    }

    public void setupAds(final Context context, RecyclerView recyclerView, final List<Object> items, final View parent) {
        try {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // density turns pixels into dp. Example: 720 px of content width at density
                    // 2.0 gives a 360 dp wide ad.
                    final float scale = context.getResources().getDisplayMetrics().density;

                    // This walks the same 0, 15, 30... slots that insertAds filled. Any slot that
                    // throws is skipped by its own catch, so the other slots are still set up.
                    for (int i = 0; i <= items.size(); i += 15) {
                        try {
                            NativeExpressAdView adView = (NativeExpressAdView) items.get(i);

                            final CardView cardView = (CardView) parent.findViewById(R.id.ad_card_view);
                            final int adWidth = cardView.getWidth() - cardView.getPaddingLeft()
                                    - cardView.getPaddingRight();

                            // AdSize takes dp, so the width is divided by density. Height stays
                            // fixed at 80 dp.
                            AdSize adSize = new AdSize((int) (adWidth / scale), 80);
                            adView.setAdSize(adSize);
                            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                        } catch (Exception e) {

                        }
                    }

                    // Starting the chain only after all sizes are set means no ad loads before its
                    // size is known.
                    loadAd(0, items);
                }
            });

        } catch (Exception e) {

        }
    }

    /**
     * Each insertion grows the list, and the loop bound is read again each time. Example: 30 items
     * get ads at 0, 15 and 30, reaching 33 items, and 45 ends the loop. This leaves 14 content
     * items between ads.
     */
    public void insertAds(Context context, List<Object> items) {
        for (int i = 0; i <= items.size(); i += 15) {
            NativeExpressAdView adView = new NativeExpressAdView(context);
            items.add(i, adView);
        }
    }

}
