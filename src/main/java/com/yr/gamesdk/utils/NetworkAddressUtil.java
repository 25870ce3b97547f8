package com.yr.gamesdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 工具类，获取本地的IP地址.
 */
public class NetworkAddressUtil {

    public static String getLocalIpAddress() {
        NetworkInfo netInfo = ((ConnectivityManager) ContextUtil.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnected()) {
            return "127.0.0.1";
        }
        // When several addresses qualify, interface order decides which one wins; IPv6 addresses
        // are skipped.
        if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {// mobile network
            try {
                Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();
                while (networkInterfaceEnumeration.hasMoreElements()) {
                    NetworkInterface networkInterface = networkInterfaceEnumeration.nextElement();
                    Enumeration<InetAddress> nias = networkInterface.getInetAddresses();
                    while (nias.hasMoreElements()) {
                        InetAddress ia = nias.nextElement();
                        if (ia.isLoopbackAddress()) {
                            continue;
                        }

                        if (ia instanceof Inet4Address) { // ipv4
                            return ia.getHostAddress();
                        }
                    }
                }
            } catch (SocketException ex) {
                // A failed scan falls through to the loopback text at the end of the method.
                ex.printStackTrace();
            }
        } else if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {// wifi
            WifiManager manager = (WifiManager) ContextUtil.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiinfo = manager.getConnectionInfo();
            int i = wifiinfo.getIpAddress();
            return formatIpv4(i);
        } else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {//ethernet
            return getEthernetIpAddress();
        }
        return "127.0.0.1";
    }

    /**
     * The Wi-Fi integer holds the first octet in its lowest byte, so 0x0101A8C0 becomes
     * 192.168.1.1. Masking each shifted value with 0xFF keeps the sign-extended high bits of a
     * negative int out of the last octet.
     */
    private static String formatIpv4(int ipv4) {
        return (ipv4 & 0xFF) + "." + (ipv4 >> 8 & 0xFF) + "." + (ipv4 >> 16 & 0xFF) + "." + (ipv4 >> 24 & 0xFF);
    }

    private static String getEthernetIpAddress() {
        try {
            Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaceEnumeration.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaceEnumeration.nextElement();
                Enumeration<InetAddress> nias = networkInterface.getInetAddresses();
                while (nias.hasMoreElements()) {
                    InetAddress ia = nias.nextElement();
                    if (ia.isLoopbackAddress()) {
                        continue;
                    }
                    if (ia instanceof Inet4Address) { // ipv4
                        return ia.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        // Reached when no interface has a non-loopback IPv4 address or when the interface list
        // cannot be read.
        return "0.0.0.0";
    }

}
