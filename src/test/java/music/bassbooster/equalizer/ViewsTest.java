/*
 * Robolectric checks of custom views with native graphics, so drawing yields real pixels. Views
 * are built from hand-made attribute sets and driven by direct calls or synthetic touches. They
 * are judged by their fields, their callbacks or pixels of a bitmap that draw() renders at an
 * exact size.
 */
package music.bassbooster.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;


import com.fenvaro.eqlibrary.view.MarqueeTextView;

import kx.com.app.equalizer.views.ArcProgressView;
import kx.com.app.equalizer.views.FenvaroTextView;
import kx.com.app.equalizer.views.RotatView;
import net.fenvaro.eq.bassbooster.view.FilletMaskView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Measures with EXACTLY specs and lays out at the origin, so the view draws at w by h; pixels
     * it leaves unpainted keep alpha 0.
     */
    private static Bitmap draw(View view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Down time and event time are both now, with meta state 0.
     */
    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void knobTurnsClockwiseWithinItsArcAndReportsTheDrag() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.onImageResource, "@drawable/indicator_on")
                .addAttribute(R.attr.pressedImageResource, "@drawable/indicator_press")
                .addAttribute(R.attr.defaultImageResource, "@drawable/indicator_off")
                .build();
        RotatView knob = new RotatView(app, attrs);
        new FrameLayout(app).addView(knob);
        // Called by hand because only LayoutInflater calls onFinishInflate, and the knob is built
        // in code.
        knob.onFinishInflate();
        List<String> events = new ArrayList<>();
        List<Float> degrees = new ArrayList<>();
        knob.setOnChangeListener(new RotatView.RotateListener() {
            @Override public void onRotateStart() { events.add("start"); }
            @Override public void onRotateEnd() { events.add("end"); }
            @Override public void onDegreeChanged(float degree) { degrees.add(degree); }
        });
        knob.setDegree(100);
        float c = knob.centerX;
        // Down right of the centre, then a move below it: in screen coordinates, where y grows
        // downwards, that is a clockwise quarter turn, so 100 + 90 = 190.
        knob.onTouchEvent(touch(MotionEvent.ACTION_DOWN, c + 40, c));
        knob.onTouchEvent(touch(MotionEvent.ACTION_MOVE, c, c + 40));
        assertEquals(190f, knob.getDegree(), 0.01f);
        // Left, up-left, then just right of straight up add about 90, 45 and 45 more, about 370 in
        // all, beyond the arc.
        knob.onTouchEvent(touch(MotionEvent.ACTION_MOVE, c - 40, c));
        knob.onTouchEvent(touch(MotionEvent.ACTION_MOVE, c - 28, c - 28));
        knob.onTouchEvent(touch(MotionEvent.ACTION_MOVE, c + 1, c - 40));
        // a further half turn stops at the end of the arc
        assertEquals(knob.maxDegree, knob.getDegree(), 0.01f);
        assertEquals(1f, knob.getDegreeFraction(), 0.001f);
        knob.onTouchEvent(touch(MotionEvent.ACTION_UP, c + 1, c - 40));
        // One end on release; the start count and the four degree reports pin how often the drag
        // notifies.
        assertEquals(List.of("start", "start", "start", "start", "end"), events);
        assertEquals(4, degrees.size());
        assertEquals(R.drawable.indicator_on, knob.rotatedResource);
    }

    @Test
    public void arcDrawsTheRingSliceFromTheBottomClockwise() {
        ArcProgressView arc = new ArcProgressView(app, Robolectric.buildAttributeSet().build());
        arc.setDegree(90);
        Bitmap bitmap = draw(arc, 200, 200);
        float half = arc.arcRect.width() / 2;
        assertEquals(100f, arc.arcRect.centerX(), 0.5f);
        // the swept quarter, between straight down and straight left, is painted; the opposite one is not
        int x = (int) (100 - half * 0.85f * 0.7f), y = (int) (100 + half * 0.85f * 0.7f);
        assertNotEquals(0, Color.alpha(bitmap.getPixel(x, y)));
        assertEquals(0, Color.alpha(bitmap.getPixel(200 - x, 200 - y)));
    }

    @Test
    public void maskPaintsBlackOutsideItsRoundedCorners() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.endTopRadius, "10")
                .addAttribute(R.attr.endBottomRadius, "30")
                .build();
        // Only the end radii are set. Taken as pixels, the bottom-right arc centres at (170, 170),
        // and (195, 190) lies about 32 from it, outside the 30 radius. The top-right arc of 10
        // centres at (190, 10), just 5 from (195, 10).
        Bitmap bitmap = draw(new FilletMaskView(app, attrs), 200, 200);
        assertEquals(Color.BLACK, bitmap.getPixel(1, 1));
        assertEquals(Color.BLACK, bitmap.getPixel(198, 198));
        assertEquals(0, Color.alpha(bitmap.getPixel(100, 100)));
        // the bottom corner is cut deeper than the top one
        assertEquals(Color.BLACK, bitmap.getPixel(195, 190));
        assertEquals(0, Color.alpha(bitmap.getPixel(195, 10)));
    }

    @Test
    public void textViewsUseTheAppFontAndKeepTheMarqueeFocused() {
        FenvaroTextView text = new FenvaroTextView(app, Robolectric.buildAttributeSet().build());
        assertNotEquals(Typeface.DEFAULT, text.getTypeface());
        assertTrue(new MarqueeTextView(app, null).isFocused());
    }
}
