package com.seldatix.driver;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.keychain.KeyChainManager;

import com.seldatix.driver.login.CaptureMobileNumber;

/**
 * The launcher: a stored login opens Home, otherwise the phone entry screen.
 */
public class Splash extends AppCompatActivity {

    private static final int LOGIN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isLoggedIn()) {
            startActivity(new Intent(this, Home.class));
            finish();
        } else if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, CaptureMobileNumber.class), LOGIN);
        }
    }

    private boolean isLoggedIn() {
        try {
            KeyChainManager.getAccessToken(this);
        } catch (Exception e) {
            return false;
        }
        return KeyChainManager.getDriverDetails(this) != null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 457: the driver backed out of the login; any other result: Home has been opened.
        if (requestCode == LOGIN) {
            finish();
        }
    }
}
