/*
 * Shows the settings screen; the activity only places SettingsFragment as its content. The
 * fragment loads the preferences from XML, wires their change listeners, creates the shared
 * billing client in TokenPurchaseDialog if none exists, and calls c() on it and clears the
 * reference in onDestroy. The interval and auto-change options schedule or cancel a repeating
 * alarm that starts ServiceChange, and the notification option subscribes to or unsubscribes from
 * the "Notificaciones" topic. Restoring purchases passes each entry from the billing client to
 * verifyPurchase, which sends it split in halves and encrypted to the server and, on success,
 * posts a CashUpdateEvent with the server's message.
 */
package es.zalmedex.wallpaper.activitys;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import com.a.a.a.a.c_2;
import com.a.a.a.a.i;
import com.google.firebase.messaging.FirebaseMessaging;

import retrofit2.Callback;
import retrofit2.Response;

import es.zalmedex.wallpaper.Helper.CustomToast;
import es.zalmedex.wallpaper.Helper.FirebaseAuthHelper;
import es.zalmedex.wallpaper.Helper.RsaEncrypter;
import es.zalmedex.wallpaper.Helper.events.CashUpdateEvent;
import es.zalmedex.wallpaper.Modelos.ResponseModel;
import es.zalmedex.wallpaper.R;
import es.zalmedex.wallpaper.api.ApiClient;
import es.zalmedex.wallpaper.api.WallpaperService2;
import es.zalmedex.wallpaper.otros.TokenPurchaseDialog;
import es.zalmedex.wallpaper.wallpaper.serviceChange.ServiceChange;

public class OpcionesActivity extends android.preference.PreferenceActivity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }

    /**
     * Also acts as the billing client's listener, passed as the third constructor argument in
     * onCreate.
     */
    public static class SettingsFragment extends PreferenceFragment implements c_2.b_2 {

        /**
         * Static, so the lock is shared by every fragment instance: while it is true,
         * verifyPurchase returns at once and only one verification request is in flight. The
         * response and failure callbacks clear it.
         */
        static boolean purchaseInProgress = false;
        ListPreference timeChangePref, sensorPref;
        CheckBoxPreference autoChangePref, notificationPref;
        /**
         * Set by the restore preference just before it calls a(); a() does its work only while
         * this is true and clears it when done.
         */
        boolean restoringPurchases = false;


        /**
         * Acts only on a restore request. For each String that billingClient.e() iterates, it
         * passes the object returned by e(pid) to verifyPurchase. If the loop ran zero times, it
         * shows the "not restored" toast.
         */
        @Override
        public void a() {
            if (restoringPurchases) {
                boolean found = false;

                for (String pid : TokenPurchaseDialog.billingClient.e()) {
                    verifyPurchase(TokenPurchaseDialog.billingClient.e(pid));
                    found = true;
                }

                if (!found) {
                    CustomToast.makeCustomToast(getActivity(), getString(R.string.compra_no_restaua), 1000).show();
                }
                restoringPurchases = false;
            }
        }

        @Override
        public void a(int response, Throwable e) {

        }

        @Override
        public void a(String sku, i info) {

        }

        @Override
        public void b() {

        }

        /**
         * Needs a signed-in user and no other verification in flight. The data and sig strings
         * from purchase.e are each cut at length/2, and each half and the user id are encrypted
         * separately with RsaEncrypter and sent as text/plain parts. For example, a 9-character
         * string gives ap = 4, so halves of 4 and 5 characters; with an odd length the second half
         * takes the extra character.
         */
        void verifyPurchase(i purchase) {
            if (FirebaseAuthHelper.getCurrentUser() == null || purchaseInProgress)
                return;
            purchaseInProgress = true;

            String data = purchase.e.a;
            String sig = purchase.e.b;

            String[] datos = new String[2];

            int ap = (data.length() / 2);
            datos[0] = data.substring(0, ap);
            datos[1] = data.substring(ap);
            String[] signature = new String[2];
            int rp = (sig.length() / 2);
            signature[0] = sig.substring(0, rp);
            signature[1] = sig.substring(rp);
            RequestBody sign1 = RequestBody.create(MediaType.parse("text/plain"), RsaEncrypter.encrypt(signature[0])), sign2 = RequestBody.create(MediaType.parse("text/plain"), RsaEncrypter.encrypt(signature[1]));
            RequestBody d1 = RequestBody.create(MediaType.parse("text/plain"), RsaEncrypter.encrypt(datos[0]));
            RequestBody d2 = RequestBody.create(MediaType.parse("text/plain"), RsaEncrypter.encrypt(datos[1]));
            RequestBody uid = RequestBody.create(MediaType.parse("text/plain"), RsaEncrypter.encrypt(FirebaseAuthHelper.getCurrentUser().getUid()));
            WallpaperService2 service = ApiClient.create(WallpaperService2.class);
            retrofit2.Call<ResponseModel> call = service.postPurchase(d1, d2, sign1, sign2, uid);
            call.enqueue(new Callback<ResponseModel>() {
                @Override
                public void onResponse(retrofit2.Call<ResponseModel> call, Response<ResponseModel> response) {
                    // When the body reports done, billingClient.c is called with purchase.e.c.c, a
                    // CashUpdateEvent carrying the server's message is posted on the default
                    // EventBus, and a thanks toast shows. When it is not done, the same c call
                    // runs, but only the invalid-purchase toast shows.
                    if (response.isSuccessful()) {
                        if (response.body().isDone()) {
                            TokenPurchaseDialog.billingClient.c(purchase.e.c.c);
                            org.greenrobot.eventbus.EventBus.getDefault().post(new CashUpdateEvent(response.body().getMessage()));
                            CustomToast.makeCustomToast(getActivity(), getString(R.string.gracias_compra), 1000).show();
                            purchaseInProgress = false;
                        } else {
                            TokenPurchaseDialog.billingClient.c(purchase.e.c.c);
                            CustomToast.makeCustomToast(getActivity(), getString(R.string.compra_no_valida), 1000).show();
                            purchaseInProgress = false;
                        }
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<ResponseModel> call, Throwable t) {
                    // A network or conversion failure shows the error toast and releases the lock
                    // so the user can try again.
                    CustomToast.makeCustomToast(getActivity(), getString(R.string.compra_oops), 1000).show();
                    purchaseInProgress = false;
                }
            });
        }

        /**
         * Request code 0 and FLAG_UPDATE_CURRENT make repeated calls replace the same alarm rather
         * than add another. The first run is at the current time, and later runs follow at the
         * chosen interval. The list value is in seconds and is multiplied by 1000 for
         * milliseconds: "900" gives 900000 ms, which is 15 minutes.
         */
        public void scheduleAutoChange () {
            Intent _i = new Intent(getActivity(), ServiceChange.class);

            PendingIntent _pIntent = PendingIntent.getService(getActivity(), 0, _i, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager _mgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

            _mgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), Long.parseLong(timeChangePref.getValue().toString()) * 1000, _pIntent);
        }
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // A client is created only when none exists; onDestroy nulls the field, so reopening
            // settings creates a fresh one.
            if (TokenPurchaseDialog.billingClient == null) {
                TokenPurchaseDialog.billingClient = new c_2(getActivity(), "YOUR_PLAY_LICENSE_KEY", this);
            }
            addPreferencesFromResource(R.xml.settings);
            autoChangePref = (CheckBoxPreference) findPreference("autochange");
            notificationPref = (CheckBoxPreference)findPreference("notificacion");
            timeChangePref =(ListPreference) findPreference("timechangewallpaper");

            // The summary shows the label of the stored entry, not its raw seconds value.
            timeChangePref.setSummary(getString(R.string.change_wallpaper_des) + " " + timeChangePref.getEntry());

            sensorPref =(ListPreference) findPreference("sensores");

            sensorPref.setSummary(sensorPref.getEntry());
            Preference share = findPreference("compartir");
            Preference restore = findPreference("restaurar");
            CheckBoxPreference darTheme = (CheckBoxPreference)findPreference("dark");
            // Starting MainActivity and finishing settings lets the new theme apply, since
            // MainActivity reads "dark" before it inflates anything; returning true accepts the
            // change.
            darTheme.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                    return true;
                }
            });
            // Builds an ACTION_SEND text intent with the app label as the subject and the share
            // message followed by this package's store listing address, shown through a chooser.
            share.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
        /*MENSAJE DE TEXTO*/

                    // Cojo el nombre de la app
                    int stringId = getActivity().getApplicationInfo().labelRes;
                    String packageNombre= getActivity().getPackageName();

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getString(stringId));
                    String msg = getString(R.string.msg_share);

                    String urlfinal = "https://play.google.com/store/apps/details?id=" + packageNombre;
                    sendIntent.putExtra(Intent.EXTRA_TEXT, msg + " " + urlfinal);
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
                    return true;
                }
            });
            restore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The flag is set before a() is called directly, because a() ignores calls
                    // while it is false.
                    restoringPurchases = true;
                    a();
                    return true;
                }
            });
            sensorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    // Only the two known values update the summary; any other value is still
                    // accepted, because true is returned.
                    if (newValue.toString().equals(getString(R.string.acel))) {
                        sensorPref.setSummary(getString(R.string.acel));
                    } else if (newValue.toString().equals(getString(R.string.magne))) {
                        sensorPref.setSummary(getString(R.string.magne));
                    }
                    return true;
                }
            });

            timeChangePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Maps the value in seconds to its summary label; a value outside these six
                    // leaves the summary as it was.
                    switch ((String) newValue) {
                        case "900":
                            timeChangePref.setSummary(getString(R.string.change15));
                            break; //(900) 15 minutos
                        case "1800":
                            timeChangePref.setSummary(getString(R.string.change30));
                            break; //(1800) 30 minutos
                        case "3600":
                            timeChangePref.setSummary(getString(R.string.change1));
                            break; //(3600) 1 hora
                        case "18000":
                            timeChangePref.setSummary(getString(R.string.change5));
                            break; //(18000) 5 horas
                        case "36000":
                            timeChangePref.setSummary(getString(R.string.change10));
                            break; //(36000) 10 horas
                        case "86400":
                            timeChangePref.setSummary(getString(R.string.change24));
                            break; //(86400) 24 horas
                    }
                    // Reschedules only while auto-change is on, so changing the interval never
                    // starts the alarm by itself. The value is set first: scheduleAutoChange reads it.
                    timeChangePref.setValue((String) newValue);
                    if (autoChangePref.isChecked())
                        scheduleAutoChange();
                    return true;
                }
            });
            autoChangePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    // o is the new checked state. Cancelling builds an equal PendingIntent, with
                    // the same service intent and request code 0, which is what AlarmManager
                    // matches on; flags play no part in that match.
                    if((boolean)o){
                        scheduleAutoChange();
                    } else {
                        Intent _i = new Intent(getActivity(), ServiceChange.class);
                        AlarmManager _mgr = ( AlarmManager )getActivity().getSystemService(Context.ALARM_SERVICE);

                        PendingIntent _pIntent = PendingIntent.getService( getActivity(), 0, _i, 0);
                        try {
                            _mgr.cancel(_pIntent);
                        } catch (Exception e) {}
                    }
                    return true;
                }
            });

            notificationPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if((boolean)newValue){
                        FirebaseMessaging.getInstance().subscribeToTopic("Notificaciones");
                    } else {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("Notificaciones");
                    }
                    return true;
                }
            });
        }
        @Override
        public void onDestroy() {
            // Calls c() on the shared client and clears the static reference, pairing with its
            // creation in onCreate, so a later settings screen builds a new client.
            TokenPurchaseDialog.billingClient.c();
            TokenPurchaseDialog.billingClient = null;
            super.onDestroy();
        }
    }
}
