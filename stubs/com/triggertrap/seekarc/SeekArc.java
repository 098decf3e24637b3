// Stand-in for the SeekArc library's com.triggertrap.seekarc.SeekArc (not served): a seek bar
// drawn as an arc. A touch on or near the arc moves the progress to that angle and tells the
// OnSeekArcChangeListener (start, each change from the user, stop); setProgress tells it too, as
// not from the user. XML attributes (values/attrs_ui.xml, SeekArc): max, progress, startAngle and
// sweepAngle (degrees, 0 = 3 o'clock, clockwise), arcWidth, progressWidth, arcColor, progressColor.
package com.triggertrap.seekarc;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evlezo.activity.R;

public class SeekArc extends View {

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    private int max;
    private int progress;
    private float startAngle;
    private float sweepAngle;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private OnSeekArcChangeListener listener;

    public SeekArc(Context context) {
        this(context, null);
    }

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekArc);
        max = a.getInt(R.styleable.SeekArc_max, 100);
        progress = Math.max(0, Math.min(max, a.getInt(R.styleable.SeekArc_progress, 0)));
        // Angles here count from 3 o'clock, as Canvas.drawArc does, and default to 180 and 180;
        // the library's SeekArc adds a -90 offset so 0 is at 12 o'clock, and defaults to 0 and
        // 360.
        startAngle = a.getFloat(R.styleable.SeekArc_startAngle, 180);
        sweepAngle = a.getFloat(R.styleable.SeekArc_sweepAngle, 180);
        arcPaint.setStrokeWidth(a.getDimension(R.styleable.SeekArc_arcWidth, 4 * density));
        progressPaint.setStrokeWidth(a.getDimension(R.styleable.SeekArc_progressWidth, 6 * density));
        arcPaint.setColor(a.getColor(R.styleable.SeekArc_arcColor, Color.LTGRAY));
        progressPaint.setColor(a.getColor(R.styleable.SeekArc_progressColor, Color.CYAN));
        a.recycle();
        arcPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    private void updateProgress(int newProgress, boolean fromUser) {
        progress = Math.max(0, Math.min(max, newProgress));
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    private float thumbRadius() {
        return progressPaint.getStrokeWidth() * 1.5f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float inset = Math.max(arcPaint.getStrokeWidth(), progressPaint.getStrokeWidth()) / 2 + thumbRadius();
        float radius = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom()) / 2f - inset;
        float cx = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, arcPaint);
        float progressSweep = max == 0 ? 0 : sweepAngle * progress / max;
        canvas.drawArc(arcRect, startAngle, progressSweep, false, progressPaint);
        double thumbAngle = Math.toRadians(startAngle + progressSweep);
        float x = (float) (arcRect.centerX() + arcRect.width() / 2 * Math.cos(thumbAngle));
        float y = (float) (arcRect.centerY() + arcRect.height() / 2 * Math.sin(thumbAngle));
        progressPaint.setStyle(Paint.Style.FILL);
        // The thumb is a filled circle in the progress colour, while the library draws a Drawable
        // set through its thumb attribute.
        canvas.drawCircle(x, y, thumbRadius(), progressPaint);
        progressPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                updateProgress(progressAt(event.getX(), event.getY()), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                updateProgress(progressAt(event.getX(), event.getY()), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return true;
        }
    }

    /** The progress at the angle of a point; a point off the arc's ends goes to the nearer end. */
    private int progressAt(float x, float y) {
        double angle = Math.toDegrees(Math.atan2(y - arcRect.centerY(), x - arcRect.centerX()));
        double fromStart = ((angle - startAngle) % 360 + 360) % 360;
        // A touch past the arc's ends snaps to the nearer end here; the library's SeekArc treats
        // such an angle as no valid progress and leaves the progress as it was.
        if (fromStart > sweepAngle) {
            fromStart = fromStart - sweepAngle < (360 - sweepAngle) / 2 ? sweepAngle : 0;
        }
        return sweepAngle == 0 ? 0 : (int) Math.round(fromStart / sweepAngle * max);
    }
}
