/*
 * Resets a forgotten password by phone number in two server round trips, each run on a worker
 * thread and answered through the main-thread handler. Requesting a code posts the phone number,
 * and the reply (what 12) stores the returned code and starts a once-a-second countdown on the
 * button (what 99). Confirming checks that all fields are filled, that both passwords match and
 * that the typed code equals the stored one, then posts phone, code and an MD5 of the new
 * password. The reply (what 1) closes the screen on success. smstime is shared between the worker
 * threads and the handler, and while it is positive new code requests are ignored.
 */
package com.zyq.ttky.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zyq.ttky.R;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.view.dicengActivity;
import com.zyq.ttky.yd.SplashActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ttkywjmmActivity extends dicengActivity {

	private TextView txtsjhm;//手机号码
	private TextView txtxmm;//新密码
	private TextView txtqrmm;//确认密码
	private TextView txtyzm;//验证码
	private Button btn_hqyzm;
	private ProgressDialog pd;
	/**
	 * Filled only from a successful what-12 reply; until then it is empty, so no typed code can
	 * pass the check in fun_qd.
	 */
	private String strzqyzm="";
	/**
	 * Seconds left before another code may be requested. A worker thread sets it to 60, and the
	 * handler counts it down to 0.
	 */
	private int smstime=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_ttky_zhmm);
			
		txtsjhm=(TextView) findViewById(R.id.user_zhmm_sjhm);
		txtxmm=(TextView) findViewById(R.id.user_zhmm_xmm);
		txtqrmm=(TextView) findViewById(R.id.user_zhmm_qrmm);
		txtyzm=(TextView) findViewById(R.id.user_zhmm_yzm);
		btn_hqyzm=(Button) findViewById(R.id.user_zhmm_btnhqyzm);
		
		} catch (Exception e) {
			// If any setup step fails, the user is logged out and sent back to the splash screen
			// with the task cleared.
			httpHelper.logout();
			Intent inte=new Intent(this,SplashActivity.class);
			inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(inte);
			finish();
		}

	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	/**
	 * Taps are ignored while a countdown is still running.
	 */
	public void fun_sendsms(View v){
		//把验证码发送到手机里面去
		if(smstime<=0)
		fun_getSendSms();
		}
	//返回
	public void back(View v) 
	{
		finish();
	}
	//确定
	public void fun_qd(View v){
		//判断提交数据是否完整
		if (txtxmm.getText().toString().trim().equals("") ||
			txtqrmm.getText().toString().trim().equals("")||
			txtsjhm.getText().toString().trim().equals("")
			||txtyzm.getText().toString().trim().equals(""))
		{
			Toast.makeText(ttkywjmmActivity.this, "内容填写不完整，请重试", Toast.LENGTH_SHORT).show();
			return;
		}
		else 
		{
			//验证密码是否一致并提交
			if (!txtxmm.getText().toString().trim().
				equals(txtqrmm.getText().toString().trim())) {
				Toast.makeText(ttkywjmmActivity.this, "两次密码输入不一致，请重试", Toast.LENGTH_SHORT).show();
				return;
			}else if(!txtyzm.getText().toString().equals(strzqyzm)){
				//判断验证码是否对的上
				Toast.makeText(ttkywjmmActivity.this, "验证码输入错误，请重试", Toast.LENGTH_SHORT).show();
				return;
			}else {
				fun_xgmm();
			}
		}

	}
	//发送获取手机短信验证码
		private void fun_getSendSms(){
			if(txtsjhm.getText().toString().trim().equals("")){
				Toast.makeText(ttkywjmmActivity.this, "请填写手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			//提示操作
			pd=ProgressDialog.show(this, "", getString(R.string.jdttsyy));
			//加入倒计时
			versionHelper.strYzmDjs=60;
			new Thread(new Runnable() {
				public void run() {
					// Set as soon as the request thread starts, so further taps are ignored while
					// the request is pending.
					smstime=60;
					JSONObject jsonObj=new JSONObject();
					try {
						jsonObj.put("mobile", txtsjhm.getText().toString());
						jsonObj.put("job", "forget");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					JSONObject yzm=httpHelper.getttkyOneData(
							jsonObj.toString(),"userinfo","passport.php?mod=SendSms");
					// A missing reply, an empty text or the literal text "null" all count as a
					// network failure.
					if (yzm==null || yzm.toString().equals("")||yzm.toString().equals("null")) {
						//显示错误
						//提示信息
						Looper.prepare();
						smstime=0;
						pd.dismiss();
						Toast.makeText(ttkywjmmActivity.this, "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
						Looper.myLooper().quit();
						Looper.loop();
					}else{
						Message msg = handler.obtainMessage();
		        		msg.what = 12;
		        		msg.obj= yzm;
		        		handler.sendMessage(msg);
					}
				}
			}).start();
		}
		
		//修改密码
		private void fun_xgmm(){
			//提示操作
			pd=ProgressDialog.show(this, "", getString(R.string.jdttsyy));
			new Thread(new Runnable() {
				public void run() {
					JSONObject jsonObj=new JSONObject();
					try {
						jsonObj.put("mobile", txtsjhm.getText().toString());
						jsonObj.put("smscode", txtyzm.getText().toString());
						// Only the MD5 hash of the new password is sent.
						jsonObj.put("password", httpHelper.MD5(txtxmm.getText().toString()));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					JSONObject resultJson=httpHelper.getttkyOneData(
							jsonObj.toString(),"userinfo","passport.php?mod=forget");
					if (resultJson==null || resultJson.toString().equals("")) {
						//显示错误
						//提示信息
						Looper.prepare();
						smstime=0;
						pd.dismiss();
						Toast.makeText(ttkywjmmActivity.this, "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
						Looper.myLooper().quit();
						Looper.loop();
					}else{
						Message msg = handler.obtainMessage();
		        		msg.what = 1;
		        		msg.obj= resultJson;
		        		Looper.prepare();
		        		handler.sendMessage(msg);
		        		Looper.myLooper().quit();
		        		Looper.loop();
					}
				}
			}).start();
		}

		/**
		 * Created with the activity on the main thread, so every branch may touch views and the
		 * dialog.
		 */
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {   
	            switch (msg.what) { 
	            	case 99:
						// For example, after a code arrives smstime is 59, and each tick lowers
						// it, relabels the button and schedules the next tick. At 0 the label is
						// restored and no further tick is queued.
						smstime--;
						if (smstime==0) {
							//恢复原来的按钮名字
							btn_hqyzm.setText("获取验证码");
							//结束倒计时
							handler.removeMessages(99);
							return;
						}else {
							btn_hqyzm.setText("获取验证码（"+String.valueOf(smstime)+"）");
							//继续倒计时
							handler.sendEmptyMessageDelayed(99, 1000);						
						}
						break;
					case 1://修改结果
						pd.dismiss();
						JSONObject obj = (JSONObject) msg.obj;
						try {
							// Only returnflag 200 closes the screen. A reply without that key
							// throws, which is only printed, after the dialog is already
							// dismissed.
							if (obj.getInt("returnflag")==200) {
								finish();
							}else {
								//提示信息
								Toast.makeText(ttkywjmmActivity.this,"密码修改失败，请重试", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} 
						break;
					case 12://发送短信验证码
						pd.dismiss();
						JSONObject obj1 = (JSONObject) msg.obj;
						try {
							if (obj1.getInt("returnflag")==200) {
								strzqyzm=obj1.getString("smscode");
								//倒计时
								smstime--;
								btn_hqyzm.setText("获取验证码（"+String.valueOf(smstime)+"）");							
								//继续倒计时
								handler.sendEmptyMessageDelayed(99, 1000);
							}else {
								// Cleared so the user can request a code again at once.
								smstime=0;
								//提示信息
								Toast.makeText(ttkywjmmActivity.this,"短信验证码发送失败，请重试", Toast.LENGTH_SHORT).show();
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
