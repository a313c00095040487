package com.seldatix.driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.keychain.KeyChainManager;
import app.ui.Utils;

import com.seldatix.driver.dialogs.ProfileFragment;
import com.seldatix.driver.fragments.AboutFragment;
import com.seldatix.driver.fragments.BookingHistoryFragment;
import com.seldatix.driver.fragments.HomeFragment;
import com.seldatix.driver.fragments.ReportFragment;
import com.seldatix.driver.fragments.RewardsFragment;
import com.seldatix.driver.fragments.SettingsFragment;
import com.seldatix.driver.fragments.StatisticsFragment;
import com.seldatix.driver.fragments.TermsFragment;
import com.seldatix.driver.lifecycle.HomeLifecycleObserver;
import com.seldatix.driver.listeners.ActionCallback;
import com.seldatix.driver.login.CaptureMobileNumber;
import com.seldatix.driver.service.LocationServiceX;
import com.seldatix.driver.service.OnlineStatusService;
import com.seldatix.driver.service.UpdateLocationInBookingNodeService;

/**
 * The main screen after login: HomeFragment and the drawer screens share one container, a drawer
 * screen being shown over the hidden map until back (or the screen) returns to it.
 */
public class Home extends AppCompatActivity implements ActionCallback, ProfileFragment.ProfileListener,
        View.OnClickListener {

    private static Home instance;

    /**
     * True from creation until the screen is destroyed.
     */
    public boolean isActive;

    private DrawerLayout drawerLayout;
    private HomeFragment homeFragment;

    public static Home getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments have no default constructors, so no saved fragment state is restored.
        super.onCreate(null);
        instance = this;
        isActive = true;
        Utils.setAppLanguage(this);
        setContentView(R.layout.home_layout);
        getLifecycle().addObserver(new HomeLifecycleObserver());

        drawerLayout = findViewById(R.id.drawer_layout);
        for (int entry : new int[]{R.id.drawer_history, R.id.drawer_report, R.id.drawer_statistics, R.id.drawer_rewards,
                R.id.drawer_settings, R.id.drawer_privacy, R.id.drawer_about, R.id.drawer_profile}) {
            findViewById(entry).setOnClickListener(this);
        }

        homeFragment = new HomeFragment(this);
        getSupportFragmentManager().beginTransaction().add(R.id.home_container, homeFragment).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
    }

    /**
     * A drawer entry opens its screen.
     */
    @Override
    public void onClick(View entry) {
        Fragment screen;
        int id = entry.getId();
        if (id == R.id.drawer_history) {
            screen = new BookingHistoryFragment(this);
        } else if (id == R.id.drawer_report) {
            screen = new ReportFragment(this);
        } else if (id == R.id.drawer_statistics) {
            screen = new StatisticsFragment(this);
        } else if (id == R.id.drawer_rewards) {
            screen = new RewardsFragment(this);
        } else if (id == R.id.drawer_settings) {
            screen = new SettingsFragment(this);
        } else if (id == R.id.drawer_privacy) {
            screen = new TermsFragment(this);
        } else if (id == R.id.drawer_about) {
            screen = new AboutFragment(this);
        } else {
            screen = new ProfileFragment(this, this);
        }
        openScreen(screen);
    }

    /**
     * The profile, which closes itself, shows over everything; any other screen takes the
     * container (the privacy page embedded there), hiding the map or the screen before it, and
     * back brings that one again.
     */
    void openScreen(Fragment screen) {
        drawerLayout.closeDrawers();
        if (screen instanceof ProfileFragment) {
            ((ProfileFragment) screen).show(getSupportFragmentManager(), null);
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .hide(fragmentManager.findFragmentById(R.id.home_container))
                .add(R.id.home_container, screen)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Back to the map, closing every drawer screen.
     */
    private void showMap() {
        drawerLayout.closeDrawers();
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * Stops the three services, forgets the token and the driver and opens phone entry. Callers may
     * be on a request thread.
     */
    @Override
    public void onLogout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopService(new Intent(Home.this, LocationServiceX.class));
                stopService(new Intent(Home.this, OnlineStatusService.class));
                stopService(new Intent(Home.this, UpdateLocationInBookingNodeService.class));
                KeyChainManager.clearAccessToken(Home.this);
                KeyChainManager.clearDriverDetails(Home.this);
                startActivity(new Intent(Home.this, CaptureMobileNumber.class));
                finish();
            }
        });
    }

    /**
     * The profile screen's back: it closes itself.
     */
    @Override
    public void onBack() {
    }

    @Override
    public void onBookingClosed(String bookingId) {
    }

    /**
     * The header's left icon of a drawer screen.
     */
    @Override
    public void onMenuClick() {
        openDrawer();
    }

    /**
     * A drawer screen could not load, or the driver goes to the active booking: back to the map.
     */
    @Override
    public void onClose() {
        showMap();
    }

    @Override
    public void onGoToActiveBooking() {
        showMap();
    }

    /**
     * The language was changed: Home starts again in it.
     */
    @Override
    public void onLanguageChanged() {
        finish();
        startActivity(new Intent(this, Home.class));
    }

    /**
     * A drawer screen tells that it was hidden (report, history, rewards, statistics); it stays for
     * back.
     */
    @Override
    public void onReportHidden() {
    }

    @Override
    public void onHistoryHidden() {
    }

    @Override
    public void onRewardsHidden() {
    }

    @Override
    public void onStatisticsHidden() {
    }

    @Override
    public void onInput(String password) {
    }
}
