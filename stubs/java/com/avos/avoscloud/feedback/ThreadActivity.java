// Stand-in for the LeanCloud feedback screen: a plain text page, as there is no feedback service here.
package com.avos.avoscloud.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ThreadActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText("Feedback (stand-in): there is no feedback service here.");
        setContentView(text);
    }
}
