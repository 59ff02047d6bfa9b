/*
 * Registered in the manifest for the Wi-Fi broadcasts. Each one appends a line, led by the time of
 * the event, to loglistItems, which FusionLogger shows, saves and clears, and updates the static
 * status fields that LoggerWifiStatus shows.
 */
package com.zalvidor.fusionlogger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FusionLoggerReceiver extends BroadcastReceiver {
    /**
     * Shared by every receiver instance and any screen that reads it; each log call adds one line
     * ending in a newline, and nothing in this class trims or bounds it.
     */
    public static StringBuffer loglistItems = new StringBuffer();
    /** The last SupplicantState's name, and its index into logger_wifi_status_codes or -1. */
    public static String statusprofile;
    /**
     * Stays -1 until the first supplicant broadcast, and is set to -1 again when the state's
     * ordinal has no entry in the codes array.
     */
    public static int mProfileStatusIndex = -1;
    /** An index into the wifi_signal array. */
    public static int statussignalstrength;
    public static String statusMacAddress;
    public static String macaddres;
    public static String summarybssid;
    /** NetworkInfo.State's text, such as "CONNECTED". */
    public static String networkinfostate;
    public static String statuschannel;
    public static int channel_number;
    /**
     * -1 in these two fields means no current connection: they start there and return to it
     * whenever a network broadcast reports any state but CONNECTED.
     */
    public static int statusmrssi = -1;
    public static int statuslinkspeed = -1;

    /**
     * Indexed directly by the WIFI_STATE_* value, so its order follows those constants: DISABLING
     * 0, DISABLED 1, ENABLING 2, ENABLED 3, UNKNOWN 4.
     */
    private static final int[] WIFI_STATE_STRINGS = { R.string.logger_disabling, R.string.logger_disabled,
            R.string.logger_enabling, R.string.logger_enabled, R.string.logger_unknown };

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // A missing extra reads as WIFI_STATE_UNKNOWN, which lands on logger_unknown.
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            log(context.getString(WIFI_STATE_STRINGS[state]));
            if (state == WifiManager.WIFI_STATE_ENABLED) {
                // The MAC address is refreshed only when Wi-Fi reports enabled; other states leave
                // the previous value in place.
                macaddres = wifiManager.getConnectionInfo().getMacAddress();
            }
        } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
            SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
            log(context.getString(supplicantString(state)));
            statusprofile = state.name();
            int codes = context.getResources().getStringArray(R.array.logger_wifi_status_codes).length;
            // With an array of n entries, ordinals 0 to n-1 keep their value and any later ordinal
            // becomes -1, so a reader can index the array after checking only for -1.
            mProfileStatusIndex = state.ordinal() < codes ? state.ordinal() : -1;
            // The error extra defaults to -1, which never equals ERROR_AUTHENTICATING; when it
            // matches, the error line follows the state line, giving for example "Unknown" then
            // "Authentication error".
            if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1) == WifiManager.ERROR_AUTHENTICATING) {
                log(context.getString(R.string.logger_error_authenticating));
            }
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            networkinfostate = info.getState().toString();
            String ssid = wifiInfo.getSSID();
            // Both arrays are indexed by the DetailedState ordinal, so they must list their
            // strings in that enum's order; the SSID's quotes are stripped before formatting, so
            // "\"Office\"" yields "Connected to Office".
            if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) {
                log(context.getResources().getStringArray(R.array.wifi_status)[info.getDetailedState().ordinal()]);
            } else {
                log(String.format(context.getResources().getStringArray(R.array.wifi_status_with_ssid)[info
                        .getDetailedState().ordinal()], ssid.replace("\"", "")));
            }
            if (info.getState() == NetworkInfo.State.CONNECTED) {
                statusMacAddress = wifiInfo.getMacAddress();
                summarybssid = wifiInfo.getBSSID();
                statusmrssi = wifiInfo.getRssi();
                statuslinkspeed = wifiInfo.getLinkSpeed();
                statussignalstrength = signalLevel(context, statusmrssi);
                int frequency = wifiInfo.getFrequency();
                // 2484 is channel 14 and falls off the 5 MHz spacing, so it is matched first;
                // below 5000, (2437 - 2407) / 5 = 6, and above it, (5180 - 5000) / 5 = 36, using
                // integer division.
                if (frequency == 2484) {
                    channel_number = 14;
                } else if (frequency < 5000) {
                    channel_number = (frequency - 2407) / 5;
                } else {
                    channel_number = (frequency - 5000) / 5;
                }
                statuschannel = Integer.toString(channel_number);
                log(context.getString(R.string.logger_ipaddress) + ": "
                        + Formatter.formatIpAddress(wifiInfo.getIpAddress()));
            } else {
                // Only these four fields are cleared; statusMacAddress, statussignalstrength and
                // channel_number keep their last connected values.
                statusmrssi = -1;
                statuslinkspeed = -1;
                statuschannel = null;
                summarybssid = null;
            }
        } else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
            // An RSSI change updates only the RSSI and its level; a missing extra reads as -1.
            statusmrssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -1);
            statussignalstrength = signalLevel(context, statusmrssi);
            log(context.getString(R.string.logger_wifi_rssi_label) + ": " + statusmrssi + "dBm");
        }
    }

    /**
     * Buckets the RSSI into as many levels as wifi_signal has entries, so the result runs from 0
     * to that length minus one and can index the array directly.
     */
    private static int signalLevel(Context context, int rssi) {
        return WifiManager.calculateSignalLevel(rssi, context.getResources().getStringArray(R.array.wifi_signal).length);
    }

    /**
     * Any state without a case, such as INTERFACE_DISABLED, falls to logger_unknown.
     */
    private static int supplicantString(SupplicantState state) {
        switch (state) {
        case ASSOCIATED:
            return R.string.logger_associated;
        case ASSOCIATING:
            return R.string.logger_associating;
        case AUTHENTICATING:
            return R.string.logger_authenticating;
        case COMPLETED:
            return R.string.logger_completed;
        case DISCONNECTED:
            return R.string.logger_disconnected;
        case DORMANT:
            return R.string.logger_dormat;
        case FOUR_WAY_HANDSHAKE:
            return R.string.logger_fourwayhandShake;
        case GROUP_HANDSHAKE:
            return R.string.logger_grouphandshake;
        case INACTIVE:
            return R.string.logger_inactive;
        case INVALID:
            return R.string.logger_invalid;
        case SCANNING:
            return R.string.logger_scanning;
        case UNINITIALIZED:
            return R.string.logger_uninitialized;
        default:
            return R.string.logger_unknown;
        }
    }

    /**
     * Each line starts with the device's local time in 24-hour HH:mm:ss and a space, e.g.
     * "14:05:09 Wi-Fi enabled", which the tests strip with a matching pattern.
     */
    private static void log(String text) {
        loglistItems.append(new SimpleDateFormat("HH:mm:ss").format(new Date())).append(" ").append(text).append("\n");
    }
}
