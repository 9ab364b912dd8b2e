/*
 * Holds one Bluetooth device's name, address and signal strength together with the device object
 * itself.
 */
package com.dorvatro.bt600.pojo;

import android.bluetooth.BluetoothDevice;

public class DeviceInfo {
	private String name;
	private String address;
	private int rssi;
	private BluetoothDevice device;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}

	/**
	 * Read from the device each time rather than stored, so setDevice must have been called first.
	 */
	public int getBondState() {
		return device.getBondState();
	}
}
