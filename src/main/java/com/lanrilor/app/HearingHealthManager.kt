/*
 * Keeps daily and lifetime listening statistics in the "volume_booster_prefs" SharedPreferences
 * and turns them, together with the current gain, into a 0–100 risk score, a status band and
 * advice strings. recordUsage adds minutes and dB·minute exposure, and getHealthReport reads them
 * back to build a HealthReport. Before touching the daily counters, recordUsage, getHealthReport
 * and getTotalDays call checkAndResetDaily, so data from an earlier UTC day is zeroed before use.
 * getTotalMinutes skips that call because the reset never changes the lifetime minute total.
 */
package com.lanrilor.app

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import kotlin.math.log10

/**
 * 听力健康保护管理器
 *
 * 基于 3 个核心参数评估听力健康风险：
 *   1. 今日使用时长
 *   2. 平均暴露分贝（dB）- 基准环境分贝 + 增益分贝增量
 *   3. 增益百分比（%）
 *
 * 数据衰减：今日数据在跨天（UTC 日期变化）时自动清零，累计分钟数与累计天数保留
 */
object HearingHealthManager {

    private const val TAG = "HearingHealthManager"
    /**
     * Assumed level at unity gain. Every recorded minute is weighted by this plus the gain
     * increment, so today's average is never meaningfully below 60 dB.
     */
    private const val BASE_ENV_DB = 60.0

    // 数据存储键
    private const val KEY_TODAY_MINUTES  = "hearing_today_minutes"
    /**
     * Stored as a Float, so large sums lose precision in their low digits.
     */
    private const val KEY_TODAY_EXPOSURE = "hearing_today_exposure" // 累计暴露分贝·分钟
    private const val KEY_TOTAL_MINUTES  = "hearing_total_minutes"  // 累计使用总分钟数
    /**
     * The day number is UTC milliseconds divided by 86,400,000, which fits in an Int.
     */
    private const val KEY_TODAY_DATE     = "hearing_today_date"     // 今日日期（epoch day）
    private const val KEY_TOTAL_DAYS     = "hearing_total_days"     // 累计使用天数

    // ─────────── 数据模型 ───────────

    data class HealthReport(
        val todayMinutes  : Int,
        val todayExposure : Double,
        val estimatedDb   : Double,
        val status        : HealthStatus,
        val riskLevel     : Int,
        val suggestions   : List<String>,
        val weeklyAdvice  : String
    )

    /**
     * The colours are opaque ARGB ints. Which band applies is decided only by the risk thresholds
     * in getHealthReport.
     */
    enum class HealthStatus(
        val displayName : String,
        val color       : Int,
        val description : String
    ) {
        SAFE(
            "安全",
            0xFF4CAF50.toInt(),
            "当前使用在安全范围内，请继续保持"
        ),
        ATTENTION(
            "注意",
            0xFFFFC107.toInt(),
            "建议适当休息，避免长时间高音量使用"
        ),
        WARNING(
            "警告",
            0xFFFF9800.toInt(),
            "今日累计暴露较高，建议降低增益或休息"
        ),
        DANGER(
            "危险",
            0xFFF44336.toInt(),
            "已超出安全用耳标准，请立即降低音量并休息"
        )
    }

    // ─────────── 数据衰减 ───────────

    /**
     * 跨天自动重置每日数据
     */
    private fun checkAndResetDaily(context: Context) {
        try {
            val prefs = context.getSharedPreferences("volume_booster_prefs", Context.MODE_PRIVATE)
            // Integer division, so days roll over at UTC midnight, not local midnight.
            val today = System.currentTimeMillis() / (1000 * 60 * 60 * 24)
            val savedDate = prefs.getLong(KEY_TODAY_DATE, 0)

            // The default of 0 never matches the current day, so the first call ever counts as day
            // 1. Any call on a new day, including a read-only report, increments the day count.
            if (savedDate != today) {
                // 新的一天，重置今日数据，增加累计天数
                val totalDays = prefs.getInt(KEY_TOTAL_DAYS, 0) + 1
                // apply() updates the in-memory prefs at once, so reads right after this call
                // already see the zeroed values.
                prefs.edit()
                    .putInt(KEY_TODAY_MINUTES, 0)
                    .putFloat(KEY_TODAY_EXPOSURE, 0f)
                    .putLong(KEY_TODAY_DATE, today)
                    .putInt(KEY_TOTAL_DAYS, totalDays)
                    .apply()
                Log.i(TAG, "新的一天，已重置今日使用数据，累计使用 $totalDays 天")
            }
        } catch (e: Exception) {
            // A failure is only logged, and callers go on with whatever values are stored.
            Log.e(TAG, "重置每日数据失败", e)
        }
    }

    // ─────────── 分贝计算 ───────────

    /**
     * 增益百分比换算为 dB 增量
     * dB = 20 × log10(增益百分比 / 100)
     * 例：增益 150% → 20×log10(1.5) ≈ 3.52 dB
     *      增益 200% → 20×log10(2.0) ≈ 6.02 dB
     * 增益不超过 100% 时无放大，增量为 0 dB
     */
    private fun gainToDbIncrement(gainPercent: Int): Double {
        // Without this guard, gains below 100% would give a negative increment and lower the
        // estimated level.
        if (gainPercent <= 100) return 0.0
        return 20 * log10(gainPercent / 100.0)
    }

    // ─────────── 健康报告 ───────────

    /**
     * 获取今日听力健康简报
     *
     * 基于 3 个核心参数评估：
     *   1. 使用时长 - 时间越长风险越高
     *   2. 平均分贝 - 平均暴露分贝越高风险越高
     *   3. 增益百分比 - 增益越高风险越高
     *
     * @param context 上下文
     * @param gainPercent 当前增益百分比
     */
    fun getHealthReport(context: Context, gainPercent: Int): HealthReport {
        // The reset below writes through this same prefs file, so the reads that follow see the
        // reset values.
        val prefs = context.getSharedPreferences("volume_booster_prefs", Context.MODE_PRIVATE)

        // 每日检查
        checkAndResetDaily(context)

        val todayMin  = prefs.getInt(KEY_TODAY_MINUTES, 0)
        val exposure  = prefs.getFloat(KEY_TODAY_EXPOSURE, 0f).toDouble()
        val totalMin  = prefs.getInt(KEY_TOTAL_MINUTES, 0)

        // 当前估算分贝
        val increment = gainToDbIncrement(gainPercent)
        // This estimate reflects only the gain passed in now, not the recorded history.
        val curDb = BASE_ENV_DB + increment  // 基准环境分贝 + 增益增量

        // 平均分贝 = 累计暴露 / 使用分钟数
        val avgDb = if (todayMin > 0) exposure / todayMin else BASE_ENV_DB

        // 综合风险等级 0~100
        val risk = calculateRiskLevel(todayMin, avgDb, gainPercent)

        // Each check covers 25 points. A risk of 43 falls in ATTENTION, and 75 or above is DANGER.
        val status = when {
            risk < 25  -> HealthStatus.SAFE
            risk < 50  -> HealthStatus.ATTENTION
            risk < 75  -> HealthStatus.WARNING
            else       -> HealthStatus.DANGER
        }

        // 根据时长、平均分贝、增益与风险等级生成健康建议
        val suggestions = generateSuggestions(todayMin, avgDb, gainPercent, risk)
        val weeklyAdvice = generateWeeklyAdvice(totalMin, todayMin, gainPercent)

        return HealthReport(
            todayMinutes  = todayMin,
            todayExposure = exposure,
            estimatedDb   = curDb,
            status        = status,
            riskLevel     = risk,
            suggestions   = suggestions,
            weeklyAdvice  = weeklyAdvice
        )
    }

    // ─────────── 风险评估等级 ───────────

    /**
     * 计算综合风险等级 (0~100)
     * 基于 3 个核心参数：
     *   - 使用时长 (0~40分)
     *   - 平均分贝 (0~40分)
     *   - 增益等级 (0~20分)
     */
    private fun calculateRiskLevel(minutes: Int, avgDb: Double, gainPercent: Int): Int {
        // 时长风险 (0~40分)
        val durScore = ((minutes - 30).coerceAtLeast(0) / 180.0 * 40).toInt().coerceAtMost(40)

        // 分贝风险 (0~40分)
        val dbScore  = ((avgDb - 70.0).coerceAtLeast(0.0) / 30.0 * 40).toInt().coerceAtMost(40)

        // 增益风险 (0~20分)
        val gainScore = ((gainPercent - 200).coerceAtLeast(0) / 400.0 * 20).toInt().coerceAtMost(20)

        // Worked example: 120 minutes gives (90/180)×40 = 20, a 80 dB average gives 13.3,
        // truncated to 13, and 400% gain gives (200/400)×20 = 10, for a total of 43. The caps of
        // 40 + 40 + 20 already keep the sum at 100 or below.
        return (durScore + dbScore + gainScore).coerceAtMost(100)
    }

    // ─────────── 健康建议生成 ───────────

    /**
     * 根据使用时长、平均分贝、增益百分比与风险等级生成健康建议
     */
    private fun generateSuggestions(
        minutes:    Int,
        avgDb:      Double,
        gainPercent: Int,
        risk:       Int
    ): List<String> {
        // The first three groups always add exactly one line each, and the risk group adds one
        // only at 25 or above, so the list holds three or four entries.
        val list = mutableListOf<String>()

        // 基于使用时长的建议
        when {
            minutes == 0 -> list.add("您今天还未使用音量增强，开始使用时请注意适度。")
            minutes < 30 -> list.add("今日使用时长 $minutes 分钟，处于安全范围。")
            minutes < 60 -> list.add("今日已使用 $minutes 分钟，建议每 30 分钟休息一次。")
            minutes < 120 -> list.add("今日已使用 $minutes 分钟，建议适当休息，保护听力。")
            else -> list.add("今日已使用 $minutes 分钟，已超出推荐时长，建议停止使用并休息。")
        }

        // 基于平均分贝的建议
        when {
            // The value is rounded to whole decibels using the default locale.
            avgDb < 75.0 -> list.add("平均暴露分贝 ${"%.0f".format(avgDb)} dB，处于安全水平。")
            avgDb < 85.0 -> list.add("平均暴露分贝 ${"%.0f".format(avgDb)} dB，接近安全上限。")
            avgDb < 95.0 -> list.add("平均暴露分贝 ${"%.0f".format(avgDb)} dB，建议降低增益。")
            else         -> list.add("平均暴露分贝 ${"%.0f".format(avgDb)} dB，已超出安全标准！")
        }

        // 基于增益百分比的建议
        when {
            // The 200% boundary is the same point where gainScore starts to rise.
            gainPercent <= 200 -> list.add("当前增益 $gainPercent%，属于安全范围。")
            gainPercent <= 400 -> list.add("当前增益 $gainPercent%，建议避免长时间连续使用。")
            else               -> list.add("当前增益 $gainPercent%，属于高增益，请缩短使用时间。")
        }

        // 综合风险等级建议
        when {
            // The checks run from the highest threshold down, so only the strongest matching
            // message is added, and nothing is added below 25.
            risk >= 75 -> list.add("⚠️ 您的听力健康风险较高，强烈建议立即降低音量并休息 30 分钟。")
            risk >= 50 -> list.add("⚠️ 建议降低增益至 200% 以下，并休息 15 分钟。")
            risk >= 25 -> list.add("建议适当降低增益，保持每 30 分钟休息一次的习惯。")
        }

        return list
    }

    /**
     * 根据累计使用时长生成听力健康建议
     */
    private fun generateWeeklyAdvice(totalMinutes: Int, todayMinutes: Int, gainPercent: Int): String {
        // Integer division truncates, so 299 minutes counts as 4 hours and takes the first branch.
        val hours = totalMinutes / 60
        return when {
            hours < 5  -> "您累计使用时间较短，保持了良好的用耳习惯，请继续保持！"
            hours < 20 -> "您累计使用 $hours 小时，使用适度。建议保持每 30 分钟休息一次的习惯。"
            hours < 50 -> "您累计使用 $hours 小时，使用较为频繁。建议定期降低增益，给耳朵放松的时间。"
            else       -> "您累计使用 $hours 小时，使用时间较长。强烈建议每周安排 1-2 天完全不使用增强，让听力恢复。"
        }
    }

    // ─────────── 历史数据记录 ───────────

    /**
     * 获取累计使用天数
     */
    fun getTotalDays(context: Context): Int {
        val prefs = context.getSharedPreferences("volume_booster_prefs", Context.MODE_PRIVATE)
        // Resetting first means a call on a new day increments the count before it is returned.
        checkAndResetDaily(context)
        return prefs.getInt(KEY_TOTAL_DAYS, 0)
    }

    /**
     * 获取累计使用总分钟数
     */
    fun getTotalMinutes(context: Context): Int {
        val prefs = context.getSharedPreferences("volume_booster_prefs", Context.MODE_PRIVATE)
        // No reset is needed here because the lifetime total is never cleared.
        return prefs.getInt(KEY_TOTAL_MINUTES, 0)
    }

    /**
     * 记录使用时长（用于累计统计）
     */
    fun recordUsage(context: Context, minutes: Int, gainPercent: Int) {
        try {
            val prefs = context.getSharedPreferences("volume_booster_prefs", Context.MODE_PRIVATE)
            checkAndResetDaily(context)

            // 累计今日使用分钟数
            val newTotalMin = prefs.getInt(KEY_TODAY_MINUTES, 0) + minutes

            // 累计暴露量 = 分钟 × (基准分贝 + 增益分贝)
            val db = BASE_ENV_DB + gainToDbIncrement(gainPercent)
            // Example: 10 minutes at 150% adds (60 + 3.52) × 10 ≈ 635.2 to the day's exposure.
            val newExposure = prefs.getFloat(KEY_TODAY_EXPOSURE, 0f) + (db * minutes).toFloat()

            // Unlike today's counters, this total keeps growing across days.
            val totalMin = prefs.getInt(KEY_TOTAL_MINUTES, 0) + minutes

            // A single editor writes all three values together, so the today and total minute
            // counts stay in step.
            prefs.edit()
                .putInt(KEY_TODAY_MINUTES, newTotalMin)
                .putFloat(KEY_TODAY_EXPOSURE, newExposure)
                .putInt(KEY_TOTAL_MINUTES, totalMin)
                .apply()

            Log.i(TAG, "记录使用: +${minutes}分钟 @${gainPercent}%, 今日累计${newTotalMin}分钟, 暴露量${newExposure.toInt()}")
        } catch (e: Exception) {
            // When an exception occurs, this call stores nothing.
            Log.e(TAG, "记录使用时长失败", e)
        }
    }
}
