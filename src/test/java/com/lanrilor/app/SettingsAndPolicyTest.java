package com.lanrilor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class SettingsAndPolicyTest extends AppTestBase {

    @Test
    public void settingsStoreSwitchesOpenPagesShowAboutAndVersionAndGoBack() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CompoundButton remember = activity.findViewById(R.id.switchRememberGain);
        CompoundButton boost = activity.findViewById(R.id.switchBoostSystem);
        assertTrue(remember.isChecked());
        assertFalse(boost.isChecked());
        click(remember);
        click(boost);
        assertFalse(prefs().getBoolean("remember_gain", true));
        assertTrue(prefs().getBoolean("boost_system_volume", false));

        click(activity.findViewById(R.id.itemPrivacyPolicy));
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("policy_type", -1));
        click(activity.findViewById(R.id.itemUserAgreement));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(1, page.getIntExtra("policy_type", -1));

        click(activity.findViewById(R.id.itemAbout));
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("关于超响音量Pro", shadowOf(about).getTitle());
        assertTrue(shadowOf(about).getMessage().toString().contains("标准/音乐/影院/人声"));
        assertEquals("版本 1.0.5", ((TextView) activity.findViewById(R.id.tvVersion)).getText().toString());

        click(activity.findViewById(R.id.btnBack));
        assertTrue(activity.isFinishing());

        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(((CompoundButton) reopened.findViewById(R.id.switchRememberGain)).isChecked());
        assertTrue(((CompoundButton) reopened.findViewById(R.id.switchBoostSystem)).isChecked());
    }

    private void assertPage(int type, String title, String file) throws Exception {
        Intent intent = new Intent(app, PrivacyPolicyActivity.class).putExtra("policy_type", type);
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup header = (ViewGroup) root.getChildAt(0);
        assertEquals(title, ((TextView) header.getChildAt(1)).getText().toString());
        assertEquals("file:///android_asset/" + file, shadowOf((WebView) root.getChildAt(1)).getLastLoadedUrl());
        try (InputStream in = app.getAssets().open(file)) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("麦克风"));
        }
        click(header.getChildAt(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void policyPagesLoadTheirFilesAndGoBack() throws Exception {
        assertPage(0, "隐私政策", "privacy_policy.html");
        assertPage(1, "用户协议", "user_agreement.html");
    }
}
