/*
 * Classifies the device's current network into a NetworkType through a single shared instance.
 * getNetType reads the capabilities of the active network and tests them in a fixed order: no
 * capabilities or no internet capability gives TYPE_NONE, a Wi-Fi transport gives TYPE_WIFI, a
 * cellular transport is refined through TelephonyManager's data network type, and any other
 * connected transport gives TYPE_UNKNOWN. The transport and capability checks log their results
 * under the class name. NetworkType gives each result a lowercase label and a coarse group name.
 */
package com.selnefen.snackmerchant.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.InetAddress;
import java.util.List;

import static android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT;
import static android.telephony.TelephonyManager.NETWORK_TYPE_CDMA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EDGE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_GSM;
import static android.telephony.TelephonyManager.NETWORK_TYPE_TD_SCDMA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B;
import static android.telephony.TelephonyManager.NETWORK_TYPE_GPRS;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_IDEN;
import static android.telephony.TelephonyManager.NETWORK_TYPE_LTE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_NR;
import static android.telephony.TelephonyManager.NETWORK_TYPE_UMTS;
import static android.telephony.TelephonyManager.NETWORK_TYPE_UNKNOWN;
import static com.selnefen.snackmerchant.util.NetworkUtil.NetworkType.TYPE_2G;
import static com.selnefen.snackmerchant.util.NetworkUtil.NetworkType.TYPE_3G;
import static com.selnefen.snackmerchant.util.NetworkUtil.NetworkType.TYPE_4G;
import static com.selnefen.snackmerchant.util.NetworkUtil.NetworkType.TYPE_5G;
import static com.selnefen.snackmerchant.util.NetworkUtil.NetworkType.TYPE_NONE;
import static com.selnefen.snackmerchant.util.NetworkUtil.NetworkType.TYPE_OTHER;
import static com.selnefen.snackmerchant.util.NetworkUtil.NetworkType.TYPE_UNKNOWN;
import static com.selnefen.snackmerchant.util.NetworkUtil.NetworkType.TYPE_WIFI;

public class NetworkUtil {
    /**
     * Created eagerly when the class loads; shared() hands out this one instance, and the private
     * constructor allows no others.
     */
    private static final NetworkUtil ourInstance = new NetworkUtil();
    /**
     * Log tag, the simple class name NetworkUtil.
     */
    private final String TAG = this.getClass().getSimpleName();

    public static NetworkUtil shared() {
        return ourInstance;
    }

    private NetworkUtil() {
    }

    /**
     * 获取当前网络类型
     */
    public NetworkType getNetType(Context context) throws SecurityException {
        NetworkType netType = TYPE_NONE;
        // 得到 ConnectivityManager 对象
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network is examined; other connected networks are ignored.
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        if (networkCapabilities == null) return TYPE_NONE;
        // A network without the internet capability counts as none even when a transport is
        // present. Wi-Fi is tested before cellular, so a network reporting both transports is
        // classed as TYPE_WIFI.
        if (!isNetConnected(networkCapabilities)) return TYPE_NONE; else if (isWifi(networkCapabilities)) {
            netType = TYPE_WIFI;
        } else if (isCellular(networkCapabilities)) {
            // 移动网络时通过 TelephonyManager 判断移动网络类型
            netType = getMobileNetType(context);
        } else {
            // 以太网、VPN 等其他已连接的网络
            netType = TYPE_UNKNOWN;
        }
        return netType;
    }

    /**
     * The annotation only silences the lint permission check. TelephonyManager.getDataNetworkType
     * can still throw SecurityException without the phone-state permission, and it propagates
     * through getNetType to the caller.
     */
    @SuppressLint("MissingPermission")
    private NetworkType getMobileNetType(Context context) throws SecurityException {
        NetworkType netType = TYPE_NONE;
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service leaves the result at TYPE_NONE, even though a cellular
        // transport was seen.
        if (tm != null) {
            netType = convert2CusNetType(tm.getDataNetworkType());
        }
        return netType;
    }

    /**
     * Groups radio technology codes by generation: NETWORK_TYPE_HSPAP gives TYPE_3G and
     * NETWORK_TYPE_NR gives TYPE_5G. NETWORK_TYPE_UNKNOWN maps to TYPE_UNKNOWN, while any code not
     * listed falls to TYPE_OTHER.
     */
    private NetworkType convert2CusNetType(int dataNetworkType) {
        switch (dataNetworkType) {
            case NETWORK_TYPE_UNKNOWN:
                return TYPE_UNKNOWN;
            case NETWORK_TYPE_GPRS: // GPRS 网络
            case NETWORK_TYPE_EDGE: // EDGE 网络
            case NETWORK_TYPE_CDMA: // CDMA 网络
            case NETWORK_TYPE_1xRTT: // 1xRTT 网络
            case NETWORK_TYPE_IDEN: // IDEN 网络
            case NETWORK_TYPE_GSM: // GSM 网络
                return TYPE_2G;
            case NETWORK_TYPE_UMTS: // UMTS 网络
            case NETWORK_TYPE_EVDO_0: // EVDO_0 网络
            case NETWORK_TYPE_EVDO_A: // EVDO_A 网络
            case NETWORK_TYPE_HSDPA: // HSDPA 网络
            case NETWORK_TYPE_HSUPA: // HSUPA 网络
            case NETWORK_TYPE_HSPA: // HSPA 网络
            case NETWORK_TYPE_EVDO_B: // EVDO_B 网络
            case NETWORK_TYPE_EHRPD: // EHRPD 网络
            case NETWORK_TYPE_HSPAP:// HSPA+ 网络
            case NETWORK_TYPE_TD_SCDMA: // TD-SCDMA 网络
                return TYPE_3G;
            case NETWORK_TYPE_LTE: // LTE 网络
            case 19: // LTE_CA 网络
                return TYPE_4G;
            case NETWORK_TYPE_NR: // 5G 新空口
                return TYPE_5G;
            default:
                return TYPE_OTHER;
        }
    }

    /**
     * Transport tests describe only the link type and say nothing about whether the internet can
     * be reached.
     */
    private boolean isWifi(NetworkCapabilities networkCapabilities) {
        // Indicates this network uses a Wi-Fi transport, or WiFi has network connectivity
        boolean hasTransport = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        Log.d(TAG, "连接到 Wifi网络：" + hasTransport + "| -------------------------");
        return hasTransport;
    }

    private boolean isCellular(NetworkCapabilities networkCapabilities) {
        // Indicates this network uses a cellular transport
        boolean hasTransport = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        Log.d(TAG, "连接到的是移动数据网络：" + hasTransport);
        return hasTransport;
    }

    private boolean isNetValidated(NetworkCapabilities networkCapabilities) {
        // Indicates that connectivity on this network was successfully validated. For example, for a network with
        // NET_CAPABILITY_INTERNET, it means that Internet connectivity was successfully detected.
        return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    /**
     * Tests NET_CAPABILITY_INTERNET, which says the network claims internet access, not that the
     * access was verified.
     */
    private boolean isNetConnected(NetworkCapabilities networkCapabilities) {
        // Indicates this network should be able to reach the internet.
        boolean hasCapability = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Log.d(TAG, "是否已经连接到网络：" + hasCapability);
        return hasCapability;
    }

    private void getLinkProperties(ConnectivityManager connectivityManager, Network network) {
        LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
        List<LinkAddress> linkAddresses = linkProperties.getLinkAddresses();
        if (linkAddresses != null && !linkAddresses.isEmpty()) {
            for (LinkAddress any : linkAddresses) {
                InetAddress address = any.getAddress();
                String ipAddress = address.getHostAddress();
                Log.d(TAG, "主机地址：" + ipAddress);
            }
        }
    }

    /**
     * Results of classification; each constant's value is the lowercase label returned by
     * getValue.
     */
    public enum NetworkType {

        TYPE_NONE("none"),

        TYPE_OTHER("other"),

        TYPE_UNKNOWN("unknown"),

        TYPE_WIFI("wifi"),

        TYPE_2G("2g"),

        TYPE_3G("3g"),

        TYPE_4G("4g"),

        TYPE_5G("5g");

        private final String value;

        NetworkType(String connectType) {
            this.value = connectType;
        }

        public String getValue() {
            return value;
        }

        /**
         * Collapses results into coarse groups: 2G to 5G are Cellular, TYPE_WIFI is WiFi,
         * TYPE_NONE and TYPE_OTHER are None, and only TYPE_UNKNOWN reaches the default Other. So
         * an unlisted radio code reports None, while an Ethernet or VPN connection reports Other.
         */
        public String getType() {
            switch (this) {
                case TYPE_2G:
                case TYPE_3G:
                case TYPE_4G:
                case TYPE_5G:
                    return "Cellular";
                case TYPE_WIFI:
                    return "WiFi";
                case TYPE_NONE:
                case TYPE_OTHER:
                    return "None";
                default:
                    return "Other";
            }
        }
    }

}
