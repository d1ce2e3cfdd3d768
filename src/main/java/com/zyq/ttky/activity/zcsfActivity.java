/*
 * Asks whether the new user is a parent/student or a teacher, then opens ttkyzcActivity with the
 * "isls" extra set to "1" or "2". This page finishes, so going back from registration skips the
 * choice.
 */
package com.zyq.ttky.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zyq.ttky.R;
import com.zyq.ttky.view.dicengActivity;

/**
 * 注册身份：家长/学生或老师，再进入注册帐号
 */
public class zcsfActivity extends dicengActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ttky_zcsf);
	}

	/** 我是家长/学生 */
	public void fun_jz(View v) {
		fun_zc("1");
	}

	/** 我是老师 */
	public void fun_ls(View v) {
		fun_zc("2");
	}

	private void fun_zc(String isls) {
		Intent inte = new Intent(this, ttkyzcActivity.class);
		inte.putExtra("isls", isls);
		startActivity(inte);
		finish();
	}

	public void back(View v) {
		finish();
	}
}
