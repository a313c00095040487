/*
 * One callback that reports a boolean status on a toggle.
 */
package com.seldatix.driver.listeners;

public interface ToggleCallback {
    void onToggle(boolean status);
}
