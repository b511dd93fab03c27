/*
 * Text view that sets its typeface from a font file in the app assets whenever it is built from
 * XML.
 */
package kx.com.app.equalizer.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class FenvaroTextView extends  AppCompatTextView{
    public FenvaroTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public final void applyFont(Context context) {
        // A new Typeface is loaded for each view. createFromAsset throws if the file is missing.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "font/fenvaro01.ttf"));
    }
}
