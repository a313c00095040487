package com.seldatix.driver;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.seldatix.driver.dialogs.ProfileFragment;
import com.seldatix.driver.listeners.ActionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Test-only stand-in for Home while Home's drawer is being finished: it shows a drawer screen in
 * Home's container (home_container) and records the host calls the screen makes. When Home is
 * done, ScreenTest.open builds Home and picks the screen from its drawer instead.
 */
public class ScreenHost extends AppCompatActivity implements ActionCallback, ProfileFragment.ProfileListener {

    public final List<String> calls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);
    }

    public void show(Fragment screen) {
        getSupportFragmentManager().beginTransaction().add(R.id.home_container, screen).commitNow();
    }

    public void onStart2() { calls.add("onStart2"); }
    public void onStop2() { calls.add("onStop2"); }
    public void onPause2() { calls.add("onPause2"); }
    public void onResume2() { calls.add("onResume2"); }
    public void onReload() { calls.add("onReload"); }
    public void onFinish() { calls.add("onFinish"); }
    public void onClose() { calls.add("onClose"); }
    public void onRetry() { calls.add("onRetry"); }
    public void onInput(String password) { calls.add("onInput"); }
    public void openDrawer() { calls.add("openDrawer"); }
    public void onLogout() { calls.add("onLogout"); }
    public void onBookingClosed(String bookingId) { calls.add("onBookingClosed"); }
    public void onBack() { calls.add("onBack"); }
}
