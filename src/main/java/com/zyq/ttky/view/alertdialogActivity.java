/*
 * Shows the activity_msszjl_alertdialog layout as an activity; its fun_1 handler does nothing.
 */
package com.zyq.ttky.view;

import android.os.Bundle;
import android.view.View;

import com.zyq.ttky.R;

public class alertdialogActivity extends dicengActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msszjl_alertdialog);
	}
	public void fun_1(View v){
	}
	
}
