// Stand-in for the maker's marquee library settings screen: one switch turns the edge light on or
// off; the choice is stored and the screen returns RESULT_OK once it was changed.
package com.fenvaro.marquee.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

public class MarqueeSettings2Activity extends AppCompatActivity {
    private static final String PREFS = "marquee_settings";
    private static final String KEY_ENABLED = "marquee_enabled";

    /** Whether the edge light is switched on (the default); the marquee views draw only then. */
    public static boolean isMarqueeEnabled(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText("Edge light");
        title.setTextSize(20);
        root.addView(title);
        SwitchCompat toggle = new SwitchCompat(this);
        toggle.setId(android.R.id.toggle);
        toggle.setText("Show the edge light");
        toggle.setPadding(0, pad, 0, pad);
        toggle.setChecked(isMarqueeEnabled(this));
        toggle.setOnCheckedChangeListener((view, on) -> {
            getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean(KEY_ENABLED, on).apply();
            setResult(RESULT_OK);
        });
        root.addView(toggle);
        setContentView(root);
    }
}
