/*
 * Feeds BT600 the same broadcasts the link layer would send, with no thermometer in the loop, and
 * checks what BT600 decodes from each characteristic. It also checks which signal band and
 * low-signal warning Setting shows for each RSSI, and that Tools' Fahrenheit and Celsius
 * conversions round-trip. Every injected value goes through data(), which broadcasts it and then
 * runs the main looper, so each assertion sees its effect straight away.
 */
package com.dorvatro.bt600;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatro.bt600.activity.Setting;
import com.dorvatro.bt600.bluebooth.BluetoothBondStateChangeListener;
import com.dorvatro.bt600.bluebooth.HRServices;
import com.dorvatro.bt600.help.BT600;
import com.dorvatro.bt600.help.OnProbeStatusChangeListener;
import com.dorvatro.bt600.tools.Tools;
import com.dorvatro.bt600.tools.probe.ProbeManager;
import com.dorvatro.bt600.tools.probe.ProbeModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The rules the link and the signal icon rest on: BT600's decoding, SignalReceiver's bands. */
@RunWith(RobolectricTestRunner.class)
public class LinkRulesTest {
    private final Host host = new Host();

    /**
     * Takes bytes as ints so that values above 0x7F can be written plainly; the cast keeps the low
     * eight bits, so 0xFF becomes the byte -1.
     */
    private void data(String uuid, int... bytes) {
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            value[i] = (byte) bytes[i];
        }
        data(uuid, value);
    }

    private void data(String uuid, byte[] value) {
        // The UUID is sent lowercased, the form UUID.toString gives, so a read UUID in any case
        // reaches the same handling.
        host.app.sendBroadcast(new Intent(HRServices.ACTION_DATA_AVAILABLE)
                .putExtra(HRServices.EXTRA_UUID, uuid.toLowerCase()).putExtra(HRServices.EXTRA_DATA, value));
        // Broadcast delivery is posted to the main looper, so the receivers only run on this idle.
        host.pass(0);
    }

    @Test
    public void bt600DecodesStatesTemperaturesBatteryVersionAndPower() {
        // Runs whatever the app posted while starting up, so it cannot fire in the middle of the
        // checks below.
        host.pass(0);
        BT600 device = BT600.getDevice();
        device.initProbe("3C:A5:51:8E:20:10");
        device.createReceive();
        List<Integer> pulledOut = new ArrayList<>();
        device.registerListener(new OnProbeStatusChangeListener() {
            @Override
            public void onProbeStatusChangeListener() {
            }

            @Override
            public void onProbePullOut(List<ProbeModel> probes) {
                probes.forEach(p -> pulledOut.add(p.getProbeId()));
            }
        });
        ProbeManager probes = BT600.getProbeManager();
        String state = BT600.CHARACTERISTIC_TEMP_SAMPLE_TIME.toString();

        // As the assertions read, this state reports probes 0 and 2 pulled out, in that order, and
        // probe 1 inserted.
        data(state, 0x50, 0, 0);
        assertEquals(List.of(0, 2), pulledOut);
        assertEquals(ProbeModel.UNINSERTED, probes.getProbe(0).getInsert());
        assertEquals(ProbeModel.INSERTED, probes.getProbe(1).getInsert());
        // The next state adds probe 1 to the pulled-out reports and marks probe 2 inserted, so the
        // listener gets one callback per state frame.
        data(state, 0x30, 0, 0);
        assertEquals(List.of(0, 2, 1), pulledOut);
        assertEquals(ProbeModel.INSERTED, probes.getProbe(2).getInsert());

        data(probes.getProbe(3).getReadUUID(), 0x2C, 0x01);
        assertEquals(246, probes.getProbe(3).getCurrentFTemp());
        data(probes.getProbe(3).getReadUUID(), 0x30, 0);
        assertEquals(-6, probes.getProbe(3).getCurrentFTemp());

        // As a Java byte 0xFF is -1, so 255 shows the battery byte is read unsigned; 0x82 giving
        // 130 shows the same for power.
        data(BT600.CHARACTERISTIC_BATTERY.toString(), 0xFF);
        assertEquals(255, device.getBatteryValue());
        data(BT600.CHARACTERISTIC_POWER.toString(), 0x82);
        assertEquals(130, device.getTxPowerValue());

        data(BT600.CHARACTERISTIC_VERSION.toString(), "1.2-3.4".getBytes());
        assertEquals("1.2", device.getFirmwareVersion());
        // A version string without the dash leaves the Bluetooth version from the earlier
        // "1.2-3.4" in place.
        data(BT600.CHARACTERISTIC_VERSION.toString(), "1.2.3".getBytes());
        assertEquals("3.4", device.getBluetoothVersion());

        List<String> bonds = new ArrayList<>();
        device.registerListener(new BluetoothBondStateChangeListener() {
            @Override
            protected void onBondStateChanged(String address, int bondState) {
                bonds.add(address + " " + bondState);
            }
        });
        // The bond change must reach the listener as the address and the new state together.
        host.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("3C:A5:51:8E:20:10")));
        host.pass(0);
        assertEquals(List.of("3C:A5:51:8E:20:10 " + BluetoothDevice.BOND_BONDED), bonds);
    }

    @Test
    public void signalBandsFollowTxPowerAndWarnOncePerWeakSpell() {
        host.pass(0);
        // Fixes the last RSSI before the screen opens, so the icon starts in the first band.
        SignalReceiver.lastRssi = -39;
        Setting setting = host.launch(Setting.class);
        ImageView signal = setting.findViewById(R.id.signal);
        // Each pair is an RSSI and the level the signal drawable must show for it; none of these
        // bands may raise the warning.
        int[][] bands = {{-39, 1}, {-45, 2}, {-55, 3}, {-70, 4}};
        for (int[] band : bands) {
            SignalReceiver.sendBroadcast(host.app, band[0]);
            host.pass(0);
            assertEquals(band[1], signal.getDrawable().getLevel());
        }
        assertNull(ShadowDialog.getLatestDialog());

        // -80 is past the last band: level 5 and the low-signal dialog.
        SignalReceiver.sendBroadcast(host.app, -80);
        host.pass(0);
        assertEquals(5, signal.getDrawable().getLevel());
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(host.app.getString(R.string.rssilow), ((TextView) warning.findViewById(R.id.title)).getText().toString());
        warning.findViewById(R.id.okbutton).performClick();
        // Once the warning has been dismissed, a still weaker reading in the same weak spell must
        // not show a new one.
        SignalReceiver.sendBroadcast(host.app, -90);
        host.pass(0);
        assertEquals(warning, ShadowDialog.getLatestDialog());

        // Going back up to -70 ends the spell, so the following -85 shows a fresh dialog.
        SignalReceiver.sendBroadcast(host.app, -70);
        SignalReceiver.sendBroadcast(host.app, -85);
        host.pass(0);
        assertTrue(ShadowDialog.getLatestDialog() != warning && ShadowDialog.getLatestDialog().isShowing());

        // Once the receiver is set up and tx power 2 arrives, the same -55 that gave level 3 above
        // gives level 2.
        BT600.getDevice().createReceive();
        data(BT600.CHARACTERISTIC_POWER.toString(), 2);
        SignalReceiver.sendBroadcast(host.app, -55);
        host.pass(0);
        assertEquals(2, signal.getDrawable().getLevel());
    }

    @Test
    public void conversionsRoundToTheLimitsMainChecks() {
        // Each pair is Fahrenheit and Celsius, checked both ways. For example, -2 F is -18.9 C and
        // rounds to -19, and -19 C is -2.2 F and rounds back to -2.
        int[][] pairs = {{572, 300}, {-2, -19}, {570, 299}, {-4, -20}, {212, 100}};
        for (int[] pair : pairs) {
            assertEquals(pair[1], Tools.FtoC(pair[0]));
            assertEquals(pair[0], Tools.CtoF(pair[1]));
        }
    }
}
