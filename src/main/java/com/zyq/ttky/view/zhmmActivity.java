/*
 * Password-reset screen: the user enters a phone number, the new password twice and an SMS code.
 * fun_sendsms requests a code on a worker thread; the reply (what 12) stores the server's code in
 * strzqyzm and starts a one-second countdown in smstime, driven by self-posted what 99 messages,
 * which blocks new requests until it reaches zero. fun_qd checks the fields locally, including the
 * typed code against the stored one, and then fun_xgmm posts the hashed new password with a reply
 * sent as what 1. A 200 reply closes the screen.
 */
package com.zyq.ttky.view;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zyq.ttky.R;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.tools.versionHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class zhmmActivity extends dicengActivity {

	private TextView txtsjhm;
	private TextView txtxmm;
	private TextView txtqrmm;
	private TextView txtyzm;
	private Button btn_hqyzm;
	/**
	 * Code returned by the server; fun_qd accepts input only when it equals this exactly.
	 */
	private String strzqyzm="";
	/**
	 * Seconds left before another code may be requested; any value above zero makes fun_sendsms do
	 * nothing.
	 */
	private int smstime=0;	
	/**
	 * Shared by both requests, and replaced each time a request starts.
	 */
	private ProgressDialog pd;
	
	final Handler handler = new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
               switch (msg.what) { 
               	// Reply to the password change: 200 closes the screen, and any other flag shows a
               	// toast.
               	case 1:
               		pd.dismiss(); 
               		JSONObject jsonobj=(JSONObject)msg.obj;
               		try {
						if (jsonobj.getInt("returnflag")==200){
							finish();
						}else{
							Toast toast=Toast.makeText(zhmmActivity.this,"", Toast.LENGTH_SHORT);
							toast.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
               		break;
               	// The first countdown tick happens here: 60 becomes 59, and what 99 takes over one
               	// second later.
               	case 12:
               		pd.dismiss(); 
               		JSONObject yzm=(JSONObject)msg.obj;  
               		try {
						if (yzm.getInt("returnflag")==200){
							strzqyzm=yzm.getString("smscode");
							smstime=smstime-1;
							btn_hqyzm.setText(""+String.valueOf(smstime)+"\ufffd\ufffd");
							handler.sendEmptyMessageDelayed(99, 1000);
						}else{
							// A rejected request resets the countdown so the user can ask for a
							// code again right away.
							smstime=0;
							Toast toast=Toast.makeText(zhmmActivity.this,"", Toast.LENGTH_SHORT);
							toast.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
               		break;
               	// Each tick subtracts one and reschedules itself until zero, when the button text
               	// is reset and the chain stops. Starting from 59 after case 12, this takes 59 more
               	// ticks, about one minute in total.
               	case 99:
               		smstime=smstime-1;
               		if (smstime==0){
    					btn_hqyzm.setText("");
               		}else{
    					btn_hqyzm.setText(""+String.valueOf(smstime)+"\ufffd\ufffd");
    					handler.sendEmptyMessageDelayed(99, 1000);               			
               		}
               		break;
               }
               	super.handleMessage(msg); 
         }  
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhmm);

		txtsjhm=(TextView) findViewById(R.id.user_zhmm_sjhm);
		txtxmm=(TextView) findViewById(R.id.user_zhmm_xmm);
		txtqrmm=(TextView) findViewById(R.id.user_zhmm_qrmm);
		txtyzm=(TextView) findViewById(R.id.user_zhmm_yzm);	
		btn_hqyzm=(Button) findViewById(R.id.user_zhmm_btnhqyzm);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * This and the other View-parameter methods have the form used by layout onClick attributes.
	 */
	public void fun_sendsms(View v){
		if (smstime<=0){
			fun_getSendSms();
		}
	}

	public void back(View v){
		finish();
	}
	
	public void fun_qd(View v){
		// All four fields must be non-blank after trimming, which also rules out matching an empty
		// strzqyzm before any code was requested.
		if (txtxmm.getText().toString().trim().equals("")
				|| txtqrmm.getText().toString().trim().equals("")
				|| txtsjhm.getText().toString().trim().equals("")
				|| txtyzm.getText().toString().trim().equals("")){
			Toast toast=Toast.makeText(this,"",Toast.LENGTH_SHORT);
			toast.show();			
		}else if (!txtxmm.getText().toString().trim().equals(txtqrmm.getText().toString().trim())){
			Toast toast=Toast.makeText(this,"",Toast.LENGTH_SHORT);
			toast.show();
		}else if (!txtyzm.getText().toString().equals(strzqyzm)){
			Toast toast=Toast.makeText(this,"",Toast.LENGTH_SHORT);
			toast.show();
		}else{
			fun_xgmm();
		}
	}	
	
	private void fun_getSendSms() {
		if (txtsjhm.getText().toString().trim().equals("")){
			Toast toast=Toast.makeText(this,"",Toast.LENGTH_SHORT);
			toast.show();
		}else{
			pd=ProgressDialog.show(this, "", getString(R.string.jdttsyy));
			pd.setCancelable(true);
			
			// A static countdown value is set in versionHelper but is not read on this screen.
			versionHelper.strYzmDjs=60;
		
			new Thread(new Runnable(){
					public void run(){
						// Set before the request is sent, so further taps are ignored while it is
						// pending.
						smstime=60;
						JSONObject jsonObj=new JSONObject();
						try{   
					        	   jsonObj.put("action", "getSendSms"); 
					        	   // The request carries job "forget" and the user id from
					        	   // versionHelper, which may be empty when no one is logged in.
					        	   jsonObj.put("mobile", txtsjhm.getText().toString());
					        	   jsonObj.put("userid", versionHelper.strUserId);
					        	   jsonObj.put("job", "forget");
						}catch(JSONException e){   
								e.printStackTrace();   
						}    
						// Unlike the login screen, the Base64 text uses NO_WRAP, so it has no line
						// breaks.
						JSONObject yzm=httpHelper.getOneData(new String(Base64.encode(jsonObj.toString().getBytes(),Base64.NO_WRAP)),"");  
						// A reply whose text is "null" also counts as a failure.
						if (yzm!=null && !yzm.toString().equals("") && !yzm.toString().equals("null")){
							Message msg= handler.obtainMessage(); 
							msg.what=12;
							msg.obj=yzm;						
							handler.sendMessage(msg);  
						}else{
							// On failure the countdown is reset so the button works again, and the
							// toast is shown through a temporary looper on this thread.
							Looper.prepare(); 
							smstime=0;
							pd.dismiss(); 
							Toast toast=Toast.makeText(zhmmActivity.this,"", Toast.LENGTH_SHORT);
							toast.show();  
							Looper.myLooper().quit();
							Looper.loop();  
						}
					}
			}).start();
		}
	}	
	
	private void fun_xgmm(){
		pd=ProgressDialog.show(this, "", getString(R.string.jdttsyy));
		pd.setCancelable(true);		
		new Thread(new Runnable(){
				public void run(){
					JSONObject jsonObj=new JSONObject();					
					try{   
				        	   jsonObj.put("action", "getPasswordForget");    
				        	   // The new password is sent as its httpHelper.MD5 form, along with
				        	   // the phone number and the typed SMS code.
				        	   jsonObj.put("password",httpHelper.MD5(txtxmm.getText().toString()));    
				        	   jsonObj.put("mobile", txtsjhm.getText().toString());
				        	   jsonObj.put("smscode", txtyzm.getText().toString());
					}catch(JSONException e){   
							e.printStackTrace();   
					}    
					JSONObject resultJson=httpHelper.getOneData(new String(Base64.encode(jsonObj.toString().getBytes(),Base64.NO_WRAP)),"");  
					if (resultJson!=null && !resultJson.toString().equals("")){
						Message msg= handler.obtainMessage(); 
						msg.what=1;
						msg.obj=resultJson;
						Looper.prepare(); 
						handler.sendMessage(msg);  
						Looper.myLooper().quit();
						Looper.loop();  
					}else{
						Looper.prepare(); 
						// A failed change also clears any running countdown so a fresh code can be
						// requested.
						smstime=0;
						pd.dismiss(); 
						Toast toast=Toast.makeText(zhmmActivity.this,"", Toast.LENGTH_SHORT);
						toast.show();  
						Looper.myLooper().quit();
						Looper.loop();  
					}
				}
		}).start();
	}
}
