/*
 * Drives FusionLoggerReceiver under Robolectric by broadcasting Wi-Fi intents through the
 * application, then checks the log lines it appends and the static status fields it sets. setUp
 * hands the WifiManager a fresh WifiInfo and empties the shared log before each test, since both
 * outlive a single test. send notes where the log ends, delivers the broadcast, and returns just
 * the new lines without their times. network builds the network-state broadcast on top of send.
 */
package com.zalvidor.fusionlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcelable;

import java.net.InetAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** Broadcasts go through the application context, so the manifest's registration delivers them. */
@RunWith(RobolectricTestRunner.class)
public class FusionLoggerReceiverTest {
    private Application app;
    private WifiManager wifi;
    /**
     * The same object is set as the WifiManager's connection info, so shadow setters on it change
     * what the receiver reads from getConnectionInfo.
     */
    private WifiInfo info;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        info = ShadowWifiInfo.newInstance();
        wifi = (WifiManager) app.getSystemService(Application.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        FusionLoggerReceiver.loglistItems.setLength(0);
    }

    /** Sends the broadcast and returns the lines it logged, without their times. */
    private String send(Intent intent) {
        // Taking the length first lets one test call send several times and compare each
        // broadcast's lines on their own.
        int start = FusionLoggerReceiver.loglistItems.length();
        app.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so without idling the receiver would not
        // have run and the result would be empty.
        shadowOf(Looper.getMainLooper()).idle();
        // (?m) makes ^ match at each line start, so every time prefix goes, e.g. "14:05:09 Wi-Fi
        // enabled\n" becomes "Wi-Fi enabled\n".
        return FusionLoggerReceiver.loglistItems.substring(start).replaceAll("(?m)^\\d\\d:\\d\\d:\\d\\d ", "");
    }

    private String network(NetworkInfo.DetailedState detailed, NetworkInfo.State state) {
        return send(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(detailed, 1, 0, true, state)));
    }

    @Test
    public void wifiStateIsLoggedAndEnabledTakesTheMacAddress() {
        shadowOf(info).setMacAddress("66:77:88:99:aa:bb");
        // DISABLING only logs; the MAC set above is copied only by the ENABLED broadcast.
        assertEquals("Wi-Fi disabling\n", send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING)));
        assertEquals("Wi-Fi enabled\n", send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED)));
        assertEquals("66:77:88:99:aa:bb", FusionLoggerReceiver.macaddres);
    }

    @Test
    public void supplicantStateIsLoggedWithItsAuthenticationError() {
        assertEquals("Four-way handshake\n", send(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) SupplicantState.FOUR_WAY_HANDSHAKE)));
        assertEquals("FOUR_WAY_HANDSHAKE", FusionLoggerReceiver.statusprofile);
        // FOUR_WAY_HANDSHAKE's ordinal has an entry in the status codes array, so the index is the
        // ordinal itself.
        assertEquals(SupplicantState.FOUR_WAY_HANDSHAKE.ordinal(), FusionLoggerReceiver.mProfileStatusIndex);
        // INTERFACE_DISABLED has no case in the receiver's mapping and logs "Unknown"; the
        // authentication error line comes after it.
        assertEquals("Unknown\nAuthentication error\n", send(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) SupplicantState.INTERFACE_DISABLED)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING)));
    }

    @Test
    public void connectionSetsChannelAndDisconnectionClearsIt() throws Exception {
        shadowOf(info).setSSID("Office");
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(info).setRssi(-60);
        shadowOf(info).setLinkSpeed(54);
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.0.10"));
        // Each pair is a frequency and its expected channel, covering every branch: 2412 and 2472
        // give (f - 2407) / 5 = 1 and 13, 2484 is the fixed channel 14, and 5180 gives (5180 -
        // 5000) / 5 = 36.
        int[][] channels = { { 2412, 1 }, { 2472, 13 }, { 2484, 14 }, { 5180, 36 } };
        for (int[] channel : channels) {
            shadowOf(info).setFrequency(channel[0]);
            // Each connected broadcast logs two lines, the status with the SSID and then the IP
            // address.
            assertEquals("Connected to Office\nIP address: 192.168.0.10\n",
                    network(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED));
            assertEquals(channel[1], FusionLoggerReceiver.channel_number);
            assertEquals(Integer.toString(channel[1]), FusionLoggerReceiver.statuschannel);
        }
        assertEquals("CONNECTED", FusionLoggerReceiver.networkinfostate);
        assertEquals("00:11:22:33:44:55", FusionLoggerReceiver.summarybssid);
        assertEquals(-60, FusionLoggerReceiver.statusmrssi);
        assertEquals(54, FusionLoggerReceiver.statuslinkspeed);

        // A fresh WifiInfo replaces the connected one, and the test expects the plain status line
        // without an SSID.
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
        assertEquals("Disconnecting\n", network(NetworkInfo.DetailedState.DISCONNECTING, NetworkInfo.State.DISCONNECTING));
        assertEquals("DISCONNECTING", FusionLoggerReceiver.networkinfostate);
        // A state other than CONNECTED resets RSSI and link speed to -1 and clears channel and
        // BSSID.
        assertEquals(-1, FusionLoggerReceiver.statusmrssi);
        assertEquals(-1, FusionLoggerReceiver.statuslinkspeed);
        assertNull(FusionLoggerReceiver.statuschannel);
        assertNull(FusionLoggerReceiver.summarybssid);
    }

    @Test
    public void rssiChangeIsLoggedInDbm() {
        assertEquals("RSSI: -70dBm\n", send(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -70)));
        assertEquals(-70, FusionLoggerReceiver.statusmrssi);
        // The level depends on how many entries wifi_signal has, so only its range is checked.
        assertTrue(FusionLoggerReceiver.statussignalstrength < app.getResources().getStringArray(R.array.wifi_signal).length);
    }
}
