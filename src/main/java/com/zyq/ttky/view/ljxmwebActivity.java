/*
 * Static page that shows the activity_ljxmweb layout; back closes it without setting a result.
 */
package com.zyq.ttky.view;

import android.os.Bundle;
import android.view.View;

import com.zyq.ttky.R;

/**
 * 加入我们
 */
public class ljxmwebActivity extends dicengActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ljxmweb);
	}

	public void back(View v) {
		finish();
	}
}
