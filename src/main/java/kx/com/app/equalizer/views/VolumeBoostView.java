/*
 * Renders a circular control: a grey track arc, a coloured arc for value out of max, a centre disc
 * showing ON or OFF and a percent text below it. A drag that starts outside the centre while
 * enabled moves the value by the finger's angle. A tap that starts and ends inside the centre asks
 * the listener to switch; the view only changes its look when setEnable and a redraw follow. Most
 * events reach the listener under two names, so either naming set can be implemented.
 */
package kx.com.app.equalizer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Volume-boost dial: a 270-degree arc from the lower left, clockwise, whose value runs 0..max,
 * with an on/off switch in the centre. The listener switches the view itself (setEnable).
 */
public class VolumeBoostView extends View {
    /** EQActivity's names; AudioActivity uses the second set (VolumeBoostListener). Both are called. */
    public interface OnPercentChangeListener {
        default void onStep() {
        }

        default void onTouchStart() {
        }

        default void onSwitchChanged(boolean checked) {
        }

        default void onStopTracking(VolumeBoostView view) {
        }

        default void onPercentChanged(int percent) {
        }

        default void onTouchCancel() {
        }

        default void onTouchEnd() {
        }

        default void onVibrate() {
        }

        default void onEnableChanged(boolean on) {
        }

        default void onStopChange(VolumeBoostView view) {
        }

        default void onValueChanged(int value) {
        }

        default void onCancel() {
        }
    }

    /**
     * Adds no methods; it is only a second name for OnPercentChangeListener.
     */
    public interface VolumeBoostListener extends OnPercentChangeListener {
    }

    /**
     * Angles are in Canvas degrees, clockwise from the positive x axis, so the sweep ends at 135 +
     * 270 = 405, which is the lower right.
     */
    private static final float START = 135, SWEEP = 270;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private final float density;
    /**
     * setVolumeMax keeps max at least 1, so the division by max in onDraw and follow cannot be by
     * zero.
     */
    private int max = 100, value;
    private boolean enabled;
    /**
     * Both are set on ACTION_DOWN and cleared on up or cancel. dragging is true only for a press
     * outside the centre while enabled; switchPressed is true when the press began inside the
     * centre.
     */
    private boolean dragging, switchPressed;
    private OnPercentChangeListener listener;

    public VolumeBoostView(Context context) {
        this(context, null);
    }

    public VolumeBoostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPercentChangeListener(OnPercentChangeListener listener) {
        this.listener = listener;
    }

    public void setVolumeMax(int max) {
        this.max = Math.max(1, max);
    }

    /**
     * Clamps into 0..max without telling the listener.
     */
    public void setValue(int value) {
        this.value = Math.max(0, Math.min(max, value));
        invalidate();
    }

    public int getValue() {
        return value;
    }

    /**
     * Does not redraw; refresh() does.
     */
    public void setEnable(boolean enable) {
        enabled = enable;
    }

    public void refresh() {
        invalidate();
    }

    private float radius() {
        // Half the smaller side minus a 12 dp margin, which leaves room for the 10 dp stroke.
        return Math.min(getWidth(), getHeight()) / 2f - 12 * density;
    }

    private boolean inSwitch(MotionEvent e) {
        // The switch area is the disc of 45% of the radius that onDraw fills.
        return Math.hypot(e.getX() - getWidth() / 2f, e.getY() - getHeight() / 2f) < radius() * 0.45f;
    }

    private void follow(MotionEvent e) {
        // Because y grows downward, atan2 gives the clockwise angle from the right, in -180..180.
        double angle = Math.toDegrees(Math.atan2(e.getY() - getHeight() / 2f, e.getX() - getWidth() / 2f));
        // Measures the angle from the arc start, in 0..360; adding 720 keeps the dividend
        // positive. Example: straight up is -90, and (-90 - 135 + 720) % 360 = 135.
        double along = (angle - START + 720) % 360;
        // The 90-degree gap below the arc is split at (360 + 270) / 2 = 315. Beyond 315 (nearer
        // the start) the value snaps to 0; from 270 up to 315 it snaps to the full sweep, so a
        // touch straight below the centre gives max.
        if (along > SWEEP) along = along > (360 + SWEEP) / 2 ? 0 : SWEEP;
        // With max 100, the straight-up touch above gives 135 / 270 * 100 = 50.
        int next = (int) Math.round(along / SWEEP * max);
        if (next == value) return;
        // A step is a twentieth of max, at least 1. With max 100, moving from 9 to 10 crosses from
        // bucket 1 to 2 and fires onStep and onVibrate, while 10 to 14 stays in bucket 2.
        int step = Math.max(1, max / 20);
        boolean stepped = next / step != value / step;
        value = next;
        invalidate();
        // The value and the redraw change even when no listener is set.
        if (listener == null) return;
        if (stepped) {
            listener.onStep();
            listener.onVibrate();
        }
        listener.onPercentChanged(value);
        listener.onValueChanged(value);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every press claims the gesture from the parent and is consumed, even on the
                // switch or while disabled.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onTouchStart();
                switchPressed = inSwitch(event);
                dragging = !switchPressed && enabled;
                if (dragging) follow(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) follow(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean cancel = event.getActionMasked() == MotionEvent.ACTION_CANCEL;
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    if (cancel) {
                        listener.onTouchCancel();
                        listener.onCancel();
                    } else if (switchPressed && inSwitch(event)) {
                        listener.onSwitchChanged(!enabled);
                        listener.onEnableChanged(!enabled);
                    }
                    if (dragging) {
                        listener.onStopTracking(this);
                        listener.onStopChange(this);
                    }
                    listener.onTouchEnd();
                }
                dragging = switchPressed = false;
                return true;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a 200 dp square; resolveSize gives the spec's size under EXACTLY and the
        // smaller of 200 dp and the limit under AT_MOST.
        int size = (int) (200 * density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        arc.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10 * density);
        paint.setColor(0xFF444444);
        canvas.drawArc(arc, START, SWEEP, false, paint);
        paint.setColor(enabled ? 0xFF00B8FE : 0xFF808080);
        // The sweep grows linearly with value: 50 of 100 draws 135 degrees.
        canvas.drawArc(arc, START, SWEEP * value / max, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(enabled ? 0xFF2E9E4F : 0xFF555555);
        canvas.drawCircle(cx, cy, r * 0.45f, paint);
        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(r * 0.18f);
        canvas.drawText(enabled ? "ON" : "OFF", cx, cy + r * 0.06f, paint);
        paint.setColor(0xFFD1D1D1);
        // The percent is an integer and truncates, so value 2 of 3 shows 66%.
        canvas.drawText(value * 100 / max + "%", cx, cy + r * 0.75f, paint);
    }
}
