/*
 * Lets the user change their password. fun_qd checks the three fields on the UI thread, then a
 * worker thread posts the old and new passwords as MD5 hashes, with the user id and the two values
 * from httpHelper.fun_getR2. A non-empty reply goes back through handler as message 1. There a
 * returnflag of 200 stores the new plain password in the ttkyuserInfo preferences and closes the
 * page; any other reply only shows the server's err text.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码：原密码、新密码、确认新密码，MD5后提交；成功后更新保存的登录密码
 */
public class ttkyxgmmActivity extends dicengActivity {
	private EditText edtjmm;// 原密码
	private EditText edtxmm;// 新密码
	private EditText edtqrmm;// 确认新密码
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_ttky_xgmm);
			edtjmm = (EditText) findViewById(R.id.user_ttky_xgmm_jmm);
			edtxmm = (EditText) findViewById(R.id.user_ttky_xgmm_xmm);
			edtqrmm = (EditText) findViewById(R.id.user_ttky_xgmm_qrmm);
		} catch (Exception e) {
			httpHelper.logout();
			Intent inte = new Intent(this, SplashActivity.class);
			inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(inte);
			finish();
		}
	}

	public void back(View v) {
		finish();
	}

	/** 确定 */
	public void fun_qd(View v) {
		if (edtjmm.getText().toString().equals("") || edtxmm.getText().toString().equals("")
				|| edtqrmm.getText().toString().equals("")) {
			Toast.makeText(this, "内容填写不完整，请重试", Toast.LENGTH_SHORT).show();
			return;
		}
		// 登录页不接受少于6位的密码
		if (edtxmm.getText().toString().length() < 6) {
			Toast.makeText(this, "新密码不能少于6位", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!edtxmm.getText().toString().equals(edtqrmm.getText().toString())) {
			Toast.makeText(this, "两次密码输入不一致，请重试", Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog is cancelable, so the user may close it while the request is still running;
		// the worker thread keeps going either way.
		pd = ProgressDialog.show(this, "", getString(R.string.jdttsyy));
		pd.setCancelable(true);
		new Thread(new Runnable() {
			public void run() {
				JSONObject jsonobj = new JSONObject();
				try {
					jsonobj.put("r1", versionHelper.ttkystrUserId);
					// Element 0 is sent as r2 and element 1 as s3.
					String[] para = httpHelper.fun_getR2();
					jsonobj.put("r2", para[0]);
					jsonobj.put("s3", para[1]);
					jsonobj.put("oldpassword", httpHelper.MD5(edtjmm.getText().toString()));
					jsonobj.put("password", httpHelper.MD5(edtxmm.getText().toString()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs on the worker thread, so the network wait does not block the UI.
				JSONObject data = httpHelper.getttkyOneData(jsonobj.toString(), "", "member/profile.php?action=xiugaimima");
				if (data != null && !data.toString().equals("")) {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = data;
					handler.sendMessage(msg);
				} else {
					// A Toast needs a Looper on the calling thread, so one is prepared before it
					// is shown.
					Looper.prepare();
					Toast.makeText(ttkyxgmmActivity.this, "网络连接返回错误，请重试", Toast.LENGTH_SHORT).show();
					pd.dismiss();
					Looper.myLooper().quit();
					Looper.loop();
				}
			}
		}).start();
	}

	/**
	 * Created while the activity's fields are initialized, which happens on the UI thread. Its
	 * handleMessage therefore runs there and may touch pd and the fields.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				pd.dismiss();
				JSONObject jsonobj = (JSONObject) msg.obj;
				try {
					// Only returnflag 200 counts as success. A missing returnflag or err key
					// throws JSONException, which is only printed, and the page stays open.
					if (jsonobj.getInt("returnflag") == 200) {
						// 自动登录用保存的密码，所以一并改掉
						getSharedPreferences("ttkyuserInfo", 0).edit().putString("userpass", edtxmm.getText().toString())
								.commit();
						Toast.makeText(ttkyxgmmActivity.this, jsonobj.getString("err"), Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(ttkyxgmmActivity.this, jsonobj.getString("err"), Toast.LENGTH_SHORT).show();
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
