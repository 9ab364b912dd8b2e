/*
 * Drives one BT600 thermometer over Bluetooth LE through an HRServices connection. A lazily
 * created singleton queues read and write requests, turns GATT broadcasts into cached values and
 * typed listener callbacks, and retries connections on a main-thread handler. Call init first,
 * then connect. Connect registers the broadcast receiver, rebuilds the probe manager for a new
 * address and arms a 60 s timeout. Service discovery enables notifications and starts the consumer
 * of mRequestQueue, which the get/set methods fill. Disconnects and timeouts stop the workers and
 * schedule a reconnect 3 s later, until release removes every pending message.
 */
package com.dorvatro.bt600.help;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.gyf.cactus.util.BroadcastReceiverCompat;
import com.dorvatro.bt600.R;
import com.dorvatro.bt600.SignalReceiver;
import com.dorvatro.bt600.bluebooth.BluetoothBondStateChangeListener;
import com.dorvatro.bt600.bluebooth.HRServices;
import com.dorvatro.bt600.help.request.BatteryRequest;
import com.dorvatro.bt600.help.request.IRequest;
import com.dorvatro.bt600.help.request.ProbeStateRequest;
import com.dorvatro.bt600.help.request.ProbeTempReadRequest;
import com.dorvatro.bt600.help.request.ProbeTempWriteRequest;
import com.dorvatro.bt600.help.request.ReadPowerStateRequest;
import com.dorvatro.bt600.help.request.RssiRequest;
import com.dorvatro.bt600.help.request.VersionRequest;
import com.dorvatro.bt600.help.request.WritePowerStateRequest;
import com.dorvatro.bt600.pojo.BBQTempInfo;
import com.dorvatro.bt600.pojo.FoodTempInfo;
import com.dorvatro.bt600.tools.ByteUtils;
import com.dorvatro.bt600.tools.probe.ProbeManager;
import com.dorvatro.bt600.tools.probe.ProbeModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class BT600 implements Handler.Callback {
    /**
     * The battery service and level characteristic use the standard Bluetooth SIG 16-bit values
     * inside the base UUID; the other UUIDs are specific to this device.
     */
    public static final UUID SERVICE_BATTERY                             = UUID.fromString("0000180F-0000-1000-8000-00805F9B34FB");
    public static final UUID CHARACTERISTIC_BATTERY                      = UUID.fromString("00002A19-0000-1000-8000-00805F9B34FB");
    public static final UUID SERVICE_BASE                                = UUID.fromString("4E7777FB-78C4-4BC7-A8AC-3A95DCDBB041");
    /**
     * Version and probe characteristics sit under the same base service, so SERVICE_VERSION and
     * SERVICE_PROBE are both aliases of SERVICE_BASE.
     */
    public static final UUID SERVICE_VERSION                             = SERVICE_BASE;
    public static final UUID CHARACTERISTIC_VERSION                      = UUID.fromString("EC11F028-9700-4CD7-BD4D-971283B1EA65");
    private static final UUID SERVICE_PROBE                              = SERVICE_VERSION;
    /**
     * The read and write probe characteristics are passed, in this order, as two arrays to
     * ProbeManager by initProbe; the read ones also get notifications enabled in
     * setCharacteristicNotify.
     */
    private static final UUID CHARACTERISTIC_READ_PROBE_1                = UUID.fromString("E73C489A-B8BB-494E-86C5-01FD7341F217");
    private static final UUID CHARACTERISTIC_READ_PROBE_2                = UUID.fromString("80A6C886-EAC2-489D-80DC-D264DFC210C2");
    private static final UUID CHARACTERISTIC_READ_PROBE_3                = UUID.fromString("3E430FDD-525B-455A-8AB2-9DC9DBB15F07");
    private static final UUID CHARACTERISTIC_READ_PROBE_4                = UUID.fromString("43536D93-8BD6-451D-8F2E-C54B0516FE8B");
    private static final UUID CHARACTERISTIC_WRITE_PROBE_1               = UUID.fromString("21646FB8-E884-4760-A844-BB2EF97EE1D7");
    private static final UUID CHARACTERISTIC_WRITE_PROBE_2               = UUID.fromString("3ADB754D-EF9A-4BDE-95A5-AB833C28FF11");
    private static final UUID CHARACTERISTIC_WRITE_PROBE_3               = UUID.fromString("B99C84E5-7B98-4EFB-91BC-C89928104309");
    private static final UUID CHARACTERISTIC_WRITE_PROBE_4               = UUID.fromString("68B7F40C-A262-4624-95D3-405295BDF2FB");
    /**
     * Notifications on this characteristic carry the probe insertion bits that BT600Receive
     * decodes.
     */
    public static final UUID CHARACTERISTIC_TEMP_SAMPLE_TIME             = UUID.fromString("5E1E6870-A6B6-4571-8BFD-5FE8A70600F0");
    public static final UUID CHARACTERISTIC_POWER                        = UUID.fromString("AE12FF07-F8A2-4E37-B2FB-E137D66AEA7A");


    /**
     * Milliseconds to wait for ACTION_GATT_CONNECTED before MSG_TIME_OUT closes the link;
     * RECONNECT_DELAY is the pause before the next attempt.
     */
    public static final int CONNECT_DELAY = 60000;
    public static final int RECONNECT_DELAY = 3000;

    /**
     * Both codes are dropped whenever removeCallbacksAndMessages(null) runs, which happens on
     * connect success, disconnect, release and inside each handled message.
     */
    public static final int MSG_TIME_OUT = 0x01;
    public static final int MSG_RECONNECT = 0x02;

    private static BT600 mBT600;
    /**
     * Creates the singleton on first call; the same instance is then reused across every connect
     * and release cycle.
     */
    public static BT600 getDevice(){
        if(mBT600==null) {
            mBT600 = new BT600();
        }
        return mBT600;
    }

    /**
     * Caches filled from broadcasts; they read as null or 0 until the device reports, and are
     * reset when connecting to a different address or on release.
     */
    private String firmwareVersion = null;
    private String bluetoothVersion = null;
    private int battery = 0;
    private int txPower = 0;
    private int rssi = 0;

    private Application mApplication;
    private HRServices mServices;
    private BT600Receive mReceive;
    private ProbeManager mProbeManager;
    private TaskProducer mLoopTask;
    private RequestCusumer mRequestCusumer;

    /**
     * The request methods add to this queue and the RequestCusumer built on it after service
     * discovery takes from it; it is cleared on disconnect and release so old requests do not
     * reach a later connection.
     */
    private final BlockingQueue<IRequest> mRequestQueue = new LinkedBlockingQueue<>();

    private Handler mHandler = null;

    private BT600(){
        // Binding to the main looper means MSG_TIME_OUT and MSG_RECONNECT are handled on the main
        // thread, whichever thread posted them.
        mHandler = new Handler(Looper.getMainLooper(),this);
    }

    /**
     * 初始化参数
     * @param application
     * @param hrServices
     */
    public void init(Application application, HRServices hrServices){
        // Must run before connect, createReceive or release, which read the application context,
        // and before connect can reach HRServices.
        this.mApplication = application;
        this.mServices = hrServices;
    }

    /**
     * 初始化探针，生成相关特征值
     * @param address 设备地址
     */
    public void initProbe(String address){
        // Hands the four read and four write UUIDs to a new ProbeManager for this address,
        // replacing any previous manager and its probe state.
        UUID[] readUUIDs = new UUID[]{CHARACTERISTIC_READ_PROBE_1,
                CHARACTERISTIC_READ_PROBE_2,
                CHARACTERISTIC_READ_PROBE_3,
                CHARACTERISTIC_READ_PROBE_4};
        UUID[] writeUUIDs = new UUID[]{CHARACTERISTIC_WRITE_PROBE_1,
                CHARACTERISTIC_WRITE_PROBE_2,
                CHARACTERISTIC_WRITE_PROBE_3,
                CHARACTERISTIC_WRITE_PROBE_4};
        mProbeManager = new ProbeManager(mApplication.getApplicationContext(),address,readUUIDs,writeUUIDs);
    }

    /**
     * 手动断开蓝牙设备
     */
    public void disconnect(){
        if(mServices!=null){
            mServices.disconnect();
        }
    }

    /**
     * 手动关闭蓝牙设备
     */
    public void close(){
        if(mServices!=null){
            mServices.forceClose();
        }
    }

    /**
     * 释放bt600的所有资源
     */
    public void release(){
        // Teardown order: stop broadcasts, stop both worker threads, drop queued requests and
        // pending timeout or reconnect messages, so nothing reopens the link after close() at the
        // end.
        if(mReceive!=null) {
            mReceive.unregist(mApplication.getApplicationContext());
            mReceive = null;
        }
        if(mLoopTask!=null){
           mLoopTask.shutDown();
           mLoopTask = null;
        }
        if(mRequestCusumer!=null){
            mRequestCusumer.shutDown();
            mRequestCusumer = null;
        }
        mRequestQueue.clear();
        mHandler.removeCallbacksAndMessages(null);

        bluetoothVersion = null;
        firmwareVersion = null;
        rssi = 0;
        battery = 0;
        close();
    }

    /**
     * 创建bt600的广播接收
     */
    public void createReceive(){
        // Registers only once; connect makes the same check, so calling both does not register the
        // receiver twice.
        if(mReceive==null){
            mReceive = new BT600Receive();
            mReceive.register(mApplication.getApplicationContext());
        }
    }

    /**
     * 连接某个设备(尚未创建广播接收时会先创建)
     * @param address 设备地址
     */
    public void connect(String address){
        if(mReceive==null){
            mReceive = new BT600Receive();
            mReceive.register(mApplication.getApplicationContext());
        }
        // Without mServices nothing connects and no timeout is armed, though the receiver is still
        // registered above.
        if(mServices!=null){
           // Caches and probe state are rebuilt only on the first connect or for a new address;
           // reconnecting to the same address keeps them.
           if(mProbeManager==null || !address.equals(mProbeManager.getAddress())){
               bluetoothVersion = null;
               firmwareVersion = null;
               rssi = 0;
               battery = 0;
               initProbe(address);
           }
           mServices.connect(address);
           // Arms the 60 s timeout that ACTION_GATT_CONNECTED cancels; repeated calls post several
           // messages, but the first to fire clears the rest in handleMessage.
           mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT,CONNECT_DELAY);
       }
    }

    /**
     * 返回设备的连接状态
     */
    public int getConnectState(){
        if(mServices!=null) {
            return mServices.getConnectionState();
        }
        // A missing HRServices is reported as disconnected.
        return BluetoothProfile.STATE_DISCONNECTED;
    }

    /**
     * 返回缓存的电池电量值(在广播接收中监听onBatteryChange)
     */
    public int getBatteryValue(){
        return battery;
    }

    /**
     * 返回缓存的蓝牙版本号(在广播接收中监听onVersion)
     */
    public String getBluetoothVersion(){
        return bluetoothVersion;
    }

    /**
     * 返回缓存的固件版本号(在广播接收中监听onVersion)
     */
    public String getFirmwareVersion(){
        return firmwareVersion;
    }

    /**
     * 返回缓存的该设备的发射功率
     */
    public int getTxPowerValue(){
        return txPower;
    }

    /**
     * 返回缓存的当前信号值(在广播接收中监听onRssiChange)
     */
    public int getRssiValue(){
        return rssi;
    }
    /**
     * 读取设备的电池电量可以接受广播onBatteryChange获取回调，或者getBatteryValue获取缓存值
     */
    public void getBattery(){
        // Queued only when the service is ready, otherwise the call is silently dropped; the level
        // is picked up in BT600Receive when the battery characteristic reports.
        if(mServices!=null && mServices.isReady()) {
            mRequestQueue.add(new BatteryRequest(mServices));
        }
    }

    /**
     * 读取设备的固件软件版本和蓝牙版本可以接受广播onVersion获取回调，或者getFirmwareVersion,getBluetoothVersion获取缓存值
     */
    public void getVersion(){
        // Same readiness rule; the reply is parsed in BT600Receive as an ASCII
        // "firmware-bluetooth" string.
        if(mServices!=null && mServices.isReady()) {
            mRequestQueue.add(new VersionRequest(mServices));
        }
    }

    /**
     * 读取设备的信号值,可以接受广播onRssiChange监听返回结果，或者getRssiValue获取缓存值
     */
    public void getRssi(){
        // The reading comes back as an ACTION_READ_REMOTE_RSSI broadcast.
        if(mServices!=null && mServices.isReady()) {
          mRequestQueue.add(new RssiRequest(mServices));
        }
    }

    /**
     * 读取设备的发射功率,可以通过getTxPowerValue获取缓存值
     */
    public void getPower(){
        // A reply on the power characteristic updates txPower only; no listener is notified.
        if(mServices!=null && mServices.isReady()) {
            mRequestQueue.add(new ReadPowerStateRequest(mServices));
        }
    }

    /**
     * 设置探针状态
     */
    @Deprecated
    public void setProbeState(){

    }

    /**
     * 获取探针插入状态，可接收广播onProbeStatusChangeListener监听插入状态
     */
    public void getProbeState(){
        if(mServices!=null && mServices.isReady()) {
            mRequestQueue.add(new ProbeStateRequest(mServices));
        }
    }

    /**
     * 获取探针温度，可接受广播onProbeTempChange监听温度变化
     * @param index 探针序号
     */
    public void getProbeTemp(final int index){
        if(mServices!=null && mServices.isReady()) {
            // mProbeManager exists only after connect or initProbe; index goes straight to
            // ProbeManager.getProbe.
            ProbeModel probeModel = mProbeManager.getProbe(index);
            mRequestQueue.add(new ProbeTempReadRequest(mServices,probeModel));
        }
    }

    /**
     * 设置发射功率
     * @param power 发射功率
     */
    public void setPower(int power){
        if(mServices!=null && mServices.isReady()) {
            // Only the low 8 bits are sent: 260 & 0xFF gives 0x04, and -1 gives 0xFF.
            byte[] bytes = new byte[]{0};
            bytes[0] = (byte)(power & 0xFF);
            mRequestQueue.add(new WritePowerStateRequest(mServices,bytes));
        }
    }

    public void setTempRange(ProbeModel model){
        if(mServices!=null && mServices.isReady()) {
            FoodTempInfo tempInfo = model.getFoodTempInfo();
            // Four-byte payload of little-endian pairs: bytes 0–1 hold the target and bytes 2–3
            // the minimum, which stays 0x0000 unless the info is a BBQTempInfo.
            byte[] bytes = new byte[]{0,0,0,0};
            if(tempInfo instanceof BBQTempInfo){
                BBQTempInfo bbqTempInfo = (BBQTempInfo)tempInfo;
                int minTemp = bbqTempInfo.getMinTemp();
                // Same +54 offset as the target: a minimum of 20 becomes 74, so bytes[2]=0x4A and
                // bytes[3]=0x00.
                minTemp += 54;
                bytes[3] = (byte)((minTemp>>8) & 0xFF);
                bytes[2] = (byte)((minTemp>>0) & 0xFF);
            }
            int maxTemp = tempInfo.getTemp();
            // The value sent is temp + 54, e.g. 100 → 154 = 0x009A, so bytes[0]=0x9A and
            // bytes[1]=0x00, and 50 → 104. This matches the raw − 54 decoding of probe readings.
            maxTemp += 54;
            bytes[1] = (byte)((maxTemp>>8) & 0xFF);
            bytes[0] = (byte)((maxTemp>>0) & 0xFF);

            Log.d("BT600",String.format("setTempRange:%s",ByteUtils.byteToString(bytes)));
            mRequestQueue.add(new ProbeTempWriteRequest(mServices,model,bytes));
        }
    }

    /**
     * 设置读取回调
     */
    private void setCharacteristicNotify(){
        // Enables notifications for the battery, sample-time and four probe read characteristics
        // wherever they appear in the discovered services, comparing UUID toString forms on both
        // sides.
        if(mServices!=null && mServices.isReady()) {
            List<BluetoothGattService> serviceList = mServices.getSupportedGattServices();
            List<String> uuids = Arrays.asList(CHARACTERISTIC_BATTERY.toString(),
                    CHARACTERISTIC_TEMP_SAMPLE_TIME.toString(),
                    CHARACTERISTIC_READ_PROBE_1.toString(),
                    CHARACTERISTIC_READ_PROBE_2.toString(),
                    CHARACTERISTIC_READ_PROBE_3.toString(),
                    CHARACTERISTIC_READ_PROBE_4.toString());
            if (serviceList != null) {
                for (BluetoothGattService gattService : serviceList) {
                    // 打开所需特征值的notification,以便设备主动发送数据
                    List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                    if (gattCharacteristics != null && gattCharacteristics.size() > 0) {
                        for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                            if (uuids.contains(characteristic.getUuid().toString()) ) {
                                Log.i("TAG", "setCharacteristicNotify: ------------->"+characteristic.getUuid().toString());
                                mServices.setCharacteristicNotification(characteristic, true);

                                try {
                                    // Pauses the calling thread, here the receiver during service
                                    // discovery, 200 ms after each enable, so six matches hold it
                                    // for about 1.2 s and space the GATT requests apart.
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Static shortcut to the singleton's probe manager; null until connect or initProbe runs.
     */
    public static ProbeManager getProbeManager(){
        return getDevice().mProbeManager;
    }

    /**
     * Listener lists keyed by class name. registerListener keys by the listener's direct
     * superclass, so getListener(OnXListener.class) finds a listener only when it directly extends
     * that type, as an anonymous subclass does.
     */
    private HashMap<String,List<BT600Listener>> mListener = new HashMap<>();
    private List<BT600Listener> getListener(Class<?> clazz){
        if(mListener.containsKey(clazz.getName())){
            return mListener.get(clazz.getName());
        }
        // With no listeners of that type, the dispatch loops get an empty list and do nothing.
        return Collections.emptyList();
    }

    public void registerListener(BT600Listener listener){
        String key = listener.getClass().getSuperclass().getName();
        List<BT600Listener> list = null;
        if(mListener.containsKey(key)){
            list = mListener.get(key);
        }else{
            list = new ArrayList<>();
            mListener.put(key,list);
        }
        // Registering an equal listener again is ignored.
        if(!list.contains(listener)){
            list.add(listener);
        }
    }

    public void unregisterListener(BT600Listener listener){
        // Uses the same superclass key as registerListener; a listener that was never registered
        // is ignored.
        String key = listener.getClass().getSuperclass().getName();
        if(mListener.containsKey(key)){
            List<BT600Listener> list = mListener.get(key);
            if(list.contains(listener)){
               list.remove(listener);
            }
        }
    }

    public void clear(Class<?> clazz){
        // Drops every listener under that type name, the same key getListener uses.
        mListener.remove(clazz.getName());
    }

    public void clearAll(){
        mListener.clear();
    }

    /**
     * Turns HRServices GATT broadcasts and bond changes into cache updates on BT600 and calls to
     * the listeners of the matching type; each invoke is posted to the main thread by
     * BT600Listener.
     */
    class BT600Receive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                for (BT600Listener listener : getListener(BluetoothBondStateChangeListener.class)) {
                    // Device and state are read from the intent once per listener; BOND_NONE is
                    // used if the state extra is missing.
                    final BluetoothDevice bondDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                    listener.invoke(bondDevice.getAddress(),bondState);
                }
            }

            if (HRServices.ACTION_GATT_CONNECTED.equals(action)) {
                // Connected, so the pending timeout and any queued reconnect are cancelled.
                mHandler.removeCallbacksAndMessages(null);
                for (BT600Listener listener : getListener(OnConnectChangeListener.class)) {
                    listener.invoke(BluetoothProfile.STATE_CONNECTED);
                }
            } else if (HRServices.ACTION_GATT_DISCONNECTED.equals(action)) {
                // Resets probes, warns the user, broadcasts WITHOUT_SIGNAL and notifies listeners.
                // It then stops both workers and clears the queue; pending messages, including a
                // timeout, are removed before the 3 s reconnect is posted, so only that one
                // reconnect remains.
                if(mProbeManager!=null) {
                    mProbeManager.reset();
                }
                // 显示提醒Toast UI
                final Toast toast = Toast.makeText(mApplication.getApplicationContext(), R.string.BluetoothStateOff, Toast.LENGTH_LONG);
                toast.show();
                SignalReceiver.sendBroadcast(mApplication.getApplicationContext(), SignalReceiver.WITHOUT_SIGNAL);

                for (BT600Listener listener : getListener(OnConnectChangeListener.class)) {
                    listener.invoke(BluetoothProfile.STATE_DISCONNECTED);
                }
                if(mLoopTask!=null){
                    mLoopTask.shutDown();
                    mLoopTask = null;
                }
                if(mRequestCusumer!=null){
                    mRequestCusumer.shutDown();
                    mRequestCusumer = null;
                }
                mRequestQueue.clear();
                mHandler.removeCallbacksAndMessages(null);
                mHandler.sendEmptyMessageDelayed(MSG_RECONNECT,RECONNECT_DELAY);

            } else if (HRServices.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                // 若发现不是我们想要的设备时， 及时断开并关闭资源
                List<BluetoothGattService> serviceList = mServices.getSupportedGattServices();
                // A null or empty service list counts as the wrong device: disconnect and return
                // before notifications, listeners or workers start.
                boolean isServiceFound = (serviceList != null && serviceList.size() > 0) ? true : false;
                if (!isServiceFound) {
                    Log.d("BT600Receive","service is not found!");
                    disconnect();

                    return;
                }

                // 设置characteristic notification 生效
                setCharacteristicNotify();

                //改变了连接过程中的进度UI状态
                for (BT600Listener listener : getListener(OnConnectChangeListener.class)) {
                    // Each connect listener gets STATE_SERVICE_READY 500 ms later through its
                    // main-thread handler.
                    listener.invokeDelay(500,HRServices.STATE_SERVICE_READY);
                }

                // Workers start only if absent, so a repeated discovery broadcast does not create
                // a second producer or consumer; the disconnect branch nulls them so the next
                // discovery starts new ones.
                if(mLoopTask==null){
                    mLoopTask = new TaskProducer();
                    mLoopTask.start();
                }

                if(mRequestCusumer==null){
                    mRequestCusumer = new RequestCusumer(mRequestQueue);
                    mRequestCusumer.start();
                }
            } else if (HRServices.ACTION_READ_REMOTE_RSSI.equals(action)) {
                // A missing extra yields SignalReceiver.WITHOUT_SIGNAL, which is cached and
                // forwarded like a real reading.
                int rssi = intent.getIntExtra(HRServices.EXTRA_RSSI_VALUE, SignalReceiver.WITHOUT_SIGNAL);
                BT600.this.rssi = rssi;
                for (BT600Listener listener : getListener(OnRssiChangeListener.class)) {
                    listener.invoke(rssi);
                }
            } else if (HRServices.ACTION_DATA_AVAILABLE.equals(action)) {
                String uuid = intent.getStringExtra(HRServices.EXTRA_UUID);
                byte[] value = intent.getByteArrayExtra(HRServices.EXTRA_DATA);
                Log.d("BT600",String.format("uuid=%s,value=%s",uuid,ByteUtils.byteToString(value)));
                // The high nibble of byte 0 holds one bit per probe, bit 4 for probe 0 up to bit 7
                // for probe 3; a clear bit means inserted. Bytes 0 to 2 are read, so the payload
                // needs at least three bytes.
                if(CHARACTERISTIC_TEMP_SAMPLE_TIME.toString().equals(uuid)){
                    int b0 = value[0];
                    int b1 = value[1];
                    int b2 = value[2];
                    boolean flag1 = (((b0 >> 4) & 0x1) == 0);
                    boolean flag2 = (((b0 >> 5) & 0x1) == 0);
                    boolean flag3 = (((b0 >> 6) & 0x1) == 0);
                    boolean flag4 = (((b0 >> 7) & 0x1) == 0);

                    boolean [] flags = {flag1,flag2,flag3,flag4};
                    // For example b0 = 0x30 sets bits 4 and 5, so probes 0 and 1 become UNINSERTED
                    // and probes 2 and 3 INSERTED.
                    List<ProbeModel> insertList = new ArrayList<>();
                    // States change only when the manager holds exactly four probes; otherwise
                    // listeners still receive an empty list.
                    if(4 == mProbeManager.getProbeSize()){
                        for(int i=0;i<4;i++) {
                            ProbeModel probe = mProbeManager.getProbe(i);
                            // A probe counts as pulled out when its bit is set and it was UNINIT
                            // or isConnected; the new state is stored only after this test, so the
                            // test sees the previous state.
                            if( (probe.getInsert()==ProbeModel.UNINIT && !flags[i]) || (probe.isConnected() && !flags[i])){
                                insertList.add(probe);
                            }
                            probe.setInsert(!flags[i]?ProbeModel.UNINSERTED:ProbeModel.INSERTED);
                        }
                    }
                    for (BT600Listener listener : getListener(OnProbeStatusChangeListener.class)) {
                        listener.invoke(insertList);
                    }
                }else if(CHARACTERISTIC_BATTERY.toString().equals(uuid)){
                    // First byte as an unsigned 0–255 value, cached and then forwarded.
                    int batteryValue = ByteUtils.ubyteToInt(value[0]);
                    BT600.this.battery = batteryValue;
                    for (BT600Listener listener : getListener(OnBatteryChangeListener.class)) {
                        listener.invoke(batteryValue);
                    }

                }else if(CHARACTERISTIC_VERSION.toString().equals(uuid)){
                    String str = ByteUtils.byteToAsciiString(value);
                    // "1.2-3.4" gives firmware 1.2 and bluetooth 3.4; any other number of '-'
                    // separated parts leaves the caches unchanged and notifies nobody.
                    String[] arr = str.split("-");
                    if(arr.length==2){
                        String firVersion = arr[0];
                        String bleVersion = arr[1];
                        BT600.this.firmwareVersion = firVersion;
                        BT600.this.bluetoothVersion = bleVersion;
                        for (BT600Listener listener : getListener(OnVersionListener.class)) {
                            listener.invoke(firVersion,bleVersion);
                        }
                    }
                }else if(uuid.equals(CHARACTERISTIC_POWER.toString())){
                    // Unsigned first byte; no listener type exists for this value.
                    BT600.this.txPower = value[0]&0xFF;
                }else if(mProbeManager!=null && mProbeManager.getProbes()!=null ){
                    for(ProbeModel model:mProbeManager.getProbes()){
                        if(uuid.equals(model.getReadUUID())){
                            // Little-endian 16-bit raw value minus 54: bytes 0x2C 0x01 give 300 −
                            // 54 = 246.
                            int temp = ((value[0]&0xFF)|((value[1]&0xFF)<<8)) - 54;

                            Log.e("TAG","getTempTime --------------> time:"+System.currentTimeMillis()+"   temp:"+temp);

                            model.setCurrentTemp(temp);
                            for (BT600Listener listener : getListener(OnProbeTempChangeListener.class)) {
                                listener.invoke(model.getProbeId());
                            }
                        }
                    }
                }
            }
        }


        /**
         * Subscribes to the five HRServices actions and bond-state changes through
         * BroadcastReceiverCompat.
         */
        public void register(Context context) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(HRServices.ACTION_GATT_CONNECTED);
            filter.addAction(HRServices.ACTION_GATT_DISCONNECTED);
            filter.addAction(HRServices.ACTION_GATT_SERVICES_DISCOVERED);
            filter.addAction(HRServices.ACTION_READ_REMOTE_RSSI);
            filter.addAction(HRServices.ACTION_DATA_AVAILABLE);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

            BroadcastReceiverCompat.registerReceiver(context, this, filter);
        }

        public void unregist(Context context) {
            // Android throws IllegalArgumentException for a receiver that is not registered;
            // release nulls mReceive afterwards, so a second release skips this.
            context.unregisterReceiver(this);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        // Runs on the main thread. A timeout closes the link, clears other messages and schedules
        // a reconnect in 3 s. A reconnect reuses the address HRServices last held, and connect
        // arms a new 60 s timeout, so the cycle repeats until a connection succeeds or release
        // runs.
        switch (msg.what){
            case MSG_TIME_OUT:
                close();
                mHandler.removeCallbacksAndMessages(null);
                mHandler.sendEmptyMessageDelayed(MSG_RECONNECT,RECONNECT_DELAY);
                break;
            case MSG_RECONNECT:
                mHandler.removeCallbacksAndMessages(null);
                // With no known address the retry cycle ends here.
                if(!TextUtils.isEmpty(mServices.getBluetoothDeviceAddress())) {
                    connect(mServices.getBluetoothDeviceAddress());
                }
                break;
        }
        return true;
    }

}
