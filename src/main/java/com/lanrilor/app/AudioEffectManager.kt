/*
 * Holds the single `Equalizer` on the global output session and shapes it by effect mode. Each
 * band gets the user's own level plus the mode's curve, kept within the sliders' ±1500 mB. Levels
 * set while no equalizer is live are kept and applied by the next `applyEffect`; a live equalizer
 * is retuned at once. `release` disables and frees it. `init` takes the `AudioManager`, as
 * `VolumeManager` does.
 */
package com.lanrilor.app

import android.media.AudioManager
import android.media.audiofx.Equalizer
import android.util.Log

object AudioEffectManager {
    private const val TAG = "AudioEffectManager"
    private const val GLOBAL_AUDIO_SESSION = 0
    private const val MAX_LEVEL_MB = 1500

    /** Mode index 0..3, in the order of the main screen's effect buttons. */
    private val effectNames = arrayOf("标准", "音乐", "影院", "人声")

    /** Each mode's offset per band in millibels, in slider order (low to high frequencies). */
    private val effectCurves = arrayOf(
        intArrayOf(0, 0, 0, 0, 0),
        intArrayOf(400, 200, 0, 200, 400),
        intArrayOf(600, 300, -100, 200, 500),
        intArrayOf(-300, 0, 500, 400, 0)
    )

    private var equalizer: Equalizer? = null
    private var audioManager: AudioManager? = null
    private var currentMode = 0
    /** The user's own level per band in millibels, e.g. 800 is +8.0 dB. */
    private val customLevels = ShortArray(5)

    fun init(audioManager: AudioManager) {
        this.audioManager = audioManager
    }

    fun getEffectName(mode: Int): String = effectNames.getOrElse(mode) { effectNames[0] }

    /**
     * Reuses the live equalizer or creates one, and assigns the field only once it is enabled, so
     * a failure leaves `isEqualizerActive` as it was.
     */
    fun applyEffect(mode: Int) {
        currentMode = mode
        try {
            val eq = equalizer ?: Equalizer(0, GLOBAL_AUDIO_SESSION)
            applyLevels(eq)
            eq.enabled = true
            equalizer = eq
            Log.i(TAG, "音效已应用: ${getEffectName(mode)}")
        } catch (e: Exception) {
            Log.e(TAG, "应用音效失败", e)
        }
    }

    fun setCustomBandLevel(band: Int, level: Short) {
        if (band !in customLevels.indices) return
        customLevels[band] = level
        retune()
    }

    fun setCustomBands(levels: ShortArray) {
        for (band in 0 until minOf(levels.size, customLevels.size)) {
            customLevels[band] = levels[band]
        }
        retune()
    }

    fun isEqualizerActive(): Boolean = equalizer != null

    fun release() {
        try {
            equalizer?.apply {
                enabled = false
                release()
            }
        } catch (e: Exception) {
            Log.w(TAG, "释放 equalizer 时出错", e)
        }
        equalizer = null
    }

    private fun retune() {
        val eq = equalizer ?: return
        try {
            applyLevels(eq)
        } catch (e: Exception) {
            Log.e(TAG, "调整均衡器失败", e)
        }
    }

    /** A device with fewer bands than the sliders takes the ones it has. */
    private fun applyLevels(eq: Equalizer) {
        val curve = effectCurves.getOrElse(currentMode) { effectCurves[0] }
        for (band in 0 until minOf(eq.numberOfBands.toInt(), customLevels.size)) {
            val level = (customLevels[band] + curve[band]).coerceIn(-MAX_LEVEL_MB, MAX_LEVEL_MB)
            eq.setBandLevel(band.toShort(), level.toShort())
        }
    }
}
