/*
 * Registration start screen whose buttons open zc1Activity with extra "sf" set to "1" or "2", go
 * back to login, or close.
 */
package com.zyq.ttky.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zyq.ttky.LoginActivity;
import com.zyq.ttky.R;

public class zc0Activity extends dicengActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zc0);
	}

	public void fun_zcpz(View view) {
		Intent intent = new Intent(this, zc1Activity.class);
		intent.putExtra("sf", "2");
		this.startActivity(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void fun_zcms(View view) {
		Intent intent = new Intent(this, zc1Activity.class);
		intent.putExtra("sf", "1");
		this.startActivity(intent);
	}

	public void back(View view) {
		this.finish();
	}

	public void fun_dl(View view) {
		Intent login = new Intent(this, LoginActivity.class);
		login.putExtra("wsxx", "0");
		// FLAG_ACTIVITY_CLEAR_TOP reuses a LoginActivity already in the back stack and closes the
		// screens above it.
		login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		zc0Activity.this.startActivity(login);
		this.finish();
	}
}
