/*
 * Shows a silent message dialog whose OK button only closes it. Unlike the ringing alert, it
 * touches no sound helper and no shared shown flag. It registers in the shared activity list while
 * it is alive.
 */
package com.dorvatro.bt600.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dorvatro.bt600.R;

public class AlertNoSound extends BaseActivity {

	private Button ok;
	private String title;
	private String content;
	private TextView contents;
	private TextView titles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_dialog);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		ok = (Button) this.findViewById(R.id.okbutton);
		contents = (TextView) this.findViewById(R.id.content);
		titles = (TextView) this.findViewById(R.id.title);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertNoSound.this.finish();
			}
		});

		// With a content extra, the content goes into the title view and a fixed not-connected
		// text goes into the body.
		if (getIntent().getExtras().getString("content") != null) {
			content = getIntent().getExtras().getString("content");
			contents.setText(R.string.notconnected);
			titles.setText(content);
		}

		// A type of "out" overrides both views: the body gets the content, and the title becomes
		// the probe label followed by the title extra, so a title of "2" shows the label and then
		// "2".
		if (getIntent().getExtras().getString("type") != null) {
			String type = getIntent().getExtras().getString("type");
			title =  getIntent().getExtras().getString("title");
			if(type.equals("out")){
				content = getIntent().getExtras().getString("content");
				contents.setText(content);
				titles.setText(getResources().getString(R.string.probe)+ title);
			}
		}
		list.add(this);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public void onDestroy() {
		list.remove(this);
		super.onDestroy();
	}
}
