/*
 * Reads device and package details: the Wi-Fi MAC address, the app label, and the installed
 * version code and name. getMacAddress takes the WifiManager value unless it equals the fixed
 * default address. In that case it asks the wlan0 network interface and then reads the sysfs
 * address file, switching Wi-Fi on for the read and restoring the previous state afterwards.
 * Version lookups query the package manager for this package and fall back to 0 or an empty
 * string.
 */
package com.belvalin.android.healthcity_wonders.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.belvalin.android.module.utils.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * 设备信息获取
 */
public class DeviceInfo {

    /** Adresse MAC par defaut renvoyee par l'OS */
    private static final String DEFAULT_MAC = "02:00:00:00:00:00";

    /** Proprietes systemes Android pour WLAN */
    private static final String WLAN_ADDRESS_PATH = "/sys/class/net/wlan0/address";

    /**
     * 获取mac地址
     */
    public static String getMacAddress(Context context) {
        WifiManager wMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wInfo = wMgr.getConnectionInfo();
        // There are three outcomes: the default address triggers the fallbacks, any other non-null
        // address is returned as it is, and a missing WifiInfo or a null address gives an empty
        // string.
        if (wInfo != null && DEFAULT_MAC.equals(wInfo.getMacAddress())) {
            try {
                String mac = null;
                // Tentative de recuperation de l'adress MAC
                mac = getWlanMacFromInterface();
                // getWlanMacFromInterface returns null both when there is no wlan0 and when
                // enumeration throws, so both cases fall through to the file read. An empty
                // string, meaning wlan0 has no hardware address, is returned directly.
                if (mac != null) {
                    return mac;
                }
                return readMacViaWifi(wMgr);
            } catch (IOException e) {
                Log.e("MobileAccess", "Erreur lecture propriete Adresse MAC");
            } catch (Exception e) {
                Log.e("MobileAcces", "Erreur lecture propriete Adresse MAC ");
            }
            // Reached only when a fallback throws; the default address is returned instead of an
            // empty string.
            return DEFAULT_MAC;
        } else if (wInfo != null && wInfo.getMacAddress() != null) {
            return wInfo.getMacAddress();
        } else {
            return "";
        }
    }

    /**
     * 读取mac 通过wifi方式
     */
    private static String readMacViaWifi(WifiManager wMgr) throws Exception {
        // Activation du WIFI
        int state = wMgr.getWifiState();
        // The state is captured before enabling Wi-Fi so the finally block can put it back whether
        // or not the read succeeds.
        wMgr.setWifiEnabled(true);

        // lecture du fichier /sys/class/net/wlan0/address
        String result = null;
        try {
            File macFile = new File(WLAN_ADDRESS_PATH);
            FileInputStream in = new FileInputStream(macFile);
            // The file text is returned as read, with no trimming.
            result = readStream(in);
            in.close();
        } finally {
            // retourner l'etat initial du WIFI
            wMgr.setWifiEnabled(WifiManager.WIFI_STATE_ENABLED == state);
        }
        return result;
    }

    /**
     * Reads the whole stream as UTF-8 in 2048-char chunks and closes it. A null stream yields the
     * literal text "No Contents".
     */
    private static String readStream(InputStream inputStream) throws IOException {
        String s = "No Contents";
        if (inputStream != null) {
            Writer writer = new StringWriter();

            char[] buffer = new char[2048];
            try {
                Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                int nb;
                while ((nb = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, nb);
                }
            } finally {
                // Because the stream is closed here, the caller's own close runs on a closed
                // FileInputStream, which that class permits.
                inputStream.close();
            }
            s = writer.toString();
        }
        return s;
    }

    /**
     * 通过Interface 获取mac地址
     */
    private static String getWlanMacFromInterface() {
        try {
            // Collections.list copies the enumeration into a list so that for-each can iterate it.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // The name match is case-insensitive, and only the first matching interface is
                // used.
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder mac = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two uppercase hex digits and a colon; negative bytes
                        // print unsigned, so -1 gives FF. Six bytes give 18 characters, which
                        // become 17 once the trailing colon is removed.
                        mac.append(String.format("%02X:",b));
                    }

                    // Guards an empty address array so that deleteCharAt is never called on an
                    // empty builder.
                    if (mac.length() > 0) {
                        mac.deleteCharAt(mac.length() - 1);
                    }
                    return mac.toString();
                }
            }
        } catch (Exception e) {
            Log.e("MobileAcces", "Erreur lecture propriete Adresse MAC ");
        }
        // null means no wlan0 was found or an error occurred. That is distinct from the empty
        // string returned for an interface without an address.
        return null;
    }

    /**
     * 获取应用名
     */
    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = context.getApplicationInfo();
        // The label is resolved through the package manager, so a string-resource label comes back
        // as text.
        String appName = appInfo.loadLabel(pm).toString();
        return appName;
    }

    /**
     * 获取当前版本号
     */
    public static int getVersionCode(Context context) {
        // Returns the manifest versionCode. It returns 0 when the package has no version name, and
        // also on any lookup error.
        int v = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = pi.versionName;
            int versionCode = pi.versionCode;
            // A null or empty version name sends back 0, even when a version code exists.
            if(versionName == null || versionName.length()<=0){
                return v;
            }
            return versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error("VersionInfo", "Exception" + e);
        }
        return v;
    }

    /**
     * 获取当前版本名称
     */
    public static String getVersionName(Context context) {
        // The empty string remains the result when the lookup throws NameNotFoundException.
        String versionName = "";
        try {
            versionName = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            LogUtil.debug("TAG","本软件的版本号。。"+versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
