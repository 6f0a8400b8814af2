/*
 * Restarts the repeating wallpaper-change alarm after the device finishes booting, but only when
 * the saved preferences enable auto-change; each alarm starts ServiceChange.
 */
package es.zalmedex.wallpaper.wallpaper.serviceChange;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Broadcast extends BroadcastReceiver {
    private PendingIntent alarmIntent;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The interval is stored as a string of seconds and multiplied by 1000 below, so "60"
            // gives 60000 ms; a non-numeric value makes parseInt throw.
            int time = Integer.parseInt(preferences.getString("timechangewallpaper", "0"));
            boolean autochange = preferences.getBoolean("autochange", false);

            if (autochange) {
                // FLAG_CANCEL_CURRENT cancels any matching pending intent before creating this
                // one.
                alarmIntent = PendingIntent.getService(context, 0,
                        new Intent(context, ServiceChange.class), PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                // RTC_WAKEUP with the current time fires the first change at once, and it wakes
                // the device.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), time * 1000,
                        alarmIntent);
            }
        }
    }
}
