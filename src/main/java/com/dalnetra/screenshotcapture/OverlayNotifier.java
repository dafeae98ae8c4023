package com.dalnetra.screenshotcapture;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.dalnetra.screenshotcapture.Drawer.DrawerActivity;

/**
 * Posts the ongoing notification. Action 0 gives a "SHOW OVERLAY" button, and any other value
 * gives "HIDE OVERLAY".
 */
public class OverlayNotifier implements Runnable {
    Context context;
    int action;
    NotificationManager notificationManager;
    public OverlayNotifier(Context context,int action) {
        this.context=context;
        this.action=action;
        notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Log.d("peda:","received"+action);
    }

    @Override
    public void run() {
        showNotification(context);
    }

    private void showNotification(Context context){
        // Tapping the notification body opens DrawerActivity.
        PendingIntent pendingIntent= PendingIntent.getActivity(context,9909,new Intent(context, DrawerActivity.class),PendingIntent.FLAG_UPDATE_CURRENT);

        String title;
        Boolean stopvalue;
        if (action==0){
            title="SHOW OVERLAY";
            stopvalue=false;
            Log.d("SHOW OVERLAY",stopvalue.toString());
        }else {
            title="HIDE OVERLAY";
            stopvalue=true;
            Log.d("HIDE OVERLAY",stopvalue.toString());

        }
        // The button restarts MyService with "stopself" set for the opposite state. Request code
        // 9909 with FLAG_UPDATE_CURRENT makes each post replace the extra in the same
        // PendingIntent.
        Notification notification= buildNotification(context,pendingIntent,
                new NotificationCompat.Action.Builder(R.color.transparentColor,title, PendingIntent
                        .getService(context, 9909, new Intent(context,MyService.class)
                                .putExtra("stopself",stopvalue), PendingIntent
                                .FLAG_UPDATE_CURRENT)).build()).build();
        // Ongoing and no-clear keep the notification from being swiped away.
        notification.flags|=Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        // Id 9909 replaces the previous notification, and cancelNotification removes it by the
        // same id.
        notificationManager.notify(9909,notification);
    }


    private NotificationCompat.Builder buildNotification(Context context, PendingIntent pendingIntent, NotificationCompat.Action notificationAction) {
        return (NotificationCompat.Builder) new NotificationCompat.Builder(context).setContentTitle("ScreenShot is running").setContentText("Tap to stop service").setContentIntent(pendingIntent).setSmallIcon(R.drawable.logo).setPriority(NotificationCompat.PRIORITY_MAX).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo)).addAction(notificationAction);
    }
    public static void cancelNotification(Context context) {
        NotificationManager notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(9909);
    }



}
