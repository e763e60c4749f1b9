package com.lanrilor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class AssistantScreenTest extends AppTestBase {

    private static String text(AiAssistantActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void detect(AiAssistantActivity activity) throws InterruptedException {
        click(activity.findViewById(R.id.btnStartDetect));
        assertEquals("检测中...", text(activity, R.id.tvDetectBtn));
        for (int i = 0; i < 200 && !text(activity, R.id.tvDetectBtn).equals("重新检测"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("重新检测", text(activity, R.id.tvDetectBtn));
    }

    @Test
    public void noiseDetectionAsksForTheMicrophoneThenRecommendsAGainThatApplyStores() throws Exception {
        AiAssistantActivity activity = Robolectric.buildActivity(AiAssistantActivity.class).setup().get();
        click(activity.findViewById(R.id.btnStartDetect));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("需要麦克风权限才能检测环境噪音", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        feedMicrophone((short) 3277);
        detect(activity);
        assertEquals("70", text(activity, R.id.tvDbValue));
        assertEquals("嘈杂", text(activity, R.id.tvNoiseLevel));
        assertEquals("如街道、地铁，环境噪音较大", text(activity, R.id.tvNoiseDesc));
        assertTrue(text(activity, R.id.tvRecommendation).contains("4×"));
        assertEquals("400%", text(activity, R.id.tvRecommendedGain));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutRecommendation).getVisibility());

        click(activity.findViewById(R.id.btnApplyGain));
        assertEquals(400, prefs().getInt("last_gain", 0));
        assertEquals("已设置增益为 400%，返回主界面开启增强即可生效", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedDetectionShowsDashesAndKeepsTheRecommendationHidden() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        feedMicrophone((short) -3);
        AiAssistantActivity activity = Robolectric.buildActivity(AiAssistantActivity.class).setup().get();
        detect(activity);
        assertEquals("--", text(activity, R.id.tvDbValue));
        assertEquals("检测失败", text(activity, R.id.tvNoiseLevel));
        assertEquals("无法获取麦克风数据，请检查权限", text(activity, R.id.tvNoiseDesc));
        assertEquals(View.GONE, activity.findViewById(R.id.layoutRecommendation).getVisibility());
        assertTrue(activity.findViewById(R.id.btnStartDetect).isEnabled());
    }

    @Test
    public void applyGainSavesOnlyAWellFormedPercent() {
        AiAssistantActivity activity = Robolectric.buildActivity(AiAssistantActivity.class).setup().get();
        TextView gain = activity.findViewById(R.id.tvRecommendedGain);
        gain.setText("3×00%");
        click(activity.findViewById(R.id.btnApplyGain));
        assertEquals(300, prefs().getInt("last_gain", 0));
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(AiAssistantActivity.class).setup().get();
        for (String malformed : new String[]{"", "-", "abc%", "2147483648%"}) {
            ((TextView) activity.findViewById(R.id.tvRecommendedGain)).setText(malformed);
            click(activity.findViewById(R.id.btnApplyGain));
            assertEquals(300, prefs().getInt("last_gain", 0));
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void scenesRecommendEffectGainAndAdviceThatApplyStores() {
        AiAssistantActivity activity = Robolectric.buildActivity(AiAssistantActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.layoutSceneResult).getVisibility());
        click(activity.findViewById(R.id.btnSceneGame));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutSceneResult).getVisibility());
        assertEquals("影院", text(activity, R.id.tvSceneEffect));
        assertEquals("400%", text(activity, R.id.tvSceneGain));
        assertTrue(text(activity, R.id.tvSceneAdvice).startsWith("游戏场景"));
        assertEquals(R.drawable.bg_preset_selected,
                shadowOf(activity.findViewById(R.id.btnSceneGame).getBackground()).getCreatedFromResId());

        click(activity.findViewById(R.id.btnSceneCall));
        assertEquals("人声", text(activity, R.id.tvSceneEffect));
        assertEquals("250%", text(activity, R.id.tvSceneGain));
        click(activity.findViewById(R.id.btnApplyScene));
        assertEquals(250, prefs().getInt("last_gain", 0));
        assertEquals(3, prefs().getInt("last_effect", 0));
        assertEquals("已应用推荐设置：人声模式 + 250%", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hearingHealthReportsTheUsageThatTheRunningServiceRecords() {
        prefs().edit().putInt("last_gain", 400).commit();
        LanriLorService.Companion.startService(app, 400, 0, false);
        runServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(119));

        AiAssistantActivity activity = Robolectric.buildActivity(AiAssistantActivity.class).setup().get();
        assertEquals("120", text(activity, R.id.tvTodayMinutes));
        assertEquals("72", text(activity, R.id.tvEstimatedDb));
        assertEquals("1", text(activity, R.id.tvTotalDays));
        assertEquals("注意", text(activity, R.id.tvHealthStatus));
        assertEquals("风险 32/100", text(activity, R.id.tvRiskLevel));
        assertEquals(32, ((ProgressBar) activity.findViewById(R.id.progressRisk)).getProgress());
        LinearLayout suggestions = activity.findViewById(R.id.layoutSuggestions);
        assertEquals(4, suggestions.getChildCount());
        assertEquals("• 今日已使用 120 分钟，已超出推荐时长，建议停止使用并休息。",
                ((TextView) suggestions.getChildAt(0)).getText().toString());
        assertEquals("您累计使用时间较短，保持了良好的用耳习惯，请继续保持！", text(activity, R.id.tvWeeklyAdvice));
    }
}
