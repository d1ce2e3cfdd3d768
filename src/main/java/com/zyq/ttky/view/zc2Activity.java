/*
 * Second sign-up step. It shows the phone number handed over by zc1Activity and asks the server
 * for an SMS code on a worker thread. The reply is posted to the UI-thread handler, and a
 * successful reply stores the code in strZqyzm. The resend button runs a self-rescheduling
 * one-second countdown through handler message 1, with yzmsj shared between onClick and the
 * handler. On submit, the password, its confirmation and the typed code are checked against
 * strZqyzm before phone, password, code and sf are passed to zc3Activity.
 */
package com.zyq.ttky.view;

import android.app.ProgressDialog;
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
import android.widget.TextView;
import android.widget.Toast;

import com.zyq.ttky.LoginActivity;
import com.zyq.ttky.R;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.tools.versionHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class zc2Activity extends dicengActivity implements View.OnClickListener{

	private EditText txt_yzm;
	private EditText txt_mm;
	private EditText txt_qrmm;
	private Button btn_zc;
	private Button btn_cxhqyzm;
	private TextView txt_sjhm;
	
	/**
	 * Seconds left on the resend countdown; any value above zero means a countdown is running and
	 * further resend taps are ignored.
	 */
	private int yzmsj=0;  //读秒
	
	//等待动画
	private ProgressDialog pd;
	
    private SharedPreferences.Editor editor;
    
    private String strsf="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_zc2);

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
		txt_yzm=(EditText) this.findViewById(R.id.user_zc2_yzm);
		txt_mm=(EditText) this.findViewById(R.id.user_zc2_mm);
		txt_qrmm=(EditText) this.findViewById(R.id.user_zc2_qrmm);
		btn_zc=(Button) this.findViewById(R.id.user_zc2_zc);
		btn_cxhqyzm=(Button) this.findViewById(R.id.user_zc2_cxhq);
		txt_sjhm=(TextView) this.findViewById(R.id.user_zc2_sjhm);
		
		btn_zc.setOnClickListener(this);
		btn_cxhqyzm.setOnClickListener(this);
		
		Intent intb=this.getIntent();
		txt_sjhm.setText(intb.getStringExtra("telphonenum"));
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
			case R.id.user_zc2_cxhq:
				// yzmsj is set to 60 before the request starts, so a second tap during the request
				// is already blocked.
				if (yzmsj<=0){
					yzmsj=60;
					fun_getSendSms();
					// Starts the countdown. Each tick of message 1 schedules the next one until
					// yzmsj reaches zero.
					Message message = handler.obtainMessage(1);
					handler.sendMessageDelayed(message, 1000);
				}
				break;
			case R.id.user_zc2_zc:
				// The password needs at least 6 characters. If the confirmation differs, both
				// fields are cleared so the user retypes them together.
				if (txt_mm.getText().toString().equals("") || txt_mm.getText().toString().length()<6){
					Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
					break;
				}else{
					if (!txt_mm.getText().toString().equals(txt_qrmm.getText().toString())){
						txt_mm.setText("");
						txt_qrmm.setText("");
						Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
						break;
					}
				}
				
				if (txt_yzm.getText().toString().equals("")){
					Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
					txt_yzm.setText("");
					break;
				}else{
					// strZqyzm stays "" until a reply with returnflag 200 arrives, so until then
					// every non-empty code is rejected here.
					if (!txt_yzm.getText().toString().equals(strZqyzm)){
						Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
						txt_yzm.setText("");
						break;
					}
				}
				
				Intent mIntent = new Intent(this,zc3Activity.class);
				mIntent.putExtra("telphonenum", txt_sjhm.getText().toString());
				mIntent.putExtra("usermm",txt_mm.getText().toString() );
				mIntent.putExtra("smscode",txt_yzm.getText().toString());
				mIntent.putExtra("sf",strsf);
			    this.startActivity(mIntent);
				
				break;
		}
	}

    //获取短信验证码
	private void fun_getSendSms(){
		//等待动画
		pd=ProgressDialog.show(this, "", getString(R.string.jdttsyy));
        pd.setCancelable(true);
        versionHelper.strYzmDjs=60;

		new Thread(new Runnable() {
			@Override
			public void run() {
		        // The request is built as JSON, serialized, and Base64-encoded with DEFAULT flags
		        // before it goes to httpHelper.getOneData.
		        JSONObject jsonObj=new JSONObject();
		        try {
		            jsonObj.put("action", "getSendSms");
		            jsonObj.put("mobile", txt_sjhm.getText().toString());
		            jsonObj.put("job", "reg");
				} catch (JSONException e) {
					e.printStackTrace();
				}

		        JSONObject yzm = httpHelper.getOneData(new String( Base64.encode(jsonObj.toString().getBytes(),Base64.DEFAULT)), "" );
		        
		        // Only a non-null result whose text is not empty reaches the handler as message 2;
		        // any other result ends in a toast shown from this worker thread.
		        if (yzm!=null && !yzm.toString().equals("")){
					Message msg=handler.obtainMessage();
					msg.what=2;
					msg.obj=yzm;  					
	                Looper.prepare();
	        		handler.sendMessage(msg);
	        		Looper.myLooper().quit();
	        		Looper.loop();
					
		        }else{
	                Looper.prepare();
					Toast.makeText(zc2Activity.this, "", Toast.LENGTH_SHORT).show();
	                Looper.myLooper().quit();
	                Looper.loop();
		        }
			}
		}).start();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread, so handleMessage may update widgets.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 更新读秒
				case 1:
					// Worked trace: starting at 60, the ticks count down 59, 58, and so on to 0,
					// each showing the number. The next tick finds 0, resets the button text and
					// stops scheduling, so one run lasts about 61 seconds.
					if (yzmsj<=0){
						btn_cxhqyzm.setText("");
					}else{
						yzmsj--;
						btn_cxhqyzm.setText("" + yzmsj + ")");
						Message message = handler.obtainMessage(1);
						handler.sendMessageDelayed(message, 1000);
					}
					break;
				case 2:
					pd.dismiss();
					
					 JSONObject yzm=(JSONObject) msg.obj;
					 try {
						// Flags 1 to 4 each show the server's "err" text, and 200 saves the code;
						// any other flag is ignored. A missing key throws JSONException, which is
						// only printed.
						if (yzm.getInt("returnflag")==1){
							Toast.makeText(zc2Activity.this, yzm.getString("err"), Toast.LENGTH_SHORT).show();
						}else if (yzm.getInt("returnflag")==2){
							Toast.makeText(zc2Activity.this, yzm.getString("err"), Toast.LENGTH_SHORT).show();
						}else if (yzm.getInt("returnflag")==3){
							Toast.makeText(zc2Activity.this, yzm.getString("err"), Toast.LENGTH_SHORT).show();
						}else if (yzm.getInt("returnflag")==4){
							Toast.makeText(zc2Activity.this, yzm.getString("err"), Toast.LENGTH_SHORT).show();
						}else if (yzm.getInt("returnflag")==200){
							strZqyzm=yzm.getString("smscode");
							// This restarts the visible countdown from the moment the reply
							// arrives, not from the moment the button was tapped.
							yzmsj=60;	//获取成功后要设置读秒
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * The code from the last successful reply, which the submit check compares against.
	 */
	private String strZqyzm="";
}
