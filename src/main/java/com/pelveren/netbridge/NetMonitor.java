/*
 * Keeps one process-wide object that asks the system for a Wi-Fi network and for a cellular
 * network with internet capability, then passes each availability or loss event to listeners
 * registered for that type. initialize must run first: it creates the two listener lists and
 * fetches the system services, and registration returns early while either is missing. The first
 * registration for a type files the system request. A new listener that arrives after that type's
 * first event gets the last known state straight away instead. The event handlers update the
 * cached Network and flag, dispatchToCallbacks walks the matching list, and release undoes all of
 * it.
 */
package com.pelveren.netbridge;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetMonitor {
    public static final int TYPE_MOBILE = 1;
    public static final int TYPE_WIFI = 2;
    private static final String TAG = "NetMonitor";
    private static volatile NetMonitor instance;
    private final int mobileType = TYPE_MOBILE;
    private final int wifiType = TYPE_WIFI;
    /**
     * Set true by the first event of either kind, available or lost, and set false again only by
     * release. It therefore records that an event has arrived, and registration uses it to decide
     * whether to replay the cached state to a new listener.
     */
    private boolean wifiConnected = false;
    private boolean mobileConnected = false;
    private ConnectivityManager connectivityManager = null;
    private WifiManager wifiManager = null;
    /**
     * Holds the system requests filed by the register methods; a non-null value means the request
     * was already made, so later registrations of that type file no second one.
     */
    private ConnectivityManager.NetworkCallback wifiCallback = null;
    private ConnectivityManager.NetworkCallback mobileCallback = null;
    /**
     * These lists are null before initialize and after release. They are copy-on-write lists, so
     * the system callback thread can iterate them while other threads add or remove listeners.
     */
    private List<NetRequestCallback> wifiCallbacks = null;
    private List<NetRequestCallback> mobileCallbacks = null;
    /**
     * Holds the network from the last available event; a loss sets it back to null.
     */
    private Network wifiNetwork = null;
    private Network mobileNetwork = null;

    private NetMonitor() {
    }

    public Network getWifiNetwork() {
        return wifiNetwork;
    }

    /**
     * Unregisters both system requests, clears all listeners and forgets the last events.
     * Afterwards registration does nothing until initialize runs again.
     */
    public void release() {
        // The system requests are unregistered before connectivityManager is cleared below,
        // because unregisterSystemCallback needs the manager and does nothing without it.
        unregisterSystemCallback(mobileCallback);
        mobileCallback = null;
        unregisterSystemCallback(wifiCallback);
        wifiCallback = null;
        if (mobileCallbacks != null) {
            mobileCallbacks.clear();
            mobileCallbacks = null;
        }
        if (wifiCallbacks != null) {
            wifiCallbacks.clear();
            wifiCallbacks = null;
        }
        connectivityManager = null;
        wifiManager = null;
        wifiConnected = false;
        mobileConnected = false;
        wifiNetwork = null;
        mobileNetwork = null;
    }

    /**
     * The volatile field and the second check inside the lock make sure only one instance is built
     * even when threads race on the first call.
     */
    public static NetMonitor getInstance() {
        if (instance == null) {
            synchronized (NetMonitor.class) {
                if (instance == null) {
                    instance = new NetMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * Calling this again replaces both lists, which drops every listener already registered. The
     * system requests stay filed and keep dispatching into the new lists.
     */
    public void initialize(Context context) {
        wifiCallbacks = new CopyOnWriteArrayList<>();
        mobileCallbacks = new CopyOnWriteArrayList<>();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    // action 1 = available, action 2 = lost
    private void dispatchToCallbacks(int type, int action, Network network) {
        List<NetRequestCallback> callbacks = null;
        // The type chooses the list; any other value leaves callbacks null, so the event is
        // dropped.
        if (type == TYPE_MOBILE) {
            callbacks = mobileCallbacks;
        } else if (type == TYPE_WIFI) {
            callbacks = wifiCallbacks;
        }
        if (callbacks == null) {
            return;
        }
        // The loop runs over a snapshot of the list, so listeners may be registered or removed
        // meanwhile, from inside this call or from another thread, without disturbing it.
        for (NetRequestCallback callback : callbacks) {
            if (callback != null) {
                if (action == 1) {
                    callback.onAvailable(type, network);
                } else if (action == 2) {
                    callback.onLost(type, network);
                }
            }
        }
    }

    /**
     * An unknown type is ignored without any error.
     */
    public void registerCallback(int type, NetRequestCallback callback) {
        switch (type) {
            case TYPE_WIFI:
                registerWifiCallback(callback);
                break;
            case TYPE_MOBILE:
                registerMobileCallback(callback);
                break;
            default:

                break;

        }
    }

    /**
     * Removing a listener never unregisters the system request, even when its list becomes empty;
     * the request stays filed until release.
     */
    public void removeCallback(int type, NetRequestCallback callback) {
        switch (type) {
            case TYPE_WIFI:
                if (wifiCallbacks != null) {
                    wifiCallbacks.remove(callback);
                }
                break;
            case TYPE_MOBILE:
                if (mobileCallbacks != null) {
                    mobileCallbacks.remove(callback);
                }
                break;
            default:
                break;
        }

    }

    private void registerWifiCallback(NetRequestCallback callback) {
        // Below API 21 the network request APIs do not exist, so registration only logs an error.
        if (Build.VERSION.SDK_INT < 21) {
            Log.e(TAG, "unsupported operation with your system version.");
        } else {
            if (connectivityManager == null) {
                return;
            }
            if (wifiCallbacks == null) {
                return;
            }
            // This check stops a listener from being added twice. A null listener is never added,
            // and since contains(null) is false here, a null listener still reaches the request
            // code below.
            boolean exists = wifiCallbacks.contains(callback);

            if (!exists && callback != null) {
                wifiCallbacks.add(callback);
            }
            // Example: A registers and the request is filed, then the system reports Wi-Fi
            // available, then B registers. B is added and at once gets onAvailable(TYPE_WIFI,
            // wifiNetwork), and the method returns. If the last event had been a loss, B would get
            // onLost with a null network.
            if (wifiConnected && !exists) {
                if (callback != null) {
                    if (wifiNetwork == null) {
                        callback.onLost(TYPE_WIFI, null);
                    } else {
                        callback.onAvailable(TYPE_WIFI, wifiNetwork);
                    }
                }
                return;
            }

            if (wifiCallback == null) {
                // Asks for Wi-Fi transport with NOT_RESTRICTED. requestNetwork, unlike a passive
                // listen, asks the system to bring up and hold a matching network while the
                // request stands.
                NetworkRequest request = new NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .build();
                NetworkCallback networkCallback = new NetworkCallback() {
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        wifiNetwork = network;
                        if (!wifiConnected) {
                            wifiConnected = true;
                        }
                        dispatchToCallbacks(wifiType, 1, network);
                    }

                    public void onLost(Network network) {
                        super.onLost(network);
                        wifiNetwork = null;
                        if (!wifiConnected) {
                            wifiConnected = true;
                        }
                        dispatchToCallbacks(wifiType, 2, network);
                    }
                };
                // The field is stored before requestNetwork so the catch block below can reach the
                // same handler.
                wifiCallback = networkCallback;
                try {
                    connectivityManager.requestNetwork(request, networkCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed request is reported through the loss handler with a null network.
                    // That sets the flag and tells every Wi-Fi listener registered so far.
                    wifiCallback.onLost(null);
                }

            }

        }
    }

    private void registerMobileCallback(NetRequestCallback callback) {
        if (Build.VERSION.SDK_INT < 21) {
            Log.e(TAG, "unsupported operation with your system version.");
        } else {
            if (connectivityManager == null) {
                return;
            }
            if (mobileCallbacks == null) {
                return;
            }
            boolean exists = mobileCallbacks.contains(callback);

            if (!exists && callback != null) {
                mobileCallbacks.add(callback);
            }
            // This follows the same replay rule as Wi-Fi: a new listener arriving after the first
            // cellular event gets the cached state and the method returns.
            if (mobileConnected && !exists ) {
                if (callback != null) {
                    if (mobileNetwork == null) {
                        callback.onLost(TYPE_MOBILE, null);
                    } else {
                        callback.onAvailable(TYPE_MOBILE, mobileNetwork);
                    }
                }
                return;
            }

            if (mobileCallback == null) {
                // The cellular request asks for INTERNET capability, where the Wi-Fi request asks
                // for NOT_RESTRICTED.
                NetworkRequest request = new NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                        .build();
                NetworkCallback networkCallback = new NetworkCallback() {
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        mobileNetwork = network;
                        if (!mobileConnected) {
                            mobileConnected = true;
                        }
                        dispatchToCallbacks(mobileType, 1, network);
                    }

                    public void onLost(Network network) {
                        super.onLost(network);
                        mobileNetwork = null;
                        if (!mobileConnected) {
                            mobileConnected = true;
                        }
                        dispatchToCallbacks(mobileType, 2, network);
                    }
                };
                mobileCallback = networkCallback;
                try {
                    connectivityManager.requestNetwork(request, networkCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                    // As for Wi-Fi, a failed cellular request reaches the listeners as a loss with
                    // a null network.
                    mobileCallback.onLost(null);
                }

            }

        }
    }

    public Network getMobileNetwork() {
        return mobileNetwork;
    }

    private void unregisterSystemCallback(NetworkCallback networkCallback) {
        // Null handlers and API levels below 21 are skipped; exceptions from the platform are only
        // printed, so release still continues to clear state.
        if (networkCallback != null && Build.VERSION.SDK_INT >= 21) {
            if (connectivityManager != null) {
                try {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Listeners get the TYPE_ constant and the network. onLost may carry null when a loss is
     * replayed or a request failed. Calls come either from the system callback thread or, during
     * replay, from the thread that registered.
     */
    public interface NetRequestCallback {
        void onAvailable(int type, Network network);

        void onLost(int type, Network network);

    }



}
