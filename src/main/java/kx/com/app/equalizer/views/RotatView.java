/*
 * A rotary knob view that draws a bitmap rotated by degree about its center, inside a square whose
 * side is the bitmap's diagonal. Touch moves turn the finger's angle around the center into
 * deltas. addDegree clamps each result to [minDegree, maxDegree] and reports it to the
 * RotateListener. Default, pressed and rotated images are swapped on touch down, on release and in
 * setEnabled, depending on whether degree is above minDegree. A move outside 1.5 times the touch
 * radius hands the gesture to the parent until release.
 */
package kx.com.app.equalizer.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import music.bassbooster.equalizer.R;

public class RotatView extends View {
	/**
	 * Holds the bitmap diagonal, which is the view's side length; centerX and centerY are half of
	 * it. A 60x80 bitmap gives 100 and a center at (50,50).
	 */
	public double radius;
	public float centerX, centerY;
	/**
	 * touchRadius is 95% of half the bitmap width; halfTouchRadius is recomputed on each touch
	 * down.
	 */
	public float touchRadius, halfTouchRadius;
	public double touchRadiusSquared;

	public float touchX, touchY;
	public float touchDownX, touchDownY;
	public Bitmap bitmap;
	public boolean enabled = true;

	public int rotatedResource, pressedResource, defaultResource;

	public int bitmapWidth, bitmapHeight;

	public Paint paint;
	public RotateListener onChangeListener;

	public PaintFlagsDrawFilter drawFilter;
	public float degree = 0;

	/** 最小和最大角度 */
	public int minDegree = 32, maxDegree = 360 - 32, arcRange = 360 - 32 - 32;

	/**
	 * Records the angle deltas of the current drag; reset on each touch down.
	 */
	public MotionSampler tracker;

	public float lastAngle;
	public double lastTouchTime = 0;
	/**
	 * Once set during a gesture, every later move is refused until up or cancel clears it.
	 */
	public boolean parentDisallowed = false;

	public RotatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaintAndTracker();
		// 图片资源
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RotateView);
		rotatedResource = a.getResourceId(R.styleable.RotateView_onImageResource, R.drawable.indicator_on);
		pressedResource = a.getResourceId(R.styleable.RotateView_pressedImageResource, R.drawable.indicator_press);
		defaultResource = a.getResourceId(R.styleable.RotateView_defaultImageResource, R.drawable.indicator_off);
		a.recycle();
	}

	// drawable->bitmap
	public static Bitmap drawableToBitmap(Drawable drawable) {
		final int width = drawable.getIntrinsicWidth();
		final int height = drawable.getIntrinsicHeight();
		// Opaque drawables use RGB_565; all others use ARGB_8888 to keep alpha. Drawables without
		// an intrinsic size report -1, which createBitmap rejects.
		Config config = (drawable.getOpacity() != PixelFormat.OPAQUE) ? Config.ARGB_8888 : Config.RGB_565;
		final Bitmap bm = Bitmap.createBitmap(width, height, config);
		final Canvas canvas = new Canvas(bm);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bm;
	}

	private void setRotatDrawableResource(int resId) {
		Resources r = getContext().getResources();
		Drawable d = r.getDrawable(resId);
		// Each call decodes a fresh bitmap, and setRotatBitmap recomputes the sizes from it.
		Bitmap db = drawableToBitmap(d);
		setRotatBitmap(db);
	}

	public void setRotatDrawableResourceFlag(boolean flag) {
		Resources r = getContext().getResources();
		Drawable d = r.getDrawable(flag ? rotatedResource : defaultResource);
		Bitmap db = drawableToBitmap(d);
		setRotatBitmap(db);
	}

	public final void addDegree(final float deltaDegree) {
		// Example: degree 320 plus 20 gives 340, which is clamped to 328. The listener gets the
		// clamped value on every call, even when the value does not change.
		degree += deltaDegree; // 增加旋转角度
		// 如果超出旋转范围
		if (degree > maxDegree) {
			degree = maxDegree;
		}
		// 如果小于最小角度
		if (degree < minDegree) {
			degree = minDegree;
		}
		if (onChangeListener != null) {
			onChangeListener.onDegreeChanged(degree);
		}
	}

	/**
	 * 计算点相对于中心点的角度（0~360度）
	 * 
	 * @param centerX
	 *            中心点的X值
	 * @param centerY
	 *            中心点的Y值
	 * @param x
	 *            点的X值
	 * @param y
	 *            点的Y值
	 * @return 角度
	 */
	public float angleBetween(float centerX, float centerY, float x, float y) {
		// Returns the angle in degrees measured clockwise on screen (y grows downward) from the
		// positive x axis: dx=1, dy=1 gives 45; dx=1, dy=-1 gives 315; dx=-1, dy=1 gives 135. A
		// point straight above the center gives -90 rather than 270, and the delta wrap in
		// onTouchEvent absorbs that.
		float dx = x - centerX;
		float dy = y - centerY;
		double angle;
		if (dx != 0) {
			float tan = Math.abs(dy / dx);
			if (dx > 0) {
				angle = dy >= 0 ? Math.atan(tan) : Math.PI * 2 - Math.atan(tan);
			} else {
				angle = dy >= 0 ? Math.PI - Math.atan(tan) : Math.atan(tan) + Math.PI;
			}
		} else {
			angle = dy > 0 ? Math.PI / 2 : -Math.PI / 2;
		}
		return (float) (angle * 180 / Math.PI);
	}

	public static class NoBitmapException extends RuntimeException {
		public NoBitmapException(String message) {
			super(message);
		}

	}

	public final void initPaintAndTracker() {
		// Runs from the constructor while bitmap is still null, so updateSizeFromBitmap returns
		// early. The sizes are set once onFinishInflate loads an image.
		paint = new Paint();
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		tracker = new MotionSampler();
		// 初始化大小
		updateSizeFromBitmap();
	}

	public final void updateSizeFromBitmap() {
		if (bitmap == null) { // 没有图片时不计算
			return;
		}
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();

		// Example: a 100x100 bitmap gives touchRadius 47.5, a radius (diagonal) of about 141.4 and
		// a center near 70.7.
		touchRadius = bitmapWidth / 2f;
		touchRadius = touchRadius * 95 / 100;
		// 以图片对角线长度作为视图尺寸
		radius = Math.sqrt(bitmapWidth * bitmapWidth + bitmapHeight * bitmapHeight);
		centerX = centerY = (float) (radius / 2.0);
	}

	public float getDegree() {
		return degree;
	}

	public float getDegreeFraction() {
		// 0 at minDegree and 1 at maxDegree. With the defaults, degree 164 gives (164-32)/264 =
		// 0.5.
		return (degree - minDegree) / arcRange;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Matrix steps: move the bitmap center to the origin, rotate by degree, move it back, then
		// shift by (diagonal - size)/2. This centers the image in the square, and because the
		// rotation is about the bitmap center its corners stay inside.
		Matrix matrix = new Matrix(); // 为不缩放的矩阵
		matrix.setTranslate(bitmapWidth / 2.0f, bitmapHeight / 2.0f);
		matrix.preRotate(degree); // 根据角度进行旋转
		// 将图片放在中心点合适的位置（调整一下）
		matrix.preTranslate(-bitmapWidth / 2.0f * 1.0f, -bitmapHeight / 2.0f * 1.0f);
		matrix.postTranslate((float) (radius - bitmapWidth) / 2, (float) (radius - bitmapHeight) / 2);
		canvas.setDrawFilter(drawFilter);
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, matrix, paint);
		}
		super.onDraw(canvas);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// Loads the default image once inflation is complete; the constructor has already read the
		// resource ids from the attributes.
		if (rotatedResource != 0) {
			setRotatDrawableResource(defaultResource);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Ignores the parent's constraints: the view is always a square of (int) radius.
		setMeasuredDimension((int) radius, (int) radius);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			throw new NoBitmapException("Error,No bitmap in RotatView!");
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = event.getX();
			touchDownY = event.getY();
			lastAngle = angleBetween(centerX, centerY, touchDownX, touchDownY);
			// 触摸半径再加一半作为有效范围
			touchRadiusSquared = Math.pow(touchRadius + (halfTouchRadius = (touchRadius / 2)), 2);
			tracker.reset();
			if (enabled) {
				setRotatDrawableResource(pressedResource);
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (enabled) { 
				touchX = event.getX();
				touchY = event.getY();
				// The current point replaces the down point, so the distance check below uses this
				// move's position.
				touchDownX = touchX;
				touchDownY = touchY;

				float angle = angleBetween(centerX, centerY, touchX, touchY);
				double distanceSquared = Math.pow(centerX - touchDownX, 2) + Math.pow(centerY - touchDownY, 2);
				// Outside the zone, the parent is allowed to intercept again and false declines
				// this move.
				if (parentDisallowed || distanceSquared > touchRadiusSquared) {
					// 在外围了
					parentDisallowed = true;
					getParent().requestDisallowInterceptTouchEvent(false);
					return false;
				} else {
					float deltaAngle = angle - lastAngle;
					// Wraps jumps across the 0/360 seam. Example: last angle 350, new angle 10
					// gives -340, which is below -264, so it becomes +20.
					if (deltaAngle < -arcRange) {
						deltaAngle += 360;
					} else if (deltaAngle > arcRange) {
						deltaAngle -= 360;
					}
					lastTouchTime = System.currentTimeMillis();
					tracker.addSample(deltaAngle, lastTouchTime);
					addDegree(deltaAngle);
					lastAngle = angle;
					postInvalidate();
					if (onChangeListener != null) {
						// Called on every accepted move, after addDegree has already reported the
						// new degree.
						onChangeListener.onRotateStart();
					}
					return true;
				}
			} else {
				// A disabled knob still consumes moves but does not change.
				return true;
			}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Both ACTION_MOVE branches return, so control reaches here only on up or cancel. The
			// rotated image is shown only if the knob is enabled and above minDegree.
			if (onChangeListener != null) {
				onChangeListener.onRotateEnd();
			}
			parentDisallowed = false;
			if (enabled && degree > minDegree) {
				setRotatDrawableResource(rotatedResource);
			} else {
				setRotatDrawableResource(defaultResource);
			}
		}
		return true;
	}

	/**
	 * Example: 40 gives max 320 and range 240. The current degree is not re-clamped to the new
	 * range.
	 */
	public void setArc(int minDegree) {
		this.minDegree = minDegree;
		this.maxDegree = 360 - minDegree;
		this.arcRange = maxDegree - minDegree;
	}

	/**
	 * Changes the angle without redrawing and without notifying the listener; setDegreeInvalidate
	 * also redraws.
	 */
	public void setDegree(float degree) {
		this.degree = degree;
	}

	public void setDegreeInvalidate(float degree) {
		this.degree = degree;
		invalidate();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.enabled = enabled;

		// Uses the same image rule as touch release, so toggling enabled refreshes the image right
		// away.
		if (enabled && degree > minDegree) {
			setRotatDrawableResource(rotatedResource);
		} else {
			setRotatDrawableResource(defaultResource);
		}
	}

	/*
	 * 监听旋转过程、旋转结束和角度变化
	 */
	public void setOnChangeListener(RotateListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	public void setRotatBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		updateSizeFromBitmap();// 更新大小
		postInvalidate(); // 重新绘图
	}

	/**
	 * Keeps the 15 most recent (value, time) pairs with index 0 the newest. Each add shifts older
	 * entries down and drops the oldest. sampleCount counts every add and can exceed 15.
	 */
	public static class MotionSampler {
		public double[][] samples;
		public int sampleCount;

		public MotionSampler() {
			samples = new double[15][2];
		}

		public void addSample(final double value, final double time) {
			for (int i = 14; i > 0; i--) {
				samples[i][0] = samples[i - 1][0];
				samples[i][1] = samples[i - 1][1];
			}
			samples[0][0] = value;
			samples[0][1] = time;
			sampleCount++;
		}

		public void reset() {
			sampleCount = 0;
			for (int i = 14; i > 0; i--) {
				samples[i][0] = 0;
				samples[i][1] = 0;
			}
		}
	}

	/**
	 * onDegreeChanged receives the clamped value from addDegree, onRotateStart fires on each
	 * accepted move, and onRotateEnd fires on up or cancel.
	 */
	public static interface RotateListener {
		public void onRotateStart();

		public void onRotateEnd();

		public void onDegreeChanged(float degree);
	}
}
