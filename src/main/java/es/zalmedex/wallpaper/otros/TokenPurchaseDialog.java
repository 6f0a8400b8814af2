/*
 * Shows a dialog that offers three paid token packs and one free option earned by watching a
 * rewarded video ad. Each pack card hands its product string to the static billingClient.
 * verifyPurchase, reached from both a overloads that receive purchase objects, splits the signed
 * data and signature, encrypts each piece with RsaEncrypter and posts them with the user id. A
 * rewarded view posts the encoded user id, the returned message is kept in
 * MainActivity.lastLayoutId, and onDestroy broadcasts it as a CashUpdateEvent. billingClient is
 * created in onViewCreated when absent and released and nulled in onDestroy.
 */
package es.zalmedex.wallpaper.otros;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import com.a.a.a.a.c_2;
import com.a.a.a.a.i;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import retrofit2.Callback;
import retrofit2.Response;

import es.zalmedex.wallpaper.Helper.FirebaseAuthHelper;
import es.zalmedex.wallpaper.Helper.CustomToast;
import es.zalmedex.wallpaper.Helper.RsaEncrypter;
import es.zalmedex.wallpaper.Helper.events.CashUpdateEvent;
import es.zalmedex.wallpaper.Modelos.ResponseModel;
import es.zalmedex.wallpaper.R;
import es.zalmedex.wallpaper.activitys.MainActivity;
import es.zalmedex.wallpaper.api.ApiClient;
import es.zalmedex.wallpaper.api.WallpaperService2;

import java.math.BigInteger;

public class TokenPurchaseDialog extends DialogFragment implements c_2.b_2, RewardedVideoAdListener {

    /**
     * Static, so it outlives a single dialog instance; because onDestroy clears it, each dialog
     * shown after a destroy builds a fresh one.
     */
    public static com.a.a.a.a.c_2 billingClient;
    private final String adUnitId = "YOUR_AD_UNIT_ID";
    TextView freeText;
    TextView price5Text;
    TextView price10Text;
    TextView price20Text;
    CardView freeCard;
    private RewardedVideoAd rewardedAd;
    private boolean pricesLoaded = false;

    private void loadRewardedAd() {
        rewardedAd.loadAd(adUnitId, new AdRequest.Builder().build());
    }

    public TokenPurchaseDialog() {

    }

    /**
     * Sends every entry that billingClient.e() lists through verifyPurchase, one request per
     * entry.
     */
    @Override
    public void a() {
        for (String sku : billingClient.e()) {
            i purchase = billingClient.e(sku);
            verifyPurchase(purchase);
        }
    }

    /**
     * Does nothing without a signed-in user, since the user id is part of the request. Both
     * strings are cut at length/2 and each half is encrypted separately, so a 7-character string
     * splits into its first 3 and last 4 characters.
     */
    void verifyPurchase(i purchase) {
        if (FirebaseAuthHelper.getCurrentUser() != null) {
            String signedData = purchase.e.a;
            String signature = purchase.e.b;
            String[] signedData2 = new String[2];
            String[] signature2 = new String[2];

            signedData2[0] = signedData.substring(0, signedData.length() / 2);
            signedData2[1] = signedData.substring(signedData.length() / 2);
            signature2[0] = signature.substring(0, signature.length() / 2);
            signature2[1] = signature.substring(signature.length() / 2);

            RequestBody signatureFirstBody = RequestBody.create(MediaType.parse("text/plain"), RsaEncrypter.encrypt(signature2[0]));
            RequestBody signatureSecondBody = RequestBody.create(MediaType.parse("text/plain"), RsaEncrypter.encrypt(signature2[1]));
            RequestBody signedDataFirstBody = RequestBody.create(MediaType.parse("text/plain"), RsaEncrypter.encrypt(signedData2[0]));
            RequestBody signedDataSecondBody = RequestBody.create(MediaType.parse("text/plain"), RsaEncrypter.encrypt(signedData2[1]));
            RequestBody userIdBody = RequestBody.create(MediaType.parse("text/plain"), RsaEncrypter.encrypt(FirebaseAuthHelper.getCurrentUser().getUid()));


            WallpaperService2 apiService = ApiClient.create(WallpaperService2.class);

            retrofit2.Call<ResponseModel> post = apiService.postPurchase(signedDataFirstBody, signedDataSecondBody, signatureFirstBody, signatureSecondBody, userIdBody);

            post.enqueue(new Callback<ResponseModel>() {
                @Override
                public void onResponse(retrofit2.Call<ResponseModel> call, Response<ResponseModel> response) {
                    // Only a successful HTTP response is acted on. Both isDone branches call
                    // billingClient.c with purchase.e.c.c, but only the done branch posts a
                    // CashUpdateEvent with the server message and thanks the user.
                    if (response.isSuccessful()) {
                        if (response.body().isDone()) {
                            billingClient.c(purchase.e.c.c);
                            org.greenrobot.eventbus.EventBus.getDefault().post(new CashUpdateEvent(response.body().getMessage()));
                            CustomToast.makeCustomToast(getActivity(), getString(R.string.gracias_compra), 1000).show();
                        } else {
                            billingClient.c(purchase.e.c.c);
                            CustomToast.makeCustomToast(getActivity(), getString(R.string.compra_no_valida), 1000).show();
                        }
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<ResponseModel> call, Throwable t) {
                    // On a network failure billingClient.c is not called for this purchase; the
                    // error toast is the only effect.
                    CustomToast.makeCustomToast(getActivity(), getString(R.string.compra_oops), 1000).show();
                }
            });
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    @Override
    public void a(final int responseCode, Throwable throwable) {
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // The id's bytes, read as one big-endian signed integer, are sent as a decimal string, so
        // an id "AB" (bytes 65, 66) becomes "16706". A signed-in user is required, which the free
        // card's click handler checks before showing the ad.
        String userId = FirebaseAuthHelper.getCurrentUser().getUid();
        BigInteger b = new BigInteger(userId.getBytes());
        RequestBody userIdBody = RequestBody.create(MediaType.parse("text/plain"), RsaEncrypter.encrypt(String.valueOf(b)));


        WallpaperService2 apiService = ApiClient.create(WallpaperService2.class);
        retrofit2.Call<ResponseModel> adCall = apiService.postAd(userIdBody);
        adCall.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseModel> call, Response<ResponseModel> response) {
                // Only a successful reply with a non-null message updates
                // MainActivity.lastLayoutId; onDestroy later posts that value in a
                // CashUpdateEvent.
                if (response.isSuccessful()) {
                    ResponseModel serverResponse = response.body();
                    if (serverResponse.getMessage() != null) {
                        MainActivity.lastLayoutId = serverResponse.getMessage();
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseModel> call, Throwable t) {

            }
        });

    }

    @Override
    public void a(String sku, i purchase) {
        verifyPurchase(purchase);
    }

    @Override
    public void b() {
        // Fills the three price labels from the o field of what billingClient.d returns for each
        // pack string.
        pricesLoaded = true;
        price5Text.setText(billingClient.d("w3.5").o);
        price10Text.setText(billingClient.d("w3.10").o);
        price20Text.setText(billingClient.d("w3.20").o);
    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Loads another ad after one closes; if the dialog is visible when it arrives,
        // onRewardedVideoAdLoaded enables the free card again.
        loadRewardedAd();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // Skips view updates while the dialog is not visible; the card then stays disabled until a
        // later ad loads while it is showing.
        if (isVisible()) {
            freeCard.setEnabled(true);
            freeText.setText(getString(R.string.tk_free1));
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be removed before the content is inflated, and the transparent
        // window background lets the layout's own shape show.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.dialog_token, container);
    }

    @Override
    public void onDestroy() {
        billingClient.c();
        billingClient = null;
        org.greenrobot.eventbus.EventBus.getDefault().post(new CashUpdateEvent(MainActivity.lastLayoutId));
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An existing billingClient is reused; the key string and this dialog as listener are
        // passed only when a new one is built.
        if (billingClient == null) {
            String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
            billingClient = new com.a.a.a.a.c_2(getActivity(), base64EncodedPublicKey, this);
        }

        // The listener is attached before loadRewardedAd, so load callbacks reach this dialog.
        rewardedAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        rewardedAd.setRewardedVideoAdListener(this);
        loadRewardedAd();

        price5Text = (TextView) view.findViewById(R.id.precio5);
        price10Text = (TextView) view.findViewById(R.id.precio10);
        price20Text = (TextView) view.findViewById(R.id.precio20);
        TextView cancelar = (TextView) view.findViewById(R.id.cancelar);
        CardView compra1 = (CardView) view.findViewById(R.id.tok1);
        CardView compra2 = (CardView) view.findViewById(R.id.tok2);
        CardView compra3 = (CardView) view.findViewById(R.id.tok3);
        freeCard = (CardView) view.findViewById(R.id.free);
        freeText = (TextView) view.findViewById(R.id.textogratis);


        // The free card stays disabled until onRewardedVideoAdLoaded enables it.
        freeCard.setEnabled(false);
        freeText.setText(getString(R.string.tk_free2));
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TokenPurchaseDialog.this.dismiss();
            }
        });

        compra1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each pack card passes its own product string, and b() uses the same strings to
                // look up the prices.
                billingClient.a(getActivity(), "w3.5");
            }
        });

        compra2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                billingClient.a(getActivity(), "w3.10");
            }
        });

        compra3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                billingClient.a(getActivity(), "w3.20");

            }
        });

        freeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ad is shown only to a signed-in user, because onRewarded reads the current
                // user's uid.
                if (FirebaseAuthHelper.getCurrentUser() != null) {
                    rewardedAd.show();
                }
            }
        });
    }

}
