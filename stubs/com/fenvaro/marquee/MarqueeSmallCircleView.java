// Stand-in for the maker's marquee library preview dot: a multicolour ring while the edge light is
// switched on, a grey ring while it is off; redrawn whenever its window is shown again.
package com.fenvaro.marquee;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.fenvaro.marquee.ui.MarqueeSettings2Activity;

public class MarqueeSmallCircleView extends View {
    private static final int[] COLORS = {0xFF00B8FE, 0xFF7C4DFF, 0xFFFF4081, 0xFF00E676, 0xFF00B8FE};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SweepGradient gradient;

    public MarqueeSmallCircleView(Context context) {
        this(context, null);
    }

    public MarqueeSmallCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        gradient = new SweepGradient(w / 2f, h / 2f, COLORS, null);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean on = MarqueeSettings2Activity.isMarqueeEnabled(getContext());
        paint.setShader(on ? gradient : null);
        paint.setColor(0xFF9E9E9E);
        float radius = (Math.min(getWidth(), getHeight()) - paint.getStrokeWidth()) / 2;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
