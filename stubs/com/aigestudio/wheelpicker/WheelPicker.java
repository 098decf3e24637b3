// Stand-in for the WheelPicker library's com.aigestudio.wheelpicker.WheelPicker (not served): a
// vertical wheel of text items. Dragging turns it, and on release it settles on the nearest item
// and reports it to its OnItemSelectedListener; a cyclic wheel runs on from the last item to the
// first. The selected item sits in the middle row, between indicator lines when those are on.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<?> data = new ArrayList<>();
    private int selectedPosition;
    private int visibleItemCount = 5;
    private boolean cyclic;
    private boolean indicator;
    private int indicatorColor = Color.WHITE;
    private boolean curtain;
    private boolean atmospheric;
    private int itemTextColor = Color.GRAY;
    private OnItemSelectedListener listener;

    /** Drag in pixels since the selected item was last fixed; positive moves items down. */
    private float scrollOffset;
    private float lastTouchY;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(List data) {
        this.data = data == null ? new ArrayList<>() : data;
        if (selectedPosition >= this.data.size()) {
            selectedPosition = Math.max(0, this.data.size() - 1);
        }
        invalidate();
    }

    public void setSelectedItemPosition(int position) {
        if (data.isEmpty()) {
            return;
        }
        selectedPosition = Math.max(0, Math.min(position, data.size() - 1));
        scrollOffset = 0;
        invalidate();
    }

    public int getCurrentItemPosition() {
        return selectedPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setVisibleItemCount(int count) {
        visibleItemCount = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setItemTextColor(int color) {
        itemTextColor = color;
        invalidate();
    }

    public void setItemTextSize(int size) {
        paint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidate();
    }

    public void setIndicator(boolean hasIndicator) {
        indicator = hasIndicator;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    /** A curtain shades the selected row. */
    public void setCurtain(boolean hasCurtain) {
        curtain = hasCurtain;
        invalidate();
    }

    /** Atmospheric items fade towards the top and bottom edges. */
    public void setAtmospheric(boolean hasAtmospheric) {
        atmospheric = hasAtmospheric;
        invalidate();
    }

    /** The width always comes from the widest item, so every row has the same width. */
    public void setSameWidth(boolean hasSameWidth) {
        // The argument is ignored here; in the library it decides whether the width comes from one
        // item or from the widest.
        requestLayout();
    }

    private int itemHeight() {
        if (getHeight() > 0) {
            return Math.max(1, getHeight() / visibleItemCount);
        }
        return (int) (paint.getFontSpacing() * 1.6f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = 0;
        for (Object item : data) {
            width = Math.max(width, paint.measureText(String.valueOf(item)));
        }
        int wantedWidth = (int) width + getPaddingLeft() + getPaddingRight();
        int wantedHeight = (int) (paint.getFontSpacing() * 1.6f) * visibleItemCount + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    /** @return the data position an offset of rows from the selected one shows, or -1 for none */
    private int positionAt(int rowsFromSelected) {
        int size = data.size();
        int position = selectedPosition + rowsFromSelected;
        if (cyclic) {
            return ((position % size) + size) % size;
        }
        return position >= 0 && position < size ? position : -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty()) {
            return;
        }
        int itemHeight = itemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float half = visibleItemCount / 2f + 1;
        int shift = (int) Math.floor(scrollOffset / itemHeight);
        for (int row = -(int) half - 1; row <= (int) half + 1; row++) {
            int position = positionAt(row - shift);
            if (position < 0) {
                continue;
            }
            float y = centerY + (row * itemHeight) + (scrollOffset - shift * itemHeight);
            float distance = Math.abs(y - centerY) / (getHeight() / 2f);
            if (distance > 1) {
                continue;
            }
            paint.setColor(itemTextColor);
            if (atmospheric) {
                paint.setAlpha((int) (255 * (1 - distance * 0.8f)));
            }
            canvas.drawText(String.valueOf(data.get(position)), centerX, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
        float top = centerY - itemHeight / 2f;
        float bottom = centerY + itemHeight / 2f;
        if (curtain) {
            // The curtain takes the indicator colour here; the library paints it in a curtain
            // colour of its own.
            paint.setColor(indicatorColor);
            paint.setAlpha(40);
            canvas.drawRect(0, top, getWidth(), bottom, paint);
        }
        if (indicator) {
            paint.setColor(indicatorColor);
            paint.setAlpha(255);
            canvas.drawLine(0, top, getWidth(), top, paint);
            canvas.drawLine(0, bottom, getWidth(), bottom, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastTouchY;
                lastTouchY = event.getY();
                if (!cyclic) {
                    // Stops at the first and the last item.
                    int itemHeight = itemHeight();
                    float max = selectedPosition * itemHeight;
                    float min = -(data.size() - 1 - selectedPosition) * itemHeight;
                    scrollOffset = Math.max(min, Math.min(max, scrollOffset));
                }
                invalidate();
                return true;
            // Release settles on the row nearest the drag alone; the library's wheel first flings
            // on with the release speed and then settles.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                settle();
                return true;
            default:
                return true;
        }
    }

    private void settle() {
        int rows = Math.round(scrollOffset / itemHeight());
        scrollOffset = 0;
        int position = positionAt(-rows);
        if (position < 0) {
            position = rows > 0 ? 0 : data.size() - 1;
        }
        invalidate();
        if (position != selectedPosition) {
            selectedPosition = position;
            if (listener != null) {
                listener.onItemSelected(this, data.get(position), position);
            }
        }
    }
}
