/*
 * Shows the Wi-Fi connection as a table of label/value rows. The values come from WifiManager
 * (SSID, DHCP addresses) and from status fields held statically in FusionLoggerReceiver. While the
 * activity is resumed and Wi-Fi is on, a Handler message clears and rebuilds the whole table every
 * 500 ms. A WIFI_STATE_CHANGED receiver, registered in onResume and unregistered in onPause,
 * restarts that loop when Wi-Fi turns on, and stops it and empties the table when Wi-Fi turns off.
 */
package com.zalvidor.fusionlogger;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class LoggerWifiStatus extends Activity {
    private static final int MESSAGE_REFRESH = 0;
    private String TAG = "LoggerWifiStatus";
    TableLayout layout = null;

    /**
     * The refresh handler redraws and re-queues only while this is true; onResume sets it and
     * onPause clears it.
     */
    private boolean mResumed = false;
    private static final long REFRESH_INTERVAL_MILLIS = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loggerwifistatus);

        layout = (TableLayout) findViewById(R.id.table);
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager.isWifiEnabled()) {
            displayWifiStatus();
        }
    }

    /**
     * Only appends rows, so the refresh handler clears the table before each call.
     */
    private void displayWifiStatus() {
        DhcpInfo mDhcpInfo = mWifiManager.getDhcpInfo();
        String mSSID = mWifiManager.getConnectionInfo().getSSID();
        // Strip the surrounding quotes; the unquoted placeholder for no network reads as "0x"
        if (mSSID != null)
            mSSID = mSSID.equals(WifiManager.UNKNOWN_SSID) ? "0x" : mSSID.substring(1, mSSID.length() - 1);
        // The first and last characters were dropped above, so "\"Office\"" becomes "Office". An
        // SSID equal to "0x" gets an empty value row and skips the detail rows.
        if (mSSID != null) {
            if (mSSID.equals("0x"))
                createAndAddTableRow(getString(R.string.logger_wifi_ssid_label),
                        "");
            else
                createAndAddTableRow(getString(R.string.logger_wifi_ssid_label),
                        mSSID);

            if ((mSSID.length() > 0) && (!mSSID.equals("0x"))) {
                // Used directly as an index into the wifi_signal array, so it must lie within that
                // array's bounds.
                int mSignal = FusionLoggerReceiver.statussignalstrength;
                String[] mWifiSignal = getResources().getStringArray(
                        R.array.wifi_signal);
                String mLoggerStatus;
                String[] mLoggerStatusStrings;

                if (FusionLoggerReceiver.statusprofile != null) {
                    // Lower-cases the text and then capitalises the first letter, so "ASSOCIATED"
                    // becomes "Associated".
                    mLoggerStatus = FusionLoggerReceiver.statusprofile
                            .toLowerCase();
                    mLoggerStatus = Character.toUpperCase(mLoggerStatus
                            .charAt(0))
                            + (mLoggerStatus.length() > 1 ? mLoggerStatus
                                    .substring(1) : "");

                    mLoggerStatusStrings = getResources().getStringArray(
                            R.array.logger_wifi_status_codes);

                    // An index of -1 falls back to the capitalised profile text. Any other value
                    // must be a valid index into logger_wifi_status_codes.
                    if (FusionLoggerReceiver.mProfileStatusIndex != -1) {
                        createAndAddTableRow(
                                getString(R.string.logger_status),
                                mLoggerStatusStrings[FusionLoggerReceiver.mProfileStatusIndex]);
                    } else {
                        createAndAddTableRow(getString(R.string.logger_status),
                                mLoggerStatus);
                    }
                }

                createAndAddTableRow(
                        getString(R.string.logger_radio_info_signal_strength_label),
                        mWifiSignal[mSignal]);

                // The receiver's statusMacAddress wins; macaddres is shown only when it is null.
                if (FusionLoggerReceiver.statusMacAddress != null)
                    createAndAddTableRow(
                            getString(R.string.logger_wifi_advanced_mac_address_title),
                            FusionLoggerReceiver.statusMacAddress);
                else if ((FusionLoggerReceiver.macaddres != null))
                    createAndAddTableRow(
                            getString(R.string.logger_wifi_advanced_mac_address_title),
                            FusionLoggerReceiver.macaddres);

                if (FusionLoggerReceiver.summarybssid != null) {
                    createAndAddTableRow(
                            getString(R.string.logger_wifi_advanced_ap_mac_address_title),
                            FusionLoggerReceiver.summarybssid);

                }
            }
        }

        // This block needs the network state to be exactly "CONNECTED", and it runs even when the
        // SSID is null.
        if (FusionLoggerReceiver.networkinfostate != null
                && FusionLoggerReceiver.networkinfostate.equals("CONNECTED")) {
            // The null test is on statuschannel, but the value shown is channel_number.
            if (FusionLoggerReceiver.statuschannel != null)
                createAndAddTableRow(getString(R.string.logger_channel_number),
                        Integer.toString(FusionLoggerReceiver.channel_number));

            // A value of -1 here and for link speed means no row is added.
            if (FusionLoggerReceiver.statusmrssi != -1)
                createAndAddTableRow(getString(R.string.logger_wifi_rssi_label),
                        FusionLoggerReceiver.statusmrssi + "dBm");

            if (FusionLoggerReceiver.statuslinkspeed != -1)
                createAndAddTableRow(
                        getString(R.string.logger_link_speed_label),
                        FusionLoggerReceiver.statuslinkspeed + "Mbps");

            // Each zero address field is skipped. formatIpAddress reads the int in little-endian
            // byte order, so 0x0100A8C0 shows as 192.168.0.1.
            if (mDhcpInfo != null) {
                if (mDhcpInfo.ipAddress != 0)
                    createAndAddTableRow(
                            getString(R.string.logger_wifi_advanced_ip_address_title),
                            Formatter.formatIpAddress(mDhcpInfo.ipAddress));

                if (mDhcpInfo.gateway != 0)
                    createAndAddTableRow(
                            getString(R.string.logger_wifi_gateway),
                            Formatter.formatIpAddress(mDhcpInfo.gateway));

                if (mDhcpInfo.netmask != 0)
                    createAndAddTableRow(getString(R.string.logger_wifi_netmask),
                            Formatter.formatIpAddress(mDhcpInfo.netmask));

                if (mDhcpInfo.dns1 != 0)
                    createAndAddTableRow(
                            getString(R.string.logger_wifi_dns1_label),
                            Formatter.formatIpAddress(mDhcpInfo.dns1));

                if (mDhcpInfo.dns2 != 0)
                    createAndAddTableRow(
                            getString(R.string.logger_wifi_dns2_label),
                            Formatter.formatIpAddress(mDhcpInfo.dns2));
            }
        }
    }

    /**
     * Builds one row of three bold cells (label, ":", value) with 10 pixels of vertical row
     * padding and 10 pixels on each side of the colon.
     */
    private void createAndAddTableRow(String first, String second) {
        TableRow tr = new TableRow(this);
        tr.setPadding(0, 10, 0, 10);

        TextView textview1 = new TextView(this);
        textview1.setText(first);
        textview1.setTypeface(textview1.getTypeface(), Typeface.BOLD);

        TextView textview2 = new TextView(this);
        textview2.setText(":");
        textview2.setTypeface(textview2.getTypeface(), Typeface.BOLD);
        textview2.setPadding(10, 0, 10, 0);

        TextView textview3 = new TextView(this);
        textview3.setText(second);
        textview3.setTypeface(textview3.getTypeface(), Typeface.BOLD);

        tr.addView(textview1);
        tr.addView(textview2);
        tr.addView(textview3);
        layout.addView(tr);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every register here must be matched by the unregister in onPause, so the receiver runs
        // only while the activity is in front.
        registerReceiver(WifiStateChangedReceiver, new IntentFilter(
                WifiManager.WIFI_STATE_CHANGED_ACTION));
        mResumed = true;
        // With Wi-Fi off, any rows left from before are removed instead of starting the loop.
        if (mWifiManager.isWifiEnabled()) {
            mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH,
                    REFRESH_INTERVAL_MILLIS);
        } else {
            if (layout != null) {
                layout.removeAllViews();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(WifiStateChangedReceiver);
        // Removing the message and clearing mResumed together keep the loop from rescheduling after
        // the pause.
        mHandler.removeMessages(MESSAGE_REFRESH);
        mResumed = false;
        Log.i(TAG, "OnPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "OnStop");
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_REFRESH:
                if (mResumed) {
                    // Clearing first keeps rows from piling up across refreshes. With Wi-Fi off,
                    // the table stays empty while the loop keeps polling.
                    if (layout != null)
                        layout.removeAllViews();
                    if (mWifiManager.isWifiEnabled())
                        displayWifiStatus();
                    sendEmptyMessageDelayed(MESSAGE_REFRESH,
                            REFRESH_INTERVAL_MILLIS);
                }
                break;
            }
        }
    };

    private BroadcastReceiver WifiStateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as WIFI_STATE_UNKNOWN, which, like the enabling and disabling
            // states, matches no case and is ignored.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_UNKNOWN);

            switch (wifiState) {
            // Enabled schedules a refresh after 500 ms; disabled cancels pending refreshes and
            // empties the table at once.
            case WifiManager.WIFI_STATE_ENABLED:
                Log.e(TAG, "WIFI_STATE_ENABLED");
                // refresh the screen
                mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH,
                        REFRESH_INTERVAL_MILLIS);
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                Log.e(TAG, "WIFI_STATE_DISABLED");
                mHandler.removeMessages(MESSAGE_REFRESH);
                // Remove all views....
                if (layout != null)
                    layout.removeAllViews();
                break;
            }
        }
    };

    private WifiManager mWifiManager;

    @Override
    public void onBackPressed() {
        // Wi-Fi off sends the user to the home screen without finishing this activity; Wi-Fi on
        // finishes it.
        if (!mWifiManager.isWifiEnabled()) {
            Intent setIntent = new Intent(Intent.ACTION_MAIN);
            setIntent.addCategory(Intent.CATEGORY_HOME);
            setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(setIntent);
        } else {
            LoggerWifiStatus.this.finish();
        }
    }
}
