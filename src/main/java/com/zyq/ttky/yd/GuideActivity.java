/*
 * A first-run guide screen: its click handler stores versionHelper.strVersion under "version" in
 * the ttkyuserInfo preferences, then opens mainActivity and finishes itself.
 */
package com.zyq.ttky.yd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zyq.ttky.R;
import com.zyq.ttky.mainActivity;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.view.dicengActivity;

/**
 * 首次运行的引导页：记录当前版本，之后启动直接进入主界面
 */
public class GuideActivity extends dicengActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
	}

	/** 立即体验 */
	public void fun_ty(View v) {
		// commit writes synchronously, so the version is stored before the main screen starts.
		getSharedPreferences("ttkyuserInfo", 0).edit().putString("version", versionHelper.strVersion).commit();
		startActivity(new Intent(this, mainActivity.class));
		finish();
	}
}
