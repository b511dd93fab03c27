// Stand-in for the maker's xmlparser library privacy-policy screen: shows a short text.
package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class PrivacyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText("Privacy policy\n\nThis app stores its settings and presets on this device only.");
        setContentView(text);
    }
}
