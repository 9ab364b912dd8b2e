/*
 * Serves as the launch screen that gathers runtime permissions, makes sure location services and
 * Bluetooth are on, and then forwards to the next screen. Control runs as one chain: onCreate asks
 * for permissions, a grant leads to openLocation, a passed location check leads to openBluetooth,
 * and a delayed check there either starts the Bluetooth enable request or opens Main or
 * DeviceListActivity. System answers come back through onRequestPermissionsResult, the MPermission
 * annotated callbacks and onActivityResult, and each of these resumes the chain or finishes the
 * activity. locationTipDialog is the only state carried between steps.
 */
package com.dorvatro.bt600;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.dorvatro.bt600.activity.DeviceListActivity;
import com.dorvatro.bt600.activity.Main;
import com.dorvatro.bt600.permission.MPermission;
import com.dorvatro.bt600.permission.annotation.OnMPermissionDenied;
import com.dorvatro.bt600.permission.annotation.OnMPermissionGranted;
import com.dorvatro.bt600.tools.Tools;
import com.dorvatro.bt600.utils.LocationUtils;

public class MainActivity extends Activity {
    /***加载时间***/
    public static final int LOADING_MILLIS = 2000;
    /**
     * Request codes that onActivityResult switches on: 0 for the Bluetooth enable screen and 1 for
     * the location settings screen.
     */
    private static final int REQUEST_OPEN_BT_CODE = 0;
    public static final int REQUEST_OPEN_LOCATION = 1;
    /**
     * Request code used by all three permission sets in requestBasicPermission, and checked by
     * onRequestPermissionsResult and the annotated callbacks.
     */
    private final int BASIC_PERMISSION_REQUEST_CODE = 100;
    private final int BASIC_PERMISSION_REQUEST_CODE_API31 = 101;
    private BluetoothAdapter mBtAdapter = null;

    protected String TAG = "MainActivity";
    /**
     * Built once and reused while location stays off. It is set back to null when location is
     * found on, so a later check builds it anew.
     */
    private Dialog locationTipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Read before any permission step, because the delayed check in openBluetooth uses it.
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        requestBasicPermission();

    }

    /**
     * 打开蓝牙判断
     **/
    private void openBluetooth() {
        /** 延迟方法调用 **/
        Handler handler = new Handler();
        // The check runs after LOADING_MILLIS, so the Bluetooth state is read then, not when
        // openBluetooth is called. With Bluetooth already on, Tools.isBackground picks Main when
        // true and DeviceListActivity otherwise. In both cases this activity finishes so it does
        // not stay on the back stack.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (!mBtAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);// 蓝牙
                    // The user's answer returns in onActivityResult under REQUEST_OPEN_BT_CODE.
                    startActivityForResult(enableBtIntent, REQUEST_OPEN_BT_CODE);
                } else {
                    if (Tools.isBackground(MainActivity.this)) {
                        Intent intent = new Intent(MainActivity.this, Main.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(MainActivity.this, DeviceListActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }, LOADING_MILLIS);//2000毫秒后跳转
    }

    /**
     * 打开定位
     **/
    private void openLocation() {
        // The location service is checked only on API 23 and above. Older versions go straight to
        // openBluetooth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!LocationUtils.isLocServiceEnable(this)) {
                if (locationTipDialog == null) {
                    // Back presses and outside taps cannot dismiss this dialog, so the user must
                    // choose. OK opens location settings, and returning from there calls
                    // openLocation again. Cancel ends the activity.
                    locationTipDialog = new AlertDialog.Builder(this)
                            .setMessage("Searching for Bluetooth devices requires a location service, please turn on location services to apply.")
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    LocationUtils.openLocationSource(MainActivity.this, REQUEST_OPEN_LOCATION);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .setCancelable(false)
                            .create();
                }
                locationTipDialog.show();
            } else {
                if (locationTipDialog != null) {
                    locationTipDialog.dismiss();
                    locationTipDialog = null;
                }
                openBluetooth();
            }
        } else {
            if (locationTipDialog != null) {
                locationTipDialog.dismiss();
                locationTipDialog = null;
            }
            openBluetooth();
        }
    }

    /**
     * 基本权限管理
     **/
    private void requestBasicPermission() {
        // Picks the permission set by API level. Above S_V2 it asks for Bluetooth scan and
        // connect, notifications and media audio. S and S_V2 ask for the same without
        // notifications. M up to S asks for fine location and storage. Below M no runtime request
        // is made and the chain moves on to openLocation.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            MPermission.with(MainActivity.this)
                    .addRequestCode(BASIC_PERMISSION_REQUEST_CODE)
                    .permissions(
                            Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_CONNECT,
                            Manifest.permission.POST_NOTIFICATIONS,
                            Manifest.permission.READ_MEDIA_AUDIO
                    )
                    .request();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                MPermission.with(MainActivity.this)
                        .addRequestCode(BASIC_PERMISSION_REQUEST_CODE)
                        .permissions(
                                Manifest.permission.BLUETOOTH_SCAN,
                                Manifest.permission.BLUETOOTH_CONNECT,
                                Manifest.permission.READ_MEDIA_AUDIO
                        )
                        .request();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    MPermission.with(MainActivity.this)
                            .addRequestCode(BASIC_PERMISSION_REQUEST_CODE)
                            .permissions(
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                            )
                            .request();
                } else {
                    openLocation();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == BASIC_PERMISSION_REQUEST_CODE) {
            // Rechecks the actual grant state rather than grantResults. It proceeds when scan and
            // connect are both granted on S or later, when fine location is granted on M or later,
            // or on any level below M; otherwise the activity finishes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                openLocation();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                openLocation();
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                openLocation();
            } else {
                finish();
            }
        }
    }

    @OnMPermissionGranted(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionSuccess() {
        openLocation();
    }

    @OnMPermissionDenied(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionFailed() {
        finish();
    }

    /**
     * This granted path goes straight to openBluetooth, skipping the location service check that
     * onBasicPermissionSuccess goes through.
     */
    @OnMPermissionGranted(BASIC_PERMISSION_REQUEST_CODE_API31)
    public void onBasicPermissionSuccess31() {
        openBluetooth();
    }

    @OnMPermissionDenied(BASIC_PERMISSION_REQUEST_CODE_API31)
    public void onBasicPermissionFailed31() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult:" + resultCode + " requestCode:" + requestCode + " data:" + data);
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from location settings rechecks through openLocation, so the dialog shows
        // again if location is still off. For the Bluetooth request, OK opens DeviceListActivity
        // directly, without the isBackground choice made in openBluetooth, and cancel ends the
        // activity. Other result codes do nothing.
        switch (requestCode) {
            // 打开蓝牙状态
            case REQUEST_OPEN_BT_CODE:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        startActivity(new Intent(this, DeviceListActivity.class));
                        finish();
                        Log.i(TAG, "RESULT_OK:" + resultCode);
                        break;
                    case Activity.RESULT_CANCELED:
                        finish();
                        Log.i(TAG, "RESULT_CANCELED:" + resultCode);
                        break;
                }
                break;
            // 打开定位
            case REQUEST_OPEN_LOCATION:
                openLocation();
                break;
        }
    }
}
