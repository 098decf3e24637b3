/*
 * Draws a circular color disk and lets the user pick a color by touching its ring, while a tap on
 * the center switches between three disk images called levels. The current level's image is scaled
 * into a cached bitmap the size of the padded view, and both drawing and color sampling read that
 * bitmap, so a reported color is the pixel under the finger. Each touch is sorted by its distance
 * from the origin into center, ring or outside; a ring press starts a task that reports the color
 * every 150 ms, and release reports the final pick. onMeasure must run before drawing or touch
 * handling, because it sets the radii and the origin.
 */
package com.evlezo.component.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.evlezo.activity.R;

public class ColorPickerView extends View {

	/**
	 * onColorChanged fires repeatedly during a ring press, onColorPicked once on release, and
	 * onCenterClick with the new level after a center tap.
	 */
	public interface Callback{

		public void onColorPicked(int color);
		
		public void onColorChanged(int color);
		
		public void onCenterClick(int level);
	}

	private static final String TAG = "ColorPickerView";

	/**
	 * Used both as the 150 ms report period and as the 150 px move tolerance in detectClickEvent.
	 */
	private static final int PICK_INTEVAL = 150;

	/**
	 * Radius of the center zone as a fraction of the disk radius; a disk radius of 400 gives a
	 * center radius of 126.
	 */
	private static final float INNER_RADIUS_RATIO = 0.315f;

	private Bitmap diskBitmap0;

	private Bitmap diskBitmap1;
	
	private Bitmap diskBitmap2;

	private Bitmap mGradualChangeBitmapLevel0;

	private Bitmap mGradualChangeBitmapLevel1;

	private Bitmap mGradualChangeBitmapLevel2;

	private Bitmap pickerBitmap;

	private Paint mPaint;

	private Handler mHandler;

	private int diskWidth, diskHeight;

	private float pickerRadius;

	private float diskRadius;

	private float innerRadius;

	private int mWidth, mHeight;

	private int originX, originY;

	private int leftPadding = 0, topPadding = 0, rightPadding = 0,
			bottomPadding = 0;

	/**
	 * (0, 0) means nothing has been picked yet, so no marker is drawn.
	 */
	private float pickX = 0f, pickY = 0f;

	private float downX = 0f, downY = 0f;

	private long downTime = 0L;

	/**
	 * Selects the disk image: 0 and 1 choose their own bitmaps, and any other value uses the level
	 * 2 bitmap.
	 */
	private int level = 2;

	/**
	 * clickAtCenter marks a press that is not a ring pick; centerClickAbort cancels the center tap
	 * once the finger leaves the center or started outside both zones.
	 */
	private boolean clickAtCenter = false, centerClickAbort = false;

	/**
	 * Mode 0 cycles through all three levels on center taps; any other mode switches only between
	 * 0 and 2.
	 */
	private int mode = 0;

	private Context mContext;

	/**
	 * While a ring press lasts, this reports the color every 150 ms and reposts itself until
	 * ACTION_UP, ACTION_CANCEL or detach removes it.
	 */
	private final Runnable updateColorTask = new Runnable() {

		@Override
		public void run() {
			if (callback != null) {
				double distance = getDistance(pickX, pickY);
				if (isInDiskArea(distance)) {
					callback.onColorChanged(getPickColor(pickX, pickY));
					Log.i(TAG, "发送更新颜色");
				}
			}
			// Reposts whatever the position is, so only removeCallbacks stops the loop.
			mHandler.postDelayed(updateColorTask, PICK_INTEVAL);
		}
	};

	private Callback callback;

	public Callback getCallback() {
		return callback;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public ColorPickerView(Context context) {
		this(context, null);
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		leftPadding = getPaddingLeft();
		topPadding = getPaddingTop();
		rightPadding = getPaddingRight();
		bottomPadding = getPaddingBottom();
		diskBitmap0 = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_colorpicker_disk_level0);
		diskBitmap1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_colorpicker_disk_level1);
		diskBitmap2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_colorpicker_disk_level2);
		diskWidth = diskBitmap0.getWidth();
		diskHeight = diskBitmap0.getHeight();
		mPaint = new Paint();
		pickerBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.ic_colorpicker_picker);
		// The width is halved in integer arithmetic before becoming a float, so an odd width of 41
		// gives 20.
		pickerRadius = pickerBitmap.getWidth() / 2;
		mHandler = new Handler();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The cached level bitmap is stretched into the padded rectangle of the current size.
		canvas.drawBitmap(
				getGradual(level),
				null,
				new Rect(leftPadding, topPadding, mWidth - rightPadding,
						mHeight - bottomPadding), mPaint);
		if (pickX != 0 || pickY != 0) {
			try {
				canvas.drawBitmap(pickerBitmap, pickX - pickerRadius, pickY
						- pickerRadius, mPaint);
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Only EXACTLY uses the given size; AT_MOST and UNSPECIFIED both fall back to the level 0
		// bitmap's own size.
		if (widthMode == MeasureSpec.EXACTLY) {
			mWidth = widthSize;
		} else {
			mWidth = diskWidth;
		}
		if (heightMode == MeasureSpec.EXACTLY) {
			mHeight = heightSize;
		} else {
			mHeight = diskHeight;
		}
		// Integer division, so a padded width of 801 gives a radius of 400; the height does not
		// enter this value.
		diskRadius = (mWidth - leftPadding - rightPadding) / 2;
		innerRadius = diskRadius * INNER_RADIUS_RATIO;
		originX = (int) (leftPadding + diskRadius);
		// The vertical origin also uses the width-based radius, so the disk is treated as a square
		// with its top-left at the padding.
		originY = (int) (topPadding + diskRadius);
		setMeasuredDimension(mWidth, mHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		double distance = getDistance(x, y);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press outside both the center and the ring counts as an aborted center press, so
			// its release picks nothing.
			if (isCenterArea(distance)) {
				downX = x;
				downY = y;
				clickAtCenter = true;
				centerClickAbort = false;
				downTime = event.getEventTime();
			} else if (isInDiskArea(distance)) {
				clickAtCenter = false;
				pickX = x;
				pickY = y;
				// post runs the first report on the next loop pass rather than after 150 ms.
				mHandler.post(updateColorTask);
			} else {
				clickAtCenter = true;
				centerClickAbort = true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mHandler.removeCallbacks(updateColorTask);
			break;
		case MotionEvent.ACTION_UP:
			// Stopping the loop before reporting keeps onColorChanged from firing after
			// onColorPicked.
			mHandler.removeCallbacks(updateColorTask);
			if (clickAtCenter) {
				if (!centerClickAbort && detectClickEvent(event)) {
					if (mode == 0) {
						// In mode 0 the level goes 2 → 0 → 1 → 2.
						level = (level + 1) % 3;
					} else {
						// In other modes level 0 goes to 2, and 1 or 2 goes to 0.
						if (level == 0) level=2;
						else if (level == 1) level = 0;
						else if (level == 2) level = 0;
					}
					if (callback != null) callback.onCenterClick(level);
				}
			} else {
				if (callback != null)
					callback.onColorPicked(getPickColor(pickX, pickY));
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (clickAtCenter) {
				if (!isCenterArea(distance)) {
					// Once set, the abort stays set even if the finger returns to the center.
					centerClickAbort = true;
				}
			} else {
				// Moves outside the ring leave the last ring position and the marker in place.
				if (isInDiskArea(distance)) {
					pickX = x;
					pickY = y;
				}
			}
			break;
		}
		// Redraws on every event so the marker follows the finger.
		invalidate();
		return true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The marker bitmap is recycled on detach, so it is decoded again when the view is
		// reattached.
		if (pickerBitmap.isRecycled()) {
			pickerBitmap = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.ic_colorpicker_picker);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(updateColorTask);
		if (mGradualChangeBitmapLevel0 != null
				&& !mGradualChangeBitmapLevel0.isRecycled()) {
			mGradualChangeBitmapLevel0.recycle();
		}
		mGradualChangeBitmapLevel0 = null;
		if (mGradualChangeBitmapLevel1 != null && !mGradualChangeBitmapLevel1.isRecycled()) {
			mGradualChangeBitmapLevel1.recycle();
		}
		mGradualChangeBitmapLevel1 = null;
		if (pickerBitmap != null && !pickerBitmap.isRecycled()) {
			pickerBitmap.recycle();
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Builds each level's bitmap on first use at the padded size measured at that moment, and
	 * reuses it while its field is non-null.
	 */
	private Bitmap getGradual(int gradualLevel) {
		if (gradualLevel==0){
			if (mGradualChangeBitmapLevel0 == null) {
				Paint mPaint = new Paint();
				mPaint.setStrokeWidth(1);

				int width = mWidth - leftPadding - rightPadding;
				int height = mHeight - topPadding - bottomPadding;
				mGradualChangeBitmapLevel0 = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_4444);
				Canvas mCanvas = new Canvas(mGradualChangeBitmapLevel0);
				mCanvas.drawBitmap(diskBitmap0, null, new Rect(0, 0, width, height),
						this.mPaint);
			}
			return mGradualChangeBitmapLevel0;
		} else if (gradualLevel ==1){
			if (mGradualChangeBitmapLevel1 == null) {
				Paint mPaint = new Paint();
				mPaint.setStrokeWidth(1);
				int width = mWidth - leftPadding - rightPadding;
				int height = mHeight - topPadding - bottomPadding;
				mGradualChangeBitmapLevel1 = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_4444);
				Canvas mCanvas = new Canvas(mGradualChangeBitmapLevel1);
				mCanvas.drawBitmap(diskBitmap1, null, new Rect(0, 0, width, height),
						this.mPaint);
			}
			return mGradualChangeBitmapLevel1;
		} else {
			if (mGradualChangeBitmapLevel2 == null) {
				Paint mPaint = new Paint();
				mPaint.setStrokeWidth(1);
				int width = mWidth - leftPadding - rightPadding;
				int height = mHeight - topPadding - bottomPadding;
				mGradualChangeBitmapLevel2 = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_4444);
				Canvas mCanvas = new Canvas(mGradualChangeBitmapLevel2);
				mCanvas.drawBitmap(diskBitmap2, null, new Rect(0, 0, width, height),
						this.mPaint);
			}
			return mGradualChangeBitmapLevel2;
		}
	}

	/**
	 * Euclidean distance from the disk origin set in onMeasure.
	 */
	private double getDistance(float x, float y) {
		return Math.sqrt(Math.pow(x - originX, 2)
				+ Math.pow(y - originY, 2));
	}

	private boolean isInDiskArea(double distance) {
		// The ring excludes the inner radius itself, so a distance exactly equal to innerRadius
		// counts as center.
		return distance > innerRadius && distance <= diskRadius;
	}

	private boolean isCenterArea(double distance) {
		return distance <= innerRadius;
	}

	/**
	 * Converts view coordinates to bitmap coordinates by removing the padding and clamps them to
	 * the edges, so x = -3 samples column 0 and an x past the width samples the last column.
	 */
	private int getPickColor(float x, float y) {
		Bitmap diskBitmap = getGradual(level);
		int intX = (int) x - leftPadding;
		int intY = (int) y - topPadding;
		if (intX < 0) {
			intX = 0;
		}
		if (intY < 0) {
			intY = 0;
		}
		if (intX >= diskBitmap.getWidth()) {
			intX = diskBitmap.getWidth() - 1;
		}
		if (intY >= diskBitmap.getHeight()) {
			intY = diskBitmap.getHeight() - 1;
		}
		return diskBitmap.getPixel(intX, intY);
	}

	/**
	 * A tap counts as a click only if the finger moved less than 150 px on each axis from the down
	 * point and lifted within 250 ms.
	 */
	protected boolean detectClickEvent(MotionEvent event) {
		int distanceX = (int) Math.abs(downX - event.getX());
		int distanceY = (int) Math.abs(downY - event.getY());
		int minPeak = PICK_INTEVAL;
		int minTime = 250;
		return distanceX < minPeak && distanceY < minPeak
				&& (event.getEventTime() - downTime) < minTime;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * Does not redraw or check the range; any value other than 0 or 1 draws and samples the level
	 * 2 bitmap.
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
		// Level 1 is not reachable in mode 1, so it is moved to 2 and redrawn.
		if (mode == 1 && level == 1) {
			level = 2;
			invalidate();
		}
	}
}
