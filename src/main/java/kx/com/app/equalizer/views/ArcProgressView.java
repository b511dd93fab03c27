/*
 * Draws a pie-shaped slice of a ring bitmap. The slice starts at the bottom of the view (90
 * degrees) and sweeps clockwise by degree. The bitmap is painted through a BitmapShader whose
 * matrix centers it in the view at its own size. Size changes and image changes rebuild the
 * shader.
 */
package kx.com.app.equalizer.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import music.bassbooster.equalizer.R;

public class ArcProgressView extends View {
    public float degree = 0.0f;
    public Bitmap bitmap;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF arcRect = new RectF();

    public float viewWidth, viewHeight;

    public ArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.png_ring);
    }

    /**
     * dst is a bitmap-sized rectangle centered in the view, so the CENTER fit is a pure
     * translation. For a 200x200 view and a 100x100 bitmap, dst is (50,50,150,150), and arcRect
     * receives the same rectangle so the arc lines up with the image.
     */
    public final void updateShader() {
        Matrix matrix = new Matrix();
        float bitmapWidth = bitmap.getWidth(), bitmapHeight = bitmap.getHeight();
        RectF src = new RectF(0, 0, bitmapWidth, bitmapHeight);
        RectF dst = new RectF(viewWidth/2-(bitmapWidth/2), viewHeight/2-(bitmapHeight/2), viewWidth/2+(bitmapWidth/2), viewHeight/2+(bitmapHeight/2));
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        matrix.mapRect(arcRect, src);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        updateShader();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // useCenter true draws a wedge to the center. With degree 0 nothing is drawn.
        canvas.drawArc(arcRect, 90, degree, true, paint);
    }

    /**
     * No clamping here: drawArc treats any sweep of 360 or more as a full circle.
     */
    public void setDegree(float degree) {
        this.degree = degree;
        invalidate();
    }

    public void setImageResource(int resId) {
        bitmap = BitmapFactory.decodeResource(getResources(), resId);
        updateShader();
        postInvalidate();
    }
}
