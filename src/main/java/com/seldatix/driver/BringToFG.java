package com.seldatix.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started from OnlineStatusService when a ride request arrives in the background: brings the
 * running Home to the front and closes.
 */
public class BringToFG extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent home = new Intent(this, Home.class);
        home.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(home);
        finish();
    }
}
