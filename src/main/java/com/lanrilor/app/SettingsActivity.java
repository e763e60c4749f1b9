/*
 * Builds the settings screen. onCreate reads the preferences file once, shows two stored flags on
 * switches and writes each toggle straight back. It also opens PrivacyPolicyActivity with a
 * policy_type extra and shows an about dialog. The key constants are public so that other classes
 * read the same file; the widget provider takes the last gain, last effect and boost flag from it.
 * The static on...Click and on...Changed handlers do the same work as the inline listeners and are
 * the targets that SettingsClickListener and SwitchCheckedListener dispatch to.
 */
package com.lanrilor.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 设置页面
 *
 * 包含功能开关、偏好设置、法律信息和关于信息。
 */
public final class SettingsActivity extends AppCompatActivity {

    /**
     * The widget provider opens this same file name with MODE_PRIVATE, so both classes must keep
     * using this constant for their values to stay shared.
     */
    public static final String PREFS_NAME = "volume_booster_prefs";
    public static final String KEY_PRIVACY_AGREED = "privacy_agreed";
    public static final String KEY_REMEMBER_GAIN = "remember_gain";
    public static final String KEY_BOOST_SYSTEM = "boost_system_volume";
    /**
     * These two keys are not read or written in this class; the widget provider reads them,
     * falling back to 200 and 0 when they are absent.
     */
    public static final String KEY_LAST_GAIN = "last_gain";
    public static final String KEY_LAST_EFFECT = "last_effect";
    public static final Companion Companion = new Companion();

    private CompoundButton switchRememberGain;
    private CompoundButton switchBoostSystem;

    // 供 SettingsClickListener / SwitchCheckedListener 调用的回调
    public static void onBackClick(SettingsActivity activity, View view) {
        activity.finish();
    }

    /**
     * Same write as the remember-gain listener in onCreate, except the preferences arrive as an
     * argument instead of being captured; apply() queues the write without blocking the caller.
     */
    public static void onRememberGainChanged(SharedPreferences preferences, CompoundButton button, boolean isChecked) {
        preferences.edit().putBoolean(KEY_REMEMBER_GAIN, isChecked).apply();
    }

    public static void onBoostSystemChanged(SharedPreferences preferences, CompoundButton button, boolean isChecked) {
        preferences.edit().putBoolean(KEY_BOOST_SYSTEM, isChecked).apply();
    }

    public static void onPrivacyPolicyClick(SettingsActivity activity, View view) {
        Intent intent = new Intent(activity, PrivacyPolicyActivity.class);
        // Following the item comments in onCreate, 0 is sent for the privacy policy entry and 1
        // for the user agreement entry; the inline listeners use the same values.
        intent.putExtra("policy_type", 0);
        activity.startActivity(intent);
    }

    public static void onUserAgreementClick(SettingsActivity activity, View view) {
        Intent intent = new Intent(activity, PrivacyPolicyActivity.class);
        intent.putExtra("policy_type", 1);
        activity.startActivity(intent);
    }

    public static void onAboutClick(SettingsActivity activity, View view) {
        activity.showAboutDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before any findViewById below, or those lookups find no views.
        setContentView(R.layout.activity_settings);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());

        // This single preferences instance is captured by both switch listeners, so every toggle
        // writes to the file the screen was loaded from.
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        // 记住上次增益
        switchRememberGain = findViewById(R.id.switchRememberGain);
        // Remember-gain defaults to on and boost-system to off when the key was never written.
        // setChecked runs before the listener is attached, so loading the stored value does not
        // write it back.
        switchRememberGain.setChecked(prefs.getBoolean(KEY_REMEMBER_GAIN, true));
        switchRememberGain.setOnCheckedChangeListener((buttonView, isChecked) -> {
            prefs.edit().putBoolean(KEY_REMEMBER_GAIN, isChecked).apply();
        });

        // 增强系统音量
        switchBoostSystem = findViewById(R.id.switchBoostSystem);
        switchBoostSystem.setChecked(prefs.getBoolean(KEY_BOOST_SYSTEM, false));
        switchBoostSystem.setOnCheckedChangeListener((buttonView, isChecked) -> {
            prefs.edit().putBoolean(KEY_BOOST_SYSTEM, isChecked).apply();
        });

        // 隐私政策
        findViewById(R.id.itemPrivacyPolicy).setOnClickListener(v -> {
            Intent intent = new Intent(this, PrivacyPolicyActivity.class);
            intent.putExtra("policy_type", 0);
            startActivity(intent);
        });

        // 用户协议
        findViewById(R.id.itemUserAgreement).setOnClickListener(v -> {
            Intent intent = new Intent(this, PrivacyPolicyActivity.class);
            intent.putExtra("policy_type", 1);
            startActivity(intent);
        });

        // 关于
        findViewById(R.id.itemAbout).setOnClickListener(v -> {
            showAboutDialog();
        });

        // 版本号
        try {
            // Flag 0 asks for no optional package data; only versionName is used.
            android.content.pm.PackageInfo pInfo = getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            ((TextView) findViewById(R.id.tvVersion)).setText("版本 " + version);
        } catch (Exception e) {
            ((TextView) findViewById(R.id.tvVersion)).setText("版本 1.0.5");
        }
    }

    private void showAboutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("关于超响音量Pro");
        builder.setMessage("超响音量Pro v1.0.5\n\n" +
                "一款专业的音量增强工具，基于 Android 系统音频增强 API，可突破系统音量上限，最高放大至 600%。\n\n" +
                "功能特点：\n" +
                "• 最高 600% 音量增益\n" +
                "• 5 段自定义均衡器\n" +
                "• 4 种音效模式（标准/音乐/影院/人声）\n" +
                "• 实时音频频谱可视化\n" +
                "• 桌面小组件一键控制\n" +
                "• 定时关闭功能\n" +
                "• AI 智能音量助手（噪音检测/场景推荐/听力健康）\n\n" +
                "© 2026 超响音量Pro");
        builder.setPositiveButton("确定", null);
        builder.show();
    }

    public static final class Companion {
        private Companion() {}
    }
}
