/*
 * Tests the app's two screens, FusionLogger and LoggerWifiStatus, under Robolectric, feeding them
 * through the same broadcasts and shared static log the receiver keeps. setUp empties that log and
 * deletes the settings file, so every test starts from the defaults. launch finds the activity the
 * way the launcher would and builds it through setup, and send delivers a broadcast and idles the
 * main looper. refresh moves the looper's clock 500 ms ahead, so anything the screens posted with
 * a delay up to that long runs before views are read. Each test then works the screens' buttons,
 * dialogs or back key and checks views, files, toasts or started intents.
 */
package com.zalvidor.fusionlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class FusionLoggerTest {
    /**
     * Deleted in setUp, so each test's first launch writes the default, which the auto-scroll test
     * reads back as "EnableScroll=true\n".
     */
    private final File conf = new File(Environment.getDataDirectory(), "tmp/fusionlogger.conf");
    private Application app;
    private WifiManager wifi;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Application.WIFI_SERVICE);
        FusionLoggerReceiver.loglistItems.setLength(0);
        conf.delete();
    }

    /** Starts the manifest's launcher activity, as Android does. */
    private FusionLogger launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        // The class name comes from resolving the launcher intent, so the cast fails unless the
        // manifest's launcher is FusionLogger; setup takes the activity through create, start and
        // resume.
        return (FusionLogger) Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), main).setup().get();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void refresh() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private String logText(Activity activity) {
        return ((TextView) activity.findViewById(R.id.logstextview)).getText().toString();
    }

    @Test
    public void launchShowsTheLogAndRedrawsIt() throws Exception {
        FusionLogger activity = launch();
        // Empty because setUp cleared the shared log before launch.
        assertEquals("", logText(activity));
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        refresh();
        // endsWith, because the line starts with the time it was logged.
        assertTrue(logText(activity).endsWith(" Wi-Fi enabled\n"));
    }

    @Test
    public void saveWritesTheLogUnderTheTypedOrDefaultName() throws Exception {
        FusionLogger activity = launch();
        FusionLoggerReceiver.loglistItems.append("line one\n");
        File dir = Environment.getExternalStorageDirectory();
        // A longer file already under the default name shows that saving replaces its whole
        // content rather than appending to it or leaving its tail.
        Files.writeString(new File(dir, "wirelesslogs").toPath(), "older and longer content");
        // A typed name is used as given, and an empty one falls back to "wirelesslogs".
        for (String name : new String[] { "day1", "" }) {
            activity.findViewById(R.id.savebutton).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Save logs to", shadowOf(dialog).getTitle().toString());
            ((EditText) shadowOf(dialog).getView()).setText(name);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            String saved = name.isEmpty() ? "wirelesslogs" : name;
            assertEquals("line one\n", Files.readString(new File(dir, saved).toPath()));
            // The toast names the absolute path, joined with a slash.
            assertEquals("Logs saved to " + dir.getAbsolutePath() + "/" + saved, ShadowToast.getTextOfLatestToast());
        }
        activity.findViewById(R.id.savebutton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button only closes the dialog.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void clearEmptiesTheLogAndTheView() throws Exception {
        FusionLogger activity = launch();
        FusionLoggerReceiver.loglistItems.append("line one\n");
        // The refresh first puts the line in the view, so the later check shows that clearing also
        // empties the view.
        refresh();
        activity.findViewById(R.id.clearbutton).performClick();
        // Both checks follow the click with no refresh, so clearing empties the buffer and the
        // view at once.
        assertEquals(0, FusionLoggerReceiver.loglistItems.length());
        assertEquals("", logText(activity));
    }

    @Test
    public void autoScrollChoiceIsKeptInTheConfFile() throws Exception {
        FusionLogger activity = launch();
        assertEquals("EnableScroll=true\n", Files.readString(conf.toPath()));
        CheckBox box = activity.findViewById(R.id.autoscroll);
        assertTrue(box.isChecked());
        box.performClick();
        // The click alone rewrites the file, with no other save step.
        assertEquals("EnableScroll=false\n", Files.readString(conf.toPath()));
        // A second launch reads the stored false instead of the default.
        assertFalse(((CheckBox) launch().findViewById(R.id.autoscroll)).isChecked());
    }

    @Test
    public void statusButtonOpensTheStatusScreen() throws Exception {
        FusionLogger activity = launch();
        activity.findViewById(R.id.statusbutton).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoggerWifiStatus.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void statusTableShowsTheConnectionAndEmptiesWhenWifiTurnsOff() throws Exception {
        // Wi-Fi starts enabled here, and disabling it at the end is what empties the table.
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Office");
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(info).setMacAddress("66:77:88:99:aa:bb");
        shadowOf(info).setRssi(-60);
        shadowOf(info).setLinkSpeed(54);
        // 2437 MHz gives (2437 - 2407) / 5 = 6, the Channel row below.
        shadowOf(info).setFrequency(2437);
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.0.10"));
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0a00a8c0;
        dhcp.gateway = 0x0100a8c0;
        dhcp.netmask = 0x00ffffff;
        dhcp.dns1 = 0x08080808;
        dhcp.dns2 = 0x04040808;
        shadowOf(wifi).setDhcpInfo(dhcp);
        // The supplicant broadcast sets the Status row and the network broadcast the connection
        // rows; both run before the status screen is built.
        send(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) SupplicantState.COMPLETED));
        send(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED)));

        LoggerWifiStatus activity = Robolectric.buildActivity(LoggerWifiStatus.class).setup().get();
        refresh();
        TableLayout table = activity.findViewById(R.id.table);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            // Columns 0 and 2 hold a row's label and value.
            rows.add(((TextView) row.getChildAt(0)).getText() + "=" + ((TextView) row.getChildAt(2)).getText());
        }
        // Signal strength comes from RSSI -60 bucketed over the wifi_signal levels; the DNS rows
        // follow the same byte order as the DHCP addresses above.
        assertEquals(List.of("SSID=Office", "Status=Completed", "Signal strength=Excellent", "MAC address=66:77:88:99:aa:bb",
                "AP MAC address=00:11:22:33:44:55", "Channel=6", "RSSI=-60dBm", "Link speed=54Mbps",
                "IP address=192.168.0.10", "Gateway=192.168.0.1", "Netmask=255.255.255.0", "DNS 1=8.8.8.8",
                "DNS 2=8.8.4.4"), rows);

        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        // No refresh is needed here: the broadcast alone, delivered by send's idle, empties the
        // table.
        assertEquals(0, table.getChildCount());
    }

    @Test
    public void backGoesHomeWithWifiOffAndFinishesWithWifiOn() throws Exception {
        // Both screens are held to the same back-key rule.
        Activity[] screens = { launch(), Robolectric.buildActivity(LoggerWifiStatus.class).setup().get() };
        for (Activity screen : screens) {
            wifi.setWifiEnabled(false);
            // With Wi-Fi off, back starts the home screen and leaves this screen running.
            screen.onBackPressed();
            assertTrue(shadowOf(screen).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
            assertFalse(screen.isFinishing());
            wifi.setWifiEnabled(true);
            // With Wi-Fi on, back finishes the screen instead.
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
        }
    }
}
