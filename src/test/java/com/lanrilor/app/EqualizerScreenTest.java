package com.lanrilor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class EqualizerScreenTest extends AppTestBase {

    private static String text(EqualizerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void slidersPresetsAndResetRetuneTheLiveEqualizerAndAreSaved() {
        AudioEffectManager.INSTANCE.applyEffect(0);
        EqualizerActivity activity = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        assertEquals("均衡器已激活，拖动滑块实时调节", text(activity, R.id.tvEqHint));

        SeekBar band2 = activity.findViewById(R.id.seekBand2);
        band2.setProgress(2300);
        shadowOf(band2).getOnSeekBarChangeListener().onProgressChanged(band2, 2300, true);
        assertEquals("+8.0dB", text(activity, R.id.tvBand2Value));
        assertEquals(800, prefs().getInt("eq_band_1", 0));
        assertEquals(800, equalizer().getBandLevel((short) 1));

        click(activity.findViewById(R.id.btnPresetVocal));
        assertArrayEquals(new short[]{-200, 0, 600, 600, 0}, bandLevels(equalizer()));
        assertEquals("-2.0dB", text(activity, R.id.tvBand1Value));
        assertEquals(1300, ((SeekBar) activity.findViewById(R.id.seekBand1)).getProgress());
        assertEquals(-200, prefs().getInt("eq_band_0", 0));
        assertEquals(R.drawable.bg_preset_selected,
                shadowOf(activity.findViewById(R.id.btnPresetVocal).getBackground()).getCreatedFromResId());

        click(activity.findViewById(R.id.btnPresetBass));
        assertArrayEquals(new short[]{800, 600, 200, 0, 0}, bandLevels(equalizer()));
        click(activity.findViewById(R.id.btnPresetTreble));
        assertArrayEquals(new short[]{0, 0, 0, 600, 800}, bandLevels(equalizer()));

        click(activity.findViewById(R.id.btnResetEq));
        assertArrayEquals(new short[5], bandLevels(equalizer()));
        assertEquals("0.0dB", text(activity, R.id.tvBand5Value));
        assertEquals("均衡器已重置", ShadowToast.getTextOfLatestToast());

        click(activity.findViewById(R.id.btnBack));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedLevelsComeBackOnOpenAndReachTheNextEffect() {
        prefs().edit().putInt("eq_band_0", 800).putInt("eq_band_4", -1500).commit();
        EqualizerActivity activity = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        assertEquals("请先在主界面开启音量增强，均衡器效果才会生效", text(activity, R.id.tvEqHint));
        assertEquals(2300, ((SeekBar) activity.findViewById(R.id.seekBand1)).getProgress());
        assertEquals("+8.0dB", text(activity, R.id.tvBand1Value));
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.seekBand5)).getProgress());
        assertEquals("-15.0dB", text(activity, R.id.tvBand5Value));
        assertEquals("0.0dB", text(activity, R.id.tvBand3Value));

        AudioEffectManager.INSTANCE.applyEffect(1);
        assertArrayEquals(new short[]{1200, 200, 0, 200, -1100}, bandLevels(equalizer()));
    }
}
