// Stand-in for the game SDK's WeChat callback screen; its sign-in and payment service is not rebuilt here.
// It logs which screen was started and its extras, and finishes: no sign-in or payment is reported as done.
package com.quickgamesdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class QGWXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("QGWXEntryActivity", getClass().getName() + " started with " + getIntent().getExtras());
        finish();
    }
}
