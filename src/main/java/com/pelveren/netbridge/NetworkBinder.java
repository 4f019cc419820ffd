/*
 * Static helpers that route a socket, a raw file descriptor or the whole process through a given
 * Network, plus a check on whether mobile data is on. Each public method chooses its path by API
 * level: public platform calls where they exist and, on older levels, reflection into hidden
 * members of Network, NetworkUtils, FileDescriptor, TelephonyManager or ConnectivityManager. Null
 * inputs and unsupported levels give false. Reflective failures reach the caller as
 * ReflectiveOperationException and platform binding failures as IOException.
 */
package com.pelveren.netbridge;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramSocket;
import java.net.Socket;

public class NetworkBinder {

    private static final String TAG = "nba";
    /**
     * Calls the hidden Socket method getFileDescriptor$ by reflection; setAccessible is needed
     * because it is not public.
     */
    private static FileDescriptor getSocketFileDescriptor(Socket socket) throws ReflectiveOperationException {
            Class<?> socketClass = Class.forName("java.net.Socket");
            Method getFileDescriptorMethod = socketClass.getDeclaredMethod("getFileDescriptor$");
            getFileDescriptorMethod.setAccessible(true);
            return (FileDescriptor) getFileDescriptorMethod.invoke(socket);
    }
    /**
     * Goes one step further than the method above: it also calls the hidden FileDescriptor method
     * getInt$ to get the plain descriptor number.
     */
    private static int getSocketFd(Socket socket) throws ReflectiveOperationException {
            Class<?> socketClass = Class.forName("java.net.Socket");
            Method getFileDescriptorMethod = socketClass.getDeclaredMethod("getFileDescriptor$");
            getFileDescriptorMethod.setAccessible(true);
            FileDescriptor fileDescriptor = (FileDescriptor) getFileDescriptorMethod.invoke(socket);
            Class<?> fileDescriptorClass = Class.forName("java.io.FileDescriptor");
            Method getIntMethod = fileDescriptorClass.getDeclaredMethod("getInt$");
            getIntMethod.setAccessible(true);
            return (int) getIntMethod.invoke(fileDescriptor);
    }
    /**
     * This is the DatagramSocket version of the lookup, through the same hidden getFileDescriptor$
     * method.
     */
    private static FileDescriptor getDatagramFileDescriptor(DatagramSocket socket) throws ReflectiveOperationException {
            Class<?> socketClass = Class.forName("java.net.DatagramSocket");
            Method getFileDescriptorMethod = socketClass.getDeclaredMethod("getFileDescriptor$");
            getFileDescriptorMethod.setAccessible(true);
            return (FileDescriptor) getFileDescriptorMethod.invoke(socket);
    }
    /**
     * Wraps an existing descriptor number in a new FileDescriptor by writing its private
     * descriptor field, so a raw number can be passed to Network.bindSocket(FileDescriptor).
     */
    private static FileDescriptor createFileDescriptor(int fd) throws ReflectiveOperationException {
        FileDescriptor fileDescriptor = new FileDescriptor();
        Field fileDescriptorField = fileDescriptor.getClass().getDeclaredField("descriptor");
        fileDescriptorField.setAccessible(true);
        fileDescriptorField.setInt(fileDescriptor, fd);
        return fileDescriptor;
    }

    /**
     * This gives the DatagramSocket's descriptor number, found the same way as for a stream
     * socket.
     */
    private static int getDatagramFd(DatagramSocket socket) throws ReflectiveOperationException {
            Class<?> socketClass = Class.forName("java.net.DatagramSocket");
            Method getFileDescriptorMethod = socketClass.getDeclaredMethod("getFileDescriptor$");
            getFileDescriptorMethod.setAccessible(true);
            FileDescriptor fileDescriptor = (FileDescriptor) getFileDescriptorMethod.invoke(socket);
            Class<?> fileDescriptorClass = Class.forName("java.io.FileDescriptor");
            Method getIntMethod = fileDescriptorClass.getDeclaredMethod("getInt$");
            getIntMethod.setAccessible(true);
            return (int) getIntMethod.invoke(fileDescriptor);
    }
    /**
     * Reads the hidden netId field of Network; null yields -1.
     */
    private static int getNetId(Network network) throws ReflectiveOperationException {
        if (network == null) {
            return -1;
        }
        Class<?> networkClass = Class.forName("android.net.Network");
        Field netIdField = networkClass.getDeclaredField("netId");
        netIdField.setAccessible(true);
        return netIdField.getInt(network);
    }
    /**
     * The hidden NetworkUtils.bindSocketToNetwork is static, so it is invoked with a null
     * receiver. Its int result is 0 on success, and any other value becomes false.
     */
    private static boolean bindFdToNetId(int fd, int netId) throws ReflectiveOperationException {
        Class<?> networkUtilsClazz = Class.forName("android.net.NetworkUtils");
        Method bindSocketToNetworkMethod = networkUtilsClazz.getDeclaredMethod("bindSocketToNetwork",
                int.class, int.class);
        bindSocketToNetworkMethod.setAccessible(true);
        int ret = (int) bindSocketToNetworkMethod.invoke(null, fd, netId);
        return ret == 0;
    }
    /**
     * Reads the lowest byte first. For example, 0x0100A8C0 gives 192.168.0.1. The mask after each
     * shift also keeps negative values in range 0 to 255.
     */
    public static String ipToString(int ip) {
        return (ip&0xFF)+"."+((ip>>8)&0xFF)+"."+((ip>>16)&0xFF)+"."+((ip>>24)&0xFF);
    }
    public static boolean bindFdToNetwork(int fd,  Network network) throws ReflectiveOperationException, IOException {
        if (network == null || fd < 0) {
            return false;
        }
        // From API 23 the public FileDescriptor overload of bindSocket is used; it throws
        // IOException on failure, so true means the call returned normally.
        if (Build.VERSION.SDK_INT >= 23) {

            network.bindSocket(createFileDescriptor(fd));
            return true;
        }
        // Below API 23 the descriptor is bound through the hidden netId and NetworkUtils instead.
        int netId = getNetId(network);
        return bindFdToNetId(fd, netId);
    }

    // api >= 21
    public static boolean bindSocketToNetwork(Socket socket, Network network) throws IOException {
        // The Socket overload of Network.bindSocket exists from API 21; below that the method only
        // logs and returns false.
        if (network == null || socket == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 21) {
            network.bindSocket(socket);
            return true;
        }
        Log.e(TAG, "Android version " + Build.VERSION.SDK_INT + " do not support bind Socket to Network");
        return false;
    }
    // api >= 22
    public static boolean bindDatagramSocketToNetwork(DatagramSocket socket, Network network) throws IOException {
        if (network == null || socket == null) {
            return false;
        }
        // The DatagramSocket overload of bindSocket needs API 22, one level above the Socket
        // overload.
        if (Build.VERSION.SDK_INT >= 22) {
            network.bindSocket(socket);
            return true;
        }
        Log.e(TAG, "Android version " + Build.VERSION.SDK_INT + " do not support bind DatagramSocket to Network");
        return false;
    }

    public static boolean bindProcessToNetwork(Context ctx, Network network) {
        if (ctx == null) {
            return false;
        }
        // From API 23 the instance method bindProcessToNetwork is used; a missing manager or a
        // false result from the platform both give false.
        if (Build.VERSION.SDK_INT >= 23) {
            ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null || !manager.bindProcessToNetwork(network)) {
                return false;
            }
            return true;
        }
        // On API 21 and 22 the static setProcessDefaultNetwork does the same job.
        if (Build.VERSION.SDK_INT >= 21) {
            return ConnectivityManager.setProcessDefaultNetwork(network);
        }
        Log.e(TAG, "Android version " + Build.VERSION.SDK_INT + " do not support bind Process to Network");
        return false;
    }

    /**
     * Chooses a query by API level and lets reflective failures propagate. On API 26 and later a
     * missing TelephonyManager counts as disabled.
     */
    public static boolean isMobileDataEnabled(Context ctx) throws ReflectiveOperationException {
            boolean enable = true;
            if (Build.VERSION.SDK_INT >= 26) {
                TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager == null
                        || !telephonyManager.isDataEnabled()) {
                    enable = false;
                }
            } else if (Build.VERSION.SDK_INT >= 21) {
                TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                // On API 21 to 25 the hidden TelephonyManager method getDataEnabled is called by
                // reflection.
                Method getDataEnabledMethod = TelephonyManager.class.getDeclaredMethod("getDataEnabled");
                getDataEnabledMethod.setAccessible(true);
                enable = (boolean)getDataEnabledMethod.invoke(telephonyManager);
            } else {
                ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Below API 21 the answer comes from the hidden ConnectivityManager method
                // getMobileDataEnabled instead.
                Method getMobileDataEnabledMethod = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
                getMobileDataEnabledMethod.setAccessible(true);
                enable = (boolean)getMobileDataEnabledMethod.invoke(cm);
            }
            return enable;
    }

}
