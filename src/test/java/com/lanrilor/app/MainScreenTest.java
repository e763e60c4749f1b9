package com.lanrilor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class MainScreenTest extends AppTestBase {

    private String notificationText() {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Notification n = shadowOf(nm).getNotification(LanriLorService.NOTIFICATION_ID);
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private MainActivity boosting() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity activity = launchMain();
        click(activity.findViewById(R.id.btnToggle));
        runServices();
        return activity;
    }

    private int backgroundOf(MainActivity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void consentAgreeStoresItAndShowsMainScreenThenLaterLaunchSkipsIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("隐私政策与用户协议", shadowOf(dialog).getTitle());
        assertNull(activity.findViewById(R.id.btnToggle));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs().getBoolean("privacy_agreed", false));
        assertEquals("开启增强", ((TextView) activity.findViewById(R.id.tvToggle)).getText().toString());

        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(later.findViewById(R.id.btnToggle));
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void consentFullPolicyOpensPageAndAsksAgainAndDisagreeCloses() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(0, page.getIntExtra("policy_type", -1));
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());

        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertFalse(prefs().getBoolean("privacy_agreed", false));
    }

    @Test
    public void toggleAsksNotificationPermissionThenBoostsWhateverTheAnswerAndStops() {
        MainActivity activity = launchMain();
        click(activity.findViewById(R.id.btnPreset300));
        click(activity.findViewById(R.id.btnToggle));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        assertNull(shadowOf(app).peekNextStartedService());

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        LanriLorService service = runServices();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("音量增强运行中", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("增益: 300% | 音效: 标准", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(954, (int) enhancer().getTargetGain());
        assertNotNull(equalizer());
        assertTrue(prefs().getBoolean("widget_booster_active", false));
        assertEquals("音量增强已开启: 300%", ShadowToast.getTextOfLatestToast());
        assertEquals("关闭增强", ((TextView) activity.findViewById(R.id.tvToggle)).getText().toString());
        assertEquals(R.drawable.bg_button_active, backgroundOf(activity, R.id.btnToggle));

        click(activity.findViewById(R.id.btnToggle));
        assertNull(runServices());
        assertNull(enhancer());
        assertNull(equalizer());
        assertFalse(prefs().getBoolean("widget_booster_active", true));
        assertEquals("音量增强已关闭", ShadowToast.getTextOfLatestToast());
        assertEquals("开启增强", ((TextView) activity.findViewById(R.id.tvToggle)).getText().toString());
    }

    @Test
    public void screenRecreatedWhileBoostingStaysActiveAndClosingItKeepsTheBoost() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        prefs().edit().putBoolean("privacy_agreed", true).commit();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        click(screen.get().findViewById(R.id.btnToggle));
        runServices();

        screen.recreate();
        assertEquals("关闭增强", ((TextView) screen.get().findViewById(R.id.tvToggle)).getText().toString());
        screen.pause().stop().destroy();
        assertNotNull(runServices());
        assertNotNull(enhancer());
    }

    @Test
    public void sliderAndPresetsMoveRingSaveGainAndRetuneService() {
        MainActivity activity = boosting();
        CircularProgressView ring = activity.findViewById(R.id.circularProgress);
        SeekBar bar = activity.findViewById(R.id.seekBar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        bar.setProgress(150);
        drag.onProgressChanged(bar, 150, true);
        drag.onStopTrackingTouch(bar);
        runServices();
        assertEquals(250, ring.getGainText());
        assertEquals(0.3f, ring.getProgress(), 1e-6);
        assertEquals(250, prefs().getInt("last_gain", 0));
        assertEquals(795, (int) enhancer().getTargetGain());
        assertTrue(notificationText().startsWith("增益: 250%"));

        click(activity.findViewById(R.id.btnPreset150));
        runServices();
        assertEquals(150, ring.getGainText());
        assertEquals(50, bar.getProgress());
        assertEquals(150, prefs().getInt("last_gain", 0));
        assertEquals(352, (int) enhancer().getTargetGain());
        assertEquals(R.drawable.bg_preset_selected, backgroundOf(activity, R.id.btnPreset150));
        assertEquals(R.drawable.bg_preset_normal, backgroundOf(activity, R.id.btnPreset100));
    }

    @Test
    public void effectModeHighlightsSavesAndReshapesRunningEqualizer() {
        MainActivity activity = boosting();
        click(activity.findViewById(R.id.btnEffectMusic));
        runServices();
        assertEquals(1, prefs().getInt("last_effect", 0));
        assertEquals(R.drawable.bg_preset_selected, backgroundOf(activity, R.id.btnEffectMusic));
        assertEquals(R.drawable.bg_preset_normal, backgroundOf(activity, R.id.btnEffectNormal));
        assertEquals("增益: 100% | 音效: 音乐", notificationText());
        assertArrayEquals(new short[]{400, 200, 0, 200, 400}, bandLevels(equalizer()));
    }

    @Test
    public void sleepTimerNeedsBoostCountsDownThroughChangesAndStopsAtTheEnd() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity activity = launchMain();
        click(activity.findViewById(R.id.btnTimer15));
        assertEquals("请先开启音量增强", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedService());

        click(activity.findViewById(R.id.btnToggle));
        runServices();
        click(activity.findViewById(R.id.btnTimer15));
        assertEquals("15分钟后自动关闭", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.bg_preset_selected, backgroundOf(activity, R.id.btnTimer15));
        LanriLorService service = runServices();
        assertEquals("增益: 100% | 音效: 标准 | 15分钟后关闭", notificationText());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(notificationText().endsWith("10分钟后关闭"));
        click(activity.findViewById(R.id.btnPreset200));
        runServices();
        assertEquals("增益: 200% | 音效: 标准 | 10分钟后关闭", notificationText());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(enhancer());
        assertNull(equalizer());
    }

    @Test
    public void lastGainAndEffectComeBackUnlessRememberGainIsOff() {
        prefs().edit().putInt("last_gain", 300).putInt("last_effect", 2).commit();
        MainActivity activity = launchMain();
        assertEquals(300, ((CircularProgressView) activity.findViewById(R.id.circularProgress)).getGainText());
        assertEquals(200, ((SeekBar) activity.findViewById(R.id.seekBar)).getProgress());
        assertEquals(R.drawable.bg_preset_selected, backgroundOf(activity, R.id.btnEffectCinema));

        prefs().edit().putBoolean("remember_gain", false).commit();
        activity = launchMain();
        assertEquals(100, ((CircularProgressView) activity.findViewById(R.id.circularProgress)).getGainText());
        assertEquals(R.drawable.bg_preset_selected, backgroundOf(activity, R.id.btnEffectCinema));
    }

    /** The host's Visualizer reports no capture sizes or rate; this one has them. */
    @Implements(Visualizer.class)
    public static class CapturingVisualizer extends ShadowVisualizer {
        static CapturingVisualizer last;

        @Implementation
        protected static int[] getCaptureSizeRange() {
            return new int[]{128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            return 20000;
        }

        @Override
        @Implementation
        protected int setDataCaptureListener(Visualizer.OnDataCaptureListener listener, int rate,
                                             boolean waveform, boolean fft) {
            last = this;
            return super.setDataCaptureListener(listener, rate, waveform, fft);
        }
    }

    private static List<float[]> drawBars(View view) {
        List<float[]> bars = new ArrayList<>();
        view.draw(new Canvas() {
            @Override
            public void drawRoundRect(float l, float t, float r, float b, float rx, float ry, Paint paint) {
                bars.add(new float[]{b - t, paint.getColor()});
            }
        });
        return bars;
    }

    @Test
    @Config(shadows = CapturingVisualizer.class)
    public void visualizerDrawsFftBarsWhileBoostingAndAnIdleRowOtherwise() {
        MainActivity activity = boosting();
        VisualizerView view = activity.findViewById(R.id.visualizerView);
        view.layout(0, 0, 320, 100);
        CapturingVisualizer.last.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                fft[0] = 3;
                fft[1] = 4;
                return Visualizer.SUCCESS;
            }
        });
        CapturingVisualizer.last.triggerDataCapture();
        List<float[]> bars = drawBars(view);
        assertEquals(32, bars.size());
        assertEquals(0.8f * 100 * 5 / 128f, bars.get(0)[0], 1e-3);
        assertEquals(0xFF7C4DFF, (int) bars.get(0)[1]);

        click(activity.findViewById(R.id.btnToggle));
        bars = drawBars(view);
        assertEquals(32, bars.size());
        assertEquals(4f, bars.get(5)[0], 1e-6);
        assertEquals(0xFF2A2A3E, (int) bars.get(5)[1]);
    }
}
