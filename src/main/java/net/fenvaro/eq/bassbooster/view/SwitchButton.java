/*
 * Draws an on/off switch from one of two drawable resources and flips its state on a tap. The view
 * installs itself as its own touch listener. A release calls performClick, which toggles the
 * state, fades in when the current SwitchStyle allows it, repaints and tells the change listener.
 * setIsShow changes the state silently, and images from setOnBitmap and setOffBitmap take
 * precedence over those of SwitchStyle.
 */
package net.fenvaro.eq.bassbooster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import unnamed.SwitchStyle;

/** On/off switch drawn from an "on" and an "off" image; a tap flips it and tells the listener. */
public class SwitchButton extends View implements View.OnTouchListener {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(View v, boolean isChecked);
    }

    /**
     * Adds no methods; an implementation of either type can be passed to setOnchangeListener.
     */
    public interface OnChangeListener extends OnCheckedChangeListener {
    }

    private boolean checked;
    /**
     * 0 means unset, so drawing falls back to the current SwitchStyle's image.
     */
    private int onRes;
    private int offRes;
    private OnCheckedChangeListener listener;
    /**
     * True only while this view is its own touch listener; performClick toggles only then.
     */
    private boolean toggles;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Toggling is done by this listener, so a host that sets its own (or null) takes the taps over.
        setOnTouchListener(this);
    }

    public void setOnchangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void setOnBitmap(int res) {
        onRes = res;
        invalidate();
    }

    public void setOffBitmap(int res) {
        offRes = res;
        invalidate();
    }

    /** Sets the state without telling the listener. */
    public void setIsShow(boolean show) {
        checked = show;
        invalidate();
    }

    public boolean isShow() {
        return checked;
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // This also runs for the constructor's call, so toggles is set before any touch arrives.
        toggles = l == this;
        super.setOnTouchListener(l);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The state flips on release; returning true for every action keeps the rest of the
        // gesture coming here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        // A disabled switch, or one whose taps a host took over, keeps its state, but
        // super.performClick still runs any click listener.
        if (toggles && isEnabled()) {
            checked = !checked;
            SwitchStyle style = SwitchStyle.getCurrent();
            if (style != null && style.getAnimationEnabled()) {
                setAlpha(0.5f);
                animate().alpha(1f).setDuration(150);
            }
            invalidate();
            if (listener != null) {
                listener.onCheckedChanged(this, checked);
            }
        }
        return super.performClick();
    }

    private Drawable currentDrawable() {
        SwitchStyle style = SwitchStyle.getCurrent();
        int res = checked ? onRes : offRes;
        if (res == 0 && style != null) {
            res = checked ? style.getOnImage() : style.getOffImage();
        }
        // If neither step yields a resource, nothing is drawn.
        return res == 0 ? null : ContextCompat.getDrawable(getContext(), res);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default is 48 by 28 dp, and resolveSize lets the parent's measure spec replace or
        // cap it.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable d = currentDrawable();
        if (d != null) {
            // The image is stretched to fill the area inside the padding.
            d.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            d.draw(canvas);
        }
    }
}
