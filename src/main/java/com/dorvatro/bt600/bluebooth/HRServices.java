/*
 * Holds a single Bluetooth LE GATT connection inside a bound service and turns its callbacks into
 * app-wide broadcasts. Callers bind, take the service from LocalBinder, call initialize() to get
 * the adapter, then connect(address). Connection, discovery, data and RSSI results arrive later on
 * mGattCallback and are rebroadcast, data intents carrying the characteristic UUID and raw bytes.
 * mConnectionState goes to CONNECTING in connect, to CONNECTED on link-up, to SERVICE_READY after
 * successful discovery, and back to DISCONNECTED on link loss or forceClose. Reads, writes and
 * notification changes all need a held mBluetoothGatt and, for lookups by UUID, completed
 * discovery.
 */
package com.dorvatro.bt600.bluebooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.dorvatro.bt600.SignalReceiver;
import com.dorvatro.bt600.activity.AppSession;
import com.dorvatro.bt600.utils.Version;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

/**
 *Service for managing connection and data communication with a GATT server hosted ona given Bluetooth LE device.
 **/
public class HRServices extends Service
{
	private final static String TAG = HRServices.class.getSimpleName();
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private String mBluetoothDeviceAddress;
	/**
	 * Written both from caller methods and from GATT callbacks; isReady() keys off
	 * STATE_SERVICE_READY, which only a successful onServicesDiscovered sets.
	 */
	private int mConnectionState = STATE_DISCONNECTED;
	/**
	 * Action and extra names are prefixed with the package name at class load, so receivers must
	 * use these fields rather than literal strings.
	 */
	public final static String ACTION_GATT_CONNECTED = 	AppSession.getInstance().getPackageName()+".bluetooth.le.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED =  AppSession.getInstance().getPackageName()+".bluetooth.le.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED =  AppSession.getInstance().getPackageName()+".bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE =  AppSession.getInstance().getPackageName()+".bluetooth.le.ACTION_DATA_AVAILABLE";
	public final static String ACTION_READ_REMOTE_RSSI = AppSession.getInstance().getPackageName()+".bluetooth.le.ACTION_READ_REMOTE_RSSI";
	public final static String EXTRA_RSSI_ADDRESS = AppSession.getInstance().getPackageName()+".bluetooth.le.rssi.address";
	public final static String EXTRA_RSSI_VALUE = AppSession.getInstance().getPackageName()+".bluetooth.le.rssi.value";
	public final static String EXTRA_DATA =  AppSession.getInstance().getPackageName()+".bluetooth.le.EXTRA_DATA";
	public final static String EXTRA_UUID =  AppSession.getInstance().getPackageName()+".bluetooth.le.EXTRA_UUID";
	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;
	public static final int STATE_SERVICE_READY = 3;
	
	/**
	 * UUID string of the descriptor that setCharacteristicNotification looks up and writes with
	 * the enable or disable notification value.
	 */
	public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
	// Implements callback methods for GATT events that the app cares	about. For example,	connection change and services discovered.
	private final BluetoothGattCallback mGattCallback=new BluetoothGattCallback()
	{
		@Override
		//连接状态改变响应
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
		{
			// Broadcasts connected first, then blocks the callback thread 500 ms before discovery.
			// The discoverServices() return value is only logged; the real outcome arrives in
			// onServicesDiscovered.
			if(newState == BluetoothProfile.STATE_CONNECTED)
			{
				mConnectionState = STATE_CONNECTED;
				String intentAction = HRServices.ACTION_GATT_CONNECTED;
				broadcastUpdate(intentAction);
				Log.i(TAG, "Connected to GATT server.");
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Resetting here gives every later reconnect on the Samsung path the full 60 reuse
				// attempts.
				samsungCount=0;//重置计数器
				Log.i(TAG, "Attempting to start service discovery:"+mBluetoothGatt.discoverServices());
			}else if(newState == BluetoothProfile.STATE_DISCONNECTED) {
				// refreshDeviceCache acts on the held mBluetoothGatt, then the gatt passed in is
				// closed. Other newState values, such as connecting or disconnecting, change
				// nothing.
				if(gatt!=null){
					refreshDeviceCache();
					gatt.close();
					Log.i(TAG ,"gatt.close");
				}
				mConnectionState=STATE_DISCONNECTED;
				String intentAction = HRServices.ACTION_GATT_DISCONNECTED;
				broadcastUpdate(intentAction);
			}
		}

		/**当BLE服务被发现后回跳
		 */
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// On failure the state stays CONNECTED and nothing is broadcast, so listeners waiting
			// for ACTION_GATT_SERVICES_DISCOVERED hear nothing.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.d(TAG, "onServicesDiscovered: GATT_SUCCESS");
				mConnectionState = STATE_SERVICE_READY;
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
			} else {
				Log.w(TAG, "onServicesDiscovered received: " + status);
			}
		}
		//读响应回跳
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Only successful reads are broadcast; the UUID is logged either way.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(HRServices.ACTION_DATA_AVAILABLE, characteristic);
			}
			Log.e(TAG, "onCharacteristicRead received: " + characteristic.getUuid().toString());
		}
		// Write completions are only logged, so sendData callers learn nothing beyond
		// writeCharacteristic's return value.
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);
			Log.e(TAG, "onCharacteristicWrite received: " + characteristic.getUuid().toString());
		}

		//通知或指示回跳
		public void onCharacteristicChanged(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic)
		{
			// Notifications and indications share ACTION_DATA_AVAILABLE with reads; receivers tell
			// them apart only by EXTRA_UUID.
			broadcastUpdate(HRServices.ACTION_DATA_AVAILABLE, characteristic);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			super.onReadRemoteRssi(gatt, rssi, status);
			// RSSI goes out through SignalReceiver.sendBroadcast, not through the EXTRA_RSSI_*
			// names declared above.
			if(gatt!=null&&status==BluetoothGatt.GATT_SUCCESS&&gatt.getDevice()!=null){
				SignalReceiver.sendBroadcast(HRServices.this,rssi);
			}
		}
	};
	private void broadcastUpdate(final String action)
	{
		final Intent intent=new Intent(action);
		sendBroadcast(intent);
	}
	/**
	 * EXTRA_DATA is the characteristic's value bytes as they stand when the callback runs.
	 */
	private void broadcastUpdate(final String action,final BluetoothGattCharacteristic characteristic)
	{
		final Intent intent=new Intent(action);
		intent.putExtra(EXTRA_UUID, characteristic.getUuid().toString());
		intent.putExtra(EXTRA_DATA, characteristic.getValue());
		sendBroadcast(intent);
	}
	private final IBinder mBinder = new LocalBinder();
	public class LocalBinder extends Binder
	{
		public HRServices getService()
		{
			return HRServices.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent){
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent){
		// Unbinding releases the GATT connection, but mConnectionState keeps its last value.
		close();// 解绑时关闭Gatt
		Log.d(TAG,"------------HRServices onUnbind------------");
		return super.onUnbind(intent);
	}
	/**
	 * Caches the manager once but fetches the adapter on every call; connect and most other
	 * methods do nothing until this has succeeded.
	 */
	public boolean initialize(){
		if(mBluetoothManager==null){
			mBluetoothManager=(BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
			if(mBluetoothManager==null){
				Log.e(TAG,"Unable to initialize BluetoothManager.");
				return false;
			}
		}
		// 初始化mBluetoothAdapter ,通过BluetoothManager 取得一个合法的蓝牙适配器.
		mBluetoothAdapter=mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;	
		}
		return true;
	}
	public String getBluetoothDeviceAddress(){
		return mBluetoothDeviceAddress;
	}
	/** Connects to the GATT server hosted on the Bluetooth LE device.
	 * @param address The device address of the destination device.
	 * @return Return	 true if the connection is initiated successfully. The connection result	is reported	asynchronously through the{@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt,int, int)}
	 * callback.
	 */
	public boolean connect(final String address) {
		//存储的设备地址与当前地址一致时重试已有连接
		if (mBluetoothAdapter == null || address == null) {
			Log.w(TAG,"BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		// Same address with a held gatt: on Samsung at API 20 or lower, the existing gatt is
		// reconnected after a 300 ms pause, up to MAX_SAMSUNG_RETRY_COUNT (60) times between
		// successful connects. If connect() fails, the counter jumps to 60, so the next call
		// closes and recreates instead.
		if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress)&& mBluetoothGatt != null) {
			if(checkIsSamsung()&&samsungCount<MAX_SAMSUNG_RETRY_COUNT){
				Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
				samsungCount++;
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (mBluetoothGatt.connect()) {
					mConnectionState = STATE_CONNECTING;
					return true;
				}else{
					samsungCount=MAX_SAMSUNG_RETRY_COUNT;
					return false;
				}
			}else {
				// Disconnect, a 150 ms pause, then close and drop the reference, so the
				// connectGatt below starts with no held connection.
				if (mBluetoothGatt != null) {
					Log.d(TAG, "关闭Gatt+++++++++++");
					mBluetoothGatt.disconnect();
					try {
						Thread.sleep(150);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mBluetoothGatt.close();
					mBluetoothGatt = null;
				}
			}
		}else {
			if (mBluetoothGatt != null) {
				Log.d(TAG, "关闭Gatt+++++++++++");
				mBluetoothGatt.disconnect();
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mBluetoothGatt.close();
				mBluetoothGatt = null;
			}
		}
		final BluetoothDevice device=mBluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			Log.w(TAG, "Device not found.  Unable to connect.");
			return false;
		}
		//较新的系统版本使用 TRANSPORT_LE 方式连接
		if(Version.isGreaterThanMarshmallow()){
			mBluetoothGatt = device.connectGatt(this, false, mGattCallback,BluetoothDevice.TRANSPORT_LE);
		}else {
			mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		}
		Log.d(TAG, "Trying to create a new connection.");
		// Address and CONNECTING are recorded at once; true means only that the attempt started.
		mBluetoothDeviceAddress = address;
		mConnectionState = STATE_CONNECTING;
		return true;
	}

	/**
	 * 三星 API 20 及以下版本需要特殊处理，重试已有连接
	 * @return
	 */
	private boolean checkIsSamsung() {
		// Lower-cases the brand before comparing and accepts SDK levels up to KITKAT_WATCH (API
		// 20).
		String brand = Build.BRAND;
		Log.e("", " brand:"+brand);
		return brand.toLowerCase().equals("samsung")&&Build.VERSION.SDK_INT<=Build.VERSION_CODES.KITKAT_WATCH;
	}
	/**
	 * Counts reuse attempts since the last successful connect; connect compares it against
	 * MAX_SAMSUNG_RETRY_COUNT.
	 */
	private int samsungCount=0;
	private final int MAX_SAMSUNG_RETRY_COUNT=60;
	/** Disconnects an existing connection or cancel a pending connection. The disconnection result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 * callback.
	 */
	public void disconnect() {
		if ((mBluetoothAdapter == null) || (mBluetoothGatt == null)) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		// The result arrives in onConnectionStateChange, which closes the gatt and broadcasts
		// ACTION_GATT_DISCONNECTED.
		mBluetoothGatt.disconnect();
	}
	/** After using a given BLE device,  the app must call this method to ensure resources are released properly. */
	public void close() {
		if (mBluetoothGatt == null) {
			return;
		}
		// Disconnects, closes and drops the gatt; mConnectionState is left unchanged here.
		mBluetoothGatt.disconnect();
		mBluetoothGatt.close();
		mBluetoothGatt = null;
	}
	public void forceClose() {
		if (mBluetoothGatt == null) {
			return;
		}
		// Unlike close(), this also sets mConnectionState to DISCONNECTED directly.
		mBluetoothGatt.close();
		mBluetoothGatt.disconnect();
		mBluetoothGatt = null;
		mConnectionState = STATE_DISCONNECTED;
	}
	public int getConnectionState(){
		return mConnectionState;
	}
	public boolean isReady() {
		return mConnectionState == STATE_SERVICE_READY;
	}
	/**Request a read on a given {@code BluetoothGattCharacteristic}.The read result is reported asynchronously through the{@code BluetoothGattCallback#onCharacteristicRead(android.bluetoothgatt.BluetoothGatt, android.bluetoothgatt.BluetoothGattCharacteristic, int)}
	 * callback.
	 *
	 * @param characteristic The characteristic to read from.
	 */
	public boolean readCharacteristic(BluetoothGattCharacteristic	characteristic){
		if ((mBluetoothAdapter == null) || (mBluetoothGatt == null)) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return false;
		}
		// Issues a read only when the READ bit is set: properties 0x12 (read plus notify) & 0x02
		// gives 2, so the read is sent; 0x10 (notify only) gives 0, so it returns false with no
		// request.
		int property = characteristic.getProperties();
		if ((property & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
			boolean readStatus=mBluetoothGatt.readCharacteristic(characteristic);
			Log.d(TAG,String.format("readStatus:%s,uuid=%s",readStatus,characteristic.getUuid().toString()));
			return readStatus;
		}else {
			return false;
		}

	}
	public boolean readCharacteristic(UUID serviceId, UUID characteristicId){
		if(mBluetoothGatt == null) {
			Log.e(TAG, "BluetoothGatt is null");
			return false;
		}
		// Any missing link (no gatt, service or characteristic) returns false; lookups find
		// nothing until discovery has completed.
		BluetoothGattService service = mBluetoothGatt.getService(serviceId);
		if(service == null) {
			return false;
		}
		BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicId);
		if(characteristic == null) {
			return false;
		}
		return readCharacteristic(characteristic);
	}
	/** Enables or disables notification on a give characteristic.
	 * @param characteristic Characteristic to act on.
	 * @param enabled If true, enable notification.  False otherwise. */
	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled){
		if ((mBluetoothAdapter == null) || (mBluetoothGatt == null)) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		// Enables the callback locally, then writes the descriptor so the device starts or stops
		// sending; the write outcome is not reported back to the caller.
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		BluetoothGattDescriptor	descriptor	=	characteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
		descriptor.setValue(enabled ? 	BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE:BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		mBluetoothGatt.writeDescriptor(descriptor);
	}
	/** Enables or disables notification on a give characteristic.
	 * @param serviceId Service contain the characteristic
	 * @param characteristicId Characteristic to act on.
	 * @param enabled If true, enable notification.  False otherwise. */
	public void setCharacteristicNotification(UUID serviceId, UUID characteristicId, boolean enabled){
		if ((mBluetoothAdapter == null) || (mBluetoothGatt == null)) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		
		// Silently returns when the service or characteristic is missing.
		BluetoothGattService service =	mBluetoothGatt.getService(serviceId);
		if(service	==	null) {
			return;
		}
		BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicId);
		if(characteristic == null) {
			return;
		}
		setCharacteristicNotification(characteristic, enabled);
	}
	/** Retrieves a list of supported GATT services	on the connected device. This should be
	 * invoked only after {@code BluetoothGatt#discoverServices()} completes successfully.
	 * @return A {@code List} of supported services.
	 */
	public List<BluetoothGattService> getSupportedGattServices(){
		// Null when no gatt is held; the list is only filled once discovery has completed.
		if (mBluetoothGatt == null)
			return null;
		return mBluetoothGatt.getServices();
	}
	public BluetoothGatt getBluetoothGatt() {
		return mBluetoothGatt == null ? null : mBluetoothGatt;
	}

	public void readRemoteRssi() {
		if(mBluetoothGatt!=null){
			// The value comes back through onReadRemoteRssi.
			mBluetoothGatt.readRemoteRssi();
		}
	}

	public boolean sendData(byte[] data,UUID serviceUUID,UUID charactersticUUID){
		if(mBluetoothGatt==null){
			return false;
		}
		BluetoothGattService myService = mBluetoothGatt.getService(serviceUUID);
		if (myService != null){
			BluetoothGattCharacteristic c = myService.getCharacteristic(charactersticUUID);
			if (c != null){
				// The previous write type is only logged; the characteristic keeps
				// WRITE_TYPE_NO_RESPONSE for later writes through the same object.
				int storedLevel = c.getWriteType();
				Log.d(TAG, "storedLevel() - storedLevel=" + storedLevel);
				c.setValue(data);
				c.setWriteType( BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				// true means the write was queued, not that the device received it.
				boolean status = mBluetoothGatt.writeCharacteristic(c);
				Log.d(TAG, "writeIasAlertLevel() - status=" + status);
				return status;
			} else {
				Log.i(TAG, "Immediate Alert Level charateristic not found!");
				return false;
			}
		} else{
			Log.i(TAG, "Service not found!");
			return false;
		}
	}
	/**
	 * 清除蓝牙设备缓存
	 */
	private void refreshDeviceCache(){
		if(mBluetoothGatt==null){
			return;
		}
		try {
			// Calls BluetoothGatt's hidden refresh() through reflection to drop cached services,
			// so the next discovery reads them from the device; any exception is only logged.
			final Method refresh = mBluetoothGatt.getClass().getMethod("refresh");
			if(refresh != null) {
				final boolean success = (Boolean) refresh.invoke(mBluetoothGatt);
				Log.i(TAG, "Refreshing result: " + success);
			}
		} catch (Exception e) {
			Log.e(TAG, "An exception occured while refreshing device", e);
		}
	}
}
