/*
 * Schedules and cancels the repeating alarm that starts NotificationService. On a connectivity
 * change, the alarm is set if the active network is connected or connecting, and cancelled
 * otherwise. After boot it is set. When the alarm's own broadcast arrives, the service is started
 * if the notifications preference is on.
 */
package anti.radar.valles.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

public class NotificationServiceBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = "NotificationService";

    SharedPreferences prefs;

    @Override
    public void onReceive(Context context, Intent intent) {

        // prefs is reloaded on each broadcast, so the checkbox state is current.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

            if (isConnected) {
                estableceNotificaciones(context);
            } else {
                cancelaNotificaciones(context);
            }
        } else if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            estableceNotificaciones(context);
        } else if ("anti.radar.valles.NOTIFICATION".equals(intent.getAction())) {
            if (prefs.getBoolean("cbNotificaciones", true)) {
                Intent msgIntent = new Intent(context, NotificationService.class);
                context.startService(msgIntent);
            }
        }
    }

    /**
     * Request code 1 with FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent. The
     * first trigger is now, then about every TIEMPO_NOTIFICACION ms. The alarm wakes the device,
     * and the system may shift the inexact timing.
     */
    private void estableceNotificaciones(Context context) {
        if (prefs.getBoolean("cbNotificaciones", true)) {
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent("anti.radar.valles.NOTIFICATION");
            PendingIntent pIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), NotificationService.TIEMPO_NOTIFICACION, pIntent);
        }
    }

    /**
     * Cancel matches by an equivalent PendingIntent, so it rebuilds the same action and request
     * code 1. Unlike scheduling, it ignores the checkbox.
     */
    private void cancelaNotificaciones(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("anti.radar.valles.NOTIFICATION");
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        if (manager != null) {
            manager.cancel(pIntent);
        }

    }
}
