/*
 * Draws and drives one vertical equalizer bar: a grey track, plus a coloured segment and knob
 * running from the 0 dB point to the current level. The level in dB is drawn above the track and
 * the band's frequency label below it. Touches map the finger's y position linearly onto the
 * track, snap to STEP and notify the listener only when the level changes. The three level setters
 * share one clamping set(), and only setCurrentDBValue reports to the listener.
 */
package kx.com.app.equalizer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.BandConfig;

/**
 * One vertical band bar of the kx equalizer screens. The value is the band level in millibels
 * (-1500..1500, dragged in 1 dB steps); the tag holds the band index.
 */
public class EqualizerSeekBar extends View {
    /**
     * With these values a drag can produce 31 levels: -1500, -1400, …, 1500.
     */
    public static final int MAX = 1500, STEP = 100;

    /**
     * The arguments are (level, fromUser, preset, setDB); preset is true when a preset set the
     * level.
     */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(int level, boolean fromUser, boolean preset, boolean setDB);

        default void onStep() {
        }

        default void onStepChanged() {
        }

        default void onStopTracking() {
        }

        default void onStopTrackingTouch() {
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int value;
    private boolean touchEnabled = true, eqEnabled = true;
    private OnSeekBarChangeListener listener;
    private String[] labels;

    public EqualizerSeekBar(Context context) {
        this(context, null);
    }

    public EqualizerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public int getDbValue() {
        return value;
    }

    /**
     * Every setter clamps, so set(2000) stores 1500; a redraw is requested even when the value
     * does not change.
     */
    private void set(int level) {
        value = Math.max(-MAX, Math.min(MAX, level));
        invalidate();
    }

    /** Shows a level without telling the listener. */
    public void setInitDbValue(int level) {
        set(level);
    }

    /**
     * Behaves like setInitDbValue: clamps and redraws without notifying the listener.
     */
    public void setDBValue(int level) {
        set(level);
    }

    /** Shows a preset's level and tells the listener, so it reaches the service. */
    public void setCurrentDBValue(int level) {
        set(level);
        // The listener receives the clamped level, flagged as not from the user, from a preset and
        // with setDB true.
        if (listener != null) listener.onProgressChanged(value, false, true, true);
    }

    /** Whether touches move the bar. */
    public void setEnable(boolean enable) {
        // Only decides whether touches are handled; drawing is unaffected, so no redraw is needed.
        touchEnabled = enable;
    }

    /** Whether the bar looks on (blue) or off (grey). */
    public void setEqEnable(boolean enable) {
        eqEnabled = enable;
        invalidate();
    }

    /**
     * The track is inset by two text heights at each end, leaving room for the dB text above and
     * the frequency label below.
     */
    private float top() {
        return paint.getTextSize() * 2;
    }

    private float bottom() {
        return getHeight() - paint.getTextSize() * 2;
    }

    private float yOf(int level) {
        // Linear map where -MAX lands on bottom(), +MAX on top() and 0 on the midpoint. With top
        // 24 and bottom 424 px, level 750 gives 424 - 2250 * 400 / 3000 = 124.
        return bottom() - (level + MAX) * (bottom() - top()) / (2f * MAX);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The text size is a quarter of the width, capped at 12 dp, and it fixes top() and
        // bottom(). Labels are re-read on every size change; if BandConfig throws, no labels are
        // drawn.
        paint.setTextSize(Math.min(w / 4f, 12 * density));
        try {
            labels = BandConfig.getFrequencyLabels();
        } catch (RuntimeException e) {
            labels = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag; ACTION_DOWN falls through to
                // the move handling so a plain tap also sets the level.
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
                // Example with top 24 and bottom 424: a touch at y 124 gives fraction 0.75, and
                // 0.75 * 3000 - 1500 = 750. Then 750 / 100 = 7.5 rounds to 8, giving level 800.
                // Touches above or below the track give fractions outside 0..1 and are clamped.
                float fraction = (bottom() - event.getY()) / (bottom() - top());
                int level = Math.round((fraction * 2 * MAX - MAX) / STEP) * STEP;
                level = Math.max(-MAX, Math.min(MAX, level));
                // Listeners hear only real changes, in the order onStep, onStepChanged, then
                // onProgressChanged flagged as from the user.
                if (level != value) {
                    set(level);
                    if (listener != null) {
                        listener.onStep();
                        listener.onStepChanged();
                        listener.onProgressChanged(value, true, false, false);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Hands interception back to the parent on both up and cancel; the stop callbacks
                // fire even when the level never changed.
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    listener.onStopTracking();
                    listener.onStopTrackingTouch();
                }
                return true;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, text = paint.getTextSize();
        paint.setStrokeWidth(4 * density);
        paint.setColor(0xFF444444);
        canvas.drawLine(cx, top(), cx, bottom(), paint);
        paint.setColor(eqEnabled ? 0xFF00B8FE : 0xFF808080);
        canvas.drawLine(cx, yOf(0), cx, yOf(value), paint);
        canvas.drawCircle(cx, yOf(value), 8 * density, paint);
        paint.setColor(eqEnabled ? 0xFFD1D1D1 : 0xFF525252);
        // Integer division truncates toward zero, so -850 shows -8dB and 850 shows 8dB.
        canvas.drawText(value / 100 + "dB", cx, text * 1.3f, paint);
        Object tag = getTag();
        // A label is drawn only when the tag is an Integer index inside the loaded label array.
        if (tag instanceof Integer && labels != null && (Integer) tag < labels.length) {
            canvas.drawText(labels[(Integer) tag], cx, getHeight() - text * 0.6f, paint);
        }
    }
}
