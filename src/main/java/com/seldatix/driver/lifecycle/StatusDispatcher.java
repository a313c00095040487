/*
 * Forwards each online/offline status it receives to every registered ToggleCallback, in the order
 * they were added.
 */
package com.seldatix.driver.lifecycle;

import com.seldatix.driver.listeners.ToggleCallback;

import java.util.ArrayList;

public class StatusDispatcher implements ToggleCallback {

    private ArrayList<ToggleCallback> listeners = new ArrayList<>();

    private void notifyListeners(boolean status) {
        for (ToggleCallback listener : listeners) {
            listener.onToggle(status);
        }
    }

    public void addListener(ToggleCallback listener) {
        listeners.add(listener);
    }

    /**
     * ArrayList.remove drops only the first matching entry, so a listener added twice must be
     * removed twice.
     */
    public void removeListener(ToggleCallback listener) {
        listeners.remove(listener);
    }

    @Override
    public void onToggle(boolean status) {
        notifyListeners(status);
    }

}
