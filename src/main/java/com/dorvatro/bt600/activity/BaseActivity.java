/*
 * Base for the app's screens that keeps app-wide screen state in statics: a list of open
 * activities that subclasses add themselves to and remove themselves from, and a counter of
 * started screens. Each resume hands the screen to the ring-alert helper, and initMenu wires the
 * bottom tab bar. Pressing back on the last listed screen asks for confirmation, then finishes
 * every listed screen and stops background work.
 */
package com.dorvatro.bt600.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvatro.bt600.R;
import com.dorvatro.bt600.bluebooth.BackGroudService;
import com.dorvatro.bt600.help.RingAlertHelper;
import com.dorvatro.bt600.tools.DataTools;
import com.dorvatro.bt600.utils.CactusUtils;
import com.dorvatro.bt600.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity  extends Activity{
	private String TAG = "BaseActivity";
	public  static BackGroudService alarmService;
	public static List<Activity> list = new ArrayList<Activity>();
	/**
	 * Set on the first onStart, so onStop only decrements a counter that this screen has
	 * incremented.
	 */
	protected boolean isAddCount=false;
	/**
	 * Number of subclass screens between onStart and onStop; zero means none of them is started.
	 */
	public static int  frontCounter = 0;
	
	public String hDeviceAddress;

	public enum BottomMune {
		thermometers,times,setting
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayUtils.setDefaultDisplay(this);
		// hDeviceAddress stays null while no device address has been chosen; that case is only
		// logged.
		if(DataTools.hAddress!=null){
			hDeviceAddress = DataTools.hAddress;
		}else{
			Log.e(TAG,"DeviceAddress:"+hDeviceAddress);
		}
	}
    @Override
	protected void onStart() {
    	super.onStart();
    	frontCounter ++;
		isAddCount = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, including a return from another app, so the helper sees whichever
		// screen is now in front.
		RingAlertHelper.getInstance().checkBlockedAlert(this);
	}
    @Override
	protected void onStop() {
		super.onStop();
		if(isAddCount){
			frontCounter--;
		}
	}
	

	/**
	 * Must run after setContentView, because it looks up the tab views by id. The tab matching
	 * this screen is highlighted and gets no listener; each other tab opens its screen with the
	 * transition animation turned off.
	 */
	public void initMenu(BottomMune bottomMune) {
		if (bottomMune != BottomMune.thermometers) {
			((LinearLayout) this.findViewById(R.id.thermometers))
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.setClass(BaseActivity.this, Main.class);
							startActivity(intent);
							overridePendingTransition(0, 0);
						}
					});
		} else {
			((LinearLayout) this.findViewById(R.id.thermometers))
					.setBackgroundResource(R.drawable.tab_btn_sel);
			((ImageView) this.findViewById(R.id.bluetoothButton))
					.setBackgroundResource(R.drawable.tab_icon_thermometers_sel);
		}
		if (bottomMune != BottomMune.times) {
			((LinearLayout) this.findViewById(R.id.times))
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent i = new Intent();
							
							i.setClass(BaseActivity.this, Times.class);
							startActivity(i);
							overridePendingTransition(0, 0);
						}
					});
			
		} else {
			((LinearLayout) this.findViewById(R.id.times))
					.setBackgroundResource(R.drawable.tab_btn_sel);
			((ImageView) this.findViewById(R.id.iCenterButton))
					.setBackgroundResource(R.drawable.tab_icon_timers_sel);
		}
		if (bottomMune != BottomMune.setting) {
			((LinearLayout) this.findViewById(R.id.setting))
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent i = new Intent();
							
							i.setClass(BaseActivity.this, Setting.class);
							startActivity(i);
							overridePendingTransition(0, 0);
						}
					});

		} else {
			((LinearLayout) this.findViewById(R.id.setting))
					.setBackgroundResource(R.drawable.tab_btn_sel);
			((ImageView) this.findViewById(R.id.rightIcon))
					.setBackgroundResource(R.drawable.tab_icon_settings_sel);
		}
	}

	public void onDestroy() {
		super.onDestroy();
		
	}
	public void onBackPressed() {
		
		Log.e(TAG,"onBackPressed:"+list.size());
		// The exit dialog appears only when exactly one activity is listed; with zero or several,
		// the default back handling runs.
		if (list.size() > 0 && list.size() < 2) {
			final Dialog dlg = new Dialog(this, R.style.MyDialog);
			dlg.setContentView(R.layout.exit_dialog);
			dlg.getWindow().setBackgroundDrawable(new BitmapDrawable());
			dlg.show();
			Button btn1 = (Button) dlg.findViewById(R.id.okbutton);
			Button btn2 = (Button) dlg.findViewById(R.id.cancelbutton);
			btn1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Times.removeTimer(BaseActivity.this);
					// Every listed activity that is not already finishing is closed, and the
					// dialog is cancelled along with it. Afterwards keep-alive and the background
					// timer are stopped.
					for(int i=0;i<list.size();i++)
					{
						Activity a = list.get(i);
						if(a!=null&&!a.isFinishing())
						{
							dlg.cancel();
							a.finish();
							Log.e(TAG,"@@@activity:"+a.getTitle());
						}
					}
					CactusUtils.stopKeepAlive(BaseActivity.this);
					CactusUtils.stopBackTimer(BaseActivity.this);
				}
			});
			btn2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dlg.cancel();
				}
			});
		} else
			super.onBackPressed();

	}
}
