/*
 * Menu screen whose buttons open three other screens; back simply finishes it.
 */
package com.zyq.ttky.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zyq.ttky.R;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.view.dicengActivity;
import com.zyq.ttky.yd.SplashActivity;

public class ttkylscwzxActivity extends dicengActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ttky_cwzx);
		}catch(Exception e){
			httpHelper.logout();
			Intent inte=new Intent(this,SplashActivity.class);
			inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(inte);
			this.finish();
		
		}
	}
	 public void back(View v){
		 finish();
	 }
	 /**
	  * Each fun_ method ignores its View argument and starts its screen without extras.
	  */
	 public void fun_bdzfb(View v){
   	  Intent inte=new Intent();
   	  inte.setClass(this, ttkybdzfbActivity.class);
   	  startActivity(inte);
     }
	 public void fun_txjl(View v){
    	  Intent inte=new Intent();
    	  inte.setClass(this, ttkyszjlActivity.class);
    	  startActivity(inte);
     }
     public void fun_zhtx(View v){
    	 Intent inte=new Intent();
   	  inte.setClass(this, ttkyzhtxActivity.class);
   	  startActivity(inte);
     }
}
