/*
 * A screen with three hearing aids. It measures ambient noise and recommends a gain, offers a
 * fixed preset for each of four listening scenes, and shows a hearing-health report built from the
 * stored gain. onCreate creates the NoiseAnalyzer, binds every view field in initViews, attaches
 * the click handlers, and fills the report, which onResume refreshes again. Detection runs from
 * the detect button through the microphone permission check into startNoiseDetection, and the
 * analyzer's callbacks are moved onto the main thread to update progress and results. Applying a
 * gain or a scene writes the "last_gain" (and "last_effect") keys of the "volume_booster_prefs"
 * preferences and then finishes the activity.
 */
package com.lanrilor.app;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AiAssistantActivity extends AppCompatActivity {

    private static final int SCENE_VIDEO = 0;
    private static final int SCENE_MUSIC = 1;
    private static final int SCENE_GAME = 2;
    private static final int SCENE_CALL = 3;
    public static final Companion Companion = new Companion(null);
    TextView tvDbValue;
    TextView tvNoiseLevel;
    TextView tvNoiseDesc;
    ProgressBar progressBar;
    View btnStartDetect;
    TextView tvDetectBtn;
    View layoutRecommendation;
    TextView tvRecommendation;
    TextView tvRecommendedGain;
    private View btnApplyGain;
    private View btnSceneVideo;
    private View btnSceneMusic;
    private View btnSceneGame;
    private View btnSceneCall;
    private View layoutSceneResult;
    private TextView tvSceneEffect;
    private TextView tvSceneGain;
    private TextView tvSceneAdvice;
    private View btnApplyScene;
    /**
     * Index of the scene whose button is highlighted; -1 matches none of 0..3, so no button shows
     * the selected background until the user picks one.
     */
    private int selectedScene = -1;
    /**
     * Written by showSceneRecommendation and read by onApplySceneClicked; until a scene is picked,
     * applying saves these initial values, gain 200 and effect 0.
     */
    private int recommendedSceneGain = 200;
    private int recommendedSceneEffect = 0;
    private View viewStatusDot;
    private TextView tvHealthStatus;
    private TextView tvRiskLevel;
    private ProgressBar progressRisk;
    private TextView tvTodayMinutes;
    private TextView tvEstimatedDb;
    private TextView tvTotalDays;
    private LinearLayout layoutSuggestions;
    private TextView tvWeeklyAdvice;
    /**
     * Created in onCreate before any view work, then used by startNoiseDetection, by
     * onDetectionComplete for the value colour and by onDestroy for stopAnalysis.
     */
    NoiseAnalyzer noiseAnalyzer;
    /**
     * Its result comes back through onMicPermissionResult, which starts detection or shows the
     * refusal toast.
     */
    private final ActivityResultLauncher<String> micPermissionLauncher;

    public AiAssistantActivity() {
        // Registered in the constructor because AndroidX only accepts registerForActivityResult
        // before the activity reaches STARTED; moving this into a click handler would fail at
        // runtime.
        ActivityResultLauncher<String> registerForActivityResult = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> onMicPermissionResult(this, isGranted));

        Intrinsics.checkNotNullExpressionValue(registerForActivityResult, "registerForActivityResult(...)");
        this.micPermissionLauncher = registerForActivityResult;
    }

    private static void onBackClicked(AiAssistantActivity this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.finish();
    }

    private static void onDetectClicked(AiAssistantActivity this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // Reads the stored gain (100 when none is saved) and hands it to the permission step,
        // which either starts detection at once or asks for the microphone first.
        this$0.requestMicPermissionAndDetect(this$0.getSharedPreferences("volume_booster_prefs", 0).getInt("last_gain", 100));
    }

    private static void onSceneClicked(AiAssistantActivity this$0, int scene, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // selectedScene has to be set before updateSceneButtons, because that method picks each
        // button's background by comparing against it.
        this$0.selectedScene = scene;
        this$0.updateSceneButtons();
        this$0.showSceneRecommendation(scene);
    }

    private static void onApplyGainClicked(AiAssistantActivity this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // The gain to save is read back from the displayed label instead of from a field, so it
        // depends on onDetectionComplete having written it as a number followed by "%".
        SharedPreferences prefs = this$0.getSharedPreferences("volume_booster_prefs", 0);

        TextView tvRecommendedGain = this$0.tvRecommendedGain;
        if (tvRecommendedGain == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvRecommendedGain");
            throw null;
        }

        // The label text has "%" and "×" replaced before parsing; the parser
        // below accepts only an optional sign followed by decimal digits, so any other character
        // left in gainText makes gainVal null.
        String gainText = StringsKt.replace(StringsKt.replace(
                tvRecommendedGain.getText().toString(), "%", "", false), "×", "", false);

        // Decimal parse that yields null instead of throwing on malformed or out-of-range text
        Integer gainVal = null;
        int length = gainText.length();
        parse:
        if (length != 0) {
            char first = gainText.charAt(0);
            // Digits are accumulated as a negative number so that Integer.MIN_VALUE, which has no
            // positive counterpart, still fits; a positive result may not go below
            // -Integer.MAX_VALUE.
            int limit = -Integer.MAX_VALUE;
            boolean negative = false;
            int start = 0;
            // A first character below '0' can only be a sign; a lone "-" or "+", or any other
            // leading symbol, ends the parse with gainVal still null.
            if (first < '0') {
                if (length == 1) {
                    break parse;
                }
                if (first == '-') {
                    negative = true;
                    limit = Integer.MIN_VALUE;
                    start = 1;
                } else if (first == '+') {
                    start = 1;
                } else {
                    break parse;
                }
            }
            // Integer.MIN_VALUE / 36
            int limitForMaxRadix = -59652323;
            int limitBeforeMul = limitForMaxRadix;
            int result = 0;
            for (int index = start; index < length; index++) {
                int digit = Character.digit(gainText.charAt(index), 10);
                if (digit < 0) {
                    break parse;
                }
                // The cheap check against MIN_VALUE / 36 runs first; only when result crosses it
                // is the exact bound limit / 10 (-214748364) computed, once, and crossing that
                // bound too means the next multiplication would overflow.
                if (result < limitBeforeMul) {
                    if (limitBeforeMul != limitForMaxRadix) {
                        break parse;
                    }
                    limitBeforeMul = limit / 10;
                    if (result < limitBeforeMul) {
                        break parse;
                    }
                }
                result *= 10;
                // After multiplying, subtracting the digit must not pass limit; for "2147483648"
                // the last step has result -2147483640 and limit + 8 = -2147483639, so the parse
                // stops rather than wrapping.
                if (result < limit + digit) {
                    break parse;
                }
                result -= digit;
            }
            // Trace of "250": result goes 0, -2, -25, -250, and with no sign it is negated to 250;
            // empty text skips the block, so gainVal stays null.
            gainVal = negative ? result : -result;
        }

        // For unparsable or empty text nothing is saved, no toast appears and the activity stays
        // open.
        if (gainVal != null) {
            int gain = gainVal;
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so finishing immediately afterwards does not lose the value.
            prefs.edit().putInt("last_gain", gain).apply();
            Toast.makeText(this$0,
                    "已设置增益为 " + gain + "%，返回主界面开启增强即可生效",
                    Toast.LENGTH_LONG).show();

            this$0.finish();
        }
    }

    private static void onApplySceneClicked(AiAssistantActivity this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // Both the gain and the effect index come from the last showSceneRecommendation call, and
        // they are saved together in one edit.
        this$0.getSharedPreferences("volume_booster_prefs", 0).edit()
                .putInt("last_gain", this$0.recommendedSceneGain)
                .putInt("last_effect", this$0.recommendedSceneEffect).apply();
        Toast.makeText(this$0,
                "已应用推荐设置：" + AudioEffectManager.INSTANCE.getEffectName(this$0.recommendedSceneEffect)
                        + "模式 + " + this$0.recommendedSceneGain + "%",
                Toast.LENGTH_LONG).show();
        this$0.finish();
    }

    private static void onMicPermissionResult(AiAssistantActivity this$0, Boolean isGranted) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNull(isGranted);

        // On refusal only a toast is shown; the detection UI is untouched because
        // startNoiseDetection has not run yet.
        if (isGranted) {
            this$0.startNoiseDetection();
        } else {
            Toast.makeText(this$0, "需要麦克风权限才能检测环境噪音", Toast.LENGTH_LONG).show();
        }
    }

    private static void onDetectionProgress(AiAssistantActivity this$0, int progress) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // The analyzer's value is passed straight to the bar, which startNoiseDetection reset to 0
        // and made visible.
        ProgressBar progressBar = this$0.progressBar;
        if (progressBar != null) {
            progressBar.setProgress(progress);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            throw null;
        }
    }

    /**
     * The progress bar, button label and enabled state are restored first, whatever the outcome,
     * so a failed run can be retried.
     */
    private static void onDetectionComplete(AiAssistantActivity this$0, NoiseAnalyzer.AnalyzeResult result) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(result, "$result");

        ProgressBar progressBar = this$0.progressBar;
        if (progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            throw null;
        }
        progressBar.setVisibility(View.GONE);

        TextView tvDetectBtn = this$0.tvDetectBtn;
        if (tvDetectBtn == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvDetectBtn");
            throw null;
        }
        tvDetectBtn.setText("重新检测");

        View btnStartDetect = this$0.btnStartDetect;
        if (btnStartDetect == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnStartDetect");
            throw null;
        }
        btnStartDetect.setEnabled(true);

        // Only a positive dB value counts as a measurement; 0, a negative value or NaN fails this
        // test and drops to the failure display below.
        if (result.getDbValue() > 0.0) {
            TextView tvDbValue = this$0.tvDbValue;
            if (tvDbValue == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvDbValue");
                throw null;
            }

            // "%.0f" rounds to a whole number, e.g. 63.6 is shown as "64".
            String format = String.format("%.0f", Arrays.copyOf(new Object[]{Double.valueOf(result.getDbValue())}, 1));
            Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
            tvDbValue.setText(format);

            TextView tvNoiseLevel = this$0.tvNoiseLevel;
            if (tvNoiseLevel == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvNoiseLevel");
                throw null;
            }
            tvNoiseLevel.setText(result.getLevelName());

            TextView tvNoiseDesc = this$0.tvNoiseDesc;
            if (tvNoiseDesc == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvNoiseDesc");
                throw null;
            }
            tvNoiseDesc.setText(result.getLevelDesc());

            TextView tvRecommendation = this$0.tvRecommendation;
            if (tvRecommendation == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvRecommendation");
                throw null;
            }
            tvRecommendation.setText(result.getRecommendation());

            TextView tvRecommendedGain = this$0.tvRecommendedGain;
            if (tvRecommendedGain == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvRecommendedGain");
                throw null;
            }
            // onApplyGainClicked parses this text back, so whatever format is written here must
            // stay readable by that parser.
            tvRecommendedGain.setText(result.getRecommendedGain() + "%");

            View layoutRecommendation = this$0.layoutRecommendation;
            if (layoutRecommendation == null) {
                Intrinsics.throwUninitializedPropertyAccessException("layoutRecommendation");
                throw null;
            }
            layoutRecommendation.setVisibility(View.VISIBLE);

            NoiseAnalyzer noiseAnalyzer = this$0.noiseAnalyzer;
            if (noiseAnalyzer == null) {
                Intrinsics.throwUninitializedPropertyAccessException("noiseAnalyzer");
                throw null;
            }
            int color = noiseAnalyzer.getDbColor(result.getDbValue());

            TextView tvDbValue2 = this$0.tvDbValue;
            if (tvDbValue2 != null) {
                tvDbValue2.setTextColor(color);
                // The early return keeps the failure block below from overwriting a successful
                // result.
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("tvDbValue");
                throw null;
            }
        }

        // On failure the recommendation panel stays hidden, as startNoiseDetection left it, so no
        // stale gain can be applied; the result's level description is still shown.
        TextView tvDbValue3 = this$0.tvDbValue;
        if (tvDbValue3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvDbValue");
            throw null;
        }
        tvDbValue3.setText("--");

        TextView tvNoiseLevel2 = this$0.tvNoiseLevel;
        if (tvNoiseLevel2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvNoiseLevel");
            throw null;
        }
        tvNoiseLevel2.setText("检测失败");

        TextView tvNoiseDesc2 = this$0.tvNoiseDesc;
        if (tvNoiseDesc2 != null) {
            tvNoiseDesc2.setText(result.getLevelDesc());
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("tvNoiseDesc");
            throw null;
        }
    }

    private final void initViews() {
        // The back button is not kept in a field; its listener only finishes the activity.
        findViewById(R.id.btnBack).setOnClickListener(v -> onBackClicked(this, v));

        // Every view field is assigned here; a method that reads one before initViews reaches the
        // throw null branch, which raises a NullPointerException.
        View dbValue = findViewById(R.id.tvDbValue);
        Intrinsics.checkNotNullExpressionValue(dbValue, "findViewById(...)");
        this.tvDbValue = (TextView) dbValue;

        View noiseLevel = findViewById(R.id.tvNoiseLevel);
        Intrinsics.checkNotNullExpressionValue(noiseLevel, "findViewById(...)");
        this.tvNoiseLevel = (TextView) noiseLevel;

        View noiseDesc = findViewById(R.id.tvNoiseDesc);
        Intrinsics.checkNotNullExpressionValue(noiseDesc, "findViewById(...)");
        this.tvNoiseDesc = (TextView) noiseDesc;

        View progress = findViewById(R.id.progressBar);
        Intrinsics.checkNotNullExpressionValue(progress, "findViewById(...)");
        this.progressBar = (ProgressBar) progress;

        View detectBtn = findViewById(R.id.btnStartDetect);
        Intrinsics.checkNotNullExpressionValue(detectBtn, "findViewById(...)");
        this.btnStartDetect = detectBtn;

        View detectBtnText = findViewById(R.id.tvDetectBtn);
        Intrinsics.checkNotNullExpressionValue(detectBtnText, "findViewById(...)");
        this.tvDetectBtn = (TextView) detectBtnText;

        View layoutRec = findViewById(R.id.layoutRecommendation);
        Intrinsics.checkNotNullExpressionValue(layoutRec, "findViewById(...)");
        this.layoutRecommendation = layoutRec;

        View recommendationText = findViewById(R.id.tvRecommendation);
        Intrinsics.checkNotNullExpressionValue(recommendationText, "findViewById(...)");
        this.tvRecommendation = (TextView) recommendationText;

        View recommendedGainText = findViewById(R.id.tvRecommendedGain);
        Intrinsics.checkNotNullExpressionValue(recommendedGainText, "findViewById(...)");
        this.tvRecommendedGain = (TextView) recommendedGainText;

        View applyGainBtn = findViewById(R.id.btnApplyGain);
        Intrinsics.checkNotNullExpressionValue(applyGainBtn, "findViewById(...)");
        this.btnApplyGain = applyGainBtn;

        View btnVideo = findViewById(R.id.btnSceneVideo);
        Intrinsics.checkNotNullExpressionValue(btnVideo, "findViewById(...)");
        this.btnSceneVideo = btnVideo;

        View btnMusic = findViewById(R.id.btnSceneMusic);
        Intrinsics.checkNotNullExpressionValue(btnMusic, "findViewById(...)");
        this.btnSceneMusic = btnMusic;

        View btnGame = findViewById(R.id.btnSceneGame);
        Intrinsics.checkNotNullExpressionValue(btnGame, "findViewById(...)");
        this.btnSceneGame = btnGame;

        View btnCall = findViewById(R.id.btnSceneCall);
        Intrinsics.checkNotNullExpressionValue(btnCall, "findViewById(...)");
        this.btnSceneCall = btnCall;

        View sceneResult = findViewById(R.id.layoutSceneResult);
        Intrinsics.checkNotNullExpressionValue(sceneResult, "findViewById(...)");
        this.layoutSceneResult = sceneResult;

        View sceneEffect = findViewById(R.id.tvSceneEffect);
        Intrinsics.checkNotNullExpressionValue(sceneEffect, "findViewById(...)");
        this.tvSceneEffect = (TextView) sceneEffect;

        View sceneGain = findViewById(R.id.tvSceneGain);
        Intrinsics.checkNotNullExpressionValue(sceneGain, "findViewById(...)");
        this.tvSceneGain = (TextView) sceneGain;

        View sceneAdvice = findViewById(R.id.tvSceneAdvice);
        Intrinsics.checkNotNullExpressionValue(sceneAdvice, "findViewById(...)");
        this.tvSceneAdvice = (TextView) sceneAdvice;

        View applySceneBtn = findViewById(R.id.btnApplyScene);
        Intrinsics.checkNotNullExpressionValue(applySceneBtn, "findViewById(...)");
        this.btnApplyScene = applySceneBtn;

        View statusDot = findViewById(R.id.viewStatusDot);
        Intrinsics.checkNotNullExpressionValue(statusDot, "findViewById(...)");
        this.viewStatusDot = statusDot;

        View healthStatus = findViewById(R.id.tvHealthStatus);
        Intrinsics.checkNotNullExpressionValue(healthStatus, "findViewById(...)");
        this.tvHealthStatus = (TextView) healthStatus;

        View riskLevel = findViewById(R.id.tvRiskLevel);
        Intrinsics.checkNotNullExpressionValue(riskLevel, "findViewById(...)");
        this.tvRiskLevel = (TextView) riskLevel;

        View progressRisk = findViewById(R.id.progressRisk);
        Intrinsics.checkNotNullExpressionValue(progressRisk, "findViewById(...)");
        this.progressRisk = (ProgressBar) progressRisk;

        View todayMinutes = findViewById(R.id.tvTodayMinutes);
        Intrinsics.checkNotNullExpressionValue(todayMinutes, "findViewById(...)");
        this.tvTodayMinutes = (TextView) todayMinutes;

        View estimatedDb = findViewById(R.id.tvEstimatedDb);
        Intrinsics.checkNotNullExpressionValue(estimatedDb, "findViewById(...)");
        this.tvEstimatedDb = (TextView) estimatedDb;

        View totalDays = findViewById(R.id.tvTotalDays);
        Intrinsics.checkNotNullExpressionValue(totalDays, "findViewById(...)");
        this.tvTotalDays = (TextView) totalDays;

        View layoutSuggestions = findViewById(R.id.layoutSuggestions);
        Intrinsics.checkNotNullExpressionValue(layoutSuggestions, "findViewById(...)");
        this.layoutSuggestions = (LinearLayout) layoutSuggestions;

        View weeklyAdvice = findViewById(R.id.tvWeeklyAdvice);
        Intrinsics.checkNotNullExpressionValue(weeklyAdvice, "findViewById(...)");
        this.tvWeeklyAdvice = (TextView) weeklyAdvice;
    }

    private final void setupListeners() {
        View view = this.btnStartDetect;
        if (view != null) {
            view.setOnClickListener(v -> onDetectClicked(this, v));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("btnStartDetect");
            throw null;
        }

        View applyGainBtn = this.btnApplyGain;
        if (applyGainBtn == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnApplyGain");
            throw null;
        }
        applyGainBtn.setOnClickListener(v -> onApplyGainClicked(this, v));

        // Each scene button paired with its scene index
        Pair<View, Integer>[] pairs = new Pair[4];
        View btnVideo = this.btnSceneVideo;
        if (btnVideo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnSceneVideo");
            throw null;
        }
        pairs[0] = new Pair<>(btnVideo, 0);
        View btnMusic = this.btnSceneMusic;
        if (btnMusic == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnSceneMusic");
            throw null;
        }
        pairs[1] = new Pair<>(btnMusic, 1);
        View btnGame = this.btnSceneGame;
        if (btnGame == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnSceneGame");
            throw null;
        }
        pairs[2] = new Pair<>(btnGame, 2);
        View btnCall = this.btnSceneCall;
        if (btnCall == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnSceneCall");
            throw null;
        }
        pairs[3] = new Pair<>(btnCall, 3);

        for (Pair<View, Integer> pair : CollectionsKt.listOf(pairs)) {
            View sceneButton = pair.getFirst();
            int scene = pair.getSecond();
            // scene is a fresh local on each iteration, so every listener captures its own index
            // rather than the last one.
            sceneButton.setOnClickListener(v -> onSceneClicked(this, scene, v));
        }

        View applySceneBtn = this.btnApplyScene;
        if (applySceneBtn == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnApplyScene");
            throw null;
        }
        applySceneBtn.setOnClickListener(v -> onApplySceneClicked(this, v));
    }

    private final void requestMicPermissionAndDetect(int lastGain) {
        // A granted permission starts detection directly; otherwise the request goes
        // through the launcher, and detection then resumes in onMicPermissionResult.
        boolean isGranted = checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

        if (isGranted) {
            startNoiseDetection();
        } else {
            micPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO);
        }
    }

    /**
     * Puts the screen into a measuring state before starting the analyzer: placeholder texts, a
     * zeroed visible bar and the previous recommendation hidden.
     */
    private final void startNoiseDetection() {
        TextView tvDbValue = this.tvDbValue;
        if (tvDbValue == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvDbValue");
            throw null;
        }
        tvDbValue.setText("...");

        TextView tvNoiseLevel = this.tvNoiseLevel;
        if (tvNoiseLevel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvNoiseLevel");
            throw null;
        }
        tvNoiseLevel.setText("正在检测...");

        TextView tvNoiseDesc = this.tvNoiseDesc;
        if (tvNoiseDesc == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvNoiseDesc");
            throw null;
        }
        tvNoiseDesc.setText("");

        View progressBar = this.progressBar;
        if (progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            throw null;
        }
        progressBar.setVisibility(View.VISIBLE);

        ProgressBar progressBar2 = this.progressBar;
        if (progressBar2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            throw null;
        }
        progressBar2.setProgress(0);

        View layoutRecommendation = this.layoutRecommendation;
        if (layoutRecommendation == null) {
            Intrinsics.throwUninitializedPropertyAccessException("layoutRecommendation");
            throw null;
        }
        layoutRecommendation.setVisibility(View.GONE);

        TextView tvDetectBtn = this.tvDetectBtn;
        if (tvDetectBtn == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvDetectBtn");
            throw null;
        }
        tvDetectBtn.setText("检测中...");

        View btnStartDetect = this.btnStartDetect;
        if (btnStartDetect == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnStartDetect");
            throw null;
        }
        // Disabling the button keeps a second analysis from being started while one runs;
        // onDetectionComplete enables it again.
        btnStartDetect.setEnabled(false);

        NoiseAnalyzer noiseAnalyzer = this.noiseAnalyzer;
        if (noiseAnalyzer != null) {
            noiseAnalyzer.startAnalysis(new NoiseAnalyzer.AnalyzeCallback() {
                @Override
                public void onProgress(int progress) {
                    // runOnUiThread makes the view updates run on the main thread, whatever thread
                    // the analyzer reports from.
                    runOnUiThread(() -> onDetectionProgress(AiAssistantActivity.this, progress));
                }

                @Override
                public void onComplete(NoiseAnalyzer.AnalyzeResult result) {
                    Intrinsics.checkNotNullParameter(result, "result");
                    runOnUiThread(() -> onDetectionComplete(AiAssistantActivity.this, result));
                }
            });
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("noiseAnalyzer");
            throw null;
        }
    }

    private final void showSceneRecommendation(int scene) {
        // Every case overwrites these starting values; an index outside 0..3 returns before the
        // fields or views are touched, so the previous recommendation stays in effect.
        int gain = 200;
        int effect = 2;
        String effectName = "";
        String advice = "";

        switch (scene) {
            case 0:
                gain = 300;
                effectName = "影院";
                effect = 2;
                advice = "视频场景推荐影院音效，增强环绕感和低音，搭配 3× 增益可获得沉浸式观看体验。如观看短视频可适当降低至 2×。";
                break;

            case 1:
                gain = 200;
                effectName = "音乐";
                advice = "音乐场景推荐音乐音效，增强低频表现力，搭配 2× 增益可获得饱满的听感，音质优先不建议过高增益。";
                effect = 1;
                break;

            case 2:
                gain = 400;
                effectName = "影院";
                effect = 2;
                advice = "游戏场景推荐影院音效，增强沉浸感和定位感，搭配 4× 增益可清晰听到游戏音效细节。长时间游戏请注意听力保护。";
                break;

            case 3:
                gain = 250;
                effectName = "人声";
                effect = 3;
                advice = "语音通话场景推荐人声音效，提升中频清晰度，搭配 2.5× 增益可清晰听到对方语音。如增益过高可能产生啸叫，请适度调整。";
                break;

            default:
                return;
        }

        // Stored for onApplySceneClicked, which saves exactly what is displayed here.
        this.recommendedSceneGain = gain;
        this.recommendedSceneEffect = effect;

        TextView tvSceneEffect = this.tvSceneEffect;
        if (tvSceneEffect == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvSceneEffect");
            throw null;
        }
        tvSceneEffect.setText(effectName);

        TextView tvSceneGain = this.tvSceneGain;
        if (tvSceneGain == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvSceneGain");
            throw null;
        }
        // Gain is shown as a percentage, e.g. scene 3 displays "250%", which the advice text
        // describes as 2.5×.
        tvSceneGain.setText(gain + "%");

        TextView tvSceneAdvice = this.tvSceneAdvice;
        if (tvSceneAdvice == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvSceneAdvice");
            throw null;
        }
        tvSceneAdvice.setText(advice);

        View layoutSceneResult = this.layoutSceneResult;
        if (layoutSceneResult != null) {
            layoutSceneResult.setVisibility(View.VISIBLE);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("layoutSceneResult");
            throw null;
        }
    }

    /**
     * Rebuilds the button-to-index pairs and gives the selected background only to the button
     * whose index equals selectedScene, and the normal background to the rest.
     */
    private final void updateSceneButtons() {
        Pair<View, Integer>[] items = new Pair[4];
        View btnVideo = this.btnSceneVideo;
        if (btnVideo == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnSceneVideo");
            throw null;
        }
        items[0] = new Pair<>(btnVideo, 0);
        View btnMusic = this.btnSceneMusic;
        if (btnMusic == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnSceneMusic");
            throw null;
        }
        items[1] = new Pair<>(btnMusic, 1);
        View btnGame = this.btnSceneGame;
        if (btnGame == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnSceneGame");
            throw null;
        }
        items[2] = new Pair<>(btnGame, 2);
        View btnCall = this.btnSceneCall;
        if (btnCall == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnSceneCall");
            throw null;
        }
        items[3] = new Pair<>(btnCall, 3);

        List<Pair<View, Integer>> list = CollectionsKt.listOf(items);

        Iterator<Pair<View, Integer>> it = list.iterator();
        while (it.hasNext()) {
            Pair<View, Integer> pair = it.next();
            View view = pair.getFirst();
            int id = pair.getSecond();

            boolean isSelected = selectedScene == id;
            view.setBackgroundResource(isSelected ? R.drawable.bg_preset_selected : R.drawable.bg_preset_normal);
        }
    }

    private final void updateHealthReport() {
        // The report is driven by the stored gain (100 when none is saved), so a gain applied
        // elsewhere shows up on the next onResume.
        int gain = getSharedPreferences("volume_booster_prefs", 0).getInt("last_gain", 100);

        HearingHealthManager hearingHealthManager = HearingHealthManager.INSTANCE;
        HearingHealthManager.HealthReport healthReport = hearingHealthManager.getHealthReport(this, gain);

        TextView tvHealthStatus = this.tvHealthStatus;
        if (tvHealthStatus == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvHealthStatus");
            throw null;
        }
        tvHealthStatus.setText(healthReport.getStatus().getDisplayName());

        TextView tvHealthStatus2 = this.tvHealthStatus;
        if (tvHealthStatus2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvHealthStatus");
            throw null;
        }
        tvHealthStatus2.setTextColor(healthReport.getStatus().getColor());

        // A new oval in the status colour is built on every refresh and set as the dot's
        // background.
        GradientDrawable dotDrawable = new GradientDrawable();
        dotDrawable.setShape(GradientDrawable.OVAL);
        dotDrawable.setColor(healthReport.getStatus().getColor());
        dotDrawable.setBounds(0, 0, 36, 36);

        View viewStatusDot = this.viewStatusDot;
        if (viewStatusDot == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewStatusDot");
            throw null;
        }
        viewStatusDot.setBackground(dotDrawable);

        TextView tvRiskLevel = this.tvRiskLevel;
        if (tvRiskLevel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvRiskLevel");
            throw null;
        }
        // The same riskLevel value feeds both the "N/100" text and the risk bar, which is tinted
        // in the status colour.
        tvRiskLevel.setText("风险 " + healthReport.getRiskLevel() + "/100");

        ProgressBar progressRisk = this.progressRisk;
        if (progressRisk == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressRisk");
            throw null;
        }
        progressRisk.setProgress(healthReport.getRiskLevel());

        ProgressBar progressRisk2 = this.progressRisk;
        if (progressRisk2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressRisk");
            throw null;
        }
        progressRisk2.setProgressTintList(ColorStateList.valueOf(healthReport.getStatus().getColor()));

        TextView tvTodayMinutes = this.tvTodayMinutes;
        if (tvTodayMinutes == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvTodayMinutes");
            throw null;
        }
        tvTodayMinutes.setText(String.valueOf(healthReport.getTodayMinutes()));

        TextView tvEstimatedDb = this.tvEstimatedDb;
        if (tvEstimatedDb == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvEstimatedDb");
            throw null;
        }

        String format = String.format("%.0f", Arrays.copyOf(new Object[]{Double.valueOf(healthReport.getEstimatedDb())}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
        tvEstimatedDb.setText(format);

        TextView tvTotalDays = this.tvTotalDays;
        if (tvTotalDays == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvTotalDays");
            throw null;
        }
        tvTotalDays.setText(String.valueOf(hearingHealthManager.getTotalDays(this)));

        LinearLayout layoutSuggestions = this.layoutSuggestions;
        if (layoutSuggestions == null) {
            Intrinsics.throwUninitializedPropertyAccessException("layoutSuggestions");
            throw null;
        }
        // Clearing first keeps repeated refreshes from onResume from piling up duplicate
        // suggestion rows.
        layoutSuggestions.removeAllViews();

        Iterator<String> it = healthReport.getSuggestions().iterator();
        while (it.hasNext()) {
            TextView suggestionText = new TextView(this);
            suggestionText.setText("• " + it.next());
            suggestionText.setTextColor(getColor(R.color.suggestion_text));
            suggestionText.setTextSize(13.0f);
            // setPadding takes pixels, so the 8 above and below each suggestion does not scale
            // with screen density.
            suggestionText.setPadding(0, 8, 0, 8);

            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: each row spans the full width and is as
            // tall as its text.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            suggestionText.setLayoutParams(params);

            LinearLayout layoutSuggestions2 = this.layoutSuggestions;
            if (layoutSuggestions2 != null) {
                layoutSuggestions2.addView(suggestionText);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("layoutSuggestions");
                throw null;
            }
        }

        TextView tvWeeklyAdvice = this.tvWeeklyAdvice;
        if (tvWeeklyAdvice != null) {
            tvWeeklyAdvice.setText(healthReport.getWeeklyAdvice());
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("tvWeeklyAdvice");
            throw null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The analyzer must exist and initViews must run before setupListeners and
        // updateHealthReport, both of which read the bound view fields.
        setContentView(R.layout.activity_ai_assistant);

        this.noiseAnalyzer = new NoiseAnalyzer();
        initViews();
        setupListeners();
        // onResume follows onCreate, so on first launch the report is built twice.
        updateHealthReport();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        NoiseAnalyzer noiseAnalyzer = this.noiseAnalyzer;
        if (noiseAnalyzer != null) {
            // The analyzer created in onCreate is told to stop when the activity is torn down,
            // including while a detection started here is still in progress.
            noiseAnalyzer.stopAnalysis();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("noiseAnalyzer");
            throw null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateHealthReport();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
