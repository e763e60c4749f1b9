/*
 * Draws a 32-bar spectrum of the device's overall audio output. startVisualizer attaches a
 * Visualizer to audio session 0, and its capture callback stores the newest FFT bytes and calls
 * invalidate. onDraw then turns byte pairs into bar heights. The visualizer, isActive and bytes
 * fields are shared by these paths, and stopVisualizer resets all three. onDetachedFromWindow
 * calls stopVisualizer so the capture ends when the view leaves the window. While nothing is
 * captured, a flat row of idle bars is drawn instead.
 */
package com.lanrilor.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import kotlin.ranges.RangesKt;

/**
 * 音频频谱可视化视图
 *
 * 使用 Android Visualizer API 获取音频频谱数据，以动态条形图展示。
 */
public final class VisualizerView extends View {

    @Deprecated
    public static final String TAG = "VisualizerView";
    @Deprecated
    public static final int NUM_BARS = 32;
    private static final Companion Companion = new Companion();
    private final int[] colorActive = {
            0xFF7C4DFF,
            0xFF9C6FFF,
            0xFFFF6B35
    };
    private final int colorInactive = 0xFF2A2A3E;
    /**
     * Most recent capture buffer from the callback; an empty array means no data, which onDraw
     * treats like the inactive state.
     */
    private byte[] bytes = new byte[0];
    private boolean isActive = false;

    private Visualizer visualizer;
    private Paint paint = new Paint();
    private Paint barPaint = new Paint();

    {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.FILL);
    }

    public VisualizerView(Context context) {
        this(context, null, 0);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VisualizerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 启动可视化
     */
    public void startVisualizer() {
        // Returns early while a capture is running, so repeated calls never open a second
        // Visualizer.
        if (visualizer != null) return;

        try {
            // Session 0 is the global output mix rather than a single player. The constructor can
            // throw, for example without the record-audio permission, and that case ends in the
            // catch below with isActive left false.
            Visualizer newVisualizer = new Visualizer(0);
            // Index 1 of the range is the largest supported capture size, so a maximum of 1024
            // gives 512-byte captures.
            newVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1] / 2);
            // Capture runs at half the maximum rate, with only FFT data requested (waveform false,
            // fft true). Both callbacks store into the same field, so whichever fires feeds
            // onDraw.
            newVisualizer.setDataCaptureListener(
                    new Visualizer.OnDataCaptureListener() {
                        @Override
                        public void onWaveFormDataCapture(Visualizer visualizer, byte[] data,
                                                          int samplingRate) {
                            if (data != null) {
                                VisualizerView.this.bytes = data;
                                invalidate();
                            }
                        }

                        @Override
                        public void onFftDataCapture(Visualizer visualizer, byte[] data,
                                                     int samplingRate) {
                            if (data != null) {
                                VisualizerView.this.bytes = data;
                                invalidate();
                            }
                        }
                    },
                    Visualizer.getMaxCaptureRate() / 2,
                    false, // waveform
                    true   // fft
            );
            newVisualizer.setEnabled(true);
            // The field is assigned only after setEnabled succeeds, so a throw before this point
            // leaves visualizer null and a later call tries again.
            visualizer = newVisualizer;
            isActive = true;
            invalidate();
            Log.i(TAG, "可视化已启动");
        } catch (Exception e) {
            Log.w(TAG, "可视化启动失败，设备可能不支持", e);
            isActive = false;
        }
    }

    /**
     * 停止可视化
     */
    public void stopVisualizer() {
        // release() is reached only after setEnabled(false) returns. The fields below are cleared
        // whether or not either call throws.
        try {
            if (visualizer != null) {
                visualizer.setEnabled(false);
                visualizer.release();
            }
        } catch (Exception e) {
            Log.w(TAG, "停止可视化出错", e);
        }
        visualizer = null;
        isActive = false;
        // An empty buffer makes the redraw below fall back to the idle row.
        bytes = new byte[0];
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();
        float centerY = h / 2f;

        if (!isActive || bytes.length == 0) {
            // 未激活或无数据：绘制静态条形
            paint.setColor(colorInactive);
            // Each of the 32 slots of width w/32 is split 60% bar and 40% gap, with half the gap
            // on each side. For w = 320 a slot is 10 wide, a bar 6 and a gap 4, so bar i starts at
            // x = 10·i + 2.
            float barWidth = w / (float) NUM_BARS * 0.6f;
            float gap = w / (float) NUM_BARS * 0.4f;
            for (int i = 0; i < NUM_BARS; i++) {
                float x = i * (barWidth + gap) + gap / 2;
                // A half-height of 2 draws each idle bar 4 pixels tall, centred on the middle
                // line.
                float barH = 2;
                canvas.drawRoundRect(
                        x, centerY - barH,
                        x + barWidth, centerY + barH,
                        2f, 2f,
                        paint
                );
            }
            return;
        }

        // Active bars use a 70/30 split of each slot, so they are wider than the idle ones.
        float barWidth = w / (float) NUM_BARS * 0.7f;
        float gap = w / (float) NUM_BARS * 0.3f;

        // Each bar consumes one pair of FFT bytes, read as real and imaginary parts. A capture
        // shorter than 64 bytes leaves the later bars at magnitude 0, and bytes beyond the first
        // 64 are ignored.
        int len = bytes.length / 2;
        if (len > NUM_BARS) len = NUM_BARS;

        for (int i = 0; i < NUM_BARS; i++) {
            float x = i * (barWidth + gap) + gap / 2;
            // The bytes are signed, so each part lies in -128..127 and the int products cannot
            // overflow; bytes 3 and 4 give a magnitude of 5.
            float magnitude = (i < len) ?
                    (float) Math.sqrt(bytes[i * 2] * bytes[i * 2] +
                            bytes[i * 2 + 1] * bytes[i * 2 + 1]) : 0;

            // The magnitude is divided by 128 and capped at 1 by RangesKt.coerceAtMost. The
            // result times 0.8·h is the full bar height, drawn half above and half below centerY.
            float h2 = 0.8f * h * RangesKt.coerceAtMost(magnitude / 128f, 1f);

            // 渐变色条
            float colorRatio = (float) i / NUM_BARS;
            // The colour depends on the bar's position: for 32 bars and 3 colours, bars 0–10 get
            // index 0, bars 11–21 index 1 and bars 22–31 index 2 (bar 11 gives 33/32 = 1.03, which
            // becomes 1).
            int colorIndex = (int) (colorRatio * colorActive.length);
            colorIndex = RangesKt.coerceAtMost(colorIndex, colorActive.length - 1);
            barPaint.setColor(colorActive[colorIndex]);

            // A corner radius of half the bar width fully rounds both ends of each bar.
            canvas.drawRoundRect(
                    x, centerY - h2 / 2,
                    x + barWidth, centerY + h2 / 2,
                    barWidth / 2, barWidth / 2,
                    barPaint
            );
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping here means a removed view does not keep the audio capture open or keep
        // invalidating.
        stopVisualizer();
    }

    public static final class Companion {
        private Companion() {}
    }
}
