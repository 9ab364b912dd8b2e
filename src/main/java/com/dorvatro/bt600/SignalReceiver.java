/*
 * Turns received signal strength broadcasts into a five-level image and warns once when the signal
 * sits in the weakest band. sendBroadcast emits the intent that onReceive consumes. Each received
 * value is stored in the static lastRssi, which all instances share, so a new or re-registered
 * receiver starts from the last known value. register and unregister both use the image view's
 * context, so they are called as a pair on the same view.
 */
package com.dorvatro.bt600;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.cactus.util.BroadcastReceiverCompat;
import com.dorvatro.bt600.bluebooth.HRServices;
import com.dorvatro.bt600.help.BT600;

import net.nashlegend.anypref.AnyPref;

public class SignalReceiver extends BroadcastReceiver {
    public static final int WITHOUT_SIGNAL = -100;
    private Context mContext;
    private ImageView signalView = null;
    /**
     * Starts at WITHOUT_SIGNAL, which is at or below the weakest bound in both threshold tables.
     * The first update before any broadcast therefore shows level 5.
     */
    public static int lastRssi = WITHOUT_SIGNAL;

    public SignalReceiver(Context context, ImageView view) {
        mContext = context;
        this.signalView = view;
        updateSignalLevel(lastRssi);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (HRServices.ACTION_READ_REMOTE_RSSI.equals(action)) {
            final int rssi = lastRssi = intent.getIntExtra(HRServices.EXTRA_RSSI_VALUE, WITHOUT_SIGNAL);

            if (signalView != null) {
                updateSignalLevel(rssi);
            }
        }
    }

    /**
     * Threshold table chosen by the device's tx power value. The values 0 and 2 each give five
     * bounds, running from 0 down to the weakest cutoff.
     */
    private int[] getSignValue(int value) {
        int[] intValues = new int[0];

        switch (value){
            case 0:
                intValues = new int[]{0, -40, -50, -60, -80};
                break;
            case 2:
                intValues = new int[]{0, -50, -60, -75, -85};
                break;
        }

        return intValues;
    }

    /**
     * Maps rssi to a level by testing the bounds from weakest to strongest. With tx power 0, -55
     * is above -60 and at most -50, giving level 3, while -85 gives level 5. Only level 5 can show
     * the notice. The preference flag stops the notice from repeating until a stronger reading
     * resets the flag. A value above 0 matches no branch and leaves the image unchanged.
     */
    private void updateSignalLevel(int rssi){
        int[] intValues = getSignValue(BT600.getDevice().getTxPowerValue());
        if (rssi <= intValues[4]) {
            signalView.setImageLevel(5);
            if (!AnyPref.getDefault().getBoolean(Constants.IS_NOTICIE_RSSI, false)) {
                showNoticeDialog();
                AnyPref.getDefault().putBoolean(Constants.IS_NOTICIE_RSSI, true).commit();
            }
        } else if (rssi <= intValues[3] && rssi > intValues[4]) {
            signalView.setImageLevel(4);
            AnyPref.getDefault().putBoolean(Constants.IS_NOTICIE_RSSI, false).commit();
        } else if (rssi <= intValues[2] && rssi > intValues[3]) {
            signalView.setImageLevel(3);
            AnyPref.getDefault().putBoolean(Constants.IS_NOTICIE_RSSI, false).commit();
        } else if (rssi <= intValues[1] && rssi > intValues[2]) {
            signalView.setImageLevel(2);
            AnyPref.getDefault().putBoolean(Constants.IS_NOTICIE_RSSI, false).commit();
        } else if (rssi <= intValues[0]  && rssi > intValues[1]) {
            signalView.setImageLevel(1);
            AnyPref.getDefault().putBoolean(Constants.IS_NOTICIE_RSSI, false).commit();
        }
    }

    private void showNoticeDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_layout);
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        TextView titleTxtv = (TextView) dialog.findViewById(R.id.title);
        Button okBtn = (Button) dialog.findViewById(R.id.okbutton);
        Button cancelBtn = (Button) dialog.findViewById(R.id.cancelbutton);
        titleTxtv.setText(R.string.rssilow);
        okBtn.setText(R.string.note);
        cancelBtn.setVisibility(View.GONE);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    public void register() {
        // Shows the stored value right away, before any new broadcast arrives.
        updateSignalLevel(lastRssi);
        BroadcastReceiverCompat.registerReceiver(signalView.getContext(), this, new IntentFilter(HRServices.ACTION_READ_REMOTE_RSSI));
    }

    public void unregister() {
        signalView.getContext().unregisterReceiver(this);
    }

    public static void sendBroadcast(Context context, int RSSI) {
        Intent intent = new Intent(HRServices.ACTION_READ_REMOTE_RSSI);
        intent.putExtra(HRServices.EXTRA_RSSI_VALUE, RSSI);
        context.sendBroadcast(intent);
    }
}
