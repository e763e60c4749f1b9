/*
 * Shows a five-band equalizer screen and keeps its sliders, value labels, saved preferences and
 * the shared AudioEffectManager in step. onCreate binds the views, sets each slider's range,
 * restores saved levels from preferences, and then attaches slider and button listeners. When the
 * user drags a slider, its progress becomes a level that updates the label, goes to
 * AudioEffectManager, is saved, and clears the preset highlight. Preset buttons run applyPreset
 * with a fixed five-value array and then highlight the matching button. Levels are stored per band
 * under eq_band_<index> and shown as dB through formatDb.
 */
package com.lanrilor.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class EqualizerActivity extends AppCompatActivity {

    /**
     * Preset arrays hold one level per band in the sliders' level units (progress minus 1500).
     * Values are hundredths of a dB, so 800 shows as +8.0dB. They go straight to
     * AudioEffectManager, so their order must match the slider order.
     */
    private final short[] presetFlat = {0, 0, 0, 0, 0};
    private final short[] presetBass = {800, 600, 200, 0, 0};
    private final short[] presetTreble = {0, 0, 0, 600, 800};
    private final short[] presetVocal = {-200, 0, 600, 600, 0};

    /**
     * Both lists are filled in onCreate with five entries in band order, and index i in one must
     * match index i in the other. Null means onCreate has not run yet.
     */
    private List<? extends AppCompatSeekBar> seekBands;
    private List<? extends TextView> tvBandValues;

    // Public entry points for the button click handlers.
    public static void onTrebleClick(EqualizerActivity activity, View view) {
        applyTreblePreset(activity, view);
    }

    public static void onFlatClick(EqualizerActivity activity, View view) {
        applyFlatPreset(activity, view);
    }

    public static void onBassClick(EqualizerActivity activity, View view) {
        applyBassPreset(activity, view);
    }

    public static void onResetClick(EqualizerActivity activity, View view) {
        resetEqualizer(activity, view);
    }

    public static void onBackClick(EqualizerActivity activity, View view) {
        closeScreen(activity, view);
    }

    public static void onVocalClick(EqualizerActivity activity, View view) {
        applyVocalPreset(activity, view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);

        findViewById(R.id.btnBack).setOnClickListener(new EqualizerClickListener(this, 0));

        this.seekBands = CollectionsKt.listOf(new AppCompatSeekBar[]{
            (AppCompatSeekBar) findViewById(R.id.seekBand1),
            (AppCompatSeekBar) findViewById(R.id.seekBand2),
            (AppCompatSeekBar) findViewById(R.id.seekBand3),
            (AppCompatSeekBar) findViewById(R.id.seekBand4),
            (AppCompatSeekBar) findViewById(R.id.seekBand5)
        });
        this.tvBandValues = CollectionsKt.listOf(new TextView[]{
            (TextView) findViewById(R.id.tvBand1Value),
            (TextView) findViewById(R.id.tvBand2Value),
            (TextView) findViewById(R.id.tvBand3Value),
            (TextView) findViewById(R.id.tvBand4Value),
            (TextView) findViewById(R.id.tvBand5Value)
        });

        List<? extends AppCompatSeekBar> list = this.seekBands;
        // The call below reports the missing list, and the throw null that
        // follows only ends the branch for the compiler.
        if (list == null) {
            Intrinsics.throwUninitializedPropertyAccessException("seekBands");
            throw null;
        }
        Iterator<? extends AppCompatSeekBar> it = list.iterator();
        while (it.hasNext()) {
            // The range must be set before loadCustomEq, because setProgress clamps to the current
            // max. A range of 0..3000 with the 1500 offset gives levels from -1500 to +1500, that
            // is -15dB to +15dB.
            it.next().setMax(3000);
        }

        // Saved levels are restored before any listener is attached, so loading never re-saves
        // values or clears the preset highlight.
        loadCustomEq();

        List<? extends AppCompatSeekBar> list2 = this.seekBands;
        if (list2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("seekBands");
            throw null;
        }
        Iterator<? extends AppCompatSeekBar> it2 = list2.iterator();
        int bandIndex = 0;
        while (it2.hasNext()) {
            // Each listener captures its own copy of the band index. The negative check fires only
            // if the counter has wrapped past Integer.MAX_VALUE.
            final int bandIndex2 = bandIndex;
            bandIndex++;
            if (bandIndex2 < 0) {
                throw new ArithmeticException("Index overflow has happened.");
            }
            it2.next().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override // android.widget.SeekBar.OnSeekBarChangeListener
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags count here. setProgress calls from applyPreset report
                    // fromUser as false, so applying a preset does not wipe its own highlight.
                    if (fromUser) {
                        // Example: progress 2300 gives 2300 - 1500 = 800, shown as +8.0dB, and
                        // progress 0 gives -1500.
                        short levelMb = (short) (progress - 1500);
                        List<? extends TextView> list3 = EqualizerActivity.this.tvBandValues;
                        if (list3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("tvBandValues");
                            throw null;
                        }
                        list3.get(bandIndex2).setText(EqualizerActivity.this.formatDb(levelMb));
                        AudioEffectManager.INSTANCE.setCustomBandLevel(bandIndex2, levelMb);
                        EqualizerActivity.this.saveCustomEq(bandIndex2, levelMb);
                        // After a manual change no preset matches any more, so all preset buttons
                        // lose their highlight.
                        EqualizerActivity.this.clearPresetSelection();
                    }
                }

                @Override // android.widget.SeekBar.OnSeekBarChangeListener
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override // android.widget.SeekBar.OnSeekBarChangeListener
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }

        // Each button gets an EqualizerClickListener that holds this activity and its own integer
        // code.
        findViewById(R.id.btnPresetFlat).setOnClickListener(new EqualizerClickListener(this, 1));
        findViewById(R.id.btnPresetBass).setOnClickListener(new EqualizerClickListener(this, 2));
        findViewById(R.id.btnPresetTreble).setOnClickListener(new EqualizerClickListener(this, 3));
        findViewById(R.id.btnPresetVocal).setOnClickListener(new EqualizerClickListener(this, 4));
        findViewById(R.id.btnResetEq).setOnClickListener(new EqualizerClickListener(this, 5));

        updateHint();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here too keeps the hint in line with isEqualizerActive whenever the screen
        // returns to the foreground.
        updateHint();
    }

    /**
     * Sends the whole array to AudioEffectManager first, then moves each slider and label. Slider
     * and label updates are skipped for indexes beyond the slider count, but every band is still
     * saved, so a longer array would write extra eq_band_ keys. Example: band 0 of presetBass is
     * 800, so its slider moves to 2300 and its label reads +8.0dB.
     */
    private final void applyPreset(short[] bands) {
        AudioEffectManager.INSTANCE.setCustomBands(bands);
        for (int i = 0; i < bands.length; i++) {
            List<? extends AppCompatSeekBar> list = this.seekBands;
            if (list == null) {
                Intrinsics.throwUninitializedPropertyAccessException("seekBands");
                throw null;
            }
            if (i < list.size()) {
                List<? extends AppCompatSeekBar> list2 = this.seekBands;
                if (list2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("seekBands");
                    throw null;
                }
                list2.get(i).setProgress(bands[i] + 1500);
                List<? extends TextView> list3 = this.tvBandValues;
                if (list3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tvBandValues");
                    throw null;
                }
                list3.get(i).setText(formatDb(bands[i]));
            }
            saveCustomEq(i, bands[i]);
        }
    }

    /**
     * Resets only the four preset buttons to the normal background; the reset button is not part
     * of this group.
     */
    private final void clearPresetSelection() {
        List presetIds = CollectionsKt.listOf(new Integer[]{Integer.valueOf(R.id.btnPresetFlat), Integer.valueOf(R.id.btnPresetBass), Integer.valueOf(R.id.btnPresetTreble), Integer.valueOf(R.id.btnPresetVocal)});
        Iterator it = presetIds.iterator();
        while (it.hasNext()) {
            findViewById(((Number) it.next()).intValue()).setBackgroundResource(R.drawable.bg_preset_normal);
        }
    }

    /**
     * Divides by 100 and adds a plus sign only for positive values: 800 gives +8.0dB, -200 gives
     * -2.0dB and 0 gives 0.0dB.
     */
    private final String formatDb(short levelMb) {
        float db = levelMb / 100.0f;
        return (db > 0.0f ? "+" : "") + db + "dB";
    }

    /**
     * The argument is a view id, not a band index. The button whose id equals it gets the selected
     * background, and the other three get the normal one.
     */
    private final void highlightPreset(int i) {
        List presetIds = CollectionsKt.listOf(new Integer[]{Integer.valueOf(R.id.btnPresetFlat), Integer.valueOf(R.id.btnPresetBass), Integer.valueOf(R.id.btnPresetTreble), Integer.valueOf(R.id.btnPresetVocal)});
        Iterator it = presetIds.iterator();
        while (it.hasNext()) {
            int id = ((Number) it.next()).intValue();
            findViewById(id).setBackgroundResource(id == i ? R.drawable.bg_preset_selected : R.drawable.bg_preset_normal);
        }
    }

    /**
     * Reads each band from the same preferences file and keys that saveCustomEq writes. A band
     * that was never saved defaults to 0, which puts its slider at the 1500 midpoint. The stored
     * int is narrowed to short before use.
     */
    private final void loadCustomEq() {
        SharedPreferences prefs = getSharedPreferences("volume_booster_prefs", 0);
        List<? extends AppCompatSeekBar> list = this.seekBands;
        if (list == null) {
            Intrinsics.throwUninitializedPropertyAccessException("seekBands");
            throw null;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            short savedMb = (short) prefs.getInt("eq_band_" + i, 0);
            List<? extends AppCompatSeekBar> list2 = this.seekBands;
            if (list2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("seekBands");
                throw null;
            }
            list2.get(i).setProgress(savedMb + 1500);
            List<? extends TextView> list3 = this.tvBandValues;
            if (list3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvBandValues");
                throw null;
            }
            list3.get(i).setText(formatDb(savedMb));
            // Each restored level also goes to AudioEffectManager, so the effect matches the
            // sliders as soon as the screen opens.
            AudioEffectManager.INSTANCE.setCustomBandLevel(i, savedMb);
        }
    }

    /**
     * Finishes the activity; the view argument is not used.
     */
    private static final void closeScreen(EqualizerActivity this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.finish();
    }

    private static final void applyFlatPreset(EqualizerActivity this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.applyPreset(this$0.presetFlat);
        this$0.highlightPreset(R.id.btnPresetFlat);
    }

    private static final void applyBassPreset(EqualizerActivity this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.applyPreset(this$0.presetBass);
        this$0.highlightPreset(R.id.btnPresetBass);
    }

    private static final void applyTreblePreset(EqualizerActivity this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.applyPreset(this$0.presetTreble);
        this$0.highlightPreset(R.id.btnPresetTreble);
    }

    private static final void applyVocalPreset(EqualizerActivity this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.applyPreset(this$0.presetVocal);
        this$0.highlightPreset(R.id.btnPresetVocal);
    }

    /**
     * Does the same as the Flat preset and adds a short toast.
     */
    private static final void resetEqualizer(EqualizerActivity this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.applyPreset(this$0.presetFlat);
        this$0.highlightPreset(R.id.btnPresetFlat);
        Toast.makeText(this$0, "\u5747\u8861\u5668\u5df2\u91cd\u7f6e", Toast.LENGTH_SHORT).show();
    }

    /**
     * apply() queues the write without blocking the slider callback. The file name and the
     * eq_band_ key prefix must stay identical to those in loadCustomEq.
     */
    private final void saveCustomEq(int bandIndex, short levelMb) {
        SharedPreferences prefs = getSharedPreferences("volume_booster_prefs", 0);
        prefs.edit().putInt("eq_band_" + bandIndex, (int) levelMb).apply();
    }

    /**
     * Picks both the hint text and its colour from AudioEffectManager.isEqualizerActive, and both
     * branches set both values.
     */
    private final void updateHint() {
        TextView tvHint = (TextView) findViewById(R.id.tvEqHint);
        int color;
        if (AudioEffectManager.INSTANCE.isEqualizerActive()) {
            tvHint.setText("均衡器已激活，拖动滑块实时调节");
            color = -8630785;
        } else {
            tvHint.setText("请先在主界面开启音量增强，均衡器效果才会生效");
            color = -38091;
        }
        tvHint.setTextColor(color);
    }
}
