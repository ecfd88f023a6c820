/*
 * Posts the Notification found in the broadcast's extras under this class's NOTIFICATION key,
 * using the same seconds-based id as ActionAlarmReceiver.
 */
package au.com.tellatro.visualizerpro.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

public class MotivationalAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        // Seconds since the epoch mod Integer.MAX_VALUE, so two broadcasts in the same second
        // reuse one id and the later notification replaces the earlier.
        int noti = (int) (new Date().getTime() / 1000L % Integer.MAX_VALUE);
        notificationManager.notify(noti, notification);

    }

    public static String NOTIFICATION_ID = "notification_id";
    /**
     * These key strings differ from ActionAlarmReceiver's, so a sender must put the Notification
     * under this class's constant for this receiver to find it.
     */
    public static String NOTIFICATION = "notification";
}
