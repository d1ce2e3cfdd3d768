/*
 * Final sign-up step. It reads phone, password, SMS code and sf from the intent and adds the
 * nickname and the Switch state to the registration JSON. It posts that JSON on a worker thread
 * and hands the reply to the UI-thread handler. With returnflag 200, it creates a chat account on
 * another thread, saves the phone number in the "userInfo" preferences and opens LoginActivity.
 * Any other flag shows the server's "err" text.
 */
package com.zyq.ttky.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.zyq.ttky.LoginActivity;
import com.zyq.ttky.R;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.widget.Switch;

import org.json.JSONException;
import org.json.JSONObject;

public class zc3Activity extends dicengActivity implements View.OnClickListener{

	private EditText txt_nc;
	private RadioGroup btn_sf;
	private Switch btn_xb;
	private Button btn_zc;

	/**
	 * These four values come from intent extras and are null when an extra is missing; the JSON
	 * puts below then leave that key out.
	 */
	private String strSjh="";
	private String stryzm="";
	private String strMm="";
	private String strsf="";

	private SharedPreferences sp;
    private SharedPreferences.Editor editor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_zc3);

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
	
	private void initView(){
		txt_nc=(EditText) this.findViewById(R.id.user_zc3_nc);
		btn_sf=(RadioGroup) this.findViewById(R.id.user_zc3_sf);
		btn_xb=(Switch) findViewById(R.id.user_zc3_xb);
		btn_zc=(Button) this.findViewById(R.id.user_zc3_btnzc);
		
		btn_zc.setOnClickListener(this);
		
		Intent intb=this.getIntent();
		strSjh=intb.getStringExtra("telphonenum");
		strMm=intb.getStringExtra("usermm");
		stryzm=intb.getStringExtra("smscode");
		strsf=intb.getStringExtra("sf");
	}
	
	public void back(View v){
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

			case R.id.user_zc3_btnzc:
				
				// Only a completely empty nickname is refused here. A nickname of only spaces
				// passes and is then sent trimmed to "".
				if (txt_nc.getText().toString().equals("")){
					Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
					break;
				}
				
				try {
					// jsonzc3 is a field that is reused across taps, so each tap overwrites the
					// same keys before the request. The password is sent as httpHelper.MD5 of the
					// typed text.
					jsonzc3.put("action", "getRegPost");
					jsonzc3.put("mobile", strSjh);
					jsonzc3.put("smscode", stryzm);
					jsonzc3.put("password", httpHelper.MD5(strMm));
					jsonzc3.put("nickname", txt_nc.getText().toString().trim());
					jsonzc3.put("utype", strsf);
        	        // A checked Switch sends sex "1" and an unchecked one sends "2".
        	        if (btn_xb.isChecked()){
					    jsonzc3.put("sex", "1");
        	        }else{
					    jsonzc3.put("sex", "2");
        	        }
				}catch (JSONException e) {
					e.printStackTrace();
				}
				 
				fun_getRegPost();
				
				break;
		}
	}

    //注册请求数据
	JSONObject jsonzc3=new JSONObject();
	/**
	 * The request is encoded with NO_WRAP, so the Base64 text carries no line breaks.
	 */
	private void fun_getRegPost(){
		new Thread(new Runnable() {
			@Override
			public void run() {
			
		        JSONObject zcfhz = httpHelper.getOneData(new String( Base64.encode(jsonzc3.toString().getBytes(),Base64.NO_WRAP)), "" );
		        
		        // Only a non-null result with non-empty text is handed to the UI thread as message
		        // 2; otherwise a toast is shown from this worker thread.
		        if (zcfhz!=null && !zcfhz.toString().equals("")){
					Message msg=handler.obtainMessage();
					msg.what=2;
					msg.obj=zcfhz;  					
	                Looper.prepare();
	        		handler.sendMessage(msg);
	        		Looper.myLooper().quit();
	        		Looper.loop();
					
		        }else{
	                Looper.prepare();
					Toast.makeText(zc3Activity.this, "", Toast.LENGTH_SHORT).show();
	                Looper.myLooper().quit();
	                Looper.loop();
		        }
			}
		}).start();
	}

	/**
	 * Bound to the main thread's looper, so the success path can start activities and show toasts
	 * directly.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 2:
					 JSONObject zcfhz=(JSONObject) msg.obj;
					 try {
						if (zcfhz.getInt("returnflag")==200){  //注册成功
							//注册环信账号
							new Thread(new Runnable() {
								public void run() {
									try {
										// This runs on its own thread, and a failure is only
										// printed, so the preferences write and the move to
										// LoginActivity below go ahead either way.
										EMChatManager.getInstance().createAccountOnServer(strSjh, "1234567890");

									} catch (EaseMobException e) {
										e.printStackTrace();
									}
								}
							}).start();
							
					       	// The phone number is stored as "username" and an empty "userpass" in
					       	// the private "userInfo" file; commit writes them synchronously before
					       	// LoginActivity starts.
					       	sp = getSharedPreferences("userInfo", MODE_PRIVATE);
					        editor = sp.edit();
					        editor.putString("username", strSjh);
					        editor.putString("userpass", "");
					        editor.commit();

					        // This screen is not finished here, so it stays on the back stack
					        // under LoginActivity.
					        Intent mIntent = new Intent();
					        mIntent.setClass(zc3Activity.this, LoginActivity.class);
					        startActivity(mIntent);
						}else{
							// Any flag other than 200 shows the server's "err" text, and the user
							// stays on this screen.
							Toast.makeText(zc3Activity.this, zcfhz.getString("err"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			}
			super.handleMessage(msg);
		}
	};
}
