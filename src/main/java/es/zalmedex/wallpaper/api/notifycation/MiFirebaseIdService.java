/*
 * Logs the Firebase instance-ID token under the "tokenid" tag whenever Firebase reports a refresh;
 * the token is neither stored nor sent anywhere else.
 */
package es.zalmedex.wallpaper.api.notifycation;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MiFirebaseIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String recent_token = FirebaseInstanceId.getInstance().getToken();
        Log.d("tokenid","Token: "+recent_token);
    }
}
