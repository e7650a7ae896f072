package com.tool.av.video.ad;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class VPNDetection {
    /**
     * True if any known network reports the VPN transport. A null or empty network list gives
     * false.
     */
    public static boolean isVPNConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        Network[] networks = connectivityManager.getAllNetworks();
        if (networks == null || networks.length == 0) {
            return false;
        }

        for (Network network : networks) {
            NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(network);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks for an interface that is up and named tun*, ppp* or pptp*. Any exception, including a
     * null interface list passed to Collections.list, gives false.
     */
    public static boolean isVPNActive() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                String intfName = intf.getName();
                if (intf.isUp() && (intfName.startsWith("tun") || intfName.startsWith("ppp") || intfName.startsWith("pptp"))) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }
}
