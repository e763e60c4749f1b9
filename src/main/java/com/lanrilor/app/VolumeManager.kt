/*
 * Holds the single `LoudnessEnhancer` on the global output session and turns gain percentages into
 * its millibel target. `start` replaces any existing enhancer. `setGain` retunes the live one, or
 * calls `start` when none is active, and `stop` releases it and resets the state. `init` must
 * supply the `AudioManager` before the system volume can be raised.
 */
package com.lanrilor.app

import android.media.AudioManager
import android.media.audiofx.LoudnessEnhancer
import android.util.Log
import kotlin.math.log10

object VolumeManager {
    private const val TAG = "VolumeManager"
    private const val GLOBAL_AUDIO_SESSION = 0
    private const val MAX_GAIN_MB = 15000

    private var loudnessEnhancer: LoudnessEnhancer? = null
    private var audioManager: AudioManager? = null

    @Volatile
    var currentGainPercent: Int = 100
        private set

    @Volatile
    var isActive: Boolean = false
        private set

    fun init(audioManager: AudioManager) {
        this.audioManager = audioManager
    }

    /**
     * Creates a throwaway enhancer on session 0 and releases it at once, reporting only whether
     * construction throws.
     */
    fun isSupported(): Boolean {
        return try {
            val test = LoudnessEnhancer(0)
            test.release()
            true
        } catch (e: Exception) {
            Log.w(TAG, "设备不支持 LoudnessEnhancer", e)
            false
        }
    }

    /**
     * The old enhancer is released before a new one is built, so at most one is held, and the new
     * one is held as soon as it is built, so a later `release` frees it. `isActive` turns true only
     * once all the calls succeed, so a failure after the old one is released leaves it false.
     */
    fun start(gainPercent: Int, boostSystemVolume: Boolean = false): Boolean {
        return try {
            if (boostSystemVolume) {
                boostSystemVolumeToMax()
            }
            release()
            isActive = false
            val enhancer = LoudnessEnhancer(GLOBAL_AUDIO_SESSION)
            loudnessEnhancer = enhancer
            val millibels = percentToMillibels(gainPercent)
            enhancer.setTargetGain(millibels)
            enhancer.setEnabled(true)
            isActive = true
            currentGainPercent = gainPercent
            Log.i(TAG, "音量增强已启动: ${gainPercent}% (${millibels}mB)")
            true
        } catch (e: Exception) {
            Log.e(TAG, "启动音量增强失败", e)
            false
        }
    }

    /**
     * The gain is stored before the active check, so it keeps the requested value even if the call
     * to `start` fails. That fallback call never raises the system volume.
     */
    fun setGain(gainPercent: Int): Boolean {
        currentGainPercent = gainPercent
        if (!isActive) {
            return start(gainPercent)
        }
        return try {
            val millibels = percentToMillibels(gainPercent)
            loudnessEnhancer?.setTargetGain(millibels)
            Log.i(TAG, "增益调整: ${gainPercent}% (${millibels}mB)")
            true
        } catch (e: Exception) {
            Log.e(TAG, "调整增益失败", e)
            false
        }
    }

    fun stop() {
        release()
        isActive = false
        currentGainPercent = 100
        Log.i(TAG, "音量增强已停止")
    }

    /**
     * Exceptions are only logged, and the reference is always cleared so a broken enhancer is not
     * reused.
     */
    private fun release() {
        try {
            loudnessEnhancer?.apply {
                setEnabled(false)
                release()
            }
        } catch (e: Exception) {
            Log.w(TAG, "释放 enhancer 时出错", e)
        }
        loudnessEnhancer = null
    }

    /**
     * Converts a percentage to amplitude gain in millibels, as 20·log10(percent/100)·100. For
     * example, 200% gives about 6.02 dB, or 602 mB, and 600% about 1556 mB. Values of 100% or less
     * give 0, and the result is capped at 15000 mB.
     */
    private fun percentToMillibels(percent: Int): Int {
        if (percent <= 100) return 0
        val ratio = percent / 100.0
        val db = 20 * log10(ratio)
        val mb = (db * 100).toInt()
        return mb.coerceAtMost(MAX_GAIN_MB)
    }

    /**
     * Returns without action when `init` was never called. Passing flag 0 changes the volume
     * without showing any UI.
     */
    private fun boostSystemVolumeToMax() {
        val am = audioManager ?: return
        val maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC)
        if (currentVolume < maxVolume) {
            am.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0)
            Log.i(TAG, "系统媒体音量已调至最大: $maxVolume")
        }
    }
}
