package com.dorvatro.bt600.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the four-probe Bluetooth LE barbecue thermometer the app talks to, over
 * Robolectric's Bluetooth shadows. While on, it advertises its name and RSSI to the app's LE scans
 * once a second until connected, and answers a GATT connection with its battery service and its
 * base service, reported from a thread of its own once connectGatt has returned, as Android's
 * callbacks come. Its state is what its caller sets: reads are answered from it, and a change is
 * notified once the app has enabled notifications on that characteristic. What the app writes
 * stays in the written characteristic and is decoded for the caller.
 */
public class Thermometer {
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final String[] PROBE_READ = {"E73C489A-B8BB-494E-86C5-01FD7341F217",
            "80A6C886-EAC2-489D-80DC-D264DFC210C2", "3E430FDD-525B-455A-8AB2-9DC9DBB15F07",
            "43536D93-8BD6-451D-8F2E-C54B0516FE8B"};
    private static final String[] PROBE_WRITE = {"21646FB8-E884-4760-A844-BB2EF97EE1D7",
            "3ADB754D-EF9A-4BDE-95A5-AB833C28FF11", "B99C84E5-7B98-4EFB-91BC-C89928104309",
            "68B7F40C-A262-4624-95D3-405295BDF2FB"};
    private static final int READ = BluetoothGattCharacteristic.PROPERTY_READ;
    private static final int NOTIFY = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
    private static final int WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE;
    private static final List<Thread> REPORTS = new CopyOnWriteArrayList<>();

    private final String name;
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final BluetoothGattCharacteristic battery, version, state, power;
    private final BluetoothGattCharacteristic[] temps = new BluetoothGattCharacteristic[4];
    private final BluetoothGattCharacteristic[] ranges = new BluetoothGattCharacteristic[4];
    private final boolean[] inserted = new boolean[4];
    private int rssi;
    private boolean on;
    private volatile BluetoothGatt gatt;

    public Thermometer(String name, String address) {
        this.name = name;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(g -> {
            if (on) {
                main.post(() -> {
                    Thread report = new Thread(() -> serve(g));
                    REPORTS.add(report);
                    report.start();
                });
            }
        });
        BluetoothGattService batteryService = service("0000180F-0000-1000-8000-00805F9B34FB");
        BluetoothGattService base = service("4E7777FB-78C4-4BC7-A8AC-3A95DCDBB041");
        battery = add(batteryService, "00002A19-0000-1000-8000-00805F9B34FB", READ | NOTIFY);
        version = add(base, "EC11F028-9700-4CD7-BD4D-971283B1EA65", READ);
        for (int i = 0; i < 4; i++) {
            temps[i] = add(base, PROBE_READ[i], READ | NOTIFY);
            ranges[i] = add(base, PROBE_WRITE[i], WRITE);
        }
        state = add(base, "5E1E6870-A6B6-4571-8BFD-5FE8A70600F0", READ | NOTIFY);
        power = add(base, "AE12FF07-F8A2-4E37-B2FB-E137D66AEA7A", READ | WRITE);
        power.setValue(new byte[]{0});
        insert(0, false);
    }

    private BluetoothGattService service(String uuid) {
        BluetoothGattService s = new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        services.add(s);
        return s;
    }

    private static BluetoothGattCharacteristic add(BluetoothGattService s, String uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties, 0);
        if ((properties & NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCC, 0));
        }
        s.addCharacteristic(c);
        return c;
    }

    /**
     * Waits for the connection reports still under way: a new start of the app is a new process,
     * which the previous run's GATT callbacks and broadcasts never reach.
     */
    public static void awaitReports() throws InterruptedException {
        for (Thread report : REPORTS) {
            report.join();
            REPORTS.remove(report);
        }
    }

    /** Switched on nearby: advertises, and accepts connections. */
    public void on() {
        on = true;
        main.removeCallbacks(advertise);
        main.post(advertise);
    }

    /** Switched off or carried away: the link drops and no connection is answered. */
    public void off() {
        on = false;
        drop();
    }

    /** The link drops. */
    public void drop() {
        if (gatt != null) {
            shadowOf(gatt).notifyDisconnection(device.getAddress());
        }
    }

    public boolean connected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            if (!on) {
                return;
            }
            if (!connected()) {
                byte[] n = name.getBytes(StandardCharsets.US_ASCII);
                byte[] record = new byte[n.length + 2];
                record[0] = (byte) (n.length + 1);
                record[1] = 0x09;
                System.arraycopy(n, 0, record, 2, n.length);
                for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
                    scan.onLeScan(device, rssi, record);
                }
            }
            main.postDelayed(this, 1000);
        }
    };

    private void serve(BluetoothGatt g) {
        if (shadowOf(g).isClosed()) {
            return;
        }
        gatt = g;
        for (BluetoothGattService s : services) {
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                if (c.getDescriptor(CCC) != null) {
                    c.getDescriptor(CCC).setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                }
            }
            shadowOf(g).addDiscoverableService(s);
        }
        shadowOf(g).setRssi(rssi);
        shadowOf(g).notifyConnection(device.getAddress());
    }

    private void send(BluetoothGattCharacteristic c, byte[] value) {
        c.setValue(value);
        if (connected() && Arrays.equals(c.getDescriptor(CCC).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c, value);
        }
    }

    public Thermometer rssi(int dbm) {
        rssi = dbm;
        if (gatt != null) {
            shadowOf(gatt).setRssi(dbm);
        }
        return this;
    }

    public Thermometer battery(int percent) {
        send(battery, new byte[]{(byte) percent});
        return this;
    }

    /** As "firmware-bluetooth". */
    public Thermometer version(String text) {
        version.setValue(text.getBytes(StandardCharsets.US_ASCII));
        return this;
    }

    /** probe 0-3; its bit 4+probe in byte 0 of the state is clear while it is in. */
    public Thermometer insert(int probe, boolean in) {
        inserted[probe] = in;
        int bits = 0;
        for (int i = 0; i < 4; i++) {
            bits |= inserted[i] ? 0 : 0x10 << i;
        }
        send(state, new byte[]{(byte) bits, 0, 0});
        return this;
    }

    /** Sent as the 16-bit little-endian value fahrenheit + 54. */
    public Thermometer temp(int probe, int fahrenheit) {
        int v = fahrenheit + 54;
        send(temps[probe], new byte[]{(byte) v, (byte) (v >> 8)});
        return this;
    }

    /**
     * The range the app last wrote to the probe, {maximum, minimum} in °F (a minimum sent as 0,
     * none, reads -54), or null before any.
     */
    public int[] range(int probe) {
        byte[] v = ranges[probe].getValue();
        return v == null ? null : new int[]{degrees(v, 0), degrees(v, 2)};
    }

    private static int degrees(byte[] v, int at) {
        int raw = (v[at] & 0xFF) | (v[at + 1] & 0xFF) << 8;
        return raw - 54;
    }

    /** The tx power byte the app last wrote, 0 before any. */
    public int txPower() {
        return power.getValue()[0] & 0xFF;
    }
}
