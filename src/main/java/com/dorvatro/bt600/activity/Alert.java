package com.dorvatro.bt600.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dorvatro.bt600.R;
import com.dorvatro.bt600.help.RingAlertHelper;

/**
 * Full-screen reminder alert. The static alertShowed flag is meant to keep a second copy from
 * opening while one is already up.
 */
public class Alert extends BaseActivity {

	private Button ok;
	private String title;
	private String content;
	private TextView contents;
	private TextView titles;
	/**
	 * Set true at the end of onCreate and cleared by the OK button, or when the screen that shows
	 * the alert is closed another way.
	 */
	public static boolean alertShowed=false;
	/** This screen shows the alert: it was not opened over another one, and OK was not pressed. */
	private boolean showing;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showing = !alertShowed;
		if(alertShowed){
			finish();
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_dialog);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		ok = (Button) this.findViewById(R.id.okbutton);
		contents = (TextView) this.findViewById(R.id.content);
		titles = (TextView) this.findViewById(R.id.title);
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cleared before finishing so the next alert can open.
				alertShowed = false;
				showing = false;
				Alert.this.finish();
				RingAlertHelper.getInstance().endRingAlert();
			}
		});
		
		if(getIntent().getExtras().getString("title")!=null){
			title =  getIntent().getExtras().getString("title");
			titles.setText(title);
		}
		if(getIntent().getExtras().getString("content")!=null){
			content = getIntent().getExtras().getString("content");
			contents.setText(content);
		}
		// Registered in the shared list so the exit dialog in BaseActivity can finish it too.
		list.add(this);
		RingAlertHelper.getInstance().notificationRemindIsProcessed(this);
		alertShowed = true;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back is consumed, so the alert can only be closed with OK.
		if(keyCode == KeyEvent.KEYCODE_BACK)return true;
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onDestroy() {
		list.remove(this);
		if (showing) {
			alertShowed = false;
			RingAlertHelper.getInstance().endRingAlert();
		}
		super.onDestroy();
	}
}
