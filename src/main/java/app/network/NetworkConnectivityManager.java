/*
 * Keeps one shared manager that holds connectivity listeners. getInstance creates it lazily
 * through reinitialize, which first releases any previous instance. Each newly added listener is
 * told the current state at once, based on Utils.isNetworkConnected.
 */
package app.network;

import android.content.Context;

import java.util.ArrayList;

import app.logging.Logger;
import app.ui.Utils;

public class NetworkConnectivityManager {

    private Context context;
    /**
     * Only reinitialize and release assign this field.
     */
    private static NetworkConnectivityManager instance;
    private ArrayList<NetworkListener> listeners;

    public NetworkConnectivityManager(Context context) {
        this.context = context;
        this.listeners = new ArrayList<>();
    }

    /**
     * The old instance's listeners are cleared, so they must be added again to the returned
     * manager.
     */
    public static NetworkConnectivityManager reinitialize(Context context) {

        if (instance != null)
            instance.release();


        instance = new NetworkConnectivityManager(context);
        return instance;
    }

    /**
     * context is used only when no instance exists yet; later calls return the existing manager
     * whatever context is passed.
     */
    public static NetworkConnectivityManager getInstance(Context context) {

        if (instance == null) {
            NetworkConnectivityManager.reinitialize(context);
        }
        return instance;
    }

    /**
     * Catches Throwable so that a failing connectivity check or listener callback is logged
     * instead of reaching addListener's caller. Both callbacks receive true.
     */
    private synchronized void notifyListener(NetworkListener listener) {
        try {
            if (Utils.isNetworkConnected(context, false))
                listener.onConnected(true);
            else
                listener.onDisconnected(true);
        } catch (Throwable th) {
            th.printStackTrace();
            Logger.error(th.getMessage() + " At informNetworkConnectivityChanged(...) of NetConnectivityManager");
        }
    }

    private void release() {
        listeners.clear();
        instance = null;
    }

    public void addListener(NetworkListener listener) {
        // Null and already-registered listeners are ignored, so re-adding a listener does not
        // notify it again.
        if (listener != null && !this.listeners.contains(listener)) {
            this.listeners.add(listener);
            notifyListener(listener);
        }
    }

    /**
     * Returns false when the listener was not registered.
     */
    public boolean removeListener(NetworkListener listener) {
        return this.listeners.remove(listener);
    }

    public interface NetworkListener {
        void onConnected(boolean b);
        void onDisconnected(boolean b);
    }
}
