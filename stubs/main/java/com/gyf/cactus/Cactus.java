package com.gyf.cactus;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Stand-in for the Cactus keep-alive library: register starts CactusService, a foreground service
 * showing an ongoing notification with the settings given here; unregister stops it. Only the
 * members the app calls. The debug, worker and one-pixel settings are taken and not acted on (the
 * app turns them off).
 */
public class Cactus {
    private static final Cactus INSTANCE = new Cactus();

    String channelId;
    String channelName;
    String title;
    String content;
    int smallIcon;

    public static Cactus getInstance() {
        return INSTANCE;
    }

    public Cactus isDebug(boolean debug) {
        return this;
    }

    public Cactus setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public Cactus setChannelName(String channelName) {
        this.channelName = channelName;
        return this;
    }

    public Cactus setTitle(String title) {
        this.title = title;
        return this;
    }

    public Cactus setContent(String content) {
        this.content = content;
        return this;
    }

    public Cactus setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public Cactus setWorkerEnabled(boolean enabled) {
        return this;
    }

    public Cactus setOnePixEnabled(boolean enabled) {
        return this;
    }

    public void register(Context context) {
        Intent intent = new Intent(context, CactusService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public boolean isRunning(Context context) {
        return CactusService.running;
    }

    public void unregister(Context context) {
        context.stopService(new Intent(context, CactusService.class));
    }
}
