// Stand-in for the WaveView library's com.gelitenight.waveview.library.WaveView (not served): a
// circle or square filled with water up to a level, its top drawn as two sine waves (one behind,
// one in front). An animator drives the wave shift (waveShiftRatio 0..1 moves the waves by one
// length); the water level and amplitude stay at their defaults.
package com.gelitenight.waveview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class WaveView extends View {

    public enum ShapeType {
        CIRCLE,
        SQUARE
    }

    private ShapeType shapeType = ShapeType.CIRCLE;
    private int behindWaveColor = Color.parseColor("#28FFFFFF");
    private int frontWaveColor = Color.parseColor("#3CFFFFFF");
    private boolean showWave;
    private float waveShiftRatio = 0f;
    private float waterLevelRatio = 0.5f;
    private float amplitudeRatio = 0.05f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final Path wave = new Path();

    public WaveView(Context context) {
        super(context);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    public void setWaveColor(int behindWaveColor, int frontWaveColor) {
        this.behindWaveColor = behindWaveColor;
        this.frontWaveColor = frontWaveColor;
        invalidate();
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        invalidate();
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        this.waveShiftRatio = waveShiftRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!showWave || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        clip.reset();
        if (shapeType == ShapeType.CIRCLE) {
            clip.addCircle(getWidth() / 2f, getHeight() / 2f, size / 2, Path.Direction.CW);
        } else {
            clip.addRect(left, top, left + size, top + size, Path.Direction.CW);
        }
        canvas.save();
        canvas.clipPath(clip);
        drawWave(canvas, left, top, size, waveShiftRatio + 0.25f, behindWaveColor);
        drawWave(canvas, left, top, size, waveShiftRatio, frontWaveColor);
        canvas.restore();
    }

    /** One sine wave a box wide, shifted by shift lengths, filled down to the bottom. */
    private void drawWave(Canvas canvas, float left, float top, float size, float shift, int color) {
        float amplitude = amplitudeRatio * size;
        float level = top + size * (1 - waterLevelRatio);
        wave.reset();
        wave.moveTo(left, top + size);
        for (int i = 0; i <= 64; i++) {
            float x = left + size * i / 64f;
            double angle = 2 * Math.PI * (i / 64f + shift);
            wave.lineTo(x, (float) (level + amplitude * Math.sin(angle)));
        }
        wave.lineTo(left + size, top + size);
        wave.close();
        paint.setColor(color);
        canvas.drawPath(wave, paint);
    }
}
