/*
 * Wraps notification checks, channel creation and deletion, and cancelling. Channel methods act
 * only on API 26 (O) and above and do nothing below it. canReceiveNotification reflects the
 * app-wide switch, while canReceiveChannelNotification looks at one channel only. Both must be
 * true for that channel's notifications to show.
 */
package com.dorvatro.bt600.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

/*
 * 通知工具类，使用{@link NotificationManagerCompat}保证与低版本兼容
 */

public class NotificationUtils {

    /**
     * 查询是否可接收通知
     * @param context Context
     * @return 是否可以接收
     */
    public static boolean canReceiveNotification(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static NotificationManager getNotificationManager(Context context){
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    }

    /**
     * 创建通知通道
     * @param context Context
     * @param channelId 通道ID
     * @param channelName 通道名称
     * @param description 通道描述
     * @param importance importance
     */
    public static void createNotificationChannel(Context context, String channelId,
                                                 String channelName, String description, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists updates its name and description, but
            // Android keeps the importance already set on it.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
    /**
     * 创建带提示音的通知通道
     * @param context Context
     * @param channelId 通道ID
     * @param channelName 通道名称
     * @param description 通道描述
     * @param importance importance
     * @param soundPath 提示音
     */
    public static void createSoundNotificationChannel(Context context, String channelId,
                                                 String channelName, String description, int importance, Uri soundPath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription(description);
            // Null audio attributes go with the sound Uri. Re-creating an existing id does not
            // change its sound, so a new sound needs a new channel id or deleting the old channel
            // first.
            channel.setSound(soundPath, null);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * 创建通知通道
     * @param context Context
     * @param channelId 通道ID
     * @param channelName 通道名称
     * @param description 通道描述
     */
    public static void createNotificationChannel(Context context, String channelId,
                                                 String channelName, String description) {
        // Delegates with default importance and no sound Uri, so the channel uses the system's
        // default notification sound.
        createNotificationChannel(context, channelId, channelName, description,
                NotificationManagerCompat.IMPORTANCE_DEFAULT);
    }

    /**
     * 查询notify通道是否开启
     * @param context Context
     * @param channelId 通道ID
     * @return 是否开启
     */
    public static boolean canReceiveChannelNotification(Context context, String channelId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Starts true, so below API 26, where channels don't exist, the answer is always true.
        boolean isOpen = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
            // A channel never created, or since deleted, counts as closed, as does one set to no
            // importance.
            if (notificationChannel == null || notificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                isOpen = false;
            }
        }



        return isOpen;
    }

    public static void deleteNotificationChannel(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.deleteNotificationChannel(channelId);
        }
    }

    public static void cancelNotification(Context context, int notificationId) {
        // Cancels by id with no tag, so a notification posted with a tag is not removed.
        NotificationManagerCompat.from(context).cancel(notificationId);
    }

    public static void cancelAllNotification(Context context) {
        NotificationManagerCompat.from(context).cancelAll();
    }
}
