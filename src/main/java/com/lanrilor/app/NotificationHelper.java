/*
 * Wraps single framework calls for the booster's notification channel, the foreground service
 * start and a few canvas and configuration setters as static methods. The builder and the channel
 * share CHANNEL_ID, so notifications built here land in this channel. That only works once the
 * caller has registered the channel with NotificationManager, which none of these methods do.
 */
package com.lanrilor.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * 通知渠道及相关系统 API 调用的静态工具方法。
 */
public abstract class NotificationHelper {
    private static final String CHANNEL_ID = "volume_booster_channel";

    public static Notification.Builder createNotificationBuilder(Context context) {
        return new Notification.Builder(context, CHANNEL_ID);
    }

    public static NotificationChannel createChannel() {
        // IMPORTANCE_LOW shows the notification without a sound.
        return new NotificationChannel(CHANNEL_ID, "音量增强服务", NotificationManager.IMPORTANCE_LOW);
    }

    public static void setChannelDescription(NotificationChannel channel) {
        channel.setDescription("保持音量增强在后台运行");
    }

    public static void hideBadge(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static void launchForegroundService(Context context, Intent intent) {
        // A service started this way has to call startForeground soon after it starts, or the
        // system stops it.
        context.startForegroundService(intent);
    }

    public static void initNotifications() {
    }

    public static void clipOutBounds(Canvas canvas, RectF rf) {
        canvas.clipOutRect(rf);
    }

    public static void setColorMode(Configuration config, int mode) {
        config.colorMode = mode;
    }
}
