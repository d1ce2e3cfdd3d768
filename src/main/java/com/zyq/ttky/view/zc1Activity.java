/*
 * First step of a three-screen sign-up flow. It takes a phone number and passes it on to
 * zc2Activity, along with the "sf" value this screen received. The other clickable view opens
 * zcsyxyActivity. back and fun_dl both leave the flow and finish this screen.
 */
package com.zyq.ttky.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zyq.ttky.LoginActivity;
import com.zyq.ttky.R;
import com.zyq.ttky.mainActivity;

public class zc1Activity extends dicengActivity implements View.OnClickListener{

	private EditText txt_sjhm;
	private Button btn_ok;
	private TextView btn_xmwsyxy;
	
    private SharedPreferences.Editor editor;
    /**
     * Holds the "sf" extra from the launching intent, which is forwarded unchanged to zc2Activity;
     * it is null when the caller supplied no "sf" extra.
     */
    private String strsf="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_zc1);

		strsf=this.getIntent().getStringExtra("sf");
		
		this.initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.desktop, menu);
		return true;
	}
	
	/**
	 * Must run after setContentView, since findViewById looks the ids up in the inflated layout.
	 */
	private void initView(){
		txt_sjhm=(EditText) this.findViewById(R.id.user_zc1_sjhm);
		btn_ok=(Button) this.findViewById(R.id.user_zc1_btnDl);
		btn_xmwsyxy=(TextView) this.findViewById(R.id.user_zc1_xmwsyxy);
		
		btn_ok.setOnClickListener(this);
		btn_xmwsyxy.setOnClickListener(this);
	}
	
	/**
	 * Goes back to mainActivity and closes this screen instead of returning to whatever launched
	 * it.
	 */
	public void back(View v){
		Intent mIntent = new Intent(this,mainActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(mIntent);
		this.finish();
	}
	
	public void fun_dl(View v){
		Intent mIntent = new Intent(this,LoginActivity.class);
		mIntent.putExtra("","0");
	    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    this.startActivity(mIntent);
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.user_zc1_xmwsyxy:
				Intent mIntent0 = new Intent(this,zcsyxyActivity.class);
			    this.startActivity(mIntent0);
				break;
			case R.id.user_zc1_btnDl:
				// Only input of exactly 11 characters passes, so the empty check is already
				// covered by the length check; for example, a 10-character entry shows the toast
				// and stays here. The characters themselves are not checked to be digits.
				if (txt_sjhm.getText().toString().equals("") || txt_sjhm.getText().toString().length()!=11){
					Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
					break;
				}
				
				// This activity is not finished, so pressing back on the next screen returns here
				// with the number still filled in.
				Intent mIntent = new Intent(this,zc2Activity.class);
				mIntent.putExtra("telphonenum", txt_sjhm.getText().toString());
				mIntent.putExtra("sf",strsf);
			    this.startActivity(mIntent);
				
				break;
		}
	}

}
