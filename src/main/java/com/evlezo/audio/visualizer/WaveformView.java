package com.evlezo.audio.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A wave across the view whose height follows the loudness of the voice: {@link #updateAmplitude}
 * 0 draws a flat line, 1 a wave of the full height. While not flat the wave moves along.
 */
public class WaveformView extends View {

    private static final int WAVES = 3;
    private static final float FREQUENCY = 1.5f;
    private static final float PHASE_STEP = -0.15f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float amplitude;
    private float phase;

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
    }

    /**
     * @param amplitude 0..1
     */
    public void updateAmplitude(float amplitude) {
        this.amplitude = Math.max(0, Math.min(1, amplitude));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float middle = getHeight() / 2f;
        for (int w = 0; w < WAVES; w++) {
            // the front wave is the highest and opaque, those behind lower and fainter
            float height = amplitude * middle * (1 - w / (float) WAVES);
            paint.setAlpha(255 * (WAVES - w) / WAVES);
            path.reset();
            for (int x = 0; x <= width; x += 4) {
                float t = x / (float) width;
                // a sine under a bell, so the wave is quiet at both ends
                float bell = (float) (1 - Math.pow(2 * t - 1, 2));
                float y = middle + height * bell * (float) Math.sin(2 * Math.PI * FREQUENCY * t + phase + w);
                if (x == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, paint);
        }
        if (amplitude > 0) {
            phase += PHASE_STEP;
            postInvalidateOnAnimation();
        }
    }
}
