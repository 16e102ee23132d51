/*
 * Test screen that hosts a VerticalSeekBar from activity_test and logs its progress; the touch
 * start and stop callbacks are left empty.
 */
package com.branovan.airfaceclient;

import android.os.Bundle;
import android.util.Log;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.branovan.airfaceclient.view.VerticalSeekBar;

public class TestActivity extends AppCompatActivity {

    private static final String TAG = "TestActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        VerticalSeekBar progress = findViewById(R.id.progress);
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Logs every progress change, whether it comes from a drag or is set in code,
                // since fromUser is not checked.
                Log.i(TAG, "seekBar  = " + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
}
