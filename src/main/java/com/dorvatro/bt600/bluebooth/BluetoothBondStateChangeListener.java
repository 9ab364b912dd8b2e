/*
 * Adapts the generic onInvoke callback to onBondStateChanged, reading objects[0] as a String
 * address and objects[1] as an Integer state.
 */
package com.dorvatro.bt600.bluebooth;

import com.dorvatro.bt600.help.BT600Listener;

public abstract class BluetoothBondStateChangeListener extends BT600Listener{
	
	@Override
	public void onInvoke(Object... objects) {
		onBondStateChanged((String)objects[0],(Integer)objects[1]);
	}
	
	/**
	 * 
	 * @param address 蓝牙设备地址
	 * @param bondState 蓝牙设备配对状态
	 */
	protected abstract void onBondStateChanged(String address,int bondState);

}
