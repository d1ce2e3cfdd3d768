/*
 * Activity with a four-field form that loads the user's existing record on open and submits the
 * form to the same member/userbank endpoint. onCreate binds the fields and calls loaddata.
 * loaddata and fun_tj each post JSON from a background thread carrying r1 (the user id) plus r2
 * and s3 from httpHelper.fun_getR2(). Each passes the reply to the handler with a distinct what
 * code. The handler runs on the main thread, dismisses the shared progress dialog and shows the
 * server's err text, closing the screen when returnflag is 200.
 */
package com.zyq.ttky.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zyq.ttky.R;
import com.zyq.ttky.tools.httpHelper;
import com.zyq.ttky.tools.versionHelper;
import com.zyq.ttky.view.dicengActivity;
import com.zyq.ttky.yd.SplashActivity;

import org.json.JSONObject;

public class ttkybdzfbActivity extends dicengActivity {
	private EditText edtsfzhm, edtzfbzh, edtmm, edtzfbxm;
	/**
	 * Shared by both request paths: each assigns a new dialog, and the handler or the empty-reply
	 * branch dismisses it.
	 */
	private ProgressDialog pd;
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during setup logs the user out and restarts at SplashActivity with
		// FLAG_ACTIVITY_CLEAR_TASK.
		try{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ttky_bdzfb);
		edtsfzhm = (EditText) findViewById(R.id.user_ttky_bdzfb_sfzhm);
		edtzfbzh = (EditText) findViewById(R.id.user_ttky_bdzfb_zfbzh);
		edtmm = (EditText) findViewById(R.id.user_ttky_bdzfb_dlmm);
		edtzfbxm = (EditText) findViewById(R.id.user_ttky_bdzfb_zhxm);
		loaddata();
		}catch(Exception e){
			httpHelper.logout();
			Intent inte = new Intent(ttkybdzfbActivity.this,SplashActivity.class);
			inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(inte);
			finish();
		}
	}

	public void back(View v) {
		finish();
	}
	public void loaddata() {
		pd = ProgressDialog.show(this, "", getString(R.string.jdttsyy));
		new Thread(new Runnable() { 
			public void run() {
				JSONObject jsonobj = new JSONObject();
				try {
					// A JSON exception here is only printed, and the request is still sent with
					// whatever keys were already put.
					jsonobj.put("r1", versionHelper.ttkystrUserId);
				String[] para = httpHelper.fun_getR2();
				jsonobj.put("r2", para[0]);
				jsonobj.put("s3", para[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Same path and action as fun_tj; the two requests differ only in the form fields
				// added there.
				JSONObject resultJson = httpHelper.getttkyOneData(jsonobj
						.toString(), "", "member/userbank.php?action=mybank");
				if (resultJson != null && !resultJson.toString().equals("")) {
					Message msg = handler.obtainMessage();
					msg.what = 3;
					msg.obj = resultJson;
					// Preparing a Looper lets this worker thread show a Toast; calling quit before
					// loop makes loop return instead of blocking the thread.
					Looper.prepare();
					handler.sendMessage(msg);
					Looper.myLooper().quit();
					Looper.loop();
				} else {
					Looper.prepare();
					Toast.makeText(ttkybdzfbActivity.this, "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
					pd.dismiss();
					Looper.myLooper().quit();
					Looper.loop();
					finish();
				}
			}
		}).start();
	}

	public void fun_tj(View v) {
		// All four fields must be non-empty; otherwise nothing is sent and the toast at the else
		// branch is shown.
		if (!edtsfzhm.getText().toString().equals("")&&!edtzfbzh.getText().toString().equals("")&&!edtmm.getText().toString().equals("")&&!edtzfbxm.getText().toString().equals("")) {
			pd = ProgressDialog.show(this, "", getString(R.string.jdttsyy));
			new Thread(new Runnable() {
				public void run() {
					JSONObject jsonobj = new JSONObject();
					try {
						jsonobj.put("r1", versionHelper.ttkystrUserId);
					String[] para = httpHelper.fun_getR2();
					jsonobj.put("r2", para[0]);
					jsonobj.put("s3", para[1]);
					jsonobj.put("username", edtzfbxm.getText().toString());
					jsonobj.put("usercard", edtsfzhm.getText().toString());
					jsonobj.put("bankcard", edtzfbzh.getText().toString());
					// The password is sent as its MD5 hash, never as typed text.
					jsonobj.put("password", httpHelper.MD5(edtmm.getText().toString()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					JSONObject resultJson = httpHelper.getttkyOneData(jsonobj
							.toString(), "", "member/userbank.php?action=mybank");
					if (resultJson != null && !resultJson.toString().equals("")) {
						Message msg = handler.obtainMessage();
						// Code 2 selects the submit case, which reports both success and failure.
						msg.what = 2;
						msg.obj = resultJson;
						Looper.prepare();
						handler.sendMessage(msg);
						Looper.myLooper().quit();
						Looper.loop();
					} else {
						Looper.prepare();
						Toast.makeText(ttkybdzfbActivity.this, "网络连接错误，请重试", Toast.LENGTH_SHORT).show();
						pd.dismiss();
						Looper.loop();
						finish();
					}
				}
			}).start();
		}
		else{
			Toast.makeText(ttkybdzfbActivity.this, "请认证填写内容", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Created with the no-argument constructor while the activity is built, so it is bound to the
	 * main thread's looper and may touch views and dialogs.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				try {
					pd.dismiss();
					JSONObject objresult = new JSONObject(msg.obj.toString());
					// A returnflag of 200 shows the server's err text and closes the screen; any
					// other value shows the same text and keeps the form open for another try.
					if (objresult.getInt("returnflag") == 200) {

						Toast.makeText(ttkybdzfbActivity.this,
								objresult.getString("err"),
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(ttkybdzfbActivity.this,
								objresult.getString("err"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {

				}
				break;
			case 3:
				try {
					pd.dismiss();
					JSONObject objresult = new JSONObject(msg.obj.toString());
					
					// For the initial load only 200 produces a toast and closes the screen; other
					// flags just dismiss the dialog and leave the form empty.
					if (objresult.getInt("returnflag") == 200) {
						Toast.makeText(ttkybdzfbActivity.this,
								objresult.getString("err"),Toast.LENGTH_SHORT).show();
						finish();
					}
					
				} catch (Exception e) {

				}
				break;

			}
		}
	};
}
