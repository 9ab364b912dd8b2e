/*
 * Runs the settings screen. It shows the device battery level, the firmware and Bluetooth version,
 * and the app version. It saves the temperature unit and the vibration choice to SettingPref and
 * links to the ringtone picker. It opens the bundled PDF manual by copying it to the cache and
 * passing a URI to an outside viewer. onCreate runs initView before initData because initData uses
 * views that initView looks up. The version listener added in initData is removed in onDestroy.
 */
package com.dorvatro.bt600.activity;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dorvatro.bt600.Constants;
import com.dorvatro.bt600.R;
import com.dorvatro.bt600.help.BT600;
import com.dorvatro.bt600.help.OnVersionListener;
import com.dorvatro.bt600.pref.SettingPref;
import com.dorvatro.bt600.tools.Tools;
import com.dorvatro.bt600.widget.AutoFitTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Setting extends RssiListenActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    protected static final String TAG = Setting.class.getSimpleName();
    private ImageView battery;
    private ImageView vibration;
    private ImageView ringtonesong;

    private RadioGroup rg;
    private AutoFitTextView firmwareversion;
    private TextView versiondate;
    private Button userManual;
    private RadioButton fahrenheitButton;
    private SettingPref mSettingPref;
    private RadioButton celsiusButton;
    private Vibrator vibrator;
    /**
     * Read once, when the activity object is built, so the battery icon does not change while this
     * screen stays open.
     */
    private int batteryValue = BT600.getDevice().getBatteryValue();

    private Uri PDF_CONTENT_URI = null;

    /**
     * Called when the device reports its versions, replacing whatever initData showed. Unlike
     * initData it always puts the dash between the two parts.
     */
    private OnVersionListener mVersionListener = new OnVersionListener() {

        @Override

        public void onVersion(String firmwareVersion, String bluetoothVersion) {
            firmwareversion.setText(firmwareVersion + "-" + bluetoothVersion);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before initData and onResume read from it.
        mSettingPref = new SettingPref(this);
        //动态生成PDF URI
        PDF_CONTENT_URI = Uri.parse(
                String.format("content://%s.ichef.pdf", getPackageName())
        );

        setContentView(R.layout.activity_setting);
        list.add(this);
        // initView must run first: initData calls vibration.setSelected and
        // firmwareversion.setText on the views it finds.
        initView();
        initData();
        initMenu(BottomMune.setting);
    }

    private void initData() {
        celsiusButton = (RadioButton) findViewById(R.id.c);
        fahrenheitButton = (RadioButton) findViewById(R.id.f);
        // Fahrenheit is shown only when the stored id equals the F constant; any other stored
        // value shows Celsius. Both buttons are checked before the listener is attached below, so
        // this startup state is not written back to the prefs.
        boolean fahrenheit = mSettingPref.getTemperatureId() == Constants.TEMPERATURE_UNIT_F_VALUE;
        fahrenheitButton.setChecked(fahrenheit);
        celsiusButton.setChecked(!fahrenheit);
        rg = (RadioGroup) findViewById(R.id.tempgp);
        rg.setOnCheckedChangeListener(this);

        vibration.setSelected(mSettingPref.isVibration());

        StringBuffer sb = new StringBuffer();
        if (BT600.getDevice().getFirmwareVersion() != null) {
            sb.append(BT600.getDevice().getFirmwareVersion());
        }
        // The dash is added only when a firmware part exists. For example, firmware "1.2" with no
        // Bluetooth version shows "1.2-", while no firmware with Bluetooth "3.0" shows just "3.0".
        if (sb.length() > 0) {
            sb.append("-");
        }
        if (BT600.getDevice().getBluetoothVersion() != null) {
            sb.append(BT600.getDevice().getBluetoothVersion());
        }
        firmwareversion.setText(sb.toString());

        // Paired with unregisterListener in onDestroy so the device does not keep calling into a
        // destroyed screen.
        BT600.getDevice().registerListener(mVersionListener);
    }

    private void initView() {
        battery = (ImageView) findViewById(R.id.battery);
        // Turns the battery value into an image level by dividing by 25 and rounding up. For
        // example, 60 gives 2.4, rounded to 3; 100 gives 4; 0 gives 0; 1 gives 1.
        battery.setImageLevel((int) Math.ceil(batteryValue / 25f));
        userManual = (Button) findViewById(R.id.usermanual);
        userManual.setOnClickListener(this);
        vibration = (ImageView) findViewById(R.id.vibration);
        vibration.setOnClickListener(this);
        ringtonesong = (ImageView) findViewById(R.id.ringtonesong);
        ringtonesong.setOnClickListener(this);
        firmwareversion = (AutoFitTextView) findViewById(R.id.firmwareversion);
        versiondate = (TextView) findViewById(R.id.versiondate);
        versiondate.setText(Tools.getVersionName(this));
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume, not only in onCreate, so the icon matches what
        // SongListActivity saved when the user comes back from it.
        ringtonesong.setSelected(mSettingPref.isEnabledRingtoneSong());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vibration:
                // The new state is saved at once. The vibrator is only fetched when turning
                // vibration on, so the field stays null if the user never enables it, which
                // onDestroy allows for.
                v.setSelected(!v.isSelected());
                mSettingPref.setVibration(v.isSelected());
                if (v.isSelected()) {
                    vibrator = (Vibrator) Setting.this.getSystemService(Service.VIBRATOR_SERVICE);
                    vibrator.vibrate(500L);
                }
                break;
            case R.id.ringtonesong:
                startActivity(new Intent(this, SongListActivity.class));
                break;
            case R.id.usermanual:
                openPdfFromAssets();
                break;
            default:
                break;
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the group's current selection instead of the checkedId argument; for a radio group
        // these match.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.c:
                mSettingPref.setTemperatureUnit(Constants.TEMPERATURE_UNIT_C_VALUE);
                break;
            case R.id.f:
                mSettingPref.setTemperatureUnit(Constants.TEMPERATURE_UNIT_F_VALUE);
                break;
            default:
                break;
        }
    }

    public void onDestroy() {
        BT600.getDevice().unregisterListener(mVersionListener);
        super.onDestroy();
        list.remove(this);
        // Stops a test buzz that may still be running when the screen closes.
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.cancel();
        }
        Log.i(TAG, "onDestroy");
    }


    /**
     * Copies the manual out of the assets, builds a URI for it and asks the system to open it as a
     * PDF. Any exception, including having no app that can view PDFs, is caught and only logged.
     */
    private void openPdfFromAssets() {
        try {
            // 1. 复制PDF文件到缓存目录
            File pdfFile = copyAssetsToCache("shared_pdfs/manual.pdf");
            if (pdfFile == null) {
                Toast.makeText(this, "PDF文件复制失败", Toast.LENGTH_SHORT).show();
                return;
            }

            // 2. 生成安全的URI
            Uri pdfUri;
            // From Android 7.0 on, FileProvider.getUriForFile throws IllegalArgumentException if
            // the file is not under a path set up for that authority; the catch below handles it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Android 7.0+ 使用FileProvider
                String authority = getPackageName() + ".fileprovider";
                pdfUri = FileProvider.getUriForFile(this, authority, pdfFile);
            } else {
                pdfUri = Uri.fromFile(pdfFile);
            }

            // 3. 创建打开PDF的意图
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(pdfUri, "application/pdf");
            // Without this flag the viewer app could not read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 关键权限
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Back always starts Main and finishes this screen, instead of returning to whatever screen
     * was below it.
     */
    public void onBackPressed() {
        Intent main = new Intent(getApplicationContext(), Main.class);
        startActivity(main);
        finish();
    }
    /**
     * Returns the cached copy of an asset, or null if the cache folder cannot be made or copying
     * fails. A copy that is already in the cache is returned as it is, without copying again.
     */
    private File copyAssetsToCache(String assetFileName) {
        File outFile = null;
        AssetManager assetManager = getAssets();
        InputStream in = null;
        OutputStream out = null;

        try {
            // 創建快取目錄
            File cacheDir = getCacheDir();
            if (!cacheDir.exists()) {
                boolean created = cacheDir.mkdirs();
                if (!created) {
                    return null;
                }
            }

            // 創建目標文件
            outFile = new File(cacheDir, assetFileName);

            // 如果文件已存在，直接返回
            if (outFile.exists()) {
                return outFile;
            }

            // 確保父目錄存在
            File parentDir = outFile.getParentFile();
            if (!parentDir.exists()) {
                // The result is not checked; if the folder cannot be made, opening the output
                // stream throws IOException and the catch handles it.
                parentDir.mkdirs();
            }

            // 從 assets 讀取文件
            in = assetManager.open(assetFileName);
            out = new FileOutputStream(outFile);

            // 複製文件內容
            byte[] buffer = new byte[1024];
            int read;
            // Copies in chunks of up to 1024 bytes until read returns -1 at the end of the asset.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }

            return outFile;

        } catch (IOException e) {
            e.printStackTrace();
            // 如果复制失败，删除可能创建的不完整文件
            if (outFile != null && outFile.exists()) {
                outFile.delete();
            }
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
