package com.lanrilor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Runs the app as the host does: the services that the screens start are run here in turn. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<LanriLorService> service;

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("volume_booster_prefs", 0);
    }

    protected MainActivity launchMain() {
        prefs().edit().putBoolean("privacy_agreed", true).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Hands every started or stopped service intent to the one running service, as the system would. */
    protected LanriLorService runServices() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(LanriLorService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        if (shadowOf(app).getNextStoppedService() != null && service != null) {
            service.destroy();
            service = null;
        }
        shadowOf(Looper.getMainLooper()).idle();
        return service == null ? null : service.get();
    }

    protected void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host lists no effects at sdk 35, so the managers' own effects are read, if enabled. */
    private static <T extends AudioEffect> T liveEffect(Class<?> owner, String field) {
        T effect = ReflectionHelpers.getStaticField(owner, field);
        return effect != null && effect.getEnabled() ? effect : null;
    }

    protected static Equalizer equalizer() {
        return liveEffect(AudioEffectManager.class, "equalizer");
    }

    protected static short[] bandLevels(Equalizer eq) {
        short[] levels = new short[5];
        for (short b = 0; b < 5; b++) {
            levels[b] = eq.getBandLevel(b);
        }
        return levels;
    }

    /** Feeds the microphone a constant sample, or an error code when sample is negative. */
    static void feedMicrophone(short sample) {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                if (sample < 0) {
                    return sample;
                }
                Arrays.fill(data, offset, offset + size, sample);
                return size;
            }
        });
    }

    /** The managers are process-wide objects: leave none live for the next test. */
    @After
    public void releaseAudio() {
        if (service != null) {
            service.destroy();
        }
        AudioEffectManager.INSTANCE.release();
        AudioEffectManager.INSTANCE.setCustomBands(new short[5]);
        VolumeManager.INSTANCE.stop();
        ShadowAudioRecord.clearSource();
    }

    protected static LoudnessEnhancer enhancer() {
        return liveEffect(VolumeManager.class, "loudnessEnhancer");
    }
}
