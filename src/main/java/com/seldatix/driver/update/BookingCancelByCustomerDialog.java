/*
 * An activity used as a notice: it shows a fixed layout and only closes.
 */
package com.seldatix.driver.update;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.seldatix.driver.R;

/**
 * Tells the driver that the customer cancelled the booking; OK closes it.
 */
public class BookingCancelByCustomerDialog extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booking_cancelled_by_customer);
        // OK just finishes the activity; no result is set and nothing is sent back.
        findViewById(R.id.cancelled_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
