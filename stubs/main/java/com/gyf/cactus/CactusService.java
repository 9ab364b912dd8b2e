package com.gyf.cactus;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * Stand-in for the Cactus keep-alive library's service: while it runs it stays in the foreground
 * with an ongoing notification built from the settings given to Cactus.
 */
public class CactusService extends Service {
    private static final int NOTIFICATION_ID = 0x6361;

    static boolean running;

    @Override
    public void onCreate() {
        super.onCreate();
        Cactus cactus = Cactus.getInstance();
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(cactus.channelId, cactus.channelName,
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, cactus.channelId);
        } else {
            builder = new Notification.Builder(this);
        }
        startForeground(NOTIFICATION_ID, builder.setContentTitle(cactus.title)
                .setContentText(cactus.content)
                .setSmallIcon(cactus.smallIcon)
                .setOngoing(true)
                .build());
        running = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
