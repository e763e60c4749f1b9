/*
 * Runs the volume boost as a started service, driven only by intents that the companion helpers
 * build and that `onStartCommand` dispatches by action. `ACTION_START` shows the foreground
 * notification, then starts `VolumeManager`, the effect and usage tracking. Later actions change
 * one setting at a time and reuse the remembered gain and effect mode to redraw the same
 * notification. The stop action, the sleep timer's end and `onDestroy` all tear things down in the
 * same order: usage tracking, sleep timer, `AudioEffectManager`, then `VolumeManager`.
 */
package com.lanrilor.app

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.os.CountDownTimer
import android.os.IBinder
import android.util.Log

class LanriLorService : Service() {

    companion object {
        const val ACTION_START = "com.lanrilor.app.START"
        const val ACTION_STOP = "com.lanrilor.app.STOP"
        const val ACTION_SET_GAIN = "com.lanrilor.app.SET_GAIN"
        const val ACTION_SET_EFFECT = "com.lanrilor.app.SET_EFFECT"
        const val ACTION_SET_TIMER = "com.lanrilor.app.SET_TIMER"
        const val EXTRA_GAIN = "gain_percent"
        const val EXTRA_EFFECT_MODE = "effect_mode"
        const val EXTRA_BOOST_SYSTEM = "boost_system_volume"
        const val EXTRA_TIMER_MINUTES = "timer_minutes"

        const val CHANNEL_ID = "volume_booster_channel"
        const val NOTIFICATION_ID = 1001
        const val PREFS_NAME = "volume_booster_prefs"

        /**
         * Packs the gain, effect mode and system-volume flag as extras, which `ACTION_START` reads
         * with defaults of 200, 0 and false. On API 26 and later the intent goes through
         * `NotificationHelper.launchForegroundService`; on older versions it uses a plain
         * `startService`.
         */
        fun startService(context: Context, gain: Int, effectMode: Int, boostSystemVolume: Boolean) {
            val intent = Intent(context, LanriLorService::class.java).apply {
                action = ACTION_START
                putExtra(EXTRA_GAIN, gain)
                putExtra(EXTRA_EFFECT_MODE, effectMode)
                putExtra(EXTRA_BOOST_SYSTEM, boostSystemVolume)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationHelper.launchForegroundService(context, intent)
            } else {
                context.startService(intent)
            }
        }

        /**
         * Sends no `ACTION_STOP`, so cleanup here comes only from `onDestroy`.
         */
        fun stopService(context: Context) {
            context.stopService(Intent(context, LanriLorService::class.java))
        }

        /**
         * The running service pushes the new gain straight to `VolumeManager.setGain` and keeps
         * the current effect mode and sleep timer.
         */
        fun updateGain(context: Context, gain: Int) {
            val intent = Intent(context, LanriLorService::class.java).apply {
                action = ACTION_SET_GAIN
                putExtra(EXTRA_GAIN, gain)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationHelper.launchForegroundService(context, intent)
            } else {
                context.startService(intent)
            }
        }

        fun updateEffect(context: Context, effectMode: Int) {
            val intent = Intent(context, LanriLorService::class.java).apply {
                action = ACTION_SET_EFFECT
                putExtra(EXTRA_EFFECT_MODE, effectMode)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationHelper.launchForegroundService(context, intent)
            } else {
                context.startService(intent)
            }
        }

        /**
         * A value of zero or less cancels any running sleep timer.
         */
        fun setTimer(context: Context, minutes: Int) {
            val intent = Intent(context, LanriLorService::class.java).apply {
                action = ACTION_SET_TIMER
                putExtra(EXTRA_TIMER_MINUTES, minutes)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationHelper.launchForegroundService(context, intent)
            } else {
                context.startService(intent)
            }
        }
    }

    /**
     * These hold the last gain and effect mode so that actions changing only one of them can still
     * build the full notification text.
     */
    private var currentGain = 200
    private var currentEffectMode = 0
    private var sleepTimer: android.os.CountDownTimer? = null
    /** Minutes the sleep timer last showed; 0 with no timer. */
    private var remainingTimerMinutes = 0
    private var usageTimer: android.os.CountDownTimer? = null

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * `VolumeManager` and `AudioEffectManager` get the `AudioManager` here, once per service
     * instance, before any command is handled.
     */
    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()

        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        VolumeManager.init(audioManager)
        AudioEffectManager.init(audioManager)
    }

    override fun onDestroy() {
        stopUsageTracking()
        sleepTimer?.cancel()
        AudioEffectManager.release()
        VolumeManager.stop()
        super.onDestroy()
    }

    /**
     * Returns `START_NOT_STICKY`, so the system does not recreate the service after killing it. A
     * redelivered null intent only makes it stop itself.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            // The mode is stored before `startBooster` because `startBooster` builds its first
            // notification from `currentEffectMode`. Zero minutes are shown because a fresh start
            // has no sleep timer.
            ACTION_START -> {
                val gain = intent.getIntExtra(EXTRA_GAIN, 200)
                val effectMode = intent.getIntExtra(EXTRA_EFFECT_MODE, 0)
                val boostSystem = intent.getBooleanExtra(EXTRA_BOOST_SYSTEM, false)
                currentGain = gain
                currentEffectMode = effectMode
                startBooster(gain, boostSystem)
                AudioEffectManager.applyEffect(effectMode)
                updateNotification(gain, effectMode, 0)
            }
            ACTION_STOP -> {
                stopBooster()
                stopSelf()
            }
            ACTION_SET_GAIN -> {
                val gain = intent.getIntExtra(EXTRA_GAIN, 200)
                currentGain = gain
                VolumeManager.setGain(gain)
                updateNotification(gain, currentEffectMode, getRemainingTimerMinutes())
            }
            ACTION_SET_EFFECT -> {
                val effectMode = intent.getIntExtra(EXTRA_EFFECT_MODE, 0)
                currentEffectMode = effectMode
                AudioEffectManager.applyEffect(effectMode)
                updateNotification(currentGain, effectMode, getRemainingTimerMinutes())
            }
            // The notification shows the requested minutes at once, and the timer's ticks then
            // count them down. When minutes are zero or less, no timer text appears.
            ACTION_SET_TIMER -> {
                val minutes = intent.getIntExtra(EXTRA_TIMER_MINUTES, 0)
                setupSleepTimer(minutes)
                updateNotification(currentGain, currentEffectMode, minutes)
            }
            null -> {
                Log.i("LanriLorService", "服务被系统重启，不自动恢复，停止自身")
                stopSelf()
            }
        }
        return START_NOT_STICKY
    }

    /**
     * `startForeground` runs before the enhancer, so the notification is shown even when
     * `VolumeManager.start` returns false. In that case the failure is only logged and usage
     * tracking still starts.
     */
    private fun startBooster(gain: Int, boostSystemVolume: Boolean) {
        val notification = buildNotification(gain, currentEffectMode, 0)
        startForeground(NOTIFICATION_ID, notification)

        if (!VolumeManager.start(gain, boostSystemVolume)) {
            Log.w("LanriLorService", "LoudnessEnhancer 启动失败，设备可能不支持")
        }

        startUsageTracking(gain)
    }

    /**
     * Stopping the foreground with `STOP_FOREGROUND_REMOVE` also takes the notification away.
     */
    private fun stopBooster() {
        stopUsageTracking()
        sleepTimer?.cancel()
        sleepTimer = null
        remainingTimerMinutes = 0
        AudioEffectManager.release()
        VolumeManager.stop()
        stopForeground(STOP_FOREGROUND_REMOVE)
    }

    /**
     * Request codes 0 and 1 keep the open-activity and stop-service `PendingIntent`s apart. With
     * `FLAG_UPDATE_CURRENT`, each rebuild reuses the same two intents. For example, a gain of 200
     * with a 15-minute timer gives the gain, the effect name and the countdown in one line of
     * text.
     */
    private fun buildNotification(
        gain: Int,
        effectMode: Int,
        remainingMinutes: Int
    ): Notification {
        val openIntent = PendingIntent.getActivity(
            this, 0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val stopIntent = PendingIntent.getService(
            this, 1,
            Intent(this, LanriLorService::class.java).apply { action = ACTION_STOP },
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val effectName = AudioEffectManager.getEffectName(effectMode)
        val timerText = if (remainingMinutes > 0) " | ${remainingMinutes}分钟后关闭" else ""
        val subText = "增益: ${gain}% | 音效: $effectName$timerText"

        // API 26 and later need the channel-aware builder. The else branch builds the same
        // notification for older versions.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder(this, CHANNEL_ID)
                .setContentTitle("音量增强运行中")
                .setContentText(subText)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentIntent(openIntent)
                .addAction(android.R.drawable.ic_media_pause, "关闭", stopIntent)
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_LOW)
                .build()
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(this)
                .setContentTitle("音量增强运行中")
                .setContentText(subText)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentIntent(openIntent)
                .addAction(android.R.drawable.ic_media_pause, "关闭", stopIntent)
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_LOW)
                .build()
        }
    }

    /**
     * Posting under `NOTIFICATION_ID` replaces the foreground notification in place rather than
     * adding a second one.
     */
    private fun updateNotification(gain: Int, effectMode: Int, remainingMinutes: Int) {
        val notification = buildNotification(gain, effectMode, remainingMinutes)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(NOTIFICATION_ID, notification)
    }

    /**
     * Channels exist only on API 26 and later. The channel object comes from `NotificationHelper`
     * and must be registered before `startForeground` uses `CHANNEL_ID`.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.initNotifications()
            val channel = NotificationHelper.createChannel()
            NotificationHelper.setChannelDescription(channel)
            NotificationHelper.hideBadge(channel)
            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
    }

    /**
     * Any earlier tracker is cancelled first so that two timers never record the same minute
     * twice. Each tick reads the `currentGain` field rather than a captured value, so gain changes
     * made later are recorded.
     */
    private fun startUsageTracking(gain: Int) {
        usageTimer?.cancel()
        // Records one minute of listening at the current gain every minute
        usageTimer = object : CountDownTimer(Long.MAX_VALUE, 60_000L) {
            override fun onTick(millisUntilFinished: Long) {
                HearingHealthManager.recordUsage(this@LanriLorService, 1, currentGain)
            }
            override fun onFinish() {}
        }.start()
    }

    private fun stopUsageTracking() {
        usageTimer?.cancel()
        usageTimer = null
    }

    /**
     * Any previous countdown is always cancelled, so a new value replaces the old timer instead of
     * running beside it.
     */
    private fun setupSleepTimer(minutes: Int) {
        sleepTimer?.cancel()
        remainingTimerMinutes = minutes.coerceAtLeast(0)
        if (minutes <= 0) {
            sleepTimer = null
            return
        }
        sleepTimer = object : android.os.CountDownTimer(minutes * 60_000L, 60_000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division rounds down: 90,500 ms remaining shows as 1 minute.
                val remaining = (millisUntilFinished / 60_000L).toInt()
                remainingTimerMinutes = remaining
                updateNotification(currentGain, currentEffectMode, remaining)
            }
            // When the timer ends it runs the same teardown as `ACTION_STOP`.
            override fun onFinish() {
                stopBooster()
                stopSelf()
            }
        }.start()
    }

    private fun getRemainingTimerMinutes(): Int {
        return remainingTimerMinutes
    }
}
