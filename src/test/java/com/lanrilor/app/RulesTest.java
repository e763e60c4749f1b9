package com.lanrilor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class RulesTest extends AppTestBase {

    @Test
    public void gainPercentMapsToMillibelsWithUnityFloor() {
        VolumeManager volume = VolumeManager.INSTANCE;
        assertTrue(volume.setGain(200));
        assertEquals(602, (int) enhancer().getTargetGain());
        volume.setGain(50);
        assertEquals(0, (int) enhancer().getTargetGain());
        volume.setGain(600);
        assertEquals(1556, (int) enhancer().getTargetGain());
        volume.stop();
        assertNull(enhancer());
        assertEquals(100, volume.getCurrentGainPercent());
    }

    private HearingHealthManager.HealthReport reportAfter(int minutes, int usageGain, int reportGain) {
        prefs().edit().clear().commit();
        HearingHealthManager.INSTANCE.recordUsage(app, minutes, usageGain);
        return HearingHealthManager.INSTANCE.getHealthReport(app, reportGain);
    }

    @Test
    public void hearingRiskScoresDurationAverageDbAndGainIntoStatusBandsAndSuggestions() {
        HearingHealthManager.HealthReport report = reportAfter(0, 100, 100);
        assertEquals(HearingHealthManager.HealthStatus.SAFE, report.getStatus());
        assertEquals(List.of("您今天还未使用音量增强，开始使用时请注意适度。", "平均暴露分贝 60 dB，处于安全水平。",
                "当前增益 100%，属于安全范围。"), report.getSuggestions());

        // 120 min at 80 dB (1000%) shown at 400%: 20 + 13 + 10
        report = reportAfter(120, 1000, 400);
        assertEquals(43, report.getRiskLevel());
        assertEquals(HearingHealthManager.HealthStatus.ATTENTION, report.getStatus());
        assertEquals("平均暴露分贝 80 dB，接近安全上限。", report.getSuggestions().get(1));
        assertEquals("建议适当降低增益，保持每 30 分钟休息一次的习惯。", report.getSuggestions().get(3));

        report = reportAfter(300, 1000, 200);
        assertEquals(53, report.getRiskLevel());
        assertEquals(HearingHealthManager.HealthStatus.WARNING, report.getStatus());
        assertEquals("当前增益 200%，属于安全范围。", report.getSuggestions().get(2));
        assertEquals("⚠️ 建议降低增益至 200% 以下，并休息 15 分钟。", report.getSuggestions().get(3));

        report = reportAfter(400, 3163, 600);
        assertEquals(86, report.getRiskLevel());
        assertEquals(HearingHealthManager.HealthStatus.DANGER, report.getStatus());
        assertEquals("平均暴露分贝 90 dB，建议降低增益。", report.getSuggestions().get(1));
        assertEquals("当前增益 600%，属于高增益，请缩短使用时间。", report.getSuggestions().get(2));
        assertTrue(report.getSuggestions().get(3).contains("立即降低音量并休息 30 分钟"));
    }

    @Test
    public void newDayClearsTodayButKeepsTotalsAndCountsTheDay() {
        long today = System.currentTimeMillis() / (1000 * 60 * 60 * 24);
        prefs().edit().putLong("hearing_today_date", today - 1).putInt("hearing_today_minutes", 50)
                .putFloat("hearing_today_exposure", 4000f).putInt("hearing_total_days", 3)
                .putInt("hearing_total_minutes", 1250).commit();
        HearingHealthManager.HealthReport report = HearingHealthManager.INSTANCE.getHealthReport(app, 100);
        assertEquals(0, report.getTodayMinutes());
        assertEquals(0.0, report.getTodayExposure(), 0);
        assertEquals(4, HearingHealthManager.INSTANCE.getTotalDays(app));
        assertEquals(1250, HearingHealthManager.INSTANCE.getTotalMinutes(app));
        assertEquals("您累计使用 20 小时，使用较为频繁。建议定期降低增益，给耳朵放松的时间。", report.getWeeklyAdvice());

        HearingHealthManager.INSTANCE.recordUsage(app, 10, 150);
        report = HearingHealthManager.INSTANCE.getHealthReport(app, 150);
        assertEquals(10, report.getTodayMinutes());
        assertEquals(635.2, report.getTodayExposure(), 0.1);
        assertEquals(4, HearingHealthManager.INSTANCE.getTotalDays(app));
    }

    private final List<NoiseAnalyzer.AnalyzeResult> results = new CopyOnWriteArrayList<>();

    /** Starts an analysis twice at once, as a double tap would, and waits for its result. */
    private NoiseAnalyzer.AnalyzeResult analyze(short sample) throws Exception {
        feedMicrophone(sample);
        CompletableFuture<NoiseAnalyzer.AnalyzeResult> result = new CompletableFuture<>();
        NoiseAnalyzer analyzer = new NoiseAnalyzer();
        NoiseAnalyzer.AnalyzeCallback callback = new NoiseAnalyzer.AnalyzeCallback() {
            @Override
            public void onComplete(NoiseAnalyzer.AnalyzeResult r) {
                results.add(r);
                result.complete(r);
            }

            @Override
            public void onProgress(int progress) {
            }
        };
        analyzer.startAnalysis(callback);
        analyzer.startAnalysis(callback);
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void noiseLevelsFollowTheDbBandsAndAFailedRecordingGivesTheErrorResult() throws Exception {
        short[] samples = {1, 100, 328, 3277, 32767};
        NoiseAnalyzer.NoiseLevel[] levels = NoiseAnalyzer.NoiseLevel.values();
        int[] gains = {150, 200, 300, 400, 600};
        for (int i = 0; i < samples.length; i++) {
            NoiseAnalyzer.AnalyzeResult result = analyze(samples[i]);
            assertEquals(levels[i], result.getLevel());
            assertEquals(gains[i], result.getRecommendedGain());
            if (i == 0) {
                assertEquals(30.0, result.getDbValue(), 1e-9);
            }
        }

        NoiseAnalyzer.AnalyzeResult failed = analyze((short) -3);
        assertEquals(0.0, failed.getDbValue(), 0);
        assertEquals("检测失败", failed.getLevelName());
        assertEquals(200, failed.getRecommendedGain());
        assertEquals(6, results.size());

        NoiseAnalyzer analyzer = new NoiseAnalyzer();
        assertEquals(0xFF4CAF50, analyzer.getDbColor(49.9));
        assertEquals(0xFFFFC107, analyzer.getDbColor(50));
        assertEquals(0xFFFF9800, analyzer.getDbColor(84.9));
        assertEquals(0xFFF44336, analyzer.getDbColor(85));
    }
}
