/*
 * Two check boxes mirror the booleans xxsz_sy and xxsz_zd in the ttkyuserInfo preferences.
 * onCreate loads them, and both default to true when unset. fun_sz writes both back together.
 */
package com.zyq.ttky.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.zyq.ttky.R;

/**
 * 消息设置：新消息的声音和振动提醒，保存在ttkyuserInfo中
 */
public class xxszActivity extends dicengActivity {
	private CheckBox chksy;// 声音
	private CheckBox chkzd;// 振动
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xxsz);
		chksy = (CheckBox) findViewById(R.id.user_xxsz_sy);
		chkzd = (CheckBox) findViewById(R.id.user_xxsz_zd);
		sp = getSharedPreferences("ttkyuserInfo", 0);
		chksy.setChecked(sp.getBoolean("xxsz_sy", true));
		chkzd.setChecked(sp.getBoolean("xxsz_zd", true));
	}

	public void back(View v) {
		finish();
	}

	/** 勾选或取消任一项时保存两项 */
	public void fun_sz(View v) {
		// Both keys go out in one synchronous commit, whichever box changed.
		sp.edit().putBoolean("xxsz_sy", chksy.isChecked()).putBoolean("xxsz_zd", chkzd.isChecked()).commit();
	}
}
