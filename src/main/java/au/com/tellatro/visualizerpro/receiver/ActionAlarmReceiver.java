/*
 * Posts the ready-built Notification passed in the broadcast's extras under the NOTIFICATION key,
 * and does nothing when that extra is absent.
 */
package au.com.tellatro.visualizerpro.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

public class ActionAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(NOTIFICATION);

        if (notification != null) {
            // The id is seconds since the epoch folded into int range: 2,147,483,648,000 ms gives
            // 2,147,483,648 s, which mod Integer.MAX_VALUE is 1. Alarms in the same second share
            // an id, and notify with an id already shown replaces that notification.
            int noti = (int) (new Date().getTime() / 1000L % Integer.MAX_VALUE);
            notificationManager.notify(noti, notification);
        }
    }

    public static String NOTIFICATION_ID = "noti_id";
    public static String NOTIFICATION = "notifi";
}
