// Stand-in for the maker's marquee library edge-light view: draws a still multicolour frame along
// its edges while started and while the edge light is switched on (MarqueeSettings2Activity).
package com.fenvaro.marquee;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.fenvaro.marquee.ui.MarqueeSettings2Activity;

public class MarqueeSweepGradientView extends View {
    private static final int[] COLORS = {0xFF00B8FE, 0xFF7C4DFF, 0xFFFF4081, 0xFF00E676, 0xFF00B8FE};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean running = true;

    public MarqueeSweepGradientView(Context context) {
        this(context, null);
    }

    public MarqueeSweepGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void init() {
        start();
    }

    public void start() {
        running = true;
        invalidate();
    }

    public void stop() {
        running = false;
        invalidate();
    }

    public void release() {
        stop();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        paint.setShader(new SweepGradient(w / 2f, h / 2f, COLORS, null));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!running || !MarqueeSettings2Activity.isMarqueeEnabled(getContext())) {
            return;
        }
        float half = paint.getStrokeWidth() / 2;
        float radius = 4 * half;
        rect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
