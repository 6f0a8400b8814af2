/*
 * Handles incoming Firebase messages in one of two ways, chosen by the "title" data field. One
 * special title becomes an "actualizar_menu" broadcast carrying the message body. Any other
 * message has its image downloaded from the URL in the data, and a notification that opens
 * MainActivity is then built and posted. The download runs synchronously inside onMessageReceived,
 * and showNotification receives whatever downloadBitmap returns, including null.
 */
package es.zalmedex.wallpaper.api.notifycation;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import es.zalmedex.wallpaper.R;
import es.zalmedex.wallpaper.activitys.MainActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class MiFirebaseMessService extends FirebaseMessagingService{
    Bitmap bitmap;
    private void showNotification (String title, String message, Bitmap img){
        Intent intent= new Intent(this,MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_ONE_SHOT means the PendingIntent can be used only once. Tapping
        // it opens MainActivity and clears any activities above an existing instance.
        PendingIntent pendingIntent=PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_ONE_SHOT);

        Uri sonido=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder=new NotificationCompat.Builder(this)
                .setLargeIcon(img)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(img))
                .setAutoCancel(true)
                .setSound(sonido)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // The id is always 0, so each new notification replaces the one shown before rather than
        // stacking.
        notificationManager.notify(0,notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Map<String, String> data = remoteMessage.getData();
        String title = data.get("title");

        // This title only asks the app to refresh its bottom menu
        boolean tipo = false;
        if(title!=null)
            if(title.equals("actualizarelmenudeabajo"))
                tipo =true;
        if(tipo){
            Intent local = new Intent();
            local.setAction("actualizar_menu");
            // The body is forwarded as the "tipo" extra for any receiver registered for this
            // action.
            local.putExtra("tipo",data.get("body"));
            this.sendBroadcast(local);
        }else {
            // The notification payload's body wins when present; otherwise the data "body" field
            // is used.
            String message = remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : data.get("body");
            bitmap = downloadBitmap(remoteMessage.getData().get("image"));


            showNotification(title, message, bitmap);
        }


    }
    /**
     * Opens a plain HttpURLConnection and decodes the stream into a Bitmap. Any exception,
     * including one from a null or malformed URL, is printed and turned into null, and
     * decodeStream also returns null for data it cannot decode.
     */
    public Bitmap downloadBitmap(String url) {


        try {
            URL uri = new URL(url);
            HttpURLConnection conection=(HttpURLConnection) uri.openConnection();
            conection.setDoInput(true);
            conection.connect();
            InputStream input=conection.getInputStream();
            Bitmap bitmap= BitmapFactory.decodeStream(input);
            input.close();
            conection.disconnect();

            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }



    }
}
