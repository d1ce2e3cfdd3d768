/*
 * Shows whether each of three certifications is approved and opens the screen for each one; the
 * status text comes from static flags in versionHelper.
 */
package com.zyq.ttky.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zyq.ttky.R;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.view.dicengActivity;

/**
 * 认证设置：实名认证、证书认证、技能认证三项及各自的审核状态
 */
public class ttkyrzszActivity extends dicengActivity {
	private TextView txtsfrz, txtzsrz, txtjnrz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ttky_rzsz);
		txtsfrz = (TextView) findViewById(R.id.user_ttky_rzsz_sfrzzt);
		txtzsrz = (TextView) findViewById(R.id.user_ttky_rzsz_zsrzzt);
		txtjnrz = (TextView) findViewById(R.id.user_ttky_rzsz_jnrzzt);
	}

	// 审核状态来自登录时的sfrz、zsrz、jnrz
	@Override
	protected void onResume() {
		// Read on every resume, so the text reflects the current flags each time the screen
		// returns to the front.
		super.onResume();
		txtsfrz.setText(versionHelper.ttkysfrzsfsh ? "已认证" : "未认证");
		txtzsrz.setText(versionHelper.ttkyzsrzsfsh ? "已认证" : "未认证");
		txtjnrz.setText(versionHelper.ttkyjnrzsfsh ? "已认证" : "未认证");
	}

	public void back(View v) {
		finish();
	}

	// 实名认证
	public void fun_sfrz(View v) {
		startActivity(new Intent(this, ttkysfrzActivity.class));
	}

	// 证书认证
	public void fun_zsrz(View v) {
		startActivity(new Intent(this, ttkysfzsActivity.class));
	}

	// 技能认证
	public void fun_jnrz(View v) {
		startActivity(new Intent(this, ttkyjnrzActivity.class));
	}
}
