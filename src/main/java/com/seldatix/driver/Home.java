package com.seldatix.driver;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The main screen after login.
 */
public class Home extends AppCompatActivity {

    private static Home instance;

    /**
     * True from creation until the screen is destroyed.
     */
    public boolean isActive;

    public static Home getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        instance = this;
        isActive = true;
        setContentView(R.layout.home_layout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
    }
}
