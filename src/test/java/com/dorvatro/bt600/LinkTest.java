package com.dorvatro.bt600;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatro.bt600.activity.AppSession;
import com.dorvatro.bt600.activity.DeviceListActivity;
import com.dorvatro.bt600.activity.Main;
import com.dorvatro.bt600.bluebooth.HRServices;
import com.dorvatro.bt600.help.BT600;
import com.dorvatro.bt600.pref.DevicePref;
import com.dorvatro.bt600.standin.Thermometer;
import com.gyf.cactus.CactusService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Launch, scan and connect, signal strength and the device link. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {
    private final Host host = new Host();

    /**
     * Returns the short class name for an explicit intent, the action for one without a component,
     * such as a permission or settings request, and null when nothing is left.
     */
    private String started() {
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getShortClassName();
    }

    @Test
    public void launchAsksForPermissionsThenOpensTheDeviceListOnce() {
        host.bluetoothOn();
        host.locationOn();
        // The BLE service and CactusService already exist before any screen opens, so the
        // application sets them up at start.
        assertNotNull(AppSession.getBleService());
        assertTrue(shadowOf(host.app).getAllStartedServices().stream()
                .anyMatch(i -> CactusService.class.getName().equals(i.getComponent().getClassName())));

        // Notification permission is granted beforehand, so the request must hold exactly the
        // three permissions below.
        shadowOf(host.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Activity launch = host.launch(MainActivity.class);
        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.READ_MEDIA_AUDIO},
                shadowOf(launch).getLastRequestedPermission().requestedPermissions);
        host.allow(launch);
        // Robolectric records the permission request as a started activity, so it has to be popped
        // before the device list can be checked.
        assertEquals(android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS, started());
        // One millisecond short of the loading time nothing opens; the last millisecond opens the
        // device list exactly once.
        host.pass(MainActivity.LOADING_MILLIS - 1);
        assertNull(started());
        host.pass(1);
        assertEquals(".activity.DeviceListActivity", started());
        assertNull(started());
        assertTrue(launch.isFinishing());

        // On a second launch, with the permissions already held, only the delay comes before the
        // device list.
        host.launch(MainActivity.class);
        host.pass(MainActivity.LOADING_MILLIS);
        assertEquals(".activity.DeviceListActivity", started());
        assertNull(started());
    }

    @Test
    public void launchBranchesOnLocationBluetoothAndBackground() {
        shadowOf(host.app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_AUDIO);
        // With every permission granted but location off, the launch shows a dialog instead of the
        // delay.
        shadowOf(host.app.getSystemService(android.location.LocationManager.class)).setLocationEnabled(false);
        Activity launch = host.launch(MainActivity.class);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        host.pass(MainActivity.LOADING_MILLIS);
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, clickPositive(launch));

        host.locationOn();
        // The result for the location settings request leads to the Bluetooth enable request after
        // the delay; its result opens the list with no further wait.
        shadowOf(launch).receiveResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), Activity.RESULT_OK, null);
        host.pass(MainActivity.LOADING_MILLIS);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, started());
        host.bluetoothOn();
        shadowOf(launch).receiveResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), Activity.RESULT_OK, null);
        assertEquals(".activity.DeviceListActivity", started());

        // When the process reports cached importance, the launch goes to Main instead of the
        // device list.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(host.app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(host.app.getSystemService(ActivityManager.class)).setProcesses(java.util.List.of(process));
        host.launch(MainActivity.class);
        host.pass(MainActivity.LOADING_MILLIS);
        assertEquals(".activity.Main", started());
    }

    /**
     * Presses the dialog's positive button, runs the looper so the click's work happens, and
     * returns the action the launch screen then started for a result.
     */
    private String clickPositive(Activity launch) {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        host.pass(0);
        return shadowOf(launch).getNextStartedActivityForResult().intent.getAction();
    }

    @Test
    public void scanListsThermometersStrongestFirstAndTapConnects() throws InterruptedException {
        host.bluetoothOn();
        // Of the three, the phone is left out by name, while "bt-600 far" is listed, so the name
        // check ignores case and allows a suffix.
        new Thermometer("phone", "11:22:33:44:55:66").rssi(-30).on();
        new Thermometer("bt-600 far", "3C:A5:51:8E:20:01").rssi(-80).on();
        Thermometer near = new Thermometer("BT-600", "3C:A5:51:8E:20:02").rssi(-50).insert(0, true).temp(0, 148);
        near.on();
        Activity list = host.launch(DeviceListActivity.class);
        host.pass(1000);
        ListView rows = list.findViewById(R.id.new_devices);
        shadowOf(rows).populateItems();
        // Two rows, strongest first: the -50 thermometer comes before the -80 one.
        assertEquals(2, rows.getCount());
        assertEquals("BT-600", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("3C:A5:51:8E:20:01", ((TextView) rows.getChildAt(1).findViewById(R.id.address)).getText().toString());

        shadowOf(rows).performItemClick(0);
        // Connecting runs on worker threads, so the test waits in real time for the list to finish
        // and save the tapped address.
        assertTrue(host.await(list::isFinishing, 10000));
        assertEquals("3C:A5:51:8E:20:02", new DevicePref(host.app).getAddress());
        Activity main = host.next();
        assertTrue(main instanceof Main);
        TextView temp = main.findViewById(R.id.temp);
        assertTrue(host.await(() -> temp.getText().toString().startsWith("148"), 20000));
        host.end();
    }

    @Test
    public void scanShowsNoDataAfter30sAndTheTopBarRescans() throws InterruptedException {
        host.bluetoothOn();
        Activity list = host.launch(DeviceListActivity.class);
        View noData = list.findViewById(R.id.nodata);
        // The no-data view stays hidden at 29 s, appears at 30 s, and by then the LE scan has been
        // stopped.
        host.pass(29000);
        assertEquals(View.GONE, noData.getVisibility());
        host.pass(1000);
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());

        new Thermometer("BT-600", "3C:A5:51:8E:20:03").on();
        // Tapping the top bar starts a new scan, which hides no-data and lists the thermometer.
        list.findViewById(R.id.rltTop).performClick();
        host.pass(1000);
        assertEquals(View.GONE, noData.getVisibility());
        assertEquals(1, ((ListView) list.findViewById(R.id.new_devices)).getCount());

        list.onBackPressed();
        host.closed();
        // With the list already gone, a link that comes up must not open Main.
        BT600.getDevice().connect("3C:A5:51:8E:20:03");
        assertTrue(host.await(() -> BT600.getDevice().getConnectState() == BluetoothProfile.STATE_CONNECTED, 10000));
        host.pass(0);
        assertNull("a list left unconnected opens nothing", started());
    }

    @Test
    public void linkReadsAndWritesTheThermometerAndReconnectsAfterADrop() throws InterruptedException {
        host.bluetoothOn();
        Thermometer thermometer = new Thermometer("BT-600", "3C:A5:51:8E:20:04").rssi(-58).battery(40)
                .version("1.07-2.01").insert(1, true).temp(1, 200);
        thermometer.on();
        // The saved address and the direct connect give Main a device to follow when it opens.
        new DevicePref(host.app).setAddress("3C:A5:51:8E:20:04");
        BT600.getDevice().connect("3C:A5:51:8E:20:04");
        Activity main = host.launch(Main.class);
        assertTrue(host.await(() -> "1.07".equals(BT600.getDevice().getFirmwareVersion()), 30000));
        assertEquals("2.01", BT600.getDevice().getBluetoothVersion());
        // On connecting, the app writes tx power 2 to the thermometer and sends probe 1's food
        // target and -54 as its range.
        assertTrue(host.await(() -> thermometer.txPower() == 2, 10000));
        int target = BT600.getProbeManager().getProbe(1).getFoodTempInfo().getTemp();
        assertArrayEquals(new int[]{target, -54}, thermometer.range(1));
        assertTrue(BT600.getProbeManager().getProbe(1).isConnected());
        assertFalse(BT600.getProbeManager().getProbe(0).isConnected());
        assertEquals(200, BT600.getProbeManager().getProbe(1).getCurrentFTemp());

        thermometer.battery(75);
        assertTrue(host.await(() -> BT600.getDevice().getBatteryValue() == 75, 5000));
        ImageView signal = main.findViewById(R.id.signal);
        assertTrue(host.await(() -> BT600.getDevice().getRssiValue() == -58, 12000));
        // RSSI -58 shows level 2 when tx power is 2 and level 3 otherwise, the same shift as in
        // the band test.
        assertEquals(BT600.getDevice().getTxPowerValue() == 2 ? 2 : 3, signal.getDrawable().getLevel());

        // A drop marks the probe disconnected and shows the Bluetooth-off toast.
        thermometer.drop();
        host.pass(0);
        assertFalse(BT600.getProbeManager().getProbe(1).isConnected());
        assertEquals(host.app.getString(R.string.BluetoothStateOff), ShadowToast.getTextOfLatestToast());
        // Just before the reconnect delay, no reconnect has happened yet; after it, the link
        // reaches service-ready again.
        host.pass(BT600.RECONNECT_DELAY - 100);
        assertFalse(thermometer.connected());
        assertTrue(host.await(() -> BT600.getDevice().getConnectState() == HRServices.STATE_SERVICE_READY, 10000));
        host.end();
    }

    @Test
    public void connectGivesUpAfter60sAndRetries3sLater() throws InterruptedException {
        host.bluetoothOn();
        Thermometer thermometer = new Thermometer("BT-600", "3C:A5:51:8E:20:05");
        BT600.getDevice().connect("3C:A5:51:8E:20:05");
        // The thermometer is not advertising yet, so the connect stays pending until the connect
        // delay ends it.
        assertEquals(HRServices.STATE_CONNECTING, BT600.getDevice().getConnectState());
        host.pass(BT600.CONNECT_DELAY);
        assertEquals(HRServices.STATE_DISCONNECTED, BT600.getDevice().getConnectState());
        thermometer.on();
        // Once the thermometer is on, the retry after the reconnect delay succeeds.
        host.pass(BT600.RECONNECT_DELAY);
        assertTrue(host.await(() -> BT600.getDevice().getConnectState() == HRServices.STATE_SERVICE_READY, 5000));
        BT600.getDevice().release();
    }
}
