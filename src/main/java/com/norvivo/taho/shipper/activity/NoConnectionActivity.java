/*
 * Shows a no-internet screen that closes itself on resume once a connection exists, and needs two
 * back presses within three seconds to send the app to the background.
 */
package com.norvivo.taho.shipper.activity;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.norvivo.taho.shipper.R;
import com.norvivo.taho.shipper.TahoApplication;

public class NoConnectionActivity extends BaseActivity {
    /**
     * True only during the three-second window after a first back press; a second press inside
     * that window backgrounds the task.
     */
    private Boolean exit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);
        addControls();
    }


    private void addControls() {
        TextView titleNoConnection = findViewById(R.id.titleNoConnection);
        setFontFamily(titleNoConnection, "SF-UI-Text-Semibold.ttf");
        TextView titleNoConnectionGuide = findViewById(R.id.titleNoConnectionGuide);
        setFontFamily(titleNoConnectionGuide, "SF-UI-Text-Semibold.ttf");
    }

    @Override
    public void onBackPressed() {
        if (exit) {
            // Moves the whole task to the background instead of finishing, so this screen is still
            // on top when the app returns and onResume checks the connection again.
            moveTaskToBack(true);

        } else {
            Toast.makeText(this, getString(R.string.textPressToExit), Toast.LENGTH_SHORT).show();
            exit = true;
            // Clears the flag after 3 * 1000 = 3000 ms. Presses at 0 s and 2 s background the app;
            // presses at 0 s and 4 s show the toast twice.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    exit = false;
                }
            }, 3 * 1000);
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the background.
        if (TahoApplication.isInternetConnected()){
            finish();
        }
    }
}
