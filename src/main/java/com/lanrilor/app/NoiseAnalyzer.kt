/*
 * Records about three seconds of mono 16-bit microphone audio on a new background thread and turns
 * it into a calibrated dB reading, a noise level and a recommended gain. The worker splits the
 * recording into chunks, takes each chunk's RMS, drops the highest and lowest values, averages the
 * rest, converts the average to dB and maps it to a result. The worker shares the recorder and the
 * volatile isAnalyzing flag with stopAnalysis, which clears the flag to end the read loop early.
 * Both callbacks run on the worker thread, and every failure is reported through onComplete with
 * the fixed error result rather than thrown.
 */
package com.lanrilor.app

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Log
import kotlin.math.log10

/**
 * 噪音分析模块
 * 使用麦克风录制环境声音，计算分贝值，推荐音量增益
 */
class NoiseAnalyzer {

    companion object {
        private const val TAG = "NoiseAnalyzer"
        private const val SAMPLE_RATE = 44100
        private const val CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO
        private const val AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT
    }

    /** 环境噪音等级定义 */
    enum class NoiseLevel(val displayName: String, val description: String) {
        VERY_QUIET("非常安静", "如图书馆、深夜环境，环境几乎无声"),
        QUIET("安静", "如卧室、办公室，环境噪音较低"),
        MODERATE("适中", "如客厅、咖啡厅，环境噪音正常"),
        NOISY("嘈杂", "如街道、地铁，环境噪音较大"),
        VERY_NOISY("非常嘈杂", "如施工、喧闹场所，环境噪音很高")
    }

    data class AnalyzeResult(
        val dbValue: Double,          // 分贝值 dB
        val level: NoiseLevel,        // 噪音等级
        val levelName: String,        // 噪音等级中文名
        val levelDesc: String,        // 噪音等级描述
        val recommendedGain: Int,     // 推荐增益 0~600
        val recommendation: String    // 使用建议
    )

    interface AnalyzeCallback {
        fun onComplete(result: AnalyzeResult)

        fun onProgress(progress: Int)
    }

    private var audioRecord: AudioRecord? = null
    /**
     * Volatile so the worker's loop sees the change when stopAnalysis clears it from another
     * thread.
     */
    @Volatile private var isAnalyzing = false
    private var bufferSize = 0
    /** The thread of the last analysis, which owns the recorder until it ends. */
    private var worker: Thread? = null

    /**
     * 启动一次性噪音分析
     * @param callback 进度与完成回调
     */
    fun startAnalysis(callback: AnalyzeCallback) {
        if (isAnalyzing || worker?.isAlive == true) {
            Log.w(TAG, "已在分析中，请勿重复启动")
            return
        }
        // AnalysisTask is an inner class, so each thread it runs on reads and writes this
        // instance's recorder, flag and buffer size; hence one runs at a time, and the flag is set
        // here so that a second call at once is refused.
        isAnalyzing = true
        worker = Thread(AnalysisTask(callback)).apply { start() }
    }

    private inner class AnalysisTask(
        private val callback: AnalyzeCallback
    ) : Runnable {
        override fun run() {
            try {
                // 初始化 AudioRecord
                bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT)
                if (bufferSize == AudioRecord.ERROR || bufferSize == AudioRecord.ERROR_BAD_VALUE) {
                    Log.e(TAG, "无法获取有效缓冲区大小")
                    callback.onComplete(getErrorResult())
                    isAnalyzing = false; return
                }
                // The recorder's buffer is twice the reported minimum, giving it more room between
                // reads.
                bufferSize *= 2

                audioRecord = AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT, bufferSize
                )

                // A recorder that did not initialise is never started, and the caller gets the
                // error result instead.
                if (audioRecord?.state != AudioRecord.STATE_INITIALIZED) {
                    Log.e(TAG, "AudioRecord 初始化失败")
                    callback.onComplete(getErrorResult())
                    isAnalyzing = false; return
                }

                audioRecord?.startRecording()

                // 录制 3 秒的 PCM 数据
                val totalSamples = SAMPLE_RATE * 3
                val rmsValues = mutableListOf<Double>()

                // 分 10 批读取，每批 300ms，取 RMS 平均值
                val chunkSize = totalSamples / 10
                val chunkBuffer = ShortArray(chunkSize)

                for (i in 0 until 10) {
                    // A stop request ends the loop here, but any chunks already collected are
                    // still averaged and reported.
                    if (!isAnalyzing) break
                    // Negative error codes from read, and 0 for a null recorder, both skip the
                    // chunk, but progress still advances.
                    val read = audioRecord?.read(chunkBuffer, 0, chunkBuffer.size) ?: 0
                    if (read > 0) {
                        val rms = calculateRMS(chunkBuffer, read)
                        rmsValues.add(rms)
                    }
                    // Reports 10, 20, … 100 as the ten chunks complete.
                    callback.onProgress((i + 1) * 100 / 10) // 进度 10~100
                    Thread.sleep(300) // 读取间隔匹配
                }

                audioRecord?.stop()
                audioRecord?.release()
                audioRecord = null

                // The list is empty when every read failed or the analysis was stopped before the
                // first chunk.
                if (rmsValues.isEmpty()) {
                    callback.onComplete(getErrorResult())
                    return
                }

                // 排序后去除首尾各一个极端值再取平均
                val sortedRMS = rmsValues.sorted()
                // With ten chunks, the eight middle values are kept; with one or two chunks,
                // nothing is dropped.
                val trimmed = if (sortedRMS.size > 2)
                    sortedRMS.subList(1, sortedRMS.size - 1) else sortedRMS

                val avgRMS = trimmed.average()
                val dbValue = rmsToDb(avgRMS)

                // 根据分贝值判断噪音等级
                val result = analyzeResult(dbValue)
                Log.i(TAG, "噪音分析完成: ${"%.1f".format(dbValue)} dB, ${result.levelName}")
                callback.onComplete(result)

            } catch (e: Exception) {
                Log.e(TAG, "噪音分析出错", e)
                try {
                    audioRecord?.release()
                    audioRecord = null
                } catch (ignored: Exception) {}
                callback.onComplete(getErrorResult())
            } finally {
                // Clears the flag on every exit, including the early error returns and the
                // exception path.
                isAnalyzing = false
            }
        }
    }

    private fun analyzeResult(dbValue: Double): AnalyzeResult {
        return when {
            // The bands are checked in ascending order and the first match wins: 34.9 dB gives
            // VERY_QUIET with gain 150, 64.9 gives MODERATE with 300, and exactly 80 falls through
            // to VERY_NOISY with 600.
            dbValue < 35 -> AnalyzeResult(
                dbValue, NoiseLevel.VERY_QUIET,
                NoiseLevel.VERY_QUIET.displayName, NoiseLevel.VERY_QUIET.description,
                recommendedGain = 150,
                recommendation = "环境非常安静，建议使用 1.5× 增益即可获得清晰音量，保护听力。"
            )
            dbValue < 50 -> AnalyzeResult(
                dbValue, NoiseLevel.QUIET,
                NoiseLevel.QUIET.displayName, NoiseLevel.QUIET.description,
                recommendedGain = 200,
                recommendation = "环境较安静，建议使用 2× 增益，音量舒适且不易疲劳。"
            )
            dbValue < 65 -> AnalyzeResult(
                dbValue, NoiseLevel.MODERATE,
                NoiseLevel.MODERATE.displayName, NoiseLevel.MODERATE.description,
                recommendedGain = 300,
                recommendation = "环境噪音适中，建议使用 3× 增益，可获得清晰的播放效果。"
            )
            dbValue < 80 -> AnalyzeResult(
                dbValue, NoiseLevel.NOISY,
                NoiseLevel.NOISY.displayName, NoiseLevel.NOISY.description,
                recommendedGain = 400,
                recommendation = "环境较嘈杂，建议使用 4× 增益。长时间使用请注意听力保护。"
            )
            else -> AnalyzeResult(
                dbValue, NoiseLevel.VERY_NOISY,
                NoiseLevel.VERY_NOISY.displayName, NoiseLevel.VERY_NOISY.description,
                recommendedGain = 600,
                recommendation = "环境非常嘈杂，建议使用 6× 最大增益。建议缩短使用时间，避免持续高音量。"
            )
        }
    }

    private fun calculateRMS(buffer: ShortArray, length: Int): Double {
        var sum = 0.0
        for (i in 0 until length) {
            // Scales each sample to roughly −1..1 so that a full-scale signal has an RMS near 1.
            val normalized = buffer[i].toDouble() / Short.MAX_VALUE
            sum += normalized * normalized
        }
        // The caller passes only positive lengths, so the division never uses zero.
        return Math.sqrt(sum / length)
    }

    /**
     * RMS 转换为 dB 值
     * 加 90 dB 偏移，结果限制在 30~110 dB
     */
    private fun rmsToDb(rms: Double): Double {
        if (rms <= 0) return 30.0 // 静音参考
        // For example, RMS 0.01 gives −40 dB, then 50 dB after the offset, which is MODERATE; RMS
        // 0.0001 gives −80, then 10, which is clamped up to 30.
        val db = 20 * log10(Math.max(rms, 0.0001))
        val calibratedDB = db + 90.0 // 校准偏移
        return calibratedDB.coerceIn(30.0, 110.0)
    }

    /**
     * 获取指定分贝值对应的 UI 颜色值 (ARGB)
     */
    fun getDbColor(dbValue: Double): Int = when {
        // These colour bands are separate from the level thresholds: 65 dB is NOISY in
        // analyzeResult but yellow here.
        dbValue < 50 -> 0xFF4CAF50.toInt()  // 绿色
        dbValue < 70 -> 0xFFFFC107.toInt()  // 黄色
        dbValue < 85 -> 0xFFFF9800.toInt()  // 橙色
        else -> 0xFFF44336.toInt()          // 红色
    }

    /**
     * Uses the QUIET level and its gain of 200, with the error texts in place of the level's name
     * and description, and 0.0 dB.
     */
    private fun getErrorResult() = AnalyzeResult(
        0.0, NoiseLevel.QUIET, "检测失败", "无法获取麦克风数据，请检查权限",
        recommendedGain = 200,
        recommendation = "噪音检测未能完成，建议使用 2× 增益作为默认值。"
    )

    /**
     * Once the flag is cleared, the worker's loop exits at its next check, then stops and releases
     * its own recorder and reports what it read. Only a recorder that no running worker holds is
     * released here.
     */
    fun stopAnalysis() {
        isAnalyzing = false
        if (worker?.isAlive == true) return
        try { audioRecord?.stop(); audioRecord?.release() } catch (ignored: Exception) {}
        audioRecord = null
    }
}
