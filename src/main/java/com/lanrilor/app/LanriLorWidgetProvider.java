/*
 * Runs a home-screen widget whose button starts or stops the booster service. Every tap sends the
 * ACTION_WIDGET_TOGGLE broadcast back to this provider. onReceive then flips the
 * widget_booster_active flag in the settings preferences file, starts or stops
 * LanriLorService to match, and redraws every placed instance. updateWidgetUI builds each
 * instance's layout from that flag and the last stored gain, so what the widget shows comes from
 * the preferences rather than from the service itself.
 */
package com.lanrilor.app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.Objects;

/**
 * 超响音量Pro 桌面小组件
 *
 * 在桌面上显示当前音量增强状态和快速开关。
 * 点击即可启动/关闭增强服务。
 */
public final class LanriLorWidgetProvider extends AppWidgetProvider {

    public static final String ACTION_WIDGET_TOGGLE = "com.lanrilor.app.WIDGET_TOGGLE";
    public static final String KEY_WIDGET_ACTIVE = "widget_booster_active";
    public static final Companion Companion = new Companion();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidgetUI(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive runs first so the standard update broadcasts still reach onUpdate; the
        // custom toggle action is handled after it.
        super.onReceive(context, intent);
        if (ACTION_WIDGET_TOGGLE.equals(intent.getAction())) {
            toggleBooster(context);
            // 刷新所有小组件
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // All instance ids for this provider are fetched again so every placed widget shows
            // the new state, not only the one that was tapped.
            int[] ids = manager.getAppWidgetIds(
                    new ComponentName(context, LanriLorWidgetProvider.class)
            );
            onUpdate(context, manager, Objects.requireNonNull(ids));
        }
    }

    private void toggleBooster(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences(
                SettingsActivity.PREFS_NAME, Context.MODE_PRIVATE
        );
        // The flag defaults to off when it was never written; the branch below both changes the
        // service and stores the inverted flag.
        boolean active = prefs.getBoolean(KEY_WIDGET_ACTIVE, false);

        if (active) {
            // 停止服务
            LanriLorService.Companion.stopService(context);
            prefs.edit().putBoolean(KEY_WIDGET_ACTIVE, false).apply();
        } else {
            // 启动服务（使用上次增益）
            int lastGain = prefs.getInt(SettingsActivity.KEY_LAST_GAIN, 200);
            int lastEffect = prefs.getInt(SettingsActivity.KEY_LAST_EFFECT, 0);
            boolean boostSystem = prefs.getBoolean(SettingsActivity.KEY_BOOST_SYSTEM, false);
            LanriLorService.Companion.startService(context, lastGain, lastEffect, boostSystem);
            prefs.edit().putBoolean(KEY_WIDGET_ACTIVE, true).apply();
        }
    }

    private void updateWidgetUI(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        android.content.SharedPreferences prefs = context.getSharedPreferences(
                SettingsActivity.PREFS_NAME, Context.MODE_PRIVATE
        );
        boolean active = prefs.getBoolean(KEY_WIDGET_ACTIVE, false);
        // Same 200 fallback as toggleBooster, so the label matches the gain the service would
        // start with.
        int lastGain = prefs.getInt(SettingsActivity.KEY_LAST_GAIN, 200);

        RemoteViews views = new RemoteViews(
                context.getPackageName(),
                R.layout.widget_volume_booster
        );

        // 状态文本
        if (active) {
            // With the flag on and a stored gain of 350, the status reads "运行中 · 350%".
            views.setTextViewText(R.id.widgetStatus, "运行中 · " + lastGain + "%");
            views.setTextColor(R.id.widgetStatus, 0xFF7C4DFF);
            views.setTextViewText(R.id.widgetToggle, "关闭");
        } else {
            views.setTextViewText(R.id.widgetStatus, "已关闭");
            views.setTextColor(R.id.widgetStatus, 0xFF8888A0);
            views.setTextViewText(R.id.widgetToggle, "开启");
        }

        // 点击事件
        Intent toggleIntent = new Intent(context, LanriLorWidgetProvider.class);
        toggleIntent.setAction(ACTION_WIDGET_TOGGLE);

        // Using the widget id as the request code gives each instance its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes an existing one, and FLAG_IMMUTABLE is required for
        // PendingIntents on recent Android releases.
        PendingIntent togglePending = PendingIntent.getBroadcast(
                context,
                appWidgetId,
                toggleIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        views.setOnClickPendingIntent(R.id.widgetToggle, togglePending);

        // 点击图标或标题打开主界面
        Intent openApp = new Intent(context, MainActivity.class);
        // The icon and the title share one PendingIntent that opens MainActivity. Broadcast and
        // activity PendingIntents are kept apart by type, so reusing appWidgetId as the request
        // code does not clash with the toggle intent.
        PendingIntent openPending = PendingIntent.getActivity(
                context, appWidgetId, openApp,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        views.setOnClickPendingIntent(R.id.widgetIcon, openPending);
        views.setOnClickPendingIntent(R.id.widgetTitle, openPending);

        // Replaces the whole RemoteViews of this instance, so every text, colour and click target
        // must be set above each time.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    public static final class Companion {
        private Companion() {}
    }
}
