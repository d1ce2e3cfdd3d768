/*
 * Static page showing the activity_zcsyxy layout; back finishes it and returns to the page that
 * opened it.
 */
package com.zyq.ttky.view;

import android.os.Bundle;
import android.view.View;

import com.zyq.ttky.R;

/**
 * 注册使用协议
 */
public class zcsyxyActivity extends dicengActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zcsyxy);
	}

	public void back(View v) {
		finish();
	}
}
